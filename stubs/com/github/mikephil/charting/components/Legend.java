// Stand-in for the MPAndroidChart Legend: accepts its settings; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    public void setPosition(LegendPosition position) {
    }

    public void setYOffset(float value) {
    }

    public void setXEntrySpace(float value) {
    }

    public void setYEntrySpace(float value) {
    }
}
