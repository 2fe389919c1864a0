// Stand-in for Google Maps CameraUpdateFactory: an update is the camera position the map moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
    /**
     * Returns the position itself, not a CameraUpdate as the library does.
     */
    public static CameraPosition newCameraPosition(CameraPosition position) {
        return position;
    }

    public static CameraPosition newLatLngZoom(LatLng target, float zoom) {
        return new CameraPosition(target, zoom);
    }
}
