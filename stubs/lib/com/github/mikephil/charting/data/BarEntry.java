// Stand-in for MPAndroidChart's BarEntry (the registry does not serve MPAndroidChart): one bar: position x, height y, optional attached data.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float y, Object data) {
        super(x, y, data);
    }
}
