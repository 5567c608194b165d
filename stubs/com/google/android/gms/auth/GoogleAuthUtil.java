/*
 * Stand-in for play-services-auth-base's GoogleAuthUtil (Google Play services, which issue OAuth
 * tokens, are not rebuilt here): the members the Drive client's GoogleAccountCredential calls.
 * A token names the account and the scope it was asked for, and stays the same until cleared;
 * the Drive stand-in (driveserver.DriveServer) accepts the tokens issued here.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> TOKENS = new HashMap<>();

    private GoogleAuthUtil() { }

    /**
     * The calling thread is not checked here, while the library refuses calls from the main
     * thread.
     */
    public static synchronized String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("No account");
        }
        String key = accountName + " " + scope;
        String token = TOKENS.get(key);
        if (token == null) {
            token = UUID.randomUUID().toString();
            TOKENS.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        TOKENS.values().remove(token);
    }

    /** Whether a token was issued here and not cleared since. */
    public static synchronized boolean isIssued(String token) {
        // Has no counterpart in the library.
        return TOKENS.containsValue(token);
    }
}
