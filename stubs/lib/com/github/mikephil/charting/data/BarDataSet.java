// Stand-in for MPAndroidChart's BarDataSet (the registry does not serve MPAndroidChart): one series of bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }
}
