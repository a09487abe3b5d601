/*
 * Exposes mail operations to JavaScript as a React Native native module: connection tests, flag
 * changes and moves, folder listing and creation, UID listing, header and body fetches, attachment
 * download and opening, sending, and a reset. Most @ReactMethod entries build an AsyncTask whose
 * doInBackground does the network work off the UI thread and settles the Promise;
 * downloadAttachment and openAttachment do their work directly. Each task gets its Session from
 * MailHelper.createSession(config, token), and a non-null token is passed to connect in place of
 * the password. FlagTask, GetAllUUIDsTask, GetMessagesTask and the two content tasks reach folders
 * through connectToImap, which shares the static imapStore and lastFolder between calls until
 * ResetTask clears them. fileTypeMap carries the MIME type of a file saved by downloadAttachment
 * before API 29 to a later openAttachment call.
 */
package com.lanverex.react;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sun.mail.imap.IMAPFolder;
import com.lanverex.MainApplication;
import com.lanverex.helper.MailHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.FolderClosedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

public class MailManager extends ReactContextBaseJavaModule {

    @NonNull
    @Override
    public String getName() {

        // JavaScript finds the module by this exact string, so changing it breaks every caller on
        // that side.
        return "MailManager";
    }

    public MailManager(ReactApplicationContext reactApplicationContext) {

        // The base module keeps this context, and getCurrentActivity, used by the attachment
        // methods, relies on it.
        super(reactApplicationContext);
    }

    /**
     * Logs in once and disconnects, so only the credentials and server settings are checked; no
     * connection is kept for later calls.
     */
    @ReactMethod
    public void test(final String address, final String password, final ReadableMap config, final String nickname, final String token, final Promise promise) {

        new TestTask(promise, address, password, config, nickname, token).execute();
    }

    @ReactMethod
    public void addFlag(String address, String password, ReadableMap config, int uid, String flag, String folderName, String targetFoldername, String token, Promise promise) {

        // state true sets the flag. targetFoldername matters only for the "deleted" flag, where
        // the message is copied there before it is removed.
        new FlagTask(promise, address, password, config, uid, flag, folderName, targetFoldername, true, token).execute();
    }

    @ReactMethod
    public void removeFlag(String address, String password, ReadableMap config, int uid, String flag, String folderName, String token, Promise promise) {

        // A null target and state false mean that "deleted" only clears the flag on the message.
        // The folder is still closed with expunge.
        new FlagTask(promise, address, password, config, uid, flag, folderName, null, false, token).execute();
    }

    @ReactMethod
    public void getFolderNames(String address, String password, ReadableMap config, Boolean seperator, String token, Promise promise) {

        // The boolean is passed into GetFolderNamesTask as its separator argument.
        new GetFolderNamesTask(promise, address, password, config, seperator, token).execute();
    }

    @ReactMethod
    public void createFolder(String address, String password, ReadableMap config, String folderName, String token, Promise promise) {

        // Resolves with the result of create, or with false when a folder of that name already
        // exists.
        new CreateFolderTask(promise, address, password, config, folderName, token).execute();
    }

    @ReactMethod
    public void getAllUUIDs(String address, String password, ReadableMap config, ReadableArray folderNames, String token, Promise promise) {

        // Resolves with one {uuid, folder} entry per message across all named folders.
        new GetAllUUIDsTask(promise, address, password, config, folderNames, token).execute();
    }

    @ReactMethod
    public void getMessages(String address, String password, ReadableMap config, ReadableArray uuids, String folderName, String fetchType, String token, Promise promise) {

        // fetchType must be "flags" or "short", compared case-insensitively. Any other value
        // rejects with "Wrong fetch type".
        new GetMessagesTask(promise, address, password, config, uuids, folderName, fetchType, token).execute();
    }

    @ReactMethod
    public void getMessageContent(String address, String password, ReadableMap config, int uuid, String folderName, String token, Promise promise) {

        // Resolves with messagePlain and messageBody for one UID. Both are null when MailHelper
        // finds no body.
        new GetMessageContentTask(promise, address, password, config, uuid, folderName, token).execute();
    }

    @ReactMethod
    public void getMessagesContent(String address, String password, ReadableMap config, ReadableArray uuids, String folderName, String token, Promise promise) {

        // Same as getMessageContent, but for a list of UIDs; each result also carries its uuid.
        new GetMessagesContentTask(promise, address, password, config, uuids, folderName, token).execute();
    }

