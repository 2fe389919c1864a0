// Stand-in for the Facebook SDK's CallbackManager: hands a login result to the registered callback.
// RESULT_OK with the string extra "access_token" -> onSuccess with that token, RESULT_CANCELED ->
// onCancel, anything else -> onError.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public FacebookCallback<LoginResult> callback;

    /**
     * The request code is ignored and true is always returned; Facebook's CallbackManager only
     * handles request codes it holds a callback for and returns false otherwise.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
        } else {
            callback.onError(new FacebookException("Login failed"));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
