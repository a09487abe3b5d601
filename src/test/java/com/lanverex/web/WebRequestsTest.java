/*
 * Robolectric tests of MailExchangeManager and UniversityRequestManager against a MockWebServer on
 * the loopback address. Each test queues responses and calls a module method through the exchange
 * or university helper. It then waits for the promise with TestHost.settled and checks what the
 * server recorded, in the order the requests arrived. useTls switches the server to https and
 * points the JVM trust store properties at a file holding the server's certificate; tearDown
 * clears them so later tests start without it. One test turns Conscrypt on to check the cipher
 * suites of TlsSocketFactory's sockets.
 */
package com.lanverex.web;

import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.providers.media.DownloadsProvider;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.lanverex.MainActivity;
import com.lanverex.TestHost;
import com.lanverex.react.MailExchangeManager;
import com.lanverex.react.TlsSocketFactory;
import com.lanverex.react.UniversityRequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.Credentials;
import okhttp3.Protocol;
import okhttp3.TlsVersion;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MailExchangeManager and UniversityRequestManager against a local server. The JDK's
 * TLS reads the trust store setting anew for each context; Conscrypt keeps the first it saw.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebRequestsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and queued
     * responses never carry over.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * The scheme used by url(). useTls sets it to https, and one test sets a scheme OkHttp cannot
     * use, to get a bad URL.
     */
    private String scheme = "http";
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app is started first so that the modules and the activity exist for the calls below.
        activity = TestHost.startApp();
        // Port 0 lets the system pick a free port; url() reads it back with getPort.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The trust store settings are JVM-wide system properties, so they must not outlive the
        // test that set them.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    private String url(String path) {
        return scheme + "://127.0.0.1:" + server.getPort() + path;
    }

    /** Serves https with a certificate that the JVM's default trust store holds. */
    private void useTls() throws Exception {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("127.0.0.1").build();
        // With false as the second argument, the server does not act as a tunnel proxy.
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading with null creates an empty store to add the certificate to.
        store.load(null, null);
        store.setCertificateEntry("test", certificate.certificate());
        SSLContext.getDefault(); // the JVM-wide default context stays off the test store
        // The store is written to a temporary file because the trustStore property takes a path.
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, "secret".toCharArray());
        }
        // TLS contexts created from here on read these properties, so clients built later in the
        // test trust the certificate.
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        scheme = "https";
    }

    /**
     * Calls MailExchangeManager.makeRequest with a fixed user and password; a null body is put as
     * a null string. The promise is returned once it is settled, so its value or code can be read
     * straight away.
     */
    private PromiseImpl exchange(String method, String body) throws Exception {
        WritableNativeMap params = new WritableNativeMap();
        params.putString("baseURL", url(""));
        params.putString("path", "/api");
        params.putString("method", method);
        params.putString("body", body);
        PromiseImpl promise = new PromiseImpl();
        TestHost.module(MailExchangeManager.class).makeRequest(params, "user", "secret", promise);
        return TestHost.settled(promise);
    }

    /**
     * Fills the caller's map with url, method, a timeout of 5000, the jar name and one custom
     * header, so any form body already in data travels along. The resolved value is the response
     * map; the cut-off test expects null when the request fails.
     */
    private ReadableMap university(String method, String jar, WritableNativeMap data) throws Exception {
        WritableNativeMap headers = new WritableNativeMap();
        headers.putString("X-Client", "lanverex");
        data.putString("url", url("/start"));
        data.putString("method", method);
        data.putInt("timeout", 5000);
        data.putString("jar", jar);
        data.putMap("headers", headers);
        PromiseImpl promise = new PromiseImpl();
        TestHost.module(UniversityRequestManager.class).makeRequest(data, promise);
        return (ReadableMap) TestHost.settled(promise).getValue();
    }

    private static MockResponse challenge() {
        // A 401 response with a Basic challenge, which asks the client for credentials.
        return new MockResponse().setResponseCode(401).addHeader("WWW-Authenticate", "Basic realm=\"x\"");
    }

    @Test
    public void exchangeRequestResolvesTheBodyOf2xx() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(201).setBody("{\"id\":1}"));
        // 201 is not 200 but still counts as success, and the body string is the resolved value.
        assertEquals("{\"id\":1}", exchange("GET", null).getValue());
        RecordedRequest request = server.takeRequest();
        assertEquals("GET /api HTTP/1.1", request.getRequestLine());
        // No credentials are sent before the server asks for them.
        assertNull(request.getHeader("Authorization"));
    }

    @Test
    public void exchangeAnswersAChallengeOnceWithBasicCredentials() throws Exception {
        server.enqueue(challenge());
        server.enqueue(new MockResponse().setBody("in"));
        assertEquals("in", exchange("GET", null).getValue());
        assertNull(server.takeRequest().getHeader("Authorization"));
        assertEquals(Credentials.basic("user", "secret"), server.takeRequest().getHeader("Authorization"));

        server.enqueue(challenge());
        server.enqueue(challenge());
        // A second challenge after the credentials ends the exchange: the promise rejects with
        // code "401" and no third try is made.
        assertEquals("401", exchange("GET", null).getCode());
        // Two requests from the first exchange plus two from this one give four; a third try would
        // make five.
        assertEquals(4, server.getRequestCount());
    }

    @Test
    public void exchangePostsJsonAndRejectsOtherStatusWithItsCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(503));
        PromiseImpl promise = exchange("POST", "{\"a\":1}");
        assertTrue(promise.isRejected());
        assertEquals("503", promise.getCode());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // The body string is sent unchanged as a JSON body.
        assertEquals("{\"a\":1}", request.getBody().readUtf8());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
    }

    @Test
    public void exchangeSendsPutAndBodylessDeleteAsSuchAndRejectsABadUrl() throws Exception {
        server.enqueue(new MockResponse());
        server.enqueue(new MockResponse());
        // Both calls are made before the recorded requests are read; they come back in arrival
        // order.
        exchange("PUT", "{}");
        exchange("DELETE", null);
        assertEquals("PUT", server.takeRequest().getMethod());
        assertEquals("DELETE", server.takeRequest().getMethod());
        // A base URL that OkHttp cannot take rejects.
        scheme = "mail";
        // The request is never sent, so nothing more reaches the server.
        assertTrue(exchange("GET", null).isRejected());
    }

    @Test
    public void exchangeRetriesOverHttp11WhenHttp2IsRefused() throws Exception {
        useTls();
        // HTTP/2 is listed first, so protocol negotiation over TLS picks it.
        server.setProtocols(Arrays.asList(Protocol.HTTP_2, Protocol.HTTP_1_1));
        // The server resets the first stream with the HTTP_1_1_REQUIRED error code, which OkHttp
        // answers by retrying on an HTTP/1.1 connection.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.RESET_STREAM_AT_START)
                .setHttp2ErrorCode(ErrorCode.HTTP_1_1_REQUIRED.httpCode));
        server.enqueue(new MockResponse().setBody("over 1.1"));
        assertEquals("over 1.1", exchange("GET", null).getValue());
        assertEquals(2, server.getRequestCount());
        // The first recorded request is the refused HTTP/2 one, and it is skipped.
        server.takeRequest();
        // The reset stream was HTTP/2 (host sent as :authority); the retry is HTTP/1.1 with a Host header.
        assertEquals("127.0.0.1:" + server.getPort(), server.takeRequest().getHeader("Host"));
    }

    @Test
    public void exchangeAttachmentIsSavedUnderAFreeNameAndDownloadsIsOpened() throws Exception {
        // Registers the downloads provider under the MediaStore authority, so saving to Downloads
        // can go through it.
        Robolectric.setupContentProvider(DownloadsProvider.class, MediaStore.AUTHORITY);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // A file named plan.pdf already exists, so the attachment must take the next free name.
        Files.write(new File(downloads, "plan.pdf").toPath(), new byte[] {1});
        WritableNativeMap params = new WritableNativeMap();
        // Only the last path segment is used: the file lands directly in Downloads and not in a
        // mail folder.
        params.putString("filename", "mail/plan.pdf");
        // Flag 0 is Base64.DEFAULT.
        params.putString("data", Base64.encodeToString("%PDF".getBytes(), 0));
        PromiseImpl promise = new PromiseImpl();
        TestHost.module(MailExchangeManager.class).displayAttachment(params, promise);

        assertEquals(true, TestHost.settled(promise).getValue());
        // The counter goes before the extension: plan.pdf becomes plan (1).pdf.
        assertArrayEquals("%PDF".getBytes(), Files.readAllBytes(new File(downloads, "plan (1).pdf").toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The started intent views a directory, which opens the Downloads folder and not the file.
        assertEquals("vnd.android.document/directory", started.getType());

        // A name without an extension gets just the counter.
        Files.write(new File(downloads, "notes").toPath(), new byte[] {1});
        params.putString("filename", "notes");
        PromiseImpl second = new PromiseImpl();
        TestHost.module(MailExchangeManager.class).displayAttachment(params, second);
        assertEquals(true, TestHost.settled(second).getValue());
        // With no extension, notes becomes notes (1).
        assertArrayEquals("%PDF".getBytes(), Files.readAllBytes(new File(downloads, "notes (1)").toPath()));
    }

    @Test
    public void universityRequestFollowsRedirectsAndReturnsTheResult() throws Exception {
        // A relative redirect; the second response is served at /next.
        server.enqueue(new MockResponse().setResponseCode(302).addHeader("Location", "/next"));
        server.enqueue(new MockResponse().setBody("page").addHeader("X-Page", "2"));
        ReadableMap result = university("get", "r", new WritableNativeMap());
        assertEquals("page", new String(Base64.decode(result.getString("body"), 0)));
        // responseUrl is the URL after the redirect, not the one requested.
        assertEquals(url("/next"), result.getString("responseUrl"));
        // The method comes back as the caller spelled it, here in lower case.
        assertEquals("get", result.getString("method"));
        // The status code comes back as a string.
        assertEquals("200", result.getString("statusCode"));
        assertEquals("2", result.getMap("headers").getString("X-Page"));
        // The custom header reaches the server on the first request.
        assertEquals("lanverex", server.takeRequest().getHeader("X-Client"));
        assertEquals("/next", server.takeRequest().getPath());
    }

    @Test
    public void universityRequestRejectsABodyCutOffMidway() throws Exception {
        // The body is sent in one-byte chunks and the socket closes partway through, so reading
        // the body fails after the headers have arrived.
        server.enqueue(new MockResponse().setChunkedBody("page", 1).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY));
        // A failed body read gives no result map.
        assertNull(university("GET", "c", new WritableNativeMap()));
    }

    @Test
    public void universityJarKeepsCookiesUntilReleasedAndPostsTheForm() throws Exception {
        // Only the first response sets a cookie; the three plain responses serve the later calls.
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=42; Path=/"));
        for (int i = 0; i < 3; i++) {
            server.enqueue(new MockResponse());
        }
        university("GET", "a", new WritableNativeMap());
        WritableNativeMap form = new WritableNativeMap();
        form.putString("bodyString", "user=x&pw=y");
        university("POST", "a", form);
        // Jar b is separate from jar a, so it does not get the cookie.
        university("GET", "b", new WritableNativeMap());
        // Releasing jar a drops its cookies, as the last request shows.
        TestHost.module(UniversityRequestManager.class).releaseJar("a", new PromiseImpl());
        university("GET", "a", new WritableNativeMap());

        // The requests come back in this order: GET on a, POST on a, GET on b, then GET on a after
        // the release.
        assertNull(server.takeRequest().getHeader("Cookie"));
        RecordedRequest post = server.takeRequest();
        assertEquals("sid=42", post.getHeader("Cookie"));
        assertEquals("POST", post.getMethod());
        // A bodyString is sent as a form, with the form content type.
        assertEquals("application/x-www-form-urlencoded", post.getHeader("Content-Type"));
        assertEquals("user=x&pw=y", post.getBody().readUtf8());
        assertNull(server.takeRequest().getHeader("Cookie"));
        assertNull(server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void universityHttpsGoesThroughTlsSocketFactory() throws Exception {
        useTls();
        server.enqueue(new MockResponse().setBody("secure"));
        // The request goes over https using the trust store set by useTls.
        assertEquals("200", university("GET", "s", new WritableNativeMap()).getString("statusCode"));
        // The factory enables TLS 1.0 to 1.2 only; the JVM's default would agree on 1.3.
        assertEquals(TlsVersion.TLS_1_2, server.takeRequest().getTlsVersion());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.ON)
    public void tlsSocketsEnableOnlyTheDefaultCipherSuites() throws Exception {
        // Android's provider also supports suites without certificates (PSK); they stay off.
        TlsSocketFactory factory = new TlsSocketFactory(true);
        // createSocket with no arguments gives an unconnected socket whose enabled suites can be
        // read.
        String[] enabled = ((SSLSocket) factory.createSocket()).getEnabledCipherSuites();
        // Every enabled suite must be among the default suites; this subset check holds whatever
        // order the provider returns them in.
        assertTrue(Arrays.asList(factory.getDefaultCipherSuites()).containsAll(Arrays.asList(enabled)));
    }
}
