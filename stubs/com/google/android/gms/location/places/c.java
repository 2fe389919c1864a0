// Stand-in for Google Play services Place: a() is the address, b() the name, c() the coordinates.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class c {
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public c(CharSequence name, CharSequence address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public CharSequence a() {
        return address;
    }

    public CharSequence b() {
        return name;
    }

    public LatLng c() {
        return latLng;
    }
}
