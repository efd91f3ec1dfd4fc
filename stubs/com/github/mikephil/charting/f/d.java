// Stand-in for the MPAndroidChart (obfuscated) OnChartValueSelectedListener.
package com.github.mikephil.charting.f;

import com.github.mikephil.charting.data.Entry;

public interface d {

    void a(Entry e, int dataSetIndex, com.github.mikephil.charting.d.d h);

    void a();
}
