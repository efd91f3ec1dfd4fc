// Stand-in for the MPAndroidChart (obfuscated) PieData: x labels and the one pie data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.c.e;

import java.util.ArrayList;
import java.util.List;

public class p {

    private final List<String> labels;
    private final List<k> dataSets = new ArrayList<>();

    public p(List<String> labels, q dataSet) {
        this.labels = labels;
        dataSets.add(dataSet);
    }

    public List<String> getLabels() {
        return labels;
    }

    // data sets
    public List<k> m() {
        return dataSets;
    }

    // value formatter, value text size and value text color: values are not drawn by the stand-in chart
    public void a(e formatter) {
    }

    public void a(float textSize) {
    }

    public void b(int color) {
    }
}
