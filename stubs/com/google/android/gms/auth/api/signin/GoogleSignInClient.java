/*
 * Stand-in for play-services-auth's GoogleSignInClient: silent sign-in gives back the account
 * signed in before (else SIGN_IN_REQUIRED), the sign-in intent opens the sign-in screen
 * (SignInScreenActivity), and signOut forgets the account. See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /**
     * The task is already complete when returned and no token is refreshed; the real call may
     * finish later, after a network round trip.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(account);
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setClass(context, SignInScreenActivity.class);
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().remove("account").apply();
        return Tasks.forResult(null);
    }
}
