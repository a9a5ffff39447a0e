// Stand-in for MPAndroidChart's Legend (the registry does not serve MPAndroidChart): where and how the chart lists its data sets (drawn by Chart); custom entries replace the data-set list.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

public class Legend extends ComponentBase {

    /**
     * Only SQUARE and LINE exist in this stub; MPAndroidChart's LegendForm also has NONE, EMPTY,
     * DEFAULT and CIRCLE.
     */
    public enum LegendForm { SQUARE, LINE }

    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

    public enum LegendVerticalAlignment { TOP, BOTTOM }

    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    private List<LegendEntry> mEntries = new ArrayList<>();
    private boolean mIsLegendCustom;
    private boolean mDrawInside;
    private LegendForm mForm = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment mVerticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation mOrientation = LegendOrientation.HORIZONTAL;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 0f;

    public void setCustom(List<LegendEntry> entries) {
        // Keeps the caller's list itself, so later changes to that list show in the legend;
        // MPAndroidChart copies the entries into an array instead.
        mEntries = entries;
        mIsLegendCustom = true;
    }

    public boolean isLegendCustom() {
        return mIsLegendCustom;
    }

    public List<LegendEntry> getEntries() {
        return mEntries;
    }

    /** Stored only: this stand-in never shrinks the chart for its legend. */
    public void setDrawInside(boolean value) {
        mDrawInside = value;
    }

    public LegendForm getForm() {
        return mForm;
    }

    public void setForm(LegendForm shape) {
        mForm = shape;
    }

    public float getFormSize() {
        return mFormSize;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public LegendHorizontalAlignment getHorizontalAlignment() {
        return mHorizontalAlignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment value) {
        mHorizontalAlignment = value;
    }

    public LegendVerticalAlignment getVerticalAlignment() {
        return mVerticalAlignment;
    }

    public void setVerticalAlignment(LegendVerticalAlignment value) {
        mVerticalAlignment = value;
    }

    public LegendOrientation getOrientation() {
        return mOrientation;
    }

    public void setOrientation(LegendOrientation value) {
        mOrientation = value;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }
}
