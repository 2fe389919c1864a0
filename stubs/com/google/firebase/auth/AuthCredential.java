// Stand-in for Firebase Auth AuthCredential: a provider's token; the account it signs in is keyed by it.
package com.google.firebase.auth;

public class AuthCredential {
    final String token;

    AuthCredential(String token) {
        this.token = token;
    }
}
