// Stand-in for the MPAndroidChart Easing holder: only the easing option names.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInOutQuad
    }
}
