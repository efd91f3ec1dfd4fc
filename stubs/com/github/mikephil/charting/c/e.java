// Stand-in for the MPAndroidChart (obfuscated) percent value formatter: the stand-in chart draws no value labels.
package com.github.mikephil.charting.c;

public class e {

    public e() {
    }
}
