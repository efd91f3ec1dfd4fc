// Stand-in for the MPAndroidChart base DataSet: entries, a label, slice colors and a draw-values flag.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet {

    private final List<Entry> entries;
    private final String label;
    /**
     * Empty by default here, unlike the library, which starts with one default color.
     */
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public DataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
