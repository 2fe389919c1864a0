// Stand-in for Google Play services GoogleSignInResult: c() is success, a() the account, b() the status.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean c() {
        return account != null;
    }

    public GoogleSignInAccount a() {
        return account;
    }

    public Status b() {
        return new Status(account != null ? 0 : 1);
    }
}
