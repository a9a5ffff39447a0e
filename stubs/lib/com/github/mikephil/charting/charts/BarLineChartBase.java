// Stand-in for MPAndroidChart's BarLineChartBase (the registry does not serve MPAndroidChart): the base of bar and line charts: left and right y axes, the value-to-pixel mapping, and drawing of axes, labels, grid and limit lines.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDrawGridBackground;
    private boolean mPinchZoomEnabled;
    private boolean mScaleEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    /** Where the data are drawn, inside the axis labels. */
    protected final RectF mContentRect = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Stored only: this stand-in does not zoom. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Stored only: this stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    /** Stored only: this stand-in does not zoom. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /** Without zoom the whole x axis is visible. */
    public float getLowestVisibleX() {
        return mXAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        return mXAxis.getAxisMaximum();
    }

    /** Where the entry is drawn, in view pixels, against the given axis. */
    public MPPointF getPosition(Entry e, YAxis.AxisDependency axis) {
        if (e == null) {
            return null;
        }
        computeContentRect();
        return MPPointF.getInstance(xPixel(e.getX()), yPixel(e.getY(), axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight));
    }

    @Override
    protected void calcMinMax() {
        float pad = xPadding();
        mXAxis.calculate(mData.getXMin() - pad, mData.getXMax() + pad);
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Room (x units) kept at both ends of the x axis. */
    protected float xPadding() {
        return 0f;
    }

    protected float xPixel(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mContentRect.left + (range == 0f ? 0.5f : (x - mXAxis.getAxisMinimum()) / range) * mContentRect.width();
    }

    protected float yPixel(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContentRect.bottom - (range == 0f ? 0.5f : (y - axis.getAxisMinimum()) / range) * mContentRect.height();
    }

    /**
     * The content area keeps no room for the legend, which this stub draws over the chart.
     * MPAndroidChart instead adds the legend's size to the chart's offsets, so the data are laid
     * out beside it.
     */
    protected void computeContentRect() {
        float left = labelColumnWidth(mAxisLeft);
        float right = labelColumnWidth(mAxisRight);
        float bottom = dp(10f);
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            float widest = 0f;
            for (float value : labelValues(mXAxis)) {
                widest = Math.max(widest, mTextPaint.measureText(label(mXAxis, value)));
            }
            double angle = Math.toRadians(mXAxis.getLabelRotationAngle());
            float textHeight = mTextPaint.getTextSize();
            bottom = (float) (Math.abs(widest * Math.sin(angle)) + Math.abs(textHeight * Math.cos(angle))) + dp(mXAxis.getYOffset()) + dp(4f);
        }
        mContentRect.set(left, dp(10f), getWidth() - right, getHeight() - bottom);
    }

    private float labelColumnWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return dp(10f);
        }
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0f;
        for (float value : labelValues(axis)) {
            widest = Math.max(widest, mTextPaint.measureText(label(axis, value)));
        }
        return Math.max(widest + 2f * dp(axis.getXOffset()), dp(axis.getMinWidth()));
    }

    /** Where an axis has labels: count values spread evenly when forced, else steps of a round interval (at least the granularity). */
    protected static List<Float> labelValues(AxisBase axis) {
        List<Float> values = new ArrayList<>();
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + i * (max - min) / (count - 1));
            }
            return values;
        }
        double interval = (max - min) / count;
        if (axis.isGranularityEnabled() && interval < axis.getGranularity()) {
            interval = axis.getGranularity();
        }
        if (interval <= 0) {
            return values;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(interval)));
        long digit = Math.round(interval / magnitude);
        interval = (digit > 5 ? 10 : Math.max(1, digit)) * magnitude;
        double first = Math.ceil(min / interval) * interval;
        for (double v = first; v <= max + interval * 1e-4 && values.size() < 100; v += interval) {
            values.add((float) v);
        }
        return values;
    }

    protected static String label(AxisBase axis, float value) {
        IAxisValueFormatter f = axis.getValueFormatter();
        return f != null ? f.getFormattedValue(value, axis) : formatNumber(value);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        computeContentRect();
        mPaint.setPathEffect(null);
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContentRect, mPaint);
        }
        drawXAxis(canvas);
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        canvas.save();
        canvas.clipRect(mContentRect);
        drawData(canvas);
        canvas.restore();
    }

    protected abstract void drawData(Canvas canvas);

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        List<Float> values = labelValues(mXAxis);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1f));
        if (mXAxis.isDrawGridLinesEnabled()) {
            mPaint.setPathEffect(mXAxis.getGridDashPathEffect());
            for (float value : values) {
                float x = xPixel(value);
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContentRect.left, mContentRect.bottom, mContentRect.right, mContentRect.bottom, mPaint);
        }
        if (mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            float angle = mXAxis.getLabelRotationAngle();
            mTextPaint.setTextAlign(angle == 0f ? Paint.Align.CENTER : Paint.Align.RIGHT);
            float y = mContentRect.bottom + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize();
            for (float value : values) {
                float x = xPixel(value);
                canvas.save();
                canvas.rotate(-angle, x, y - mTextPaint.getTextSize() / 2f);
                canvas.drawText(label(mXAxis, value), x, y, mTextPaint);
                canvas.restore();
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        List<Float> values = labelValues(axis);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1f));
        if (axis.isDrawGridLinesEnabled()) {
            mPaint.setPathEffect(axis.getGridDashPathEffect());
            for (float value : values) {
                float y = yPixel(value, axis);
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            }
            mPaint.setPathEffect(null);
        }
        if (axis.isDrawAxisLineEnabled()) {
            float x = left ? mContentRect.left : mContentRect.right;
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
        }
        if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0f && axis.getAxisMaximum() >= 0f) {
            mPaint.setColor(Color.DKGRAY);
            float y = yPixel(0f, axis);
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
        }
        // Limit lines are drawn here, before drawData, so the data paint over them. MPAndroidChart
        // by default draws limit lines on top of the data and draws them behind it only when the
        // axis is set to.
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled() || line.getLimit() < axis.getAxisMinimum() || line.getLimit() > axis.getAxisMaximum()) {
                continue;
            }
            float y = yPixel(line.getLimit(), axis);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            mPaint.setPathEffect(line.getDashPathEffect());
            canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            mPaint.setPathEffect(null);
            if (line.getLabel() != null) {
                mTextPaint.setTextSize(dp(line.getTextSize()));
                mTextPaint.setColor(line.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(line.getLabel(), mContentRect.right - dp(line.getXOffset()),
                        y + dp(line.getYOffset()) + mTextPaint.getTextSize(), mTextPaint);
            }
        }
        if (axis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(axis.getTextSize()));
            mTextPaint.setColor(axis.getTextColor());
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? mContentRect.left - dp(axis.getXOffset()) : mContentRect.right + dp(axis.getXOffset());
            for (float value : values) {
                canvas.drawText(label(axis, value), x, yPixel(value, axis) + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }
}
