// Stand-in for MPAndroidChart's Chart (the registry does not serve MPAndroidChart): the base of the chart views: keeps the data, description, legend and x axis, animates, draws the legend and reports taps on drawn values to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    private final Legend mLegend = new Legend();
    private Description mDescription = new Description();
    private boolean mTouchEnabled = true;
    private boolean mDrawMarkers = true;
    private OnChartValueSelectedListener mSelectionListener;
    /** The values shown as selected, or null. */
    protected Highlight[] mIndicesToHighlight;
    /** How much of the data an animation has revealed so far (0..1). */
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    /** Takes the data's current ranges into the axes and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            calcMinMax();
        }
        invalidate();
    }

    protected void calcMinMax() {
    }

    public Description getDescription() {
        return mDescription;
    }

    /**
     * The description is kept but never drawn in this stub. MPAndroidChart draws an enabled
     * description's text in a corner of the chart.
     */
    public void setDescription(Description desc) {
        mDescription = desc;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    /** Without touch, taps select nothing and reach no listener. */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** Stored only: this stand-in has no markers. */
    public void setDrawMarkers(boolean enabled) {
        mDrawMarkers = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    /** Shows these values as selected (null: none), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs;
        invalidate();
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, new LinearInterpolator(), true, false);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, new LinearInterpolator(), false, true);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, false, true);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animate(durationMillisX, new LinearInterpolator(), true, false);
        animate(durationMillisY, new LinearInterpolator(), false, true);
    }

    private void animate(int durationMillis, TimeInterpolator easing, final boolean x, final boolean y) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float phase = (Float) animation.getAnimatedValue();
                if (x) {
                    mPhaseX = phase;
                }
                if (y) {
                    mPhaseY = phase;
                }
                invalidate();
            }
        });
        animator.start();
    }

    /** The value drawn under this point (view pixels), or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected abstract void drawChart(Canvas canvas);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return false;
        }
        // Here any finger lift counts as a tap, even at the end of a drag, and a value tapped
        // again stays selected. MPAndroidChart selects on a single tap only, and tapping the value
        // that is already selected clears the selection.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
            Entry e = h == null ? null : mData.getEntryForHighlight(h);
            if (e == null) {
                mIndicesToHighlight = null;
                if (mSelectionListener != null) {
                    mSelectionListener.onNothingSelected();
                }
            } else {
                mIndicesToHighlight = new Highlight[] {h};
                if (mSelectionListener != null) {
                    mSelectionListener.onValueSelected(e, h);
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            return;
        }
        drawChart(canvas);
        drawLegend(canvas);
    }

    protected boolean isHighlighted(int dataSetIndex, float x) {
        if (mIndicesToHighlight == null) {
            return false;
        }
        for (Highlight h : mIndicesToHighlight) {
            if (h != null && h.getDataSetIndex() == dataSetIndex && h.getX() == x) {
                return true;
            }
        }
        return false;
    }

    protected DataSet<?> dataSet(int index) {
        return (DataSet<?>) mData.getDataSetByIndex(index);
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected static String formatNumber(float value) {
        return new DecimalFormat("###,###,##0.#").format(value);
    }

    /** Draws a value's text centred at x, its baseline at y, with the set's formatter and text look. */
    protected void drawValueText(Canvas canvas, DataSet<?> set, int dataSetIndex, Entry e, float value, float x, float y) {
        IValueFormatter f = set.getValueFormatter();
        String text = f != null ? f.getFormattedValue(value, e, dataSetIndex) : formatNumber(value);
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, y, mTextPaint);
    }

    private void drawLegend(Canvas canvas) {
        Legend legend = mLegend;
        if (!legend.isEnabled()) {
            return;
        }
        List<LegendEntry> entries = new ArrayList<>();
        List<Float> formSizes = new ArrayList<>();
        if (legend.isLegendCustom()) {
            for (LegendEntry entry : legend.getEntries()) {
                entries.add(entry);
                formSizes.add(legend.getFormSize());
            }
        } else {
            for (int i = 0; i < mData.getDataSetCount(); i++) {
                DataSet<?> set = dataSet(i);
                if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                    LegendEntry entry = new LegendEntry();
                    entry.label = set.getLabel();
                    entry.formColor = set.getColor();
                    entries.add(entry);
                    formSizes.add(Float.isNaN(set.getFormSize()) ? legend.getFormSize() : set.getFormSize());
                }
            }
        }
        if (entries.isEmpty()) {
            return;
        }
        mTextPaint.setTextSize(dp(legend.getTextSize()));
        mTextPaint.setColor(legend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float gap = dp(5f);
        float lineHeight = Math.max(dp(legend.getFormSize()), mTextPaint.getTextSize());
        float[] widths = new float[entries.size()];
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).label == null ? "" : entries.get(i).label;
            widths[i] = dp(formSizes.get(i)) + gap + mTextPaint.measureText(label);
            if (vertical) {
                width = Math.max(width, widths[i]);
                height += lineHeight + (i > 0 ? dp(legend.getYEntrySpace()) : 0f);
            } else {
                width += widths[i] + (i > 0 ? dp(legend.getXEntrySpace()) : 0f);
                height = lineHeight;
            }
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT:
                x = getWidth() - width - dp(legend.getXOffset());
                break;
            case CENTER:
                x = (getWidth() - width) / 2f;
                break;
            default:
                x = dp(legend.getXOffset());
        }
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? dp(legend.getYOffset())
                : getHeight() - height - dp(legend.getYOffset());
        for (int i = 0; i < entries.size(); i++) {
            LegendEntry entry = entries.get(i);
            float form = dp(formSizes.get(i));
            float centreY = y + lineHeight / 2f;
            mPaint.setColor(entry.formColor);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            // This stub draws every form but LINE as a square. MPAndroidChart draws the CIRCLE
            // form as a circle and leaves the form out for NONE.
            if (legend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStrokeWidth(dp(3f));
                canvas.drawLine(x, centreY, x + form, centreY, mPaint);
            } else {
                canvas.drawRect(x, centreY - form / 2f, x + form, centreY + form / 2f, mPaint);
            }
            canvas.drawText(entry.label == null ? "" : entry.label, x + form + gap,
                    centreY + mTextPaint.getTextSize() / 3f, mTextPaint);
            if (vertical) {
                y += lineHeight + dp(legend.getYEntrySpace());
            } else {
                x += widths[i] + dp(legend.getXEntrySpace());
            }
        }
    }
}
