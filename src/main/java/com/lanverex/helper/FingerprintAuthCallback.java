package com.lanverex.helper;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

@TargetApi(23)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

    //define the Listener
    private FingerprintListener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintAuthCallback(FingerprintListener listener) {
        this.listener = listener;
    }

    // starts listening for a fingerprint
    public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    // stops listening, e.g. when the screen that asked is left
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (errMsgId == 7) {    //if there are too many incorrect attempts
            listener.onError();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onFailed();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onSuccess();
    }


    // Receives the outcome of a fingerprint authentication.
    public interface FingerprintListener {

        void onError();
        void onFailed();
        void onSuccess();
    }
}
