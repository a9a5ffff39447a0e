// Stand-in for MPAndroidChart's RadarEntry (the registry does not serve MPAndroidChart): one spoke's value (spokes follow the entry order).
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {

    public RadarEntry(float value) {
        super(0f, value);
    }
}
