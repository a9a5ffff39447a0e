// Stand-in for MPAndroidChart's BarData (the registry does not serve MPAndroidChart): bar data sets, the bar width (in x units) and grouping of several sets side by side.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {
    private float mBarWidth = 0.85f;

    public BarData(List<BarDataSet> dataSets) {
        super(dataSets);
    }

    public BarData(BarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public float getBarWidth() {
        return mBarWidth;
    }

    public void setBarWidth(float barWidth) {
        mBarWidth = barWidth;
    }

    /** The x span of one group: a bar and its space per set, plus the space between groups. */
    public float getGroupWidth(float groupSpace, float barSpace) {
        return mDataSets.size() * (mBarWidth + barSpace) + groupSpace;
    }

    /**
     * Puts the i-th bars of all sets side by side into group i: groups follow each other from fromX,
     * each getGroupWidth wide, half the group space on either side, half the bar space around each bar.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int groups = 0;
        for (BarDataSet set : mDataSets) {
            groups = Math.max(groups, set.getEntryCount());
        }
        float groupWidth = getGroupWidth(groupSpace, barSpace);
        for (int g = 0; g < groups; g++) {
            float x = fromX + g * groupWidth + groupSpace / 2f;
            for (BarDataSet set : mDataSets) {
                float centre = x + barSpace / 2f + mBarWidth / 2f;
                if (g < set.getEntryCount()) {
                    set.getEntryForIndex(g).setX(centre);
                }
                x += mBarWidth + barSpace;
            }
        }
        notifyDataChanged();
    }
}
