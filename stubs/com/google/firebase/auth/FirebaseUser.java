// Stand-in for Firebase Auth FirebaseUser: a() is the display name, c() the photo URI, d() the email,
// g() the uid (made when the account is created).
package com.google.firebase.auth;

import android.net.Uri;

import java.util.UUID;

public class FirebaseUser {
    private final String name;
    private final Uri photoUrl;
    private final String email;
    private final String uid = UUID.randomUUID().toString();

    FirebaseUser(String name, Uri photoUrl, String email) {
        this.name = name;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    public String a() {
        return name;
    }

    public Uri c() {
        return photoUrl;
    }

    public String d() {
        return email;
    }

    public String g() {
        return uid;
    }
}
