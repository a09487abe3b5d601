/*
 * Exposes a React Native module that performs one HTTP request per call from JavaScript and
 * resolves a promise with the result. makeRequest reads its options from the request map and may
 * first update the security provider. It then selects a cookie store by jar name and installs it
 * as the process-wide default cookie handler, and builds the connection through createConnection.
 * It writes an optional form body for POST and follows redirects by reopening connections with the
 * same settings. It returns the body as Base64 along with the status, final URL and headers.
 * Cookie stores live in a static registry keyed by jar name until releaseJar drops one.
 */
package com.lanverex.react;

import android.os.Build;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.android.gms.security.ProviderInstaller;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class UniversityRequestManager extends ReactContextBaseJavaModule
{

    public UniversityRequestManager(ReactApplicationContext reactContext)
    {
        super(reactContext);
    }

    /**
     * Called for the first request and again for each redirect hop, so every hop gets the same
     * socket factory, timeouts and caller headers.
     */
    private HttpURLConnection createConnection(String url, boolean strictSSL, int timeout, ReadableMap headers, boolean dontUpgrade, boolean headless) throws IOException, KeyManagementException, NoSuchAlgorithmException
    {
        URL uniAPIUrl = new URL(url);

        HttpURLConnection connection = ((HttpURLConnection) uniAPIUrl.openConnection());

        // For HTTPS, unless dontUpgrade is set, a TlsSocketFactory built with the strictSSL flag
        // replaces the default socket factory; plain HTTP connections are left as they are.
        if (!dontUpgrade && connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory(strictSSL));

        connection.setInstanceFollowRedirects(true);

        // Headless callers send only the headers they pass in; otherwise browser-like Accept and
        // Accept-Encoding values are set first, and caller headers with the same name overwrite
        // them because they are applied afterwards.
        if (!headless)
        {
            connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            connection.setRequestProperty("Accept-Encoding", "");
        }

        // The same timeout in milliseconds bounds both connecting and each read; under
        // HttpURLConnection, 0 means no timeout.
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(timeout);

        // Only the keys of the converted map are used; each value is read back with getString, so
        // header values are expected to be strings.
        HashMap<String, Object> headerInfo = headers.toHashMap();

        for (String key : headerInfo.keySet())
        {
            connection.setRequestProperty(key, headers.getString(key));
        }

        return connection;
    }

    /**
     * Builds an application/x-www-form-urlencoded string, for example {a: "x y", b: 1} gives
     * a=x+y&b=1 (or the reverse order), since order follows HashMap iteration.
     */
    private String getDataString(HashMap<String, Object> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (String key : params.keySet())
        {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(params.get(key).toString(), "UTF-8"));
        }
        return result.toString();
    }

    @ReactMethod
    public void makeRequest(ReadableMap requestData, Promise promise)
    {
        // These four keys have no defaults, unlike the flags below, which keep their defaults when
        // the key is absent.
        String urlString = requestData.getString("url");
        String method = requestData.getString("method");
        int timeout = requestData.getInt("timeout");
        String jar = requestData.getString("jar");
        boolean strictSSL = true;
        boolean dontUpgrade = false;
        boolean headless = false;
        boolean skipRequestBody = false;

        if (requestData.hasKey("strictSSL"))
            strictSSL = requestData.getBoolean("strictSSL");

        if (requestData.hasKey("dontUpgrade"))
            dontUpgrade = requestData.getBoolean("dontUpgrade");

        if (requestData.hasKey("headless"))
            headless = requestData.getBoolean("headless");

        if (requestData.hasKey("omitRequestBody"))
            skipRequestBody = requestData.getBoolean("omitRequestBody");

        try
        {
            // providerInstallVersion is an SDK level threshold: on devices at or below it, the
            // Play services security provider is updated before connecting, so 20 triggers the
            // update on SDK 19 and 20 but not on 21. Any failure is only logged, and the request
            // still proceeds.
            if (requestData.hasKey("providerInstallVersion"))
            {
                if (Build.VERSION.SDK_INT <= requestData.getInt("providerInstallVersion"))
                {
                    ProviderInstaller.installIfNeeded(getReactApplicationContext());
                }
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }

        ReadableMap headers = requestData.getMap("headers");
        try
        {
            // The jar name picks a persistent cookie store, and making it the default handler lets
            // HttpURLConnection use it for this request and its redirects; the default handler is
            // process-wide.
            CookieManager cookieManager = UniversityRequestManager.CookieManagerRegistry.getInstance().getCookieManager(jar);
            CookieHandler.setDefault(cookieManager);

            HttpURLConnection connection = createConnection(urlString, strictSSL, timeout, headers, dontUpgrade, headless);
            connection.setRequestMethod(method.toUpperCase());
            // A body is written only for POST without omitRequestBody, and a missing bodyString
            // sends an empty body. Unless headless, Content-Type is set after the caller headers,
            // so it replaces any caller value.
            if (method.equalsIgnoreCase("POST") && !skipRequestBody)
            {
                String bodyStringContent = "";

                if (requestData.hasKey("bodyString"))
                    bodyStringContent = requestData.getString("bodyString");

                byte[] outputInBytes = bodyStringContent.getBytes("UTF-8");

                if (!headless)
                {
                    String contentType = "application/x-www-form-urlencoded";
                    connection.setRequestProperty("Content-Type", contentType);
                }

                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(outputInBytes);
                os.close();
            }

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            int responseCode = connection.getResponseCode();

            // Follow at most 10 redirects, reopening the connection with the same settings
            int nRedirects = 10;
            // Only 301, 302 and 303 count as redirects here, and each hop reuses the same flags
            // and headers. Once the ten hops are used up, the last redirect response itself is
            // returned.
            while (nRedirects > 0 && ((responseCode == HttpURLConnection.HTTP_MOVED_TEMP) || (responseCode == HttpURLConnection.HTTP_MOVED_PERM) || (responseCode == HttpURLConnection.HTTP_SEE_OTHER)))
            {
                nRedirects--;
                String location = connection.getHeaderField("Location");
                connection.disconnect();
                connection = createConnection(location, strictSSL, timeout, headers, dontUpgrade, headless);
                responseCode = connection.getResponseCode();
            }
            InputStream inputStream;
            // Any status other than 200, including other 2xx codes, reads the error stream; it can
            // be null when there is no body, and the body below is then empty.
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                inputStream = connection.getErrorStream();
            }
            else
            {
                inputStream = connection.getInputStream();
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try
            {
                byte[] buffer = new byte[4096];
                int n;
                if (inputStream != null)
                {
                    // read returns -1 at end of stream; the > 0 test also stops on a zero-length
                    // read.
                    while ((n = inputStream.read(buffer)) > 0)
                    {
                        body.write(buffer, 0, n);
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
            finally
            {
                if (inputStream != null)
                    inputStream.close();
            }

            // Only one value is kept per header name, the last one as HttpURLConnection documents,
            // and a missing value becomes the string "null".
            Map<String, List<String>> headerInformation = connection.getHeaderFields();
            WritableNativeMap responseHeaders = new WritableNativeMap();
            for (Map.Entry<String, List<String>> entry : headerInformation.entrySet())
            {
                responseHeaders.putString(entry.getKey(), String.valueOf(connection.getHeaderField(entry.getKey())));
            }

            WritableMap writableMap = new WritableNativeMap();
            // Flag 0 is Base64.DEFAULT, which wraps lines; encoding lets binary bodies cross the
            // bridge as text, and statusCode is likewise sent as a string.
            writableMap.putString("body", Base64.encodeToString(body.toByteArray(), 0));
            // The URL comes from the last connection, so it is the redirect target when hops were
            // followed.
            writableMap.putString("responseUrl", connection.getURL().toString());
            writableMap.putString("method", method);
            writableMap.putString("statusCode", String.valueOf(responseCode));
            writableMap.putMap("headers", responseHeaders);

            promise.resolve(writableMap);
        }
        catch (Exception err)
        {
            err.printStackTrace();
            // Any failure while opening, writing, redirecting or reading rejects the promise with
            // that exception.
            promise.reject(err);
        }
    }

    /**
     * Dropping the store loses that jar's cookies, and a later request with the same name starts
     * with a fresh, empty store; the default CookieHandler is not reset here.
     */
    @ReactMethod
    public void releaseJar(String jar, Promise promise)
    {
        UniversityRequestManager.CookieManagerRegistry.getInstance().removeCookieManager(jar);
        promise.resolve("success");
    }

    private static class CookieManagerRegistry
    {
        private static UniversityRequestManager.CookieManagerRegistry instance = new UniversityRequestManager.CookieManagerRegistry();
        private HashMap<String, CookieManager> cookieManagers = new HashMap<>();

        static UniversityRequestManager.CookieManagerRegistry getInstance()
        {
            return instance;
        }

        void removeCookieManager(String jar)
        {
            cookieManagers.remove(jar);
        }

        /**
         * Creates the store lazily on first use with the in-memory default store and a policy that
         * accepts all cookies, so the same name returns the same store until it is removed.
         */
        CookieManager getCookieManager(String jar)
        {
            CookieManager manager = cookieManagers.get(jar);
            if (manager == null)
            {
                manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                cookieManagers.put(jar, manager);
            }
            return manager;
        }
    }

    @Override
    public String getName()
    {
        return "UniversityRequestManager";
    }
}
