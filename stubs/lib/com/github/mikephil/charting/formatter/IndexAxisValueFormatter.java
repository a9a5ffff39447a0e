// Stand-in for MPAndroidChart's IndexAxisValueFormatter (the registry does not serve MPAndroidChart): labels axis value i with the i-th given text.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private final List<String> mValues;

    public IndexAxisValueFormatter(Collection<String> values) {
        mValues = new ArrayList<>(values);
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        if (index < 0 || index >= mValues.size() || mValues.get(index) == null) {
            return "";
        }
        return mValues.get(index);
    }
}
