// Stand-in for MPAndroidChart's RadarData (the registry does not serve MPAndroidChart): the polygons of a RadarChart; a highlight's x is the spoke index.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {

    public RadarData(List<IRadarDataSet> dataSets) {
        super(dataSets);
    }

    @Override
    public Entry getEntryForHighlight(Highlight highlight) {
        if (highlight.getDataSetIndex() >= getDataSetCount()) {
            return null;
        }
        RadarDataSet set = (RadarDataSet) getDataSetByIndex(highlight.getDataSetIndex());
        int index = (int) highlight.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }
}
