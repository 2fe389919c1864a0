// Stand-in for Google Maps BitmapDescriptor: a marker icon, the drawable resource it is drawn from.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
