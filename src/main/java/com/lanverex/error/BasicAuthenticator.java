package com.lanverex.error;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a server's 401 challenge with Basic credentials. A domain, when given, is put before
 * the user name as DOMAIN\\user.
 */
public class BasicAuthenticator implements Authenticator {

    private final String username;
    private final String password;
    private final String domain;

    public BasicAuthenticator(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // The credentials were already refused once: give up instead of asking again.
        if (response.request().header("Authorization") != null) {
            return null;
        }
        String user = domain == null || domain.isEmpty() ? username : domain + "\\" + username;
        return response.request().newBuilder()
                .header("Authorization", Credentials.basic(user, password))
                .build();
    }
}
