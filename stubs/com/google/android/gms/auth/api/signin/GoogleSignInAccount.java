/*
 * Stand-in for play-services-auth's GoogleSignInAccount (the Google sign-in service is not rebuilt
 * here): the signed-in account, with only the members the app reads. Its ID token is a JWT that
 * carries the account (sub, name, email, picture), unsigned, for the sync server stand-in.
 */
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;
import android.util.Base64;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id;
    private final String displayName;
    private final String email;
    private final String photoUrl;

    GoogleSignInAccount(String id, String displayName, String email, String photoUrl) {
        this.id = id;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
    }

    /** Reads "id|display name|e-mail[|photo url]", the form the gms.signin.account setting takes. */
    static GoogleSignInAccount parse(String line) {
        if (line == null || line.trim().isEmpty()) return null;
        String[] p = line.split("\\|", -1);
        return new GoogleSignInAccount(p[0], p.length > 1 ? p[1] : null, p.length > 2 ? p[2] : null,
            p.length > 3 && !p[3].isEmpty() ? p[3] : null);
    }

    String line() {
        return id + "|" + nonNull(displayName) + "|" + nonNull(email) + "|" + nonNull(photoUrl);
    }

    public String getId() { return id; }

    public String getDisplayName() { return displayName; }

    public String getEmail() { return email; }

    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }

    public Account getAccount() { return email == null ? null : new Account(email, "com.google"); }

    /**
     * Always builds a token, even when the options never asked for one; the real class gives null
     * unless requestIdToken was set.
     */
    public String getIdToken() {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "none");
        header.addProperty("typ", "JWT");
        JsonObject claims = new JsonObject();
        claims.addProperty("sub", id);
        claims.addProperty("name", displayName);
        claims.addProperty("email", email);
        claims.addProperty("picture", photoUrl);
        return encode(header.toString()) + "." + encode(claims.toString()) + ".";
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8),
            Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String nonNull(String s) { return s == null ? "" : s; }
}
