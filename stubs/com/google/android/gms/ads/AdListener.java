// Stand-in for AdMob AdListener: onAdLoaded() is told the ad loaded, onAdClosed() that it was closed.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
