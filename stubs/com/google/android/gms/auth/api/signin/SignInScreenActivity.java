/*
 * Stand-in for the sign-in screen that play-services-auth brings into the app (the Google sign-in
 * service is not rebuilt here): it offers the account the setting gms.signin.account names. "Sign
 * in" records that account as signed in and returns RESULT_OK, whichever request code the app
 * used; Cancel or Back returns RESULT_CANCELED and signs nobody in. See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SignInScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInAccount account = GoogleSignInAccount.parse(System.getProperty(GoogleSignIn.SETTING));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(account == null ? "No account" : account.getEmail());
        layout.addView(text);
        Button signIn = new Button(this);
        signIn.setId(android.R.id.button1);
        signIn.setText("Sign in");
        signIn.setEnabled(account != null);
        signIn.setOnClickListener(v -> {
            GoogleSignIn.prefs(this).edit().putString("account", account.line()).apply();
            // The result intent carries no account; unlike the real sign-in screen's result, the
            // account is only in the saved preferences.
            setResult(RESULT_OK, new Intent());
            finish();
        });
        layout.addView(signIn);
        Button cancel = new Button(this);
        cancel.setId(android.R.id.button2);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        layout.addView(cancel);
        setContentView(layout);
    }
}
