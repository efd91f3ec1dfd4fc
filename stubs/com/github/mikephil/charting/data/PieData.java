// Stand-in for the MPAndroidChart PieData: x labels and the one pie data set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

public class PieData {

    private final List<String> labels;
    private final List<DataSet> dataSets = new ArrayList<>();

    public PieData(List<String> labels, PieDataSet dataSet) {
        this.labels = labels;
        dataSets.add(dataSet);
    }

    public List<String> getLabels() {
        return labels;
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }

    // value formatter, value text size and value text color: values are not drawn by the stand-in chart
    public void setValueFormatter(PercentFormatter formatter) {
    }

    public void setValueTextSize(float textSize) {
    }

    public void setValueTextColor(int color) {
    }
}
