// Stand-in for Google Play services PlacePicker: a_2 builds the picker intent (action
// "com.google.android.gms.location.places.PICK_PLACE"); a(context, data) reads the picked place from
// the result's extras "name", "address" (strings), "latitude", "longitude" (doubles).
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.d;
import com.google.android.gms.common.e;
import com.google.android.gms.location.places.c;
import com.google.android.gms.maps.model.LatLng;

public class b_2 {
    public static c a(Context context, Intent data) {
        return new c(data.getStringExtra("name"), data.getStringExtra("address"),
                new LatLng(data.getDoubleExtra("latitude", 0), data.getDoubleExtra("longitude", 0)));
    }

    public static class a_2 {
        public Intent a(Activity activity) throws e, d {
            return new Intent("com.google.android.gms.location.places.PICK_PLACE");
        }
    }
}
