// Stand-in for the MPAndroidChart PieDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet {

    public PieDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    // slice space: not used by the stand-in chart
    public void setSliceSpace(float space) {
    }

    // selection shift: not used by the stand-in chart
    public void setSelectionShift(float shift) {
    }
}
