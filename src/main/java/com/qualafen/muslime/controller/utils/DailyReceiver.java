/*
 * Handles its broadcast with one call that clears the prayer-time list reached through a newly
 * made HomeFragment; nothing is read from the intent.
 */
package com.qualafen.muslime.controller.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualafen.muslime.fragment.HomeFragment;

/**
 * Empties the cached prayer times, so the next home screen computes the new day's times and sets
 * their alarms.
 */
public class DailyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HomeFragment.newInstance().getPrayerTimes().clear();
    }
}
