// Stand-in for the MPAndroidChart (obfuscated) Legend: accepts its settings; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class c {

    public enum c_2 {
        RIGHT_OF_CHART
    }

    public void a(c_2 position) {
    }

    public void a(float value) {
    }

    public void b(float value) {
    }

    public void c(float value) {
    }
}
