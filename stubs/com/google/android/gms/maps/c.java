// Stand-in for Google Maps GoogleMap: draws nothing; keeps the markers added, the camera, the
// my-location flag, the map click listener and the settings toggles (b()) for tests to read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.i;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<i> markers = new ArrayList<>();
    public CameraPosition camera;
    public boolean myLocationEnabled;
    public a_2 clickListener;
    private final UiSettings settings = new UiSettings();

    public void a(CameraPosition update) {
        camera = update;
    }

    public CameraPosition a() {
        return camera;
    }

    public void a(i marker) {
        markers.add(marker);
    }

    public void a(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void a(a_2 listener) {
        clickListener = listener;
    }

    public UiSettings b() {
        return settings;
    }

    public interface a_2 {
        void a(LatLng latLng);
    }

    public static class UiSettings {
        public boolean myLocationButtonEnabled;
        public boolean zoomControlsEnabled;

        public void a(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        public void b(boolean enabled) {
            zoomControlsEnabled = enabled;
        }
    }
}
