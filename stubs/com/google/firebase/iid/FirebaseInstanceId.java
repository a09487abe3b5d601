// Stand-in for Firebase's instance id: a token minted once on this device and kept.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanverex.MainApplication;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseInstanceId {
    private static final String PREFERENCES = "firebase_instance_id";
    private static final String KEY_TOKEN = "token";
    private static FirebaseInstanceId instance;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Firebase gets its token from its servers and may return null at first; this stub mints 32
     * random bytes locally and never returns null.
     */
    public synchronized String getToken() {
        SharedPreferences preferences = MainApplication.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] random = new byte[32];
            new SecureRandom().nextBytes(random);
            token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
