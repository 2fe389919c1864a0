// Stand-in for Google Maps MapView: a plain empty view whose a(callback) hands the callback its map
// stand-in (field map) from the main looper; the lifecycle calls do nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public final c map = new c();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.a(map));
    }

    public void a(Bundle savedInstanceState) {
    }

    public void b(Bundle outState) {
    }

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void e() {
    }

    public void f() {
    }
}
