// Stand-in for MPAndroidChart's ChartData (the registry does not serve MPAndroidChart): the data sets of a chart, their value range, and value-text settings passed on to every set.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/** T is the type the sets are held as (an interface such as ILineDataSet, or the set class); each is a DataSet here. */
public abstract class ChartData<T> {
    protected final List<T> mDataSets;
    private float mYMin;
    private float mYMax;
    private float mXMin;
    private float mXMax;

    public ChartData(List<T> dataSets) {
        mDataSets = dataSets;
        notifyDataChanged();
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public T getDataSetByIndex(int index) {
        return mDataSets.get(index);
    }

    private DataSet<?> set(int index) {
        return (DataSet<?>) mDataSets.get(index);
    }

    /** Works the value range out again after entries changed. */
    public void notifyDataChanged() {
        boolean first = true;
        for (int i = 0; i < mDataSets.size(); i++) {
            DataSet<?> set = set(i);
            for (int j = 0; j < set.getEntryCount(); j++) {
                Entry e = set.getEntryForIndex(j);
                if (first) {
                    mYMin = mYMax = e.getY();
                    mXMin = mXMax = e.getX();
                    first = false;
                } else {
                    mYMin = Math.min(mYMin, e.getY());
                    mYMax = Math.max(mYMax, e.getY());
                    mXMin = Math.min(mXMin, e.getX());
                    mXMax = Math.max(mXMax, e.getX());
                }
            }
        }
        if (first) {
            mYMin = mYMax = mXMin = mXMax = 0f;
        }
    }

    public float getYMin() {
        return mYMin;
    }

    public float getYMax() {
        return mYMax;
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }

    /** The entry a highlight points at: same x and y in its data set. */
    public Entry getEntryForHighlight(Highlight highlight) {
        if (highlight.getDataSetIndex() >= mDataSets.size()) {
            return null;
        }
        DataSet<?> set = set(highlight.getDataSetIndex());
        for (int j = 0; j < set.getEntryCount(); j++) {
            Entry e = set.getEntryForIndex(j);
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    public void setDrawValues(boolean enabled) {
        for (int i = 0; i < mDataSets.size(); i++) {
            set(i).setDrawValues(enabled);
        }
    }

    public void setValueFormatter(IValueFormatter f) {
        for (int i = 0; i < mDataSets.size(); i++) {
            set(i).setValueFormatter(f);
        }
    }

    public void setValueTextColor(int color) {
        for (int i = 0; i < mDataSets.size(); i++) {
            set(i).setValueTextColor(color);
        }
    }

    public void setValueTextSize(float size) {
        for (int i = 0; i < mDataSets.size(); i++) {
            set(i).setValueTextSize(size);
        }
    }
}
