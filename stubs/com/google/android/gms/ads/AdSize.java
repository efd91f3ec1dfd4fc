// Stand-in for the Google Mobile Ads AdSize: only the SMART_BANNER constant.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
