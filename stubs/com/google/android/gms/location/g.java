// Stand-in for Google Play services LocationServices: a is the location API, b the fused provider,
// whose a(client) gives LocationManager's last known location (GPS, else network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.c;

public class g {
    public static final Api a = new Api();
    public static final g b = new g();

    public Location a(c client) {
        LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
