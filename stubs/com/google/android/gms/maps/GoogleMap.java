// Stand-in for Google Maps GoogleMap: draws nothing; keeps the markers added, the camera, the
// my-location flag, the map click listener and the settings toggles for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<MarkerOptions> markers = new ArrayList<>();
    public CameraPosition camera;
    public boolean myLocationEnabled;
    public OnMapClickListener clickListener;
    private final UiSettings settings = new UiSettings();

    public void moveCamera(CameraPosition update) {
        camera = update;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * Returns nothing here; the library's addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions marker) {
        markers.add(marker);
    }

    /**
     * No permission check here; the library throws SecurityException without a location
     * permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public UiSettings getUiSettings() {
        return settings;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public static class UiSettings {
        public boolean myLocationButtonEnabled;
        public boolean zoomControlsEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }
    }
}
