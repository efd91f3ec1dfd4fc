// Stand-in for the Google Mobile Ads AdView: an empty view in which no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    // No ad is ever fetched, so no listener callback follows.
    public void loadAd(AdRequest request) {
    }
}
