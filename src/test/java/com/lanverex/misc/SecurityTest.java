/*
 * Recomputes SecurityManager's values on its own and compares them with the module's results.
 * Salted HMAC-SHA256 in Base64 gives the redux key and the advertising id hash. A SHA-256 over a
 * fixed JSON string gives the VKey, which also keys the request signature. resolved calls a module
 * method with a fresh promise, fails the test on rejection and returns the resolved string.
 */
package com.lanverex.misc;

import android.provider.Settings;

import com.facebook.react.bridge.PromiseImpl;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanverex.TestHost;
import com.lanverex.react.SecurityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The SecurityManager module's keys, ids and request signature. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {

    /**
     * HMAC-SHA256 of value under key, both as UTF-8, in standard Base64 with no line break.
     */
    private static String hmac(String value, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Lets a test pass a module method reference or lambda that resolves a promise.
     */
    private interface Call {
        void on(SecurityManager module, PromiseImpl promise);
    }

    private static String resolved(Call call) throws Exception {
        PromiseImpl promise = new PromiseImpl();
        call.on(TestHost.module(SecurityManager.class), promise);
        assertFalse(TestHost.settled(promise).isRejected());
        return (String) promise.getValue();
    }

    /**
     * SHA-256 of a fixed JSON string naming the package and version, in Base64; this is getVKey's
     * expected value and the key for request signatures.
     */
    private static String appSignature() throws Exception {
        String json = "{\"packageName\":\"de.mocama.LanveRex\",\"versionName\":\"1.0.0\",\"secret\":\"YOUR_SIGNATURE_SECRET\"}";
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(digest);
    }

    @Test
    public void keysComeFromAndroidIdAndThePackage() throws Exception {
        // A fixed ANDROID_ID makes the redux key predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // android.util.Base64.DEFAULT ends the HMAC with a line break; getReduxKey passes it on as it is.
        assertEquals(hmac("9774d56d682e549c", "YOUR_SALT_HERE") + "\n", resolved(SecurityManager::getReduxKey));
        assertEquals(appSignature(), resolved(SecurityManager::getVKey));
    }

    @Test
    public void idfaIsTheAdvertisingIdAndGetAdvertisingIdItsHmac() throws Exception {
        // getIDFA resolves to the id that AdvertisingIdClient reports.
        String idfa = resolved(SecurityManager::getIDFA);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId(), idfa);
        // getAdvertisingId is the HMAC of that id under the same salt, and it too ends in a line
        // break.
        assertEquals(hmac(idfa, "YOUR_SALT_HERE") + "\n", resolved(SecurityManager::getAdvertisingId));
    }

    @Test
    public void signatureCanBeVerifiedFromItsFields() throws Exception {
        String body = "{\"q\":1}";
        JsonObject json = JsonParser.parseString(resolved((m, p) -> m.getSignature("POST", "/api/login", body, p)))
                .getAsJsonObject();
        // Timestamp and nonce are read back from the JSON so the signature can be recomputed from
        // them.
        String timestamp = json.get("auth_timestamp").getAsString();
        String nonce = json.get("auth_nonce").getAsString();
        assertEquals("YOUR_API_KEY", json.get("auth_public_key").getAsString());
        // The timestamp is in seconds and within 60 seconds of now.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) < 60);
        // The nonce is 117 characters long.
        assertEquals(117, nonce.length());
        // The signature is the HMAC of method, path, timestamp, nonce and body joined by '&',
        // keyed with the app signature.
        assertEquals(hmac("POST&/api/login&" + timestamp + "&" + nonce + "&" + body, appSignature()),
                json.get("auth_signature").getAsString());
    }
}
