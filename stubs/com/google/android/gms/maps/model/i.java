// Stand-in for Google Maps MarkerOptions: a marker's position, title, snippet and icon.
package com.google.android.gms.maps.model;

public class i {
    public LatLng position;
    public String title;
    public String snippet;
    public b icon;

    public i a(LatLng position) {
        this.position = position;
        return this;
    }

    public i a(String title) {
        this.title = title;
        return this;
    }

    public i b(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public i a(b icon) {
        this.icon = icon;
        return this;
    }
}
