// Stand-in for MPAndroidChart's LegendEntry (the registry does not serve MPAndroidChart): one legend line, a colour square and its label.
package com.github.mikephil.charting.components;

public class LegendEntry {
    public String label;
    public int formColor;
}
