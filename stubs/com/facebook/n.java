// Stand-in for the Facebook SDK's FacebookSdk: a(context) keeps the application context, f() returns it.
package com.facebook;

import android.content.Context;

public class n {
    private static Context context;

    public static void a(Context context) {
        n.context = context.getApplicationContext();
    }

    public static Context f() {
        return context;
    }
}
