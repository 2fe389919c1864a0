// Stand-in for Google Play services Task: complete when made; isSuccessful() tells success, getException() the failure.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /**
     * Calls the listener at once on the caller's thread; the library delivers it later.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
