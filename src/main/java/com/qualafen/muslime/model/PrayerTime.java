/*
 * Holds one prayer's time and name as text plus an enabled flag, all set by the constructor; no
 * setters exist.
 */
package com.qualafen.muslime.model;

public class PrayerTime {

    String time;
    String name;
    boolean enabled;

    public PrayerTime(String time, String name, boolean enabled) {
        this.time = time;
        this.name = name;
        this.enabled = enabled;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
