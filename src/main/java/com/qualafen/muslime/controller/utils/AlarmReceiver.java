/*
 * Turns an alarm broadcast into a notification. It looks up the prayer name by the intent's index,
 * makes sure a high-importance channel exists on Android 8.0 and later, then posts an
 * auto-cancelling notification titled with the app name.
 */
package com.qualafen.muslime.controller.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.qualafen.muslime.free.R;

/**
 * Shows a notification for the prayer at index STARTID of R.array.prayerTimeName.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "prayer_time";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives 0 and so the first name; an index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        int index = intent.getIntExtra("STARTID", 0);
        String name = context.getResources().getStringArray(R.array.prayerTimeName)[index];
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every alarm; creating a channel whose id already exists does not add a
            // second one.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(name)
                .setAutoCancel(true);
        // The index is the notification id, so a later alarm for the same prayer replaces its
        // earlier notification instead of stacking.
        manager.notify(index, builder.build());
    }
}
