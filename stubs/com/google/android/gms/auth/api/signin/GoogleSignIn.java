/*
 * Stand-in for play-services-auth's GoogleSignIn (the Google sign-in service is not rebuilt here).
 * The account a user signs in with comes from the setting gms.signin.account (a system property,
 * "id|display name|e-mail[|photo url]"); the signed-in account is kept in the app's own
 * preferences, as the real client keeps it across starts, until signOut.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String SETTING = "gms.signin.account";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the sign-in screen came back without a result. */
    static final int SIGN_IN_CANCELLED = 12501;
    private static Context appContext;

    private GoogleSignIn() { }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return GoogleSignInAccount.parse(prefs(context).getString("account", null));
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        appContext = activity.getApplicationContext();
        return new GoogleSignInClient(appContext);
    }

    /** The sign-in screen's result: the user picks the account the setting names. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.parse(System.getProperty(SETTING));
        // appContext is set only by getClient, so without an earlier getClient call every result
        // here is a cancel. The library reads the result from the intent alone.
        if (data == null || account == null || appContext == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        prefs(appContext).edit().putString("account", account.line()).apply();
        return Tasks.forResult(account);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
