// Stand-in for the MPAndroidChart (obfuscated) base DataSet: entries, a label, slice colors and a draw-values flag.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class k {

    private final List<Entry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;

    public k(List<Entry> entries, String label) {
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

    // set colors
    public void a(List<Integer> colors) {
        this.colors = colors;
    }

    // set draw values
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    // is draw values enabled
    public boolean t() {
        return drawValues;
    }
}
