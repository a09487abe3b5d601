/*
 * Turns a connection description from the JavaScript side into a JavaMail Session for SMTP or
 * IMAP, and turns fetched Message objects into React Native maps and arrays: the sender, the To,
 * Cc and Bcc recipients, attachment descriptors and the displayable body. readConnectionConfig
 * copies the ReadableMap into a Bundle, and createSessionFromBundle reads that Bundle, so both
 * entry points build sessions by the same rules. extractBody walks the MIME tree recursively and
 * wraps the chosen text part in MailContent, which can render plain text as HTML or strip HTML
 * down to text. Messaging and I/O errors are printed, and the caller gets a partial or empty
 * result, or null from extractBody.
 */
package com.lanverex.helper;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import java.io.IOException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

public class MailHelper {

    /**
     * Goes through the Bundle form so the property rules for both protocols live in one method.
     */
    public static final Session createSession(ReadableMap connectionConfig, String accessToken) {
        return createSessionFromBundle(readConnectionConfig(connectionConfig), accessToken);
    }
    /**
     * Returns null for a null config or for a protocol other than SMTP or IMAP, compared
     * case-insensitively; a missing "protocol" or "connectionType" string makes getString return
     * null and the comparison throws a NullPointerException.
     */
    public static final Session createSessionFromBundle(Bundle connectionConfig, String accessToken) {
        if (connectionConfig == null)
            return null;

        if (connectionConfig.getString("protocol").equalsIgnoreCase("SMTP")) {
            // SMTP connection
            final String connectionType = connectionConfig.getString("connectionType");
            Properties props = new Properties();
            props.setProperty("mail.store.protocol", "smtp");

            props.put("mail.smtp.auth", "true");

            // TLS and SSL are handled the same way, as implicit TLS from the first byte, with the
            // socket factory port taken from the config's "port" value.
            if (connectionType.equals("TLS") || connectionType.equals("SSL")) {
                props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
                props.put("mail.smtp.socketFactory.port", connectionConfig.getInt("port"));
                props.put("mail.smtp.ssl.enable", true);
            }
            // STARTTLS upgrades a plain connection, and because it is marked required the
            // connection fails instead of going on unencrypted when the server does not offer it;
            // any other connectionType value leaves the connection plain.
            if (connectionType.equals("STARTTLS")) {
                props.put("mail.smtp.starttls.enable", true);
                props.put("mail.smtp.starttls.required", true);
            }

            // checkCertificate defaults to true when the key is absent, which is what
            // readConnectionConfig leaves when the JavaScript value is missing or null.
            if (!connectionConfig.getBoolean("checkCertificate", true))
            { // trust all certs
                props.put("mail.smtp.ssl.trust", "*");
            }

            // With a token, XOAUTH2 is the only mechanism listed; the token itself is not put into
            // the properties.
            if (accessToken != null) {
                props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            }

            // All three timeouts are 4000 ms, so an unreachable or stalled server fails after
            // about four seconds per operation instead of blocking without limit.
            props.put("mail.smtp.timeout", "4000");
            props.put("mail.smtp.connectiontimeout", "4000");
            props.put("mail.smtp.writetimeout", "4000");

            // Session.getInstance builds a new Session on each call, unlike getDefaultInstance, so
            // sessions with different configs share no properties.
            return Session.getInstance(props, null);
        } else if (connectionConfig.getString("protocol").equalsIgnoreCase("IMAP")) {

            // IMAP connection
            final String connectionType = connectionConfig.getString("connectionType");
            final Properties props = new Properties();
            props.setProperty("mail.store.protocol", "imap");

            // Same rules as the SMTP branch, expressed with the mail.imap.* property names.
            if(connectionType.equals("TLS") || connectionType.equals("SSL")) {
                props.put("mail.imap.ssl.enable",true);
                props.put("mail.imap.ssl.socketFactory.class","javax.net.ssl.SSLSocketFactory");
                props.put("mail.imap.ssl.socketFactory.port", connectionConfig.getInt("port"));
            }
            if (connectionType.equals("STARTTLS")) {
                props.put("mail.imap.starttls.enable",true);
                props.put("mail.imap.starttls.required", true);
            }


            if (!connectionConfig.getBoolean("checkCertificate", true)) { // trust all certs
                props.put("mail.imap.ssl.trust", "*");
            }

            if (accessToken != null) { props.put("mail.imap.auth.mechanisms", "XOAUTH2"); }

            props.put("mail.imap.timeout", "4000");
            props.put("mail.imap.connectiontimeout", "4000");
            props.put("mail.imap.writetimeout", "4000");
            return Session.getInstance(props);
        }
        return null;
    }

