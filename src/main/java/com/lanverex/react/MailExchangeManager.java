/*
 * React Native module that sends JSON HTTP requests with credentials and saves base64 attachments
 * to the public Downloads folder. makeRequest builds an OkHttp client with a BasicAuthenticator
 * and timeouts and sends the request asynchronously. It resolves with the body text on a 2xx
 * status. When the failure message names HTTP_1_1_REQUIRED, it rebuilds the same request on an
 * HTTP/1.1-only client and sends it once more. displayAttachment picks a free name with
 * getAvailableFile and decodes the data. It writes through MediaStore on Android 10 and later, or
 * to a plain File before that, and then starts a viewer.
 */
package com.lanverex.react;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lanverex.MainApplication;
import com.lanverex.error.BasicAuthenticator;
import com.lanverex.helper.FileOpen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

public class MailExchangeManager extends ReactContextBaseJavaModule
{

  public MailExchangeManager(ReactApplicationContext reactContext)
  {
    super(reactContext);
  }

  @ReactMethod
  public void makeRequest(ReadableMap params, final String username, final String password, final Promise promise)
  {
    final String baseURL = params.getString("baseURL");
    final String path = params.getString("path");
    final String httpMethod = params.getString("method");
    final String body = params.getString("body");

    try
    {

      // Connect gives up after 15 seconds and each read after 20; either timeout arrives as an
      // IOException in onFailure.
      OkHttpClient.Builder builder = new OkHttpClient.Builder();
      builder.authenticator(new BasicAuthenticator(username, password, ""));
      builder.connectTimeout(15, TimeUnit.SECONDS);
      builder.readTimeout( 20, TimeUnit.SECONDS);

      OkHttpClient client = builder.build();
      // The Content-Type header is sent on every request, GET included; bodies also carry the JSON
      // media type below.
      final Request.Builder requestBuilder = new Request.Builder()
        .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
        .addHeader("Content-Type", "application/json")
        .url(baseURL + path);
      // PATCH, POST, PUT and DELETE are sent as such, with the body when there is one (PATCH, POST
      // and PUT need one, so an empty one stands in). Every other method is sent as the builder's
      // default GET.
      if (httpMethod.equalsIgnoreCase("PATCH") || httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("DELETE") || httpMethod.equalsIgnoreCase("PUT")) {
        if (body != null) {
          RequestBody requestBody = RequestBody.create(JSON, body);
          requestBuilder.method(httpMethod, requestBody);
        } else {
          requestBuilder.method(httpMethod, httpMethod.equalsIgnoreCase("DELETE") ? null : RequestBody.create(JSON, ""));
        }
      }
      Request request = requestBuilder
        .build();

      // enqueue returns at once, and the promise is settled later on an OkHttp callback thread.
      client.newCall(request).enqueue(new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
          // retry the same request over HTTP/1.1 when the server refuses HTTP/2
          if (e.getMessage() != null && e.getMessage().contains("HTTP_1_1_REQUIRED")) {
            try {
              OkHttpClient.Builder builder = new OkHttpClient.Builder();
              builder.authenticator(new BasicAuthenticator(username, password, ""));
              builder.connectTimeout(15, TimeUnit.SECONDS);
              builder.readTimeout(20, TimeUnit.SECONDS);
              // Restricting the protocol list to HTTP/1.1 is the only difference from the first
              // client.
              builder.protocols(Util.immutableList(Protocol.HTTP_1_1));

              OkHttpClient client = builder.build();
              final Request.Builder requestBuilder = new Request.Builder()
                .addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                .addHeader("Content-Type", "application/json")
                .url(baseURL + path);
              if (httpMethod.equalsIgnoreCase("PATCH") || httpMethod.equalsIgnoreCase("POST") || httpMethod.equalsIgnoreCase("DELETE") || httpMethod.equalsIgnoreCase("PUT")) {
                if (body != null) {
                  RequestBody requestBody = RequestBody.create(JSON, body);
                  requestBuilder.method(httpMethod, requestBody);
                } else {
                  requestBuilder.method(httpMethod, httpMethod.equalsIgnoreCase("DELETE") ? null : RequestBody.create(JSON, ""));
                }
              }

              Request request = requestBuilder
                .build();

              // This retry path runs once; a failure here rejects directly, with no further retry.
              client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                  promise.reject(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                  // Any status from 200 to 299 counts as success; a 204, for example, resolves
                  // with an empty string.
                  if (response.code() >= 200 && response.code() < 300) {
                    String result = response.body().string();
                    promise.resolve(result);
                  } else {
                    // The body is never read on this path, so it is closed to release the
                    // connection.
                    response.close();
                    // The rejection code is the status as text, for example "404", with a fixed
                    // message.
                    promise.reject(String.valueOf(response.code()), "Response unsuccesful");
                  }
                }
              });
            } catch (Exception ex) {
              ex.printStackTrace();
              promise.reject(ex);
            }
          } else {
            promise.reject(e);
          }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
          // Same handling as the retry callback: 2xx resolves with the body text, and anything
          // else closes the response and rejects with the status code.
          if (response.code() >= 200 && response.code() < 300) {
            String result = response.body().string();
            promise.resolve(result);
          } else {
            response.close();
            promise.reject(String.valueOf(response.code()), "Response unsuccesful");
          }
        }
      });
    } catch(Exception e) {
      e.printStackTrace();
      // Catches errors raised while building the request, such as an IllegalArgumentException from
      // an unparsable baseURL plus path.
      promise.reject(e);
    }
  }

  /**
   * Returns {name, File} for the first name not yet in public Downloads. The given name is tried
   * first; if "report.pdf" exists, "report (1).pdf" is tried, then "report (2).pdf"; a name
   * without an extension gets just the counter. Index 0 is the name and index 1 is the File.
   */
  private Object[] getAvailableFile(String filename, String[] nameParts) {
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
    int i = 0;
    // Each candidate is built from the original base and extension, not from the last name tried,
    // so the counter runs 1, 2, 3 on the same stem.
    while (file.exists()) {
      i++;
      filename = nameParts[0] + " (" + i + ")" + (nameParts.length > 1 ? "." + nameParts[1] : "");
      file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
    }
    return new Object[] {filename, file};
  }

  @ReactMethod
  public void displayAttachment(ReadableMap params, final Promise promise)
  {
    // Only the last path component is kept, so "docs/a.pdf" becomes "a.pdf".
    final String filename = new File(params.getString("filename")).getName();
    // Split at the last dot only: "a.b.pdf" gives ["a.b", "pdf"], a name without a dot one part.
    final String[] name =filename.split("\\.(?=[^.]*$)");

    // Android 10 and later write through MediaStore.Downloads, which needs API 29; older versions
    // write the File directly.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      try {
        final ContentResolver resolver = getCurrentActivity().getContentResolver();
        Uri contentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (OutputStream stream = resolver.openOutputStream(
          getFileUri((String)getAvailableFile(filename, name)[0], name.length > 1 ? name[1] : "", resolver, contentUri)
        )) {
          // Flag 0 is Base64.DEFAULT; the decoded bytes are written as one block, and the
          // try-with-resources closes the stream before the viewer starts.
          stream.write(Base64.decode(params.getString("data"), 0));
        }

        // The intent asks for a directory view and names neither the inserted entry nor its URI.
        Intent intent = getOpenFileIntent();
        getCurrentActivity().startActivity(intent);

        // Resolves only after the activity start returns; if no app handles the intent, the
        // ActivityNotFoundException rejects the promise instead.
        promise.resolve(true);
      } catch (ActivityNotFoundException e) {
        promise.reject(e);
      } catch (IOException e) {
        promise.reject(e);
      }
    } else {
      // Index 1 of getAvailableFile is the File in public Downloads, written by path.
      File file = (File)getAvailableFile(filename, name)[1];
      try {
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
          outputStream.write(Base64.decode(params.getString("data"), 0));
        }

        // The written File is handed to FileOpen together with the application instance.
        FileOpen.openFile(MainApplication.getInstance(), file);

        promise.resolve(true);
      } catch (IOException e) {
        promise.reject(e);
      } catch (ActivityNotFoundException e) {
        promise.reject(e);
      }
    }
  }

  /**
   * Inserts a Downloads row with the display name and a MIME type looked up from the extension,
   * and returns the row's content URI, which displayAttachment then opens for writing.
   */
  private Uri getFileUri(String filename, String extension, ContentResolver resolver, Uri contentUri) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
    // The lookup maps an extension to a type, for example "pdf" to "application/pdf".
    values.put(MediaStore.Downloads.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

    // Insert a new entry and return its URI
    return resolver.insert(contentUri, values);
  }

  /**
   * Used only on the MediaStore path, after the write has finished.
   */
  private Intent getOpenFileIntent() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(""), "vnd.android.document/directory");
    intent.addFlags(
      Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    return intent;
  }

  /**
   * Media type for every request body; RequestBody.create encodes the body string in its UTF-8
   * charset.
   */
  public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  @Override
  public String getName()
  {
    // The name the JavaScript side uses to look up this module.
    return "MailExchangeManager";
  }
}
