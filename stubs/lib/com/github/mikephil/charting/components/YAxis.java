// Stand-in for MPAndroidChart's YAxis (the registry does not serve MPAndroidChart): a value axis, with space above the data, an optional zero line and a minimum width for its labels.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private float mSpaceTop = 10f;
    private boolean mDrawZeroLine;
    private float mMinWidth = 0f;

    /** Stored only: labels are always drawn outside the chart. */
    public void setPosition(YAxisLabelPosition pos) {
        mPosition = pos;
    }

    public float getSpaceTop() {
        return mSpaceTop;
    }

    /** Room above the highest value, in percent of the range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    /** The least width (dp) of the label column. */
    public void setMinWidth(float minWidth) {
        mMinWidth = minWidth;
    }

    @Override
    protected float spaceTopPercent() {
        return mSpaceTop;
    }

    @Override
    protected float spaceBottomPercent() {
        return 10f;
    }
}
