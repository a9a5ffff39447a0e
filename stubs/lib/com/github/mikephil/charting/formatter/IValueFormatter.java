// Stand-in for MPAndroidChart's IValueFormatter (the registry does not serve MPAndroidChart): turns a drawn value into its text (the library's ViewPortHandler argument is left out: nothing here has one).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;

public interface IValueFormatter {

    String getFormattedValue(float value, Entry entry, int dataSetIndex);
}
