// Stand-in for Google Play services GoogleApiClient: built by a_2; connecting only sets a flag and calls nothing back.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class c {
    public final Context context;
    private boolean connected;

    private c(Context context) {
        this.context = context;
    }

    public void e() {
        connected = true;
    }

    public boolean i() {
        return connected;
    }

    public void g() {
        connected = false;
    }

    public void a(FragmentActivity activity) {
    }

    public interface b_2 {
        void a_(Bundle connectionHint);

        void a_(int cause);
    }

    public interface c_2 {
        void a(ConnectionResult connectionResult);
    }

    public static class a_2 {
        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(FragmentActivity activity, c_2 listener) {
            return this;
        }

        public a_2 a(b_2 callbacks) {
            return this;
        }

        public a_2 a(Api api) {
            return this;
        }

        public a_2 a(Api api, Object options) {
            return this;
        }

        public c b() {
            return new c(context);
        }
    }
}
