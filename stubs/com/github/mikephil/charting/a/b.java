// Stand-in for the MPAndroidChart (obfuscated) Easing holder: only the easing option names.
package com.github.mikephil.charting.a;

public class b {

    public enum b_2 {
        EaseInOutQuad
    }
}
