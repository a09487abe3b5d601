/*
 * Checks that FingerprintAuthCallback passes the framework's fingerprint outcomes on to its
 * listener. Robolectric's ShadowFingerprintManager drives a failure and then a success after
 * authenticate. Error codes are fed directly to onAuthenticationError, and the listener records
 * each call in order.
 */
package com.lanverex.misc;

import android.hardware.fingerprint.FingerprintManager;

import com.lanverex.helper.FingerprintAuthCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Fingerprint outcomes reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {

    @Test
    public void successFailureAndTooManyAttemptsReachTheListener() {
        FingerprintManager manager = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(manager);
        // With hardware present and one enrolled fingerprint, authenticate reaches the shadow.
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);

        // The listener appends what it hears, so the assertions check both order and count.
        List<String> heard = new ArrayList<>();
        FingerprintAuthCallback callback = new FingerprintAuthCallback(new FingerprintAuthCallback.FingerprintListener() {
            @Override
            public void onError() {
                heard.add("error");
            }

            @Override
            public void onFailed() {
                heard.add("failed");
            }

            @Override
            public void onSuccess() {
                heard.add("success");
            }
        });
        callback.authenticate(manager, null);
        shadow.authenticationFails();
        shadow.authenticationSucceeds();
        // The failure and the success arrive in the order they happened.
        assertEquals(List.of("failed", "success"), heard);

        // The shadow cannot raise errors: the framework's error callbacks are made directly.
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts");
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "Canceled");
        callback.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "Timeout");
        // The three errors add a single "error" entry, so only one of lockout, canceled and
        // timeout reaches onError.
        assertEquals(List.of("failed", "success", "error"), heard);
    }
}
