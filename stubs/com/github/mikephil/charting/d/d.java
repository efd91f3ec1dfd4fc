// Stand-in for the MPAndroidChart (obfuscated) Highlight: which entry of which data set is highlighted.
package com.github.mikephil.charting.d;

public class d {

    private final int xIndex;
    private final int dataSetIndex;

    public d(int xIndex, int dataSetIndex) {
        this.xIndex = xIndex;
        this.dataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return xIndex;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }
}
