// Stand-in for Google Play services PlacePicker: IntentBuilder builds the picker intent (action
// "com.google.android.gms.location.places.PICK_PLACE"); getPlace(context, data) reads the picked place
// from the result's extras "name", "address" (strings), "latitude", "longitude" (doubles).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {
    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static class IntentBuilder {
        /**
         * The activity is ignored and nothing is thrown; the library checks Play services
         * availability here.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.PICK_PLACE");
        }
    }
}
