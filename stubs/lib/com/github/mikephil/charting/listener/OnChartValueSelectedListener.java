// Stand-in for MPAndroidChart's OnChartValueSelectedListener (the registry does not serve MPAndroidChart): told when a tap selects a value or nothing.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
