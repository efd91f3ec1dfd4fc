// Stand-in for the MPAndroidChart (obfuscated) PieDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class q extends k {

    public q(List<Entry> entries, String label) {
        super(entries, label);
    }

    // slice space: not used by the stand-in chart
    public void b(float space) {
    }

    // selection shift: not used by the stand-in chart
    public void c(float shift) {
    }
}