    /**
     * checkCertificate is copied only when the key exists and is not null, so the Bundle lacks it
     * otherwise and the true default in createSessionFromBundle applies.
     */
    public static Bundle readConnectionConfig(ReadableMap params)
    {
        Bundle bundle = new Bundle();

        bundle.putString("hostname", params.getString("hostname"));
        bundle.putInt("port", params.getInt("port"));

        bundle.putString("protocol", params.getString("protocol"));

        bundle.putString("connectionType", params.getString("connectionType"));
        if (params.hasKey("checkCertificate") && !params.isNull("checkCertificate"))
            bundle.putBoolean("checkCertificate", params.getBoolean("checkCertificate"));
        return bundle;
    }

    /**
     * Each Cc address becomes a map whose id is the uuid, "_recipientCc_" and a counter from 0 in
     * header order, e.g. uuid 42 gives "42_recipientCc_0", "42_recipientCc_1". Address and name
     * are put only when non-null, so a recipient without a display name has no "name" key. A
     * MessagingException returns the entries built so far.
     */
    public static WritableArray getCcRecipients(Message message, int uuid){
        WritableArray ccArray = new WritableNativeArray();
        try {
            Address[] cc = message.getRecipients(Message.RecipientType.CC);
            int counter = 0;
            if(cc != null) {
                for (Address fm : cc) {
                    String cc_adress = ((InternetAddress)fm).getAddress();
                    String cc_name = ((InternetAddress)fm).getPersonal();
                    WritableMap ccMap = new WritableNativeMap();
                    ccMap.putString("id", uuid+"_recipientCc_"+counter++);
                    if(cc_adress!=null){
                        ccMap.putString("address", cc_adress);
                    }
                    if(cc_name!=null){
                        ccMap.putString("name", cc_name);
                    }
                    ccArray.pushMap(ccMap);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return ccArray;

    }

    /**
     * The id joins uuid and "from" with no separator, e.g. "42from". Only the first From address
     * is read; with no From header the map holds just the id.
     */
    public static WritableMap getSenderMap(Message message, int uuid){
        WritableMap fromMap = new WritableNativeMap();
        try {
            fromMap.putString("id", uuid+"from");
            if(message.getFrom() != null){
                if(((InternetAddress) message.getFrom()[0]).getPersonal() != null){
                    fromMap.putString("name", ((InternetAddress) message.getFrom()[0]).getPersonal());
                }
                if(((InternetAddress) message.getFrom()[0]).getAddress() != null){
                    fromMap.putString("address", ((InternetAddress) message.getFrom()[0]).getAddress());
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return fromMap;
    }

    /**
     * Ids use the prefix "_recipient_" and the array index, e.g. "42_recipient_0"; the recipient
     * list is fetched again on each access inside the loop.
     */
    public static WritableArray getToRecipients(Message message, int uuid) {
        WritableArray toArray = new WritableNativeArray();
        try {
            if (message.getRecipients(Message.RecipientType.TO) != null)
                for (int i = 0; i < message.getRecipients(Message.RecipientType.TO).length; i++) {
                    WritableMap toMap = new WritableNativeMap();
                    toMap.putString("id", uuid+"_recipient_"+ i);
                    if(((InternetAddress) message.getRecipients(Message.RecipientType.TO)[i]).getAddress() != null){
                        toMap.putString("address", ((InternetAddress) message.getRecipients(Message.RecipientType.TO)[i]).getAddress());
                    }
                    if(((InternetAddress) message.getRecipients(Message.RecipientType.TO)[i]).getPersonal() != null){
                        toMap.putString("name", ((InternetAddress) message.getRecipients(Message.RecipientType.TO)[i]).getPersonal());
                    }
                    toArray.pushMap(toMap);
                }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return toArray;
    }

    /**
     * Same shape as the Cc list, with ids such as "42_recipientBcc_0".
     */
    public static WritableArray getBccRecipients(Message message, int uuid) {
        WritableArray bccArray = new WritableNativeArray();
        try {
            Address[] bcc = message.getRecipients(Message.RecipientType.BCC);
            int counter = 0;
            if(bcc != null) {
                for (Address fm : bcc) {
                    String bcc_adress = ((InternetAddress)fm).getAddress();
                    String bcc_name = ((InternetAddress)fm).getPersonal();
                    WritableMap bccMap = new WritableNativeMap();
                    bccMap.putString("id", uuid+"_recipientBcc_"+counter++);
                    if(bcc_adress!=null){
                        bccMap.putString("address", bcc_adress);
                    }
                    if(bcc_name!=null){
                        bccMap.putString("name", bcc_name);
                    }
                    bccArray.pushMap(bccMap);
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return bccArray;
    }

    /**
     * Only the top-level body parts of a multipart message are scanned, and a non-multipart
     * message yields an empty array. The inline flag picks which disposition counts, inline or
     * attachment. A matching part without a file name is left out. partID is the uuid and the
     * part's index among all top-level parts, skipped ones included, e.g. the third part of
     * message 42 is "42_2".
     */
    public static WritableArray getAttachments(Message message, int uuid, boolean inline){
        WritableArray attachmentArray = new WritableNativeArray();

        try {
            if (message.isMimeType("multipart/*")) {
                Multipart mp = (Multipart) message.getContent();
                for (int i = 0; i <= mp.getCount()  -1; i++) {
                    Part part = mp.getBodyPart(i);
                    String disposition = part.getDisposition();

                    if (disposition != null && (disposition.equalsIgnoreCase(inline ?Part.INLINE : Part.ATTACHMENT))) {
                        String file = null;
                        if (part.getFileName() != null) {
                            // decodeText turns RFC 2047 encoded words in the file name into
                            // readable text.
                            file = MimeUtility.decodeText(part.getFileName());
                        }
                        String partID = uuid + "_" + i;

                        if (file != null) {
                            WritableMap attachmentMap = new WritableNativeMap();
                            attachmentMap.putString("filename", file);
                            attachmentMap.putInt("uuid", uuid);
                            attachmentMap.putString("partID", partID);
                            attachmentMap.putString("mimeType", part.getContentType());
                            attachmentArray.pushMap(attachmentMap);
                        }
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return attachmentArray;
    }

    /**
     * Checks run in order: a text/plain or text/html part is returned directly; a
     * multipart/alternative prefers its HTML subpart and falls back to its first plain-text one;
     * any other multipart returns the first subpart, searched depth-first, that yields content.
     * Null input, a non-text single part or a caught exception gives null.
     */
    public static MailContent extractBody(Part part) {
        if (part == null) {
            return null;
        }

        try {
            if (part.isMimeType("text/plain") || part.isMimeType("text/html")) {
                String body = (String)part.getContent();
                return new MailContent(body, part.getContentType());
            }

            Multipart multiPart = null;
            // The content is cast to Multipart only when the content type names a multipart, so
            // the branches below run only with a parsed Multipart.
            if (part.getContentType().contains("multipart")) {
                multiPart = (Multipart) part.getContent();
            }
            if (part.isMimeType("multipart/alternative") && multiPart != null) {
                String plainTextContent = null;
                for (int i = 0; i < multiPart.getCount(); i++) {
                    Part bodyPart = multiPart.getBodyPart(i);
                    // Only the first text/plain subpart is kept; later ones are skipped so the
                    // loop can go on looking for HTML.
                    if (bodyPart.isMimeType("text/plain")) {
                        if(plainTextContent == null){
                            MailContent mailContent = extractBody(bodyPart);
                            if(mailContent != null){
                                plainTextContent = mailContent.getText();
                            }else{
                                plainTextContent = "";
                            }
                        }
                        continue;
                    }
                    if (bodyPart.isMimeType("text/html")) {
                        MailContent mailContent = extractBody(bodyPart);
                        if(mailContent != null){
                            return mailContent;
                        }
                    } else {
                        return extractBody(bodyPart);
                    }
                }
                // Reached when no HTML was found; text is null when there was no text/plain
                // subpart either, and then getHtml returns null and getPlainText returns an empty
                // string.
                return new MailContent(plainTextContent, "text/plain");
            }

            // For mixed, related and other multiparts, a text body placed before the attachments
            // is the one picked.
            if (part.isMimeType("multipart/*") && multiPart != null) {
                for (int i = 0; i < multiPart.getCount(); i++) {
                    Part bodyPart = multiPart.getBodyPart(i);
                    MailContent mailContent = extractBody(bodyPart);
                    if(mailContent != null){
                        return mailContent;
                    }
                }
            }
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds one extracted body and its content type, and renders it either as HTML or as plain
     * text.
     */
    public static class MailContent{

        private String text;
        private String contentType; //=> text/html or text/plain


        public MailContent(String text, String mimeType) {
            this.text = text;
            this.contentType = mimeType;
        }

        // turns leading '>' quote markers into nested blockquote tags
        private static String quotesToHtml(String value)
        {
            // Lines are split only on CRLF, so text with bare LF endings counts as one line and
            // only its first leading '>' markers are seen. Example "a\r\n>b\r\n>>c": "a" at level
            // 0, one opening tag then "b", another opening tag then "c", and two closing tags at
            // the end.
            String[] lines = value.split("\r\n");
            StringBuilder result = new StringBuilder();
            int indentation = 0;
            for (String s : lines)
            {
                char[] arr = s.toCharArray();
                int i = 0;
                int newIndentation = 0;
                // Only '>' characters with nothing between them count, so "> > x" is one level and
                // its text becomes "&gt; x" after escaping.
                while (i < arr.length && arr[i] == '>')
                {
                    i++;
                    newIndentation++;
                }
                // one tag per level, so a jump of several levels stays balanced
                for (int level = indentation; level < newIndentation; level++)
                {
                    result.append("<blockquote>" + "\n");
                }
                for (int level = newIndentation; level < indentation; level++)
                {
                    result.append("</blockquote>" + "\n");
                }
                // the sender's text is escaped, so it shows as text and not as markup
                result.append(Entities.escape(s.substring(newIndentation).trim()) + "\r\n");
                // The level carries over to the next line, so only changes in depth emit tags.
                indentation = newIndentation;
            }
            // Closes the levels still open after the last line, so the output always ends with
            // every blockquote closed.
            for (int level = 0; level < indentation; level++)
            {
                result.append("</blockquote>" + "\n");
            }
            return result.toString();
        }

        private Boolean isHtml(){
            return contentType.toLowerCase().contains("text/html");
        }


        public String getText() {
            return text;
        }

        @NonNull
        private static String wrapHtml(String html) {
            // Quotes are converted first because quotesToHtml splits on CRLF; the tag lines it
            // adds end with a bare "\n" and so get no <br/> from the replace.
            html = quotesToHtml(html);
            html = html.replace("\r\n", "<br/>");
            return "<div style=\"padding-bottom: 20px;\"></div><div><p>" + html + "</p></div>";
        }




        /**
         * HTML content is passed through unchanged, null stays null, and plain text is escaped,
         * quote-nested and wrapped.
         */
        public String getHtml() {
            if (text == null || isHtml()) {
                return text;
            }
            return wrapHtml(text);
        }

        /**
         * Jsoup's text() collapses whitespace, so line breaks in plain text are lost as well; null
         * text gives an empty string.
         */
        public String getPlainText() {
            Document doc = Jsoup.parse(text != null ? text : "");
            return doc.text();
        }



    }
}
