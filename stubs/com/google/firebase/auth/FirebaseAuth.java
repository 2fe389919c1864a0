// Stand-in for Firebase Auth: accounts held in memory for the process; every task is complete when
// returned.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> emailUsers = new HashMap<>();
    private final Map<String, FirebaseUser> credentialUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Object> signInWithEmailAndPassword(String email, String password) {
        // Failures are a plain Exception here, where Firebase gives typed FirebaseAuth exceptions.
        if (!password.equals(passwords.get(email))) {
            return new Task<>(new Exception("Wrong email or password"));
        }
        return signIn(emailUsers.get(email));
    }

    public Task<Object> createUserWithEmailAndPassword(String email, String password) {
        // No password-strength check here; Firebase rejects passwords shorter than six characters.
        if (emailUsers.containsKey(email)) {
            return new Task<>(new Exception("The email address is already in use"));
        }
        passwords.put(email, password);
        emailUsers.put(email, new FirebaseUser(null, null, email));
        return signIn(emailUsers.get(email));
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        if (!credentialUsers.containsKey(credential.token)) {
            credentialUsers.put(credential.token, new FirebaseUser(null, null, null));
        }
        return signIn(credentialUsers.get(credential.token));
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // Runs the listener at once on the caller's thread; Firebase calls it on the main thread.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private Task<Object> signIn(FirebaseUser user) {
        currentUser = user;
        notifyListeners();
        return new Task<>(null);
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
