// Stand-in for Google Play services GoogleSignInAccount: a() is the account id, b() its id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String a() {
        return id;
    }

    public String b() {
        return idToken;
    }
}
