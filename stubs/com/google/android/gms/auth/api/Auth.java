// Stand-in for Google Play services Auth: f is the Google sign-in API; k.a(client) gives the sign-in
// intent and k.a(data) reads the result from the returned intent, a success when it carries the
// string extra "idToken" (the account id goes in the string extra "id").
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.c;

public class Auth {
    public static final Api f = new Api();
    public static final Auth k = new Auth();

    public Intent a(c client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult a(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        return new GoogleSignInResult(idToken == null ? null
                : new GoogleSignInAccount(data.getStringExtra("id"), idToken));
    }
}
