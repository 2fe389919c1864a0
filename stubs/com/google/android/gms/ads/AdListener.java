// Stand-in for AdMob AdListener: a() is told the ad loaded, c() that it was closed.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void c() {
    }
}
