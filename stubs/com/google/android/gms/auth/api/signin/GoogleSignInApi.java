// Stand-in for Google Play services GoogleSignInApi: getSignInIntent(client) gives the sign-in intent
// and getSignInResultFromIntent(data) reads the result from the returned intent, a success when it
// carries the string extra "idToken" (the account id goes in the string extra "id").
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInApi {
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra("idToken");
        return new GoogleSignInResult(idToken == null ? null
                : new GoogleSignInAccount(data.getStringExtra("id"), idToken));
    }
}
