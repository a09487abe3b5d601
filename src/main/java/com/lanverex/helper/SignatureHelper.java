/*
 * Builds values for signing requests: an HMAC-SHA256 of a value, a SHA-256 digest over the app's
 * package name and version name together with a secret, random strings and a timestamp in seconds.
 * getAppSignature reads the package info from the application instance and passes it to
 * computeSignature. Base64 with DEFAULT flags appends a newline, which getAppSignature removes.
 */
package com.lanverex.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.lanverex.MainApplication;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureHelper {
    private final static String TAG = "b";

    /**
     * Returns an empty string when any step throws; the output ends with the newline that
     * Base64.DEFAULT adds.
     */
    public static String hmacSha256(String value, String secret) {
        String hash = "";
        try {
            SecretKeySpec keySpec = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(keySpec);

            hash = Base64.encodeToString(mac.doFinal(value.getBytes()), Base64.DEFAULT);
        } catch (Exception e) {
        }

        return hash;
    }

    public static String getAppSignature() {
        PackageInfo packageInfo = null;

        try {
            packageInfo = MainApplication.getInstance().getPackageManager().getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (packageInfo == null)
          return null;

        String secret = "YOUR_SIGNATURE_SECRET";

        String sha256 = computeSignature(packageInfo.packageName, packageInfo.versionName, secret);

        // Removes the line break that Base64.DEFAULT puts after the digest.
        return sha256.replace("\n", "").replace(" ", "").trim();
    }

    /**
     * LinkedHashMap keeps insertion order, so the JSON always lists packageName, versionName,
     * secret in that order; a different order would change the digest. Returns null when hashing
     * fails.
     */
    public static String computeSignature(String packageName, String versionName, String secret) {
        String signature = null;

        try {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("packageName", packageName);
            params.put("versionName", versionName);
            params.put("secret", secret);

            String jsonParams = new Gson().toJson(params, LinkedHashMap.class);

            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(jsonParams.getBytes());
            signature = Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * 1000 random bits in base 32 give at most 200 digits, fewer when leading bits are zero, so
     * length must stay within the digit count or substring throws.
     */
    public static String generateRandomString(int length) {
        SecureRandom r = new SecureRandom();
        return new BigInteger(1000, r).toString(32).substring(0, length);
    }

    public static String getTimestamp() {
        // Seconds since the Unix epoch as a decimal string.
        return "" + (int) Math.floor(System.currentTimeMillis() / 1000L);
    }

    public static String getApiKey() {
        return "YOUR_API_KEY";
    }
}
