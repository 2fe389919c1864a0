/*
 * Starts Crashlytics crash reporting through Fabric in debuggable mode when the app process
 * starts, then opens the shared MuslimeDbHelper.
 */
package com.qualafen.muslime;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.qualafen.muslime.controller.utils.data.MuslimeDbHelper;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class BaseApplication extends Application {
    public static final String TAG = BaseApplication.class.getSimpleName();

    /**
     * Runs once per process from onCreate, before any activity starts, so screens can use the
     * opened database helper.
     */
    private void initAppComponents() {
        MuslimeDbHelper.getInstance(getApplicationContext()).open();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(new Fabric.Builder(this)
                .kits(new Kit[]{new Crashlytics()})
                .debuggable(true)
                .build());
        initAppComponents();
    }

}
