// Stand-in for Firebase Auth FirebaseUser: a display name, photo URI, email and uid (made when the account is created).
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

    public String getDisplayName() {
        return name;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getUid() {
        return uid;
    }
}
