/*
 * Drives the MailManager React module the way JavaScript does, against a GreenMail server running
 * in-process with plain and SSL IMAP and SMTP. Each module call gets a fresh Promise, and
 * TestHost.settled waits for it to settle. setUp starts the servers, creates Alice's account,
 * starts the app and resets the module before any test call. The helpers build connection maps and
 * React arrays, and put writes messages straight into GreenMail's store. Tests then check UIDs,
 * headers, flags, bodies, sending, downloads and reset against what the server actually holds.
 */
package com.lanverex.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.providers.media.DownloadsProvider;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.icegreen.greenmail.imap.ImapHostManager;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanverex.MainActivity;
import com.lanverex.TestHost;
import com.lanverex.react.MailManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MailDateFormat;

/**
 * The MailManager module, called as JavaScript calls it, against GreenMail on 127.0.0.1.
 * GreenMail's SSL servers enable anonymous cipher suites that Conscrypt refuses, so the JVM's TLS serves.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailManagerTest {
    /**
     * Alice's address and password; every module call logs in with these unless a test creates its
     * own user.
     */
    private static final String A = "alice@uni.test", PW = "secret";
    /**
     * Received date given to each appended message, so the date that getMessages formats can be
     * compared exactly.
     */
    private static final Date DATE = new Date(1700000000000L);
    /**
     * MIXED with FILE is a three-part body: a plain text part, a PDF attachment a.pdf, and an
     * attachment a.b.txt with no Content-Type. The download test addresses the two attachments as
     * uid_1 and uid_2.
     */
    private static final String MIXED = "multipart/mixed; boundary=b", FILE = "--b\r\nContent-Type: text/plain\r\n\r\nsee file\r\n"
            + "--b\r\nContent-Type: application/pdf; name=a.pdf\r\nContent-Disposition: attachment; filename=a.pdf\r\n\r\n%PDF-1\r\n"
            + "--b\r\nContent-Disposition: attachment; filename=a.b.txt\r\n\r\nnotes\r\n--b--\r\n";
    /**
     * Rebuilt in every setUp and stopped in tearDown, so no messages or users outlive a test.
     */
    private GreenMail mail;
    private GreenMailUser alice;
    private MainActivity activity;
    /**
     * The module instance obtained through TestHost once the app has started.
     */
    private MailManager mm;

    /**
     * Lets a test hand over a module call as a lambda that receives the promise to settle.
     */
    private interface Call {
        void run(Promise p) throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        ServerSetup[] setups = new ServerSetup[4];
        String[] protocols = {"imap", "smtp", "imaps", "smtps"};
        for (int i = 0; i < 4; i++) {
            setups[i] = new ServerSetup(0, "127.0.0.1", protocols[i]);
            // Allows each server up to 15 seconds to start.
            setups[i].setServerStartupTimeout(15000);
        }
        mail = new GreenMail(setups);
        mail.start();
        // The returned user is what folder and put need to create mailboxes and append messages.
        alice = mail.setUser(A, PW);
        activity = TestHost.startApp();
        mm = TestHost.module(MailManager.class);
        // The module keeps a shared store between calls, so each test starts by resetting it.
        call(p -> mm.resetMailManager(p));
    }

    @After
    public void tearDown() {
        // Stopping frees the ports and drops every stored message before the next setUp.
        mail.stop();
    }

    /**
     * Runs the call and blocks in TestHost.settled until the promise settles, then returns it
     * whether it resolved or rejected.
     */
    private static PromiseImpl call(Call c) throws Exception {
        PromiseImpl p = new PromiseImpl();
        c.run(p);
        return TestHost.settled(p);
    }

    /**
     * Fails the test, showing the rejection message, when the promise rejected; otherwise returns
     * the resolved value.
     */
    private static Object ok(Call c) throws Exception {
        PromiseImpl p = call(c);
        assertFalse(p.getMessage(), p.isRejected());
        return p.getValue();
    }

    /**
     * Connection map as JavaScript sends it: host, port, protocol, connectionType NONE or SSL, and
     * checkCertificate false in every config.
     */
    private static WritableNativeMap cfg(String protocol, int port, String type) {
        WritableNativeMap m = new WritableNativeMap();
        m.putString("hostname", "127.0.0.1");
        m.putInt("port", port);
        m.putString("protocol", protocol);
        m.putString("connectionType", type);
        m.putBoolean("checkCertificate", false);
        return m;
    }

    /**
     * Plain IMAP config, used by most calls.
     */
    private WritableNativeMap imap() {
        return cfg("IMAP", mail.getImap().getPort(), "NONE");
    }

    /**
     * Builds a React array from mixed items: a Long is pushed as an int (UIDs), a ReadableMap as a
     * nested map, and anything else is cast to String.
     */
    private static WritableNativeArray list(Object... items) {
        WritableNativeArray a = new WritableNativeArray();
        for (Object o : items) {
            if (o instanceof Long) a.pushInt(((Long) o).intValue());
            else if (o instanceof ReadableMap) a.pushMap((ReadableMap) o);
            else a.pushString((String) o);
        }
        return a;
    }

    /**
     * GreenMail's own view of the mailboxes, used to set up and inspect messages without going
     * through the module.
     */
    private ImapHostManager host() {
        return mail.getManagers().getImapHostManager();
    }

    /**
     * Returns the folder, creating it only when absent, so a test can name a folder before put
     * uses it without creating it twice.
     */
    private MailFolder folder(GreenMailUser user, String name) throws Exception {
        MailFolder f = host().getFolder(user, name);
        return f != null ? f : host().createMailbox(user, name);
    }

    /** Puts a message from Bob to Alice into her folder; returns its UID. */
    private long put(String folderName, String headers, String type, String body, Flags flags) throws Exception {
        // Builds the raw message from fixed From and To lines, then the caller's headers (each
        // ending in CRLF), Content-Type, a blank line and the body. It is appended with the given
        // flags and DATE, and appendMessage returns the UID.
        return folder(alice, folderName).appendMessage(GreenMailUtil.newMimeMessage("From: Bob <bob@uni.test>\r\nTo: " + A
                + "\r\n" + headers + "Content-Type: " + type + "\r\n\r\n" + body), flags, DATE);
    }

    @Test
    public void accountTestRightAndWrongPasswordPlainAndSsl() throws Exception {
        // Covers plain IMAP, plain SMTP, IMAPS and SMTPS.
        ReadableMap[] configs = {imap(), cfg("SMTP", mail.getSmtp().getPort(), "NONE"),
                cfg("IMAP", mail.getImaps().getPort(), "SSL"), cfg("SMTP", mail.getSmtps().getPort(), "SSL")};
        for (ReadableMap c : configs) {
            // Each config must resolve true with the right password and reject with a wrong one.
            assertEquals(c.toString(), true, ok(p -> mm.test(A, PW, c, "Alice", null, p)));
            assertTrue(c.toString(), call(p -> mm.test(A, "wrong", c, "Alice", null, p)).isRejected());
        }
    }

    @Test
    public void foldersListedAndCreatedOnce() throws Exception {
        folder(alice, "Archive");
        // Folders come back as name and path pairs, INBOX first and then Archive.
        assertEquals("[{\"name\":\"INBOX\",\"path\":\"INBOX\"},{\"name\":\"Archive\",\"path\":\"Archive\"}]",
                ok(p -> mm.getFolderNames(A, PW, imap(), false, null, p)).toString());
        // The first createFolder resolves true and the second false, because the folder already
        // exists; only one folder results.
        assertEquals(true, ok(p -> mm.createFolder(A, PW, imap(), "Projects", null, p)));
        assertEquals(false, ok(p -> mm.createFolder(A, PW, imap(), "Projects", null, p)));
        assertNotNull(host().getFolder(alice, "Projects"));
    }

    @Test
    public void uidsAcrossFoldersHeadersFlagsAndWrongFetchType() throws Exception {
        // The INBOX message has Cc, Bcc, a Subject and the three-part body and is unseen; the
        // Archive one is already seen.
        long inbox = put("INBOX", "Cc: Carol <carol@uni.test>\r\nBcc: dave@uni.test\r\nSubject: Report\r\n", MIXED, FILE, new Flags());
        long archived = put("Archive", "Subject: Old\r\n", "text/plain", "old", new Flags(Flags.Flag.SEEN));
        // Pairs come back in the order the folders were listed, each UID tagged with its folder.
        assertEquals("[{\"uuid\":" + inbox + ",\"folder\":\"INBOX\"},{\"uuid\":" + archived + ",\"folder\":\"Archive\"}]",
                ok(p -> mm.getAllUUIDs(A, PW, imap(), list("INBOX", "Archive"), null, p)).toString());

        // The "short" fetch returns header summaries, one map per UID.
        ReadableMap m = ((ReadableArray) ok(p -> mm.getMessages(A, PW, imap(), list(inbox), "INBOX", "short", null, p))).getMap(0);
        // The message has no Date header; the expected text is DATE as given to appendMessage, in
        // MailDateFormat's form.
        assertEquals(new MailDateFormat().format(DATE), m.getString("date"));
        assertEquals("Report", m.getString("subject"));
        assertEquals("multipart/mixed", m.getString("mimeType"));
        assertEquals("Bob bob@uni.test", m.getMap("from").getString("name") + " " + m.getMap("from").getString("address"));
        assertEquals(A, m.getArray("to").getMap(0).getString("address"));
        assertEquals("carol@uni.test", m.getArray("cc").getMap(0).getString("address"));
        assertEquals("dave@uni.test", m.getArray("bcc").getMap(0).getString("address"));
        assertEquals("a.pdf", m.getArray("attachments").getMap(0).getString("filename"));
        assertFalse(m.getBoolean("seen"));

        // 999 is a UID the server no longer has: it is left out.
        ReadableArray flagged = (ReadableArray) ok(p -> mm.getMessages(A, PW, imap(), list(archived, 999L), "Archive", "flags", null, p));
        // The list holds only the archived message.
        assertEquals(1, flagged.size());
        ReadableMap flags = flagged.getMap(0);
        // The "flags" fetch gives the uuid, four flag booleans and the folder, serialized in this
        // key order.
        assertEquals("{\"uuid\":" + archived + ",\"seen\":true,\"flagged\":false,\"answered\":false,\"deleted\":false,\"folder\":\"Archive\"}",
                flags.toString());
        // The fetch type "full" is rejected with this message.
        assertEquals("Wrong fetch type", call(p -> mm.getMessages(A, PW, imap(), list(inbox), "INBOX", "full", null, p)).getMessage());
    }

    @Test
    public void contentOfPlainHtmlAlternativeAndQuotedLines() throws Exception {
        // A plain text body with one quote line at level one and one at level two.
        long plain = put("INBOX", "", "text/plain", "Hi\r\n> you asked\r\n>> first\r\nbye", new Flags());
        long html = put("INBOX", "", "text/html", "<p>Hello <b>you</b></p>", new Flags());
        long alt = put("INBOX", "", "multipart/alternative; boundary=b", "--b\r\nContent-Type: text/plain\r\n\r\nplain part\r\n"
                + "--b\r\nContent-Type: text/html\r\n\r\n<i>rich part</i>\r\n--b--\r\n", new Flags());

        ReadableMap one = (ReadableMap) ok(p -> mm.getMessageContent(A, PW, imap(), (int) plain, "INBOX", null, p));
        // Line ends become <br/>, and each extra '>' opens a nested blockquote that closes when
        // the level drops. Trace: "> you asked" opens one, ">> first" opens a second, and "bye"
        // closes both.
        assertTrue(one.getString("messageBody"), one.getString("messageBody")
                .contains("Hi<br/><blockquote>\nyou asked<br/><blockquote>\nfirst<br/></blockquote>\n</blockquote>\nbye"));
        // messagePlain joins the lines with single spaces and keeps the > markers.
        assertEquals("Hi > you asked >> first bye", one.getString("messagePlain"));

        ReadableArray all = (ReadableArray) ok(p -> mm.getMessagesContent(A, PW, imap(), list(html, alt), "INBOX", null, p));
        // An HTML body is passed through as it is, and messagePlain is its text with the tags
        // removed.
        assertEquals("<p>Hello <b>you</b></p>", all.getMap(0).getString("messageBody"));
        assertEquals("Hello you", all.getMap(0).getString("messagePlain"));
        // From multipart/alternative the HTML part becomes the body; trim allows for whitespace
        // left at the end of the part.
        assertEquals("<i>rich part</i>", all.getMap(1).getString("messageBody").trim());
        assertEquals("rich part", all.getMap(1).getString("messagePlain"));
        // Each result carries its uuid, so a caller can match it to the requested UID.
        assertEquals((int) alt, all.getMap(1).getInt("uuid"));
    }

    @Test
    public void flagsSetClearedAndDeletedMovesToTarget() throws Exception {
        long uid = put("INBOX", "Subject: Flag me\r\n", "text/plain", "x", new Flags());
        folder(alice, "Trash");
        // The null target folder is only used by "deleted", which moves the message.
        ok(p -> mm.addFlag(A, PW, imap(), (int) uid, "seen", "INBOX", null, null, p));
        ok(p -> mm.addFlag(A, PW, imap(), (int) uid, "flagged", "INBOX", null, null, p));
        // The same StoredMessage is checked again after removeFlag, so its flags follow the
        // server's state.
        StoredMessage stored = host().getInbox(alice).getMessage(uid);
        assertTrue(stored.isSet(Flags.Flag.SEEN) && stored.isSet(Flags.Flag.FLAGGED));
        ok(p -> mm.removeFlag(A, PW, imap(), (int) uid, "flagged", "INBOX", null, p));
        // Removing "flagged" leaves "seen" in place.
        assertTrue(stored.isSet(Flags.Flag.SEEN) && !stored.isSet(Flags.Flag.FLAGGED));

        // Setting "deleted" with target Trash leaves INBOX empty and puts the message in Trash.
        ok(p -> mm.addFlag(A, PW, imap(), (int) uid, "deleted", "INBOX", "Trash", null, p));
        assertEquals(0, host().getInbox(alice).getMessageCount());
        assertEquals("Flag me", host().getFolder(alice, "Trash").getMessages().get(0).getMimeMessage().getSubject());
    }

    @Test
    public void sendReachesToCcBccWithAttachmentAndSeenCopyInSent() throws Exception {
        // The message map as JavaScript builds it: from, recipients, subject, HTML text and Base64
        // attachments.
        WritableNativeMap from = new WritableNativeMap(), file = new WritableNativeMap(), msg = new WritableNativeMap();
        from.putString("address", A);
        from.putString("name", "Alice");
        file.putString("name", "a.pdf");
        file.putString("contentType", "application/pdf");
        // NO_WRAP keeps the Base64 free of line breaks.
        file.putString("contentBytes", Base64.encodeToString("%PDF-1".getBytes(), Base64.NO_WRAP));
        msg.putMap("from", from);
        msg.putArray("to", list("bob@uni.test"));
        msg.putArray("cc", list("carol@uni.test"));
        msg.putArray("bcc", list("dave@uni.test"));
        msg.putString("subject", "Paper");
        msg.putString("text", "<p>Attached</p>");
        msg.putArray("attachments", list(file));
        // sendMessage takes both the IMAP config and the SMTP config plus the name of the sent
        // folder, and resolves true.
        assertEquals(true, ok(p -> mm.sendMessage(A, A, PW, msg, imap(), cfg("SMTP", mail.getSmtp().getPort(), "NONE"), "Sent", null, p)));

        // The To, Cc and Bcc recipients each get the message, with the PDF as body part 1 and its
        // name and bytes intact.
        for (String to : new String[]{"bob", "carol", "dave"}) {
            GreenMailUser user = mail.getUserManager().getUser(to + "@uni.test");
            Multipart parts = (Multipart) folder(user, "INBOX").getMessages().get(0).getMimeMessage().getContent();
            Part attachment = parts.getBodyPart(1);
            assertEquals("a.pdf", attachment.getFileName());
            assertEquals("%PDF-1", GreenMailUtil.getBody(attachment));
        }
        // The copy in Alice's Sent folder keeps the subject and is marked seen.
        StoredMessage sent = host().getFolder(alice, "Sent").getMessages().get(0);
        assertEquals("Paper", sent.getMimeMessage().getSubject());
        assertTrue(sent.isSet(Flags.Flag.SEEN));
    }

    @Test
    public void attachmentSavedUnderFreeNameAndViewerStarted() throws Exception {
        // Registers DownloadsProvider under MediaStore's authority so the module's MediaStore
        // calls resolve under Robolectric.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        // As on a device, Downloads lies inside the external storage that the FileProvider serves.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        long uid = put("INBOX", "Subject: File\r\n", MIXED, FILE, new Flags());
        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            // The attachment id is the UID, an underscore and the part's index.
            paths[i] = (String) ok(p -> mm.downloadAttachment(A, PW, imap(), (int) uid, uid + "_1", "a.pdf", "INBOX", null, p));
            assertEquals("%PDF-1", new String(Files.readAllBytes(new File(paths[i]).toPath())).trim());
        }
        // The first save keeps the name; the second finds a.pdf taken and gets " (1)" before the
        // extension.
        assertTrue(paths[0], paths[0].endsWith("/Download/a.pdf"));
        assertTrue(paths[1], paths[1].endsWith("/Download/a (1).pdf"));
        Call text = p -> mm.downloadAttachment(A, PW, imap(), (int) uid, uid + "_2", "a.b.txt", "INBOX", null, p);
        // The first download takes a.b.txt, so the second gets a.b (1).txt: the counter goes
        // before the last dot only.
        ok(text);
        assertTrue(((String) ok(text)).endsWith("/Download/a.b (1).txt"));
        // Asking for part 1 under the name b.pdf, which is not that part's file name, rejects with
        // code "-1".
        assertEquals("-1", call(p -> mm.downloadAttachment(A, PW, imap(), (int) uid, uid + "_1", "b.pdf", "INBOX", null, p)).getCode());

        // openAttachment resolves true and starts a viewer activity for the saved file.
        assertEquals(true, ok(p -> mm.openAttachment(paths[1], p)));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        // The URI comes from the app's FileProvider under its external root, with the space
        // percent-encoded, and the MIME type is application/pdf.
        assertEquals("content://de.mocama.LanveRex.provider/external/Download/a%20(1).pdf", viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void resetDropsSharedStoreSoNextCallConnectsAgain() throws Exception {
        // A second account, so the reset test can switch users.
        GreenMailUser bob = mail.setUser("bob@uni.test", PW);
        long uid = folder(bob, "INBOX").appendMessage(GreenMailUtil.newMimeMessage("Subject: Bob's\r\n\r\nx"), new Flags(), DATE);
        // createFolder leaves the shared store connected as Alice; without a reset Bob's call would reuse it.
        ok(p -> mm.createFolder(A, PW, imap(), "Projects", null, p));
        // Resetting resolves true.
        assertEquals(true, ok(p -> mm.resetMailManager(p)));
        // Only Bob's message is listed, so the module logged in again as Bob.
        assertEquals("[{\"uuid\":" + uid + ",\"folder\":\"INBOX\"}]",
                ok(p -> mm.getAllUUIDs("bob@uni.test", PW, imap(), list("INBOX"), null, p)).toString());
    }
}