    @ReactMethod
    public void downloadAttachment(String address, String password, ReadableMap config, int uuid, String attachmentId, String filename, String folderName, String token, Promise promise) {

        // This runs on the calling thread with its own store, not the shared imapStore and not an
        // AsyncTask. The folder and the store are closed again on every path.
        IMAPFolder imapFolder = null;
        try {
            // The same token-or-password rule the AsyncTasks use applies to this login.
            Session session = MailHelper.createSession(config, token);
            Store imapStore = session.getStore();
            imapStore.connect(config.getString("hostname"), config.getInt("port"), address, token != null ? token : password);
            imapFolder = (IMAPFolder) imapStore.getFolder(folderName);

            // Reading the content and saving a part needs no write access, so the folder is opened
            // read-only.
            imapFolder.open(Folder.READ_ONLY);

            // getMessageByUID returns null for a UID the folder does not hold, and that case falls
            // through to the rejection below.
            Message message = imapFolder.getMessageByUID(uuid);
            boolean saved = false;

            if (message != null) {
                String contentType = message.getContentType();

                // Only multipart messages are scanned. A single-part message leaves saved false
                // and rejects.
                if (contentType.contains("multipart")) {
                    Multipart multiPart = (Multipart) message.getContent();
                    int numberOfParts = multiPart.getCount();

                    for (int partCount = 0; partCount < numberOfParts; partCount++) {
                        // Only top-level parts are examined. An attachment inside a nested
                        // multipart, for example one under a multipart/mixed inside
                        // multipart/alternative, is not reached.
                        MimeBodyPart part = (MimeBodyPart) multiPart.getBodyPart(partCount);

                        // Parts with an inline or absent disposition are skipped, even when they
                        // carry a file name.
                        if (Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
                            // decodeText turns an RFC 2047 encoded-word name back into plain text,
                            // so the match against the requested name works and ignores case.
                            if (part.getFileName() != null && filename.equalsIgnoreCase(MimeUtility.decodeText(part.getFileName()))) {
                                saved = true;
                                // getName drops any directory part of the requested name, so
                                // "docs/report.pdf" becomes "report.pdf" before it is placed in
                                // Downloads.
                                String attachmentName = new File(filename).getName();
                                // For "report.v2.pdf" this gives ["report.v2", "pdf"], the base
                                // name and extension that getAvailableFile rebuilds; a name
                                // without a dot gives one part.
                                String[] fileDetails = attachmentName.split("\\.(?=[^.]*$)");

                                // From API 29 the file is written through MediaStore into the
                                // Downloads collection; older versions write straight to the
                                // public Downloads directory.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                    ContentResolver resolver = getCurrentActivity().getContentResolver();
                                    // "external_primary" names the primary external storage volume
                                    // in MediaStore.
                                    Uri contentUri = MediaStore.Downloads.getContentUri("external_primary");
                                    // Index 0 of the pair is the free name, which becomes the
                                    // row's DISPLAY_NAME. The collision check still looks at the
                                    // public Downloads directory on disk.
                                    filename = (String) getAvailableFile(attachmentName, fileDetails)[0];
                                    Uri fileUri = getFileUri(filename, part, resolver, contentUri);

                                    // The path read back from the inserted row is what JavaScript
                                    // receives and later passes to openAttachment.
                                    String filePath = getFilePath(resolver, fileUri);
                                    promise.resolve(filePath);
                                } else {
                                    // Index 1 of the pair is the File at the free name inside
                                    // Downloads.
                                    File file = (File) getAvailableFile(attachmentName, fileDetails)[1];

                                    // Stores the bare type under the absolute path, for example
                                    // "application/pdf; name=a.pdf" becomes "application/pdf", so
                                    // openAttachment can set the intent type for this file.
                                    fileTypeMap.put(file.getAbsolutePath(), part.getContentType().split(";")[0].toLowerCase());

                                    // saveFile writes the decoded part content, not the
                                    // transfer-encoded bytes, to the file.
                                    part.saveFile(file);
                                    promise.resolve(file.getAbsolutePath());
                                }
                            }
                        }
                    }
                }
            }
            // No message, or no attachment part of that name
            if (!saved) promise.reject("-1", "Error downloading attachment");
        } catch (MessagingException e) {
            // Server and protocol errors reject with the exception itself; file errors below use
            // code "-2".
            promise.reject(e);
        } catch (IOException e) {
            promise.reject("-2", "IO access failed");
        } finally {
            // closeConnection closes the folder and then its store. This store is local to the
            // method, so the shared imapStore is untouched.
            closeConnection(imapFolder);
        }
    }

    /**
     * Creates a Downloads row named filename and typed with the part's content type, then streams
     * the part's decoded bytes into it and returns the row's uri.
     */
    private Uri getFileUri(String filename, MimeBodyPart part, ContentResolver resolver, Uri contentUri) throws IOException, MessagingException {

        Uri uri;
        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        // The full content type header, with any parameters, is stored as the row's MIME type.
        values.put(MediaStore.MediaColumns.MIME_TYPE, part.getContentType());

        // insert returns the uri of the new row, and the output stream for the file content is
        // opened on that uri.
        uri = resolver.insert(contentUri, values);
        OutputStream out = resolver.openOutputStream(uri);
        InputStream in = part.getInputStream();

        // Copies in 4096-byte chunks, so a large attachment is never held in memory as a whole.
        byte[] buffer = new byte[4096];

        int bytesRead = -1;

        try {
            // read returns -1 at the end of the part; a shorter read writes only bytesRead bytes.
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } finally {
            // The finally closes both streams even if the copy fails midway, and closing the
            // output completes the file content behind the uri.
            in.close();
            out.close();
        }
        return uri;
    }

    /**
     * Maps a MediaStore uri back to a filesystem path by reading the DATA column of its row.
     */
    private String getFilePath(ContentResolver resolver, Uri uri) {

        String[] filePathColumn = {MediaStore.MediaColumns.DATA};

        // Get the cursor
        Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
        // getColumnIndexOrThrow throws IllegalArgumentException when the provider has no DATA
        // column.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        // An item uri matches one row, and moveToFirst positions the cursor on it before reading.
        cursor.moveToFirst();
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    @ReactMethod
    public void sendMessage(String address, String smtpAddress, String password, ReadableMap message, ReadableMap imap, ReadableMap smtp, String sentFolderName, String token, Promise promise) {

        // imap and smtp are separate config maps. smtpAddress is the SMTP login name, and address
        // is the IMAP login name.
        new SendTask(address, smtpAddress, password, message, imap, smtp, sentFolderName, token, promise).execute();
    }

    @ReactMethod
    public void resetMailManager(Promise promise) {

        // Clears the shared connection state; see ResetTask.
        new ResetTask(promise).execute();
    }

    @ReactMethod
    public void openAttachment(String filePath, Promise promise) {

        // On API 29 and later the intent comes from getFileOpenIntentNew.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            try {

                // The intent type here comes from the content resolver for the path, not from
                // fileTypeMap.
                Intent intent = getFileOpenIntentNew(filePath);

                getCurrentActivity().startActivity(intent);

                promise.resolve(true);

            } catch (Exception e) {

                promise.reject("openFileFailed", "*/*");
            }
        } else {

            File attachmentFile = new File(filePath);

            // FileProvider maps the file to a content uri under the given authority, which must
            // match a provider entry whose paths cover this file.
            Uri attachmentUri = FileProvider.getUriForFile(MainApplication.getInstance(), "de.mocama.LanveRex.provider", attachmentFile);

            String contentType = fileTypeMap.get(filePath);

            Intent intent = getFileOpenIntentOld(attachmentUri, contentType != null ? contentType : "*/*");

            try {

                getCurrentActivity().startActivity(intent);
                promise.resolve(true);

            } catch (ActivityNotFoundException e) {

                // ActivityNotFoundException means no app accepts ACTION_VIEW for this type. The
                // rejection message carries the type, which may be null.
                promise.reject("openFileFailed", contentType);

            } catch (Exception e) {

                promise.reject(e);
            }
        }
    }

    /**
     * Returns {name, File}. A taken name gets a counter, so if "report.pdf" exists the result is
     * "report (1).pdf", then "report (2).pdf"; a name without an extension gets just the counter.
     * Collisions are checked against the public Downloads directory.
     */
    private Object[] getAvailableFile(String filename, String[] fileDetails) {

        // Counts the suffixes tried. 0 means the original name is still in use.
        int i = 0;
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);

        // The loop stops at the first name with no file on disk, so an unused name costs no extra
        // checks.
        while (file.exists()) {

            i++;
            // Each pass is rebuilt from fileDetails, so counters never stack: the third try is
            // "report (2).pdf", not "report (1) (2).pdf".
            filename = fileDetails[0] + " (" + i + ")" + (fileDetails.length > 1 ? "." + fileDetails[1] : "");
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
        }
        return new Object[]{filename, file};
    }

    /**
     * Builds an ACTION_VIEW intent with an explicit data uri and MIME type, which the system uses
     * to choose a viewer.
     */
    private Intent getFileOpenIntentOld(Uri filePath, String mime_type) {

        final Intent fileOpenIntent = new Intent(Intent.ACTION_VIEW);

        fileOpenIntent.setDataAndType(filePath, mime_type);
        fileOpenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the chosen viewer open a content uri that belongs to this app's
        // provider.
        fileOpenIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return fileOpenIntent;
    }

    // The file is shared through the FileProvider, with the type the provider gives its name.
    private Intent getFileOpenIntentNew(String filePath) {
        // FileProvider derives the type from the file extension and gives application/octet-stream
        // for an unknown one.
        Uri selectedUri = FileProvider.getUriForFile(MainApplication.getInstance(), "de.mocama.LanveRex.provider", new File(filePath));
        return getFileOpenIntentOld(selectedUri, MainApplication.getInstance().getContentResolver().getType(selectedUri));
    }

    /**
     * Result type Integer is not used: no onPostExecute is defined, so the promise is the only
     * output, and execute passes no Bundle parameters.
     */
    private static class TestTask extends AsyncTask<Bundle, Void, Integer> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final String name;
        private final String token;
        private final Promise promise;

        TestTask(
            final Promise promise,
            final String address,
            final String password,
            final ReadableMap config,
            final String name, final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.config = config;
            this.name = name;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(final Bundle... params) {

            try {
                // A null session resolves false instead of rejecting, so JavaScript sees a failed
                // test without an error object.
                final Session session = MailHelper.createSession(this.config, this.token);

                Log.d("TEST: Session", String.valueOf(session));

                if (session != null) {

                    // The protocol value picks SMTP transport login or IMAP store login. Any other
                    // value skips both branches and still reaches resolve(true).
                    if (this.config.getString("protocol").equalsIgnoreCase("SMTP")) {

                        final Transport transport = session.getTransport();

                        transport.connect(
                            this.config.getString("hostname"),
                            this.config.getInt("port"),
                            this.address,
                            this.token != null ? this.token : this.password);
                        // Closed right after connect, since a successful login is all the test
                        // checks.
                        transport.close();

                    } else if (this.config.getString("protocol").equalsIgnoreCase("IMAP")) {

                        final Store store = session.getStore();

                        store.connect(
                            this.config.getString("hostname"),
                            this.config.getInt("port"),
                            this.address,
                            this.token != null ? this.token : this.password);
                        // The store is closed at once, and the shared imapStore is never involved
                        // in the test.
                        store.close();
                    }
                    this.promise.resolve(true);

                } else {

                    this.promise.resolve(false);
                    return -1;
                }

            } catch (Exception e) {

                Log.e("MailManager::test", e.getLocalizedMessage(), e);

                // The rejection uses code "MailError" and keeps the exception as its cause.
                this.promise.reject("MailError", e);
                return -1;
            }
            return 0;
        }
    }

    /**
     * Sets or clears SEEN, FLAGGED or DELETED on one message by UID. For DELETED it may copy the
     * message to a target folder first, then expunges the source folder.
     */
    private static class FlagTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final int uuid;
        private final String flag;
        private final String targetFolderName;
        private final String folderName;
        private final boolean state;
        private final String token;
        private final Promise promise;

        FlagTask(final Promise promise,
                 final String address,
                 final String password,
                 final ReadableMap config,
                 final int uuid, final String flag,
                 final String folderName,
                 final String targetFolderName,
                 final boolean state,
                 final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.uuid = uuid;
            this.config = config;
            this.flag = flag;
            this.folderName = folderName;
            this.targetFolderName = targetFolderName;
            this.state = state;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            try {

                Session session = MailHelper.createSession(this.config, this.token);

                // The folder is opened READ_WRITE through the shared store. If connectToImap
                // returns null, the call on the next line throws and the catch rejects.
                Folder folder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.folderName, true);
                // IMAP folders implement UIDFolder, which allows the lookup by UID instead of by
                // message number.
                Message message = ((UIDFolder) folder).getMessageByUID(this.uuid);

                // An unknown UID changes nothing and still resolves true.
                if (message != null) {

                    // Flag names are compared case-insensitively. An unrecognized name changes
                    // nothing and still resolves true.
                    if (this.flag.equalsIgnoreCase("seen")) {

                        // SEEN and FLAGGED leave the folder open, so it stays in lastFolder for
                        // the next call to reuse.
                        message.setFlag(Flags.Flag.SEEN, this.state);

                    } else if (this.flag.equalsIgnoreCase("flagged")) {

                        message.setFlag(Flags.Flag.FLAGGED, this.state);

                    } else if (this.flag.equalsIgnoreCase("deleted")) {

                        if (this.targetFolderName != null) {

                            // The new session matters only when the shared imapStore is null;
                            // otherwise connectToImap reuses the connected store, and the target
                            // folder becomes lastFolder.
                            session = MailHelper.createSession(this.config, this.token);
                            Folder targetFolder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.targetFolderName, true);

                            Message[] messages = {message};
                            // The copy must happen before the flag and the expunging close;
                            // reversing that order would remove the message before it is copied.
                            folder.copyMessages(messages, targetFolder);
                            message.setFlag(Flags.Flag.DELETED, this.state);
                            // close(true) expunges every message marked DELETED in the source
                            // folder, which completes the move.
                            folder.close(true);
                            // Closes the target folder and then the shared store, so the next
                            // connectToImap call has to reconnect.
                            closeConnection(targetFolder);

                        } else {

                            // Without a target folder, setting DELETED and closing with expunge
                            // removes the message outright.
                            message.setFlag(Flags.Flag.DELETED, this.state);
                            folder.close(true);
                        }
                    }
                }
                this.promise.resolve(true);
                return true;

            } catch (Exception e) {

                this.promise.reject(e);
            }
            return false;
        }
    }

    /**
     * Lists all folders of the account on a store of its own, which is closed before resolving.
     */
    private static class GetFolderNamesTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final Boolean separator;
        private final String token;
        private final Promise promise;

        GetFolderNamesTask(final Promise promise,
                           final String address,
                           final String password,
                           final ReadableMap config,
                           final Boolean separator,
                           final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.config = config;
            this.separator = separator;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            WritableArray folders = new WritableNativeArray();

            try {
                Session session = MailHelper.createSession(this.config, this.token);
                Store store = session.getStore();

                store.connect(this.config.getString("hostname"), this.config.getInt("port"), this.address, this.token != null ? this.token : this.password);

                Folder defaultFolder = store.getDefaultFolder();
                // The "*" pattern matches folders at every depth, not just the top level.
                Folder[] imapFolders = defaultFolder.list("*");

                for (Folder imapFolder : imapFolders) {

                    WritableMap folder = new WritableNativeMap();
                    // name and path both carry the full name, with the server's hierarchy
                    // delimiter between levels.
                    folder.putString("name", imapFolder.getFullName());
                    folder.putString("path", imapFolder.getFullName());

                    folders.pushMap(folder);
                }
                store.close();

                this.promise.resolve(folders);
                return true;

            } catch (MessagingException e) {

                // Only MessagingException is caught here, and a failure before close leaves this
                // local store unclosed.
                promise.reject(e);
            }
            return false;
        }
    }

    /**
     * Works on the shared imapStore directly rather than through connectToImap, so the store stays
     * connected after the call.
     */
    private static class CreateFolderTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final String folderName;
        private final String token;
        private final Promise promise;

        CreateFolderTask(final Promise promise,
                         final String address,
                         final String password,
                         final ReadableMap config,
                         final String folderName,
                         final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.config = config;
            this.folderName = folderName;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            try {
                if (imapStore == null) {
                    // The session is used only when no shared store exists yet; otherwise the
                    // store from an earlier session is reused.
                    imapStore = MailHelper.createSession(this.config, this.token).getStore();
                }

                if (!imapStore.isConnected()) {
                    imapStore.connect(this.config.getString("hostname"), this.config.getInt("port"), this.address, this.token != null ? this.token : this.password);
                }

                // getFolder returns a handle whether or not the folder exists, so exists decides
                // between creating it and resolving false.
                Folder imapFolder = imapStore.getFolder(this.folderName);

                if (!imapFolder.exists()) {
                    // HOLDS_MESSAGES creates a folder that can contain messages.
                    this.promise.resolve(imapFolder.create(Folder.HOLDS_MESSAGES));
                } else {
                    this.promise.resolve(false);
                }
            } catch (Exception e) {
                promise.reject(e);
            }
            return null;
        }
    }

    /**
     * Gathers the UIDs of every message in each named folder, labelling each with its folder's
     * full name.
     */
    private static class GetAllUUIDsTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final ReadableArray folderNames;
        private final String token;
        private final Promise promise;

        GetAllUUIDsTask(final Promise promise,
                        final String address,
                        final String password,
                        final ReadableMap config,
                        final ReadableArray folderNames,
                        final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.config = config;
            this.folderNames = folderNames;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            WritableArray uuids = new WritableNativeArray();
            int error = 0;

            for (int i = 0; i < this.folderNames.size(); i++) {

                // The session is used only if the shared store is null; each folder after the
                // first reuses the connected store.
                Session session = MailHelper.createSession(this.config, this.token);
                // Each folder is opened read-only and becomes lastFolder, and the one before is
                // not closed here.
                Folder folder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.folderNames.getString(i), false);

                if (folder != null) {

                    try {

                        Message[] messages = folder.getMessages();

                        //fetch the messages for getting the associated UIDs as well
                        FetchProfile fetchProfile = new FetchProfile();
                        // Asking for UIDs in one fetch gets them all in a single command, so
                        // getUID below does not query the server once per message.
                        fetchProfile.add(UIDFolder.FetchProfileItem.UID);
                        folder.fetch(messages, fetchProfile);

                        for (Message message : messages) {

                            // getUID returns a long, and IMAP UIDs are unsigned 32-bit, so a UID
                            // above 2147483647 becomes negative after this cast.
                            int uid = (int) ((UIDFolder) folder).getUID(message);
                            WritableMap uuid = new WritableNativeMap();
                            uuid.putInt("uuid", uid);
                            // The full name lets entries from different folders be told apart in
                            // one flat array.
                            uuid.putString("folder", folder.getFullName());
                            uuids.pushMap(uuid);
                        }

                    } catch (Exception e) {

                        // A failure in one folder rejects, closes that folder and its store, which
                        // is the shared one, and stops the loop.
                        this.promise.reject(e);
                        closeConnection(folder);
                        break;
                    }
                } else {

                    // Counts folders that connectToImap could not open.
                    error++;
                }
            }

            // When every folder failed, and also for an empty folderNames list where 0 equals 0,
            // the promise is resolved with -1.
            if (error == this.folderNames.size()) {

                this.promise.resolve(-1);
            }
            // The array holds entries from every folder that opened, so a failure on some folders
            // still returns the others.
            this.promise.resolve(uuids);
            return true;
        }
    }

    /**
     * Fetches flags, or headers and flags, for a list of UIDs in one folder and returns one map
     * per message found.
     */
    private static class GetMessagesTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableMap config;
        private final ReadableArray uuids;
        private final String folderName;
        private final String fetchType;
        private final String token;
        private final Promise promise;

        GetMessagesTask(final Promise promise,
                        final String address,
                        final String password,
                        final ReadableMap config,
                        final ReadableArray uuids,
                        final String folderName,
                        final String fetchType,
                        final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.config = config;
            this.uuids = uuids;
            this.folderName = folderName;
            this.fetchType = fetchType;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            Folder imapFolder = null;

            try {

                Session session = MailHelper.createSession(this.config, this.token);
                // The folder is opened read-only through the shared store and is closed, with that
                // store, in the finally below.
                imapFolder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.folderName, false);

                long[] uuids = new long[this.uuids.size()];
                for (int i = 0; i < this.uuids.size(); i++) {

                    // JavaScript numbers are read as int and widened, since getMessagesByUID takes
                    // a long array.
                    long s = this.uuids.getInt(i);
                    uuids[i] = s;
                }

                if (imapFolder != null) {

                    Message[] messages = ((UIDFolder) imapFolder).getMessagesByUID(uuids);
                    // A UID expunged on the server gives a null entry; only found ones are fetched.
                    List<Message> found = new ArrayList<>();
                    for (Message message : messages) {
                        if (message != null) found.add(message);
                    }
                    // One fetch call loads the chosen items for all found messages, instead of a
                    // round trip for each getter used below.
                    FetchProfile fp = new FetchProfile();

                    if (this.fetchType.equalsIgnoreCase("flags")) {

                        fp.add(FetchProfile.Item.FLAGS);

                    } else if (this.fetchType.equalsIgnoreCase("short")) {

                        // ENVELOPE brings sender, recipients, subject and dates, and CONTENT_INFO
                        // brings the content type, which covers everything the "short" branch
                        // reads.
                        fp.add(FetchProfile.Item.ENVELOPE);
                        fp.add(FetchProfile.Item.CONTENT_INFO);
                        fp.add(FetchProfile.Item.FLAGS);

                    } else {

                        // The finally still runs after this return, so the folder and store are
                        // closed.
                        promise.reject(new Error("Wrong fetch type"));
                        return false;
                    }
                    imapFolder.fetch(found.toArray(new Message[0]), fp);

                    WritableArray mails = new WritableNativeArray();
                    // MailDateFormat formats dates in the RFC 822 style used in mail headers.
                    SimpleDateFormat monthFormat = new MailDateFormat();

                    if (messages != null) {

                        for (int i = 0; i < messages.length; i++) {

                            Message message = messages[i];
                            // getMessagesByUID returns an array parallel to the UID array, so
                            // index i pairs each message with the UID that was asked for.
                            int uuid = (int) uuids[i];
                            if (message == null) continue;

                            WritableMap mail = new WritableNativeMap();
                            mail.putInt("uuid", uuid);

                            if (this.fetchType.equalsIgnoreCase("short")) {

                                // The epoch date stands in when the server gives no received date.
                                String date = monthFormat.format(new Date(0));
                                String mimeType = "invalid";
                                String subject = "";

                                // "text/html; charset=utf-8" gives "text/html" as mimeType.
                                String[] contentType = message.getContentType().split(";");

                                if (contentType.length > 0) {
                                    mimeType = contentType[0];
                                }

                                if (message.getReceivedDate() != null) {
                                    date = monthFormat.format(message.getReceivedDate());
                                }

                                if (message.getSubject() != null) {
                                    subject = message.getSubject();
                                }

                                mail.putString("date", date);
                                mail.putString("subject", subject);
                                mail.putString("mimeType", mimeType);
                                mail.putMap("from", MailHelper.getSenderMap(message, uuid));
                                mail.putArray("to", MailHelper.getToRecipients(message, uuid));
                                mail.putArray("bcc", MailHelper.getBccRecipients(message, uuid));
                                mail.putArray("cc", MailHelper.getCcRecipients(message, uuid));
                                mail.putArray("attachments", MailHelper.getAttachments(message, uuid, false));
                            }
                            // Flags are reported for both fetch types, since both profiles include
                            // FLAGS.
                            mail.putBoolean("seen", message.isSet(Flags.Flag.SEEN));
                            mail.putBoolean("flagged", message.isSet(Flags.Flag.FLAGGED));
                            mail.putBoolean("answered", message.isSet(Flags.Flag.ANSWERED));
                            mail.putBoolean("deleted", message.isSet(Flags.Flag.DELETED));
                            // The folder is the requested name as given, not the folder's full
                            // name from the server.
                            mail.putString("folder", this.folderName);

                            mails.pushMap(mail);
                        }

                        this.promise.resolve(mails);
                        return true;
                    }

                } else {

                    promise.reject("-1", "Folder could not be initialized.");
                }

            } catch (Exception e) {

                promise.reject(e);

            } finally {
                // Closing here also closes the shared store, and lastFolder is left pointing at a
                // closed folder, which connectToImap's isOpen check skips.
                closeConnection(imapFolder);
            }
            return false;
        }
    }

    /**
     * Reads the body of one message through the shared connection and leaves the folder open for
     * reuse.
     */
    private static class GetMessageContentTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final int uuid;
        private final ReadableMap config;
        private final String folderName;
        private final String token;
        private final Promise promise;

        GetMessageContentTask(final Promise promise, final String address, final String password, final ReadableMap config, final int uuid, final String folderName, final String token) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.uuid = uuid;
            this.config = config;
            this.folderName = folderName;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            Session session = MailHelper.createSession(this.config, this.token);
            // A null folder skips to the rejection below; connectToImap has already printed the
            // cause.
            Folder folder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.folderName, false);

            if (folder != null) {

                try {
                    // An unknown UID gives a null message, which is handed to extractBody as it
                    // is.
                    Message message = ((UIDFolder) folder).getMessageByUID(this.uuid);

                    MailHelper.MailContent mailContent = MailHelper.extractBody(message);
                    WritableMap mail = new WritableNativeMap();

                    // A null result from extractBody still resolves, with both body keys set to
                    // null.
                    if (mailContent != null) {

                        mail.putString("messagePlain", mailContent.getPlainText());
                        mail.putString("messageBody", mailContent.getHtml());

                    } else {

                        mail.putString("messagePlain", null);
                        mail.putString("messageBody", null);
                    }
                    this.promise.resolve(mail);
                    return true;

                } catch (MessagingException e) {

                    // Only MessagingException is caught, so other runtime errors leave the promise
                    // unsettled.
                    this.promise.reject(e);
                }

            } else {

                this.promise.reject("-1", "Folder could not be initialized.");
            }
            return false;
        }
    }

    /**
     * Batch form of GetMessageContentTask: one body map per requested UID, each tagged with its
     * uuid, over the shared connection.
     */
    private static class GetMessagesContentTask extends AsyncTask<Bundle, Void, Boolean> {

        private final String address;
        private final String password;
        private final ReadableArray uuids;
        private final ReadableMap config;
        private final String folderName;
        private final String token;
        private final Promise promise;

        GetMessagesContentTask(
            final Promise promise,
            final String address,
            final String password,
            final ReadableMap config,
            final ReadableArray uuids,
            final String folderName,
            final String token
        ) {

            this.promise = promise;
            this.address = address;
            this.password = password;
            this.uuids = uuids;
            this.config = config;
            this.folderName = folderName;
            this.token = token;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            Session session = MailHelper.createSession(this.config, this.token);
            Folder folder = connectToImap(session, this.config, this.address, this.token != null ? this.token : this.password, this.folderName, false);

            if (folder != null) {

                long[] uuids = new long[this.uuids.size()];

                for (int i = 0; i < this.uuids.size(); i++) {

                    long s = this.uuids.getInt(i);
                    uuids[i] = s;
                }

                try {
                    // The result is parallel to uuids, so uuids[i] labels messages[i]. A UID the
                    // folder lacks gives a null entry, which is passed to extractBody as is.
                    Message[] messages = ((UIDFolder) folder).getMessagesByUID(uuids);

                    WritableArray mails = new WritableNativeArray();

                    for (int i = 0; i < messages.length; i++) {

                        Message message = messages[i];
                        int uuid = (int) uuids[i];

                        MailHelper.MailContent mailContent = MailHelper.extractBody(message);
                        WritableMap mail = new WritableNativeMap();

                        if (mailContent != null) {

                            mail.putString("messagePlain", mailContent.getPlainText());
                            mail.putString("messageBody", mailContent.getHtml());
                            mail.putInt("uuid", uuid);

                        } else {

                            mail.putString("messagePlain", null);
                            mail.putString("messageBody", null);
                            mail.putInt("uuid", uuid);
                        }
                        mails.pushMap(mail);
                    }
                    this.promise.resolve(mails);
                    return true;

                } catch (MessagingException e) {

                    this.promise.reject(e);
                }

            } else {

                this.promise.reject("-1", "Folder could not be initialized.");
            }
            return false;
        }
    }

    /**
     * Sends an HTML message with optional base64 attachments over SMTP, then, unless excluded,
     * appends a SEEN copy to the sent folder over IMAP.
     */
    private static class SendTask extends AsyncTask<Bundle, Void, Integer> {

        private final String address;
        private final String smtpAddress;
        private final String password;
        private final ReadableMap message;
        private final ReadableMap imap;
        private final ReadableMap smtp;
        private final String sentFolderName;
        private final String token;
        private final Promise promise;

        SendTask(String address, String smtpAddress, String password, ReadableMap message, ReadableMap imap, ReadableMap smtp, String sentFolderName, String token, Promise promise) {

            this.address = address;
            this.smtpAddress = smtpAddress;
            this.password = password;
            this.message = message;
            this.imap = imap;
            this.smtp = smtp;
            this.sentFolderName = sentFolderName;
            this.promise = promise;
            this.token = token;
        }

        @Override
        protected Integer doInBackground(final Bundle... params) {

            try {
                Session imapSession = null;
                // For EXCHANGE no IMAP session is made, so the store stays null and no sent copy
                // is appended.
                boolean isExchange = this.imap.getString("protocol").equalsIgnoreCase("EXCHANGE");

                if (!isExchange) {
                    imapSession = MailHelper.createSession(this.imap, this.token);
                }
                Session smtpSession = MailHelper.createSession(this.smtp, this.token);

                if (smtpSession != null) {

                    // This local shadows the static imapStore, so sending never touches the shared
                    // connection.
                    Store imapStore = null;

                    if (imapSession != null) {

                        imapStore = imapSession.getStore();
                        // The IMAP login happens before the SMTP connect, so a failed IMAP login
                        // rejects before anything is sent.
                        imapStore.connect(this.imap.getString("hostname"), this.imap.getInt("port"), this.address, this.token != null ? this.token : this.password);
                    }

                    Transport smtpTransport = smtpSession.getTransport();
                    // smtpAddress is the login name here, while the From header comes from the
                    // message map.
                    smtpTransport.connect(this.smtp.getString("hostname"), this.smtp.getInt("port"), this.smtpAddress, this.token != null ? this.token : this.password);

                    MimeMessage mimeMessage = new MimeMessage(smtpSession);

                    ReadableArray to = this.message.getArray("to");
                    InternetAddress[] toAddresses;
                    toAddresses = new InternetAddress[to.size()];

                    for (int z = 0; z < to.size(); z++) {
                        String toAddress = to.getString(z);
                        // InternetAddress parses each entry and throws AddressException, a
                        // MessagingException, on bad syntax, which rejects before sending.
                        toAddresses[z] = new InternetAddress(toAddress);
                    }

                    ReadableArray cc = this.message.getArray("cc");
                    InternetAddress[] ccAddresses;
                    ccAddresses = new InternetAddress[cc.size()];

                    for (int z = 0; z < cc.size(); z++) {
                        String ccAddress = cc.getString(z);
                        ccAddresses[z] = new InternetAddress(ccAddress);
                    }

                    ReadableArray bcc = this.message.getArray("bcc");
                    InternetAddress[] bccAddresses;
                    bccAddresses = new InternetAddress[bcc.size()];

                    for (int z = 0; z < bcc.size(); z++) {
                        String bccAddress = bcc.getString(z);
                        bccAddresses[z] = new InternetAddress(bccAddress);
                    }

                    InternetAddress from = new InternetAddress();
                    from.setAddress(message.getMap("from").getString("address"));

                    if (message.getMap("from").hasKey("name")) {

                        // setPersonal can throw UnsupportedEncodingException, which the second
                        // catch handles.
                        from.setPersonal(this.message.getMap("from").getString("name"));
                    }

                    mimeMessage.setFrom(from);
                    mimeMessage.setSubject(this.message.getString("subject"));
                    mimeMessage.setRecipients(Message.RecipientType.TO, toAddresses);
                    mimeMessage.setRecipients(Message.RecipientType.CC, ccAddresses);
                    mimeMessage.setRecipients(Message.RecipientType.BCC, bccAddresses);

                    // This single-part HTML body is replaced at setContent below when attachments
                    // exist, where the same text becomes the first part.
                    mimeMessage.setText(this.message.getString("text"), "utf-8", "html");
                    mimeMessage.setSentDate(new Date());

                    ReadableArray attachments = this.message.getArray("attachments");

                    if (attachments != null) {

                        // A null or empty attachments array leaves the message as a single HTML
                        // part.
                        if (attachments.size() > 0) {

                            Multipart multipart = new MimeMultipart();
                            MimeBodyPart textPart = new MimeBodyPart();
                            textPart.setText(this.message.getString("text"), "utf-8", "html");
                            multipart.addBodyPart(textPart);

                            for (int i = 0; i < attachments.size(); i++) {

                                ReadableMap attachment = attachments.getMap(i);

                                MimeBodyPart attachFilePart = new MimeBodyPart();

                                // contentBytes arrives as base64 text and is decoded into the raw
                                // bytes of the attachment.
                                byte[] contentBytes = Base64.decode(attachment.getString("contentBytes"), Base64.NO_WRAP);
                                ByteArrayDataSource createByteArraySource = new ByteArrayDataSource(contentBytes, attachment.getString("contentType"));

                                attachFilePart.setDataHandler(new DataHandler(createByteArraySource));
                                attachFilePart.setFileName(attachment.getString("name"));

                                // Content IDs are the indexes as strings, "0", "1" and so on, in
                                // attachment order.
                                attachFilePart.setContentID(""+i);

                                multipart.addBodyPart(attachFilePart);
                            }

                            mimeMessage.setContent(multipart);
                        }
                    }

                    // getAllRecipients joins TO, CC and BCC, so BCC addresses receive the mail
                    // even though they are given separately.
                    smtpTransport.sendMessage(mimeMessage, mimeMessage.getAllRecipients());
                    smtpTransport.close();

                    // Office 365 stores sent mails itself, so no copy is appended there
                    if (imapSession != null && imapStore != null && !this.imap.getString("hostname").equalsIgnoreCase("outlook.office365.com") && !this.smtp.getString("hostname").equalsIgnoreCase("smtp.office365.com")) {

                        // The sent folder is created when missing, so the append never targets a
                        // nonexistent folder.
                        IMAPFolder imapFolder = (IMAPFolder) imapStore.getFolder(this.sentFolderName);

                        if (!imapFolder.exists()) {
                            imapFolder.create(Folder.HOLDS_MESSAGES);
                        }

                        imapFolder.open(Folder.READ_WRITE);

                        // The flag is set on the local copy, so the appended message arrives
                        // marked as read.
                        mimeMessage.setFlag(Flags.Flag.SEEN, true);

                        Message[] messages = new Message[]{mimeMessage};
                        imapFolder.appendMessages(messages);
                        // close(false) closes without expunging; the append is already stored on
                        // the server.
                        imapFolder.close(false);

                        imapStore.close();
                    } else if (imapStore != null) {
                        // When the append is skipped, the store opened for the IMAP login is still
                        // closed.
                        imapStore.close();
                    }
                    // Resolves only after sending and any append, so an append failure rejects
                    // even though the mail was already sent.
                    this.promise.resolve(true);

                } else {

                    this.promise.reject("-1", "Could not establish session.");
                    return -1;
                }

            } catch (MessagingException e) {

                e.printStackTrace();
                this.promise.reject(e);
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                this.promise.reject(e);
            }
            return 0;
        }
    }

    /**
     * Clears the static state that connectToImap and CreateFolderTask share.
     */
    private static class ResetTask extends AsyncTask<Bundle, Void, Boolean> {

        private final Promise promise;

        ResetTask(final Promise promise) {

            this.promise = promise;
        }

        @Override
        protected Boolean doInBackground(final Bundle... params) {

            try {
                // The store is closed, with its open folders, and the references are dropped. The
                // next connectToImap call builds and connects a fresh store from the session it is given.
                if (MailManager.imapStore != null) MailManager.imapStore.close();
                MailManager.lastFolder = null;
                MailManager.imapStore = null;
                this.promise.resolve(true);
                return true;

            } catch (Exception e) {

                // When close throws, the two assignments above are never reached, and the old
                // references stay in place.
                this.promise.reject(e);
                return false;
            }
        }
    }

    /**
     * Closes a folder and then its store, returning true only when a connected store was closed. A
     * folder from connectToImap therefore also closes the shared imapStore.
     */
    private static boolean closeConnection(Folder folder) {

        // A null folder, as connectToImap returns on failure, is accepted and gives false.
        if (folder == null)
            return false;

        try {

            // close(false) does not expunge, so messages marked DELETED stay on the server.
            if (folder.isOpen())
                folder.close(false);


            Store store = folder.getStore();

            if (store.isConnected()) {

                store.close();
                return true;
            }

        } catch (MessagingException ignored) {
        }
        // Exceptions while closing are swallowed, and the result is false.
        return false;
    }

    /**
     * Returns an open folder on the shared store, reusing lastFolder when it fits; on any
     * MessagingException it returns null.
     */
    private static Folder connectToImap(final Session session, final ReadableMap config, final String address, final String password, final String folderName, boolean readWrite) {

        try {

            if (imapStore == null) {

                // The session is used only to create the store. Later calls reuse that store even
                // when their session or config differs.
                imapStore = session.getStore();
            }

            if (!imapStore.isConnected()) {

                // A store that is already connected is reused as it is, so host, port and
                // credentials apply only on a reconnect.
                imapStore.connect(config.getString("hostname"), config.getInt("port"), address, password);
            }
            Folder imapFolder;

            // Reuse the last opened folder if it is open in a sufficient mode
            if (lastFolder != null && lastFolder.isOpen() && lastFolder.getFullName().equalsIgnoreCase(folderName)) {

                // A READ_WRITE folder also serves a read-only request: asking READ_ONLY with
                // lastFolder READ_WRITE reuses it, while asking READ_WRITE with it READ_ONLY opens
                // a new one.
                int mode = readWrite ? Folder.READ_WRITE : Folder.READ_ONLY;

                if (lastFolder.getMode() == mode || lastFolder.getMode() == Folder.READ_WRITE) {

                    return lastFolder;
                }
            }
            // A fresh folder object is opened, and the previous lastFolder is not closed here.
            imapFolder = imapStore.getFolder(folderName);

            if (readWrite) {

                imapFolder.open(Folder.READ_WRITE);

            } else {

                imapFolder.open(Folder.READ_ONLY);
            }
            lastFolder = imapFolder;
            return imapFolder;

        } catch (MessagingException e) {
            // Errors are only printed. Callers either check for null or let the next call on the
            // folder throw.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Most recent folder opened by connectToImap. closeConnection or ResetTask can leave it closed
     * or null.
     */
    static Folder lastFolder;
    /**
     * Shared store, created lazily by connectToImap or CreateFolderTask, disconnected by
     * closeConnection and cleared by ResetTask.
     */
    static Store imapStore;
    /**
     * Maps the absolute path of a saved attachment to its bare MIME type, filled by
     * downloadAttachment before API 29 and read by openAttachment.
     */
    static Map<String, String> fileTypeMap = new HashMap<>();
}
