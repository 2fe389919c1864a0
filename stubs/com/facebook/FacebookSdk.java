// Stand-in for the Facebook SDK's FacebookSdk: sdkInitialize(context) keeps the application context,
// getApplicationContext() returns it.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static Context context;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
