// Stand-in for Google Maps BitmapDescriptorFactory and BitmapDescriptor: a(id) is a marker icon from a drawable resource.
package com.google.android.gms.maps.model;

public class b {
    public final int resourceId;

    private b(int resourceId) {
        this.resourceId = resourceId;
    }

    public static b a(int resourceId) {
        return new b(resourceId);
    }
}
