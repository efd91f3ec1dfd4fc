// Stand-in for the Google Mobile Ads AdListener: callbacks with empty bodies for callers to override.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
