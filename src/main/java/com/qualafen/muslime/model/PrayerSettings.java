package com.qualafen.muslime.model;

/**
 * Plain string holder for prayer settings with no parsing or checks. Fields are package-private,
 * so classes in this package can read them directly; language is declared at the bottom.
 */
public class PrayerSettings {

    String timeFormat;
    String highLat;
    String madhab;
    String method;

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getHighLat() {
        return highLat;
    }

    public void setHighLat(String highLat) {
        this.highLat = highLat;
    }

    public String getMadhab() {
        return madhab;
    }

    public void setMadhab(String madhab) {
        this.madhab = madhab;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    String language;
}
