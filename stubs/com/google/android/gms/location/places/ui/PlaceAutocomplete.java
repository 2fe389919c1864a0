// Stand-in for Google Play services PlaceAutocomplete: IntentBuilder builds the search intent (action
// "com.google.android.gms.location.places.AUTOCOMPLETE", extras "mode" and "country"); getPlace(context,
// data) reads the chosen place from the same result extras as the place picker.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;

    public static Place getPlace(Context context, Intent data) {
        return PlacePicker.getPlace(context, data);
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * Unlike the library, build needs setFilter first, since the filter's country is read
         * without a null check, and it never checks Play services or throws.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("com.google.android.gms.location.places.AUTOCOMPLETE")
                    .putExtra("mode", mode).putExtra("country", filter.country);
        }
    }
}
