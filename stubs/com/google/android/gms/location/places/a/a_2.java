// Stand-in for Google Play services PlaceAutocomplete: a_3 builds the search intent (action
// "com.google.android.gms.location.places.AUTOCOMPLETE", extras "mode" and "country"); a(context, data)
// reads the chosen place from the same result extras as the place picker (b_2).
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.d;
import com.google.android.gms.common.e;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.c;

public class a_2 {
    public static c a(Context context, Intent data) {
        return b_2.a(context, data);
    }

    public static class a_3 {
        private final int mode;
        private AutocompleteFilter filter;

        public a_3(int mode) {
            this.mode = mode;
        }

        public a_3 a(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        public Intent a(Activity activity) throws e, d {
            return new Intent("com.google.android.gms.location.places.AUTOCOMPLETE")
                    .putExtra("mode", mode).putExtra("country", filter.country);
        }
    }
}
