// Stand-in for MPAndroidChart's RadarChart (the registry does not serve MPAndroidChart): draws a web with one spoke per entry index and each data set as a polygon, labels the spokes through the x axis, and reports a tap near a corner to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class RadarChart extends Chart<RadarData> {
    /** The first spoke points up; the others follow clockwise. */
    private static final float ROTATION = 270f;
    private final YAxis mYAxis = new YAxis();
    private float mWebLineWidth = 2.5f;
    private int mWebColor = Color.rgb(122, 122, 122);
    private int mWebColorInner = Color.rgb(122, 122, 122);
    private int mWebAlpha = 150;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The value axis, from the centre out. */
    public YAxis getYAxis() {
        return mYAxis;
    }

    /** Width (dp) of the web's lines. */
    public void setWebLineWidth(float width) {
        mWebLineWidth = width;
    }

    /** Colour of the spokes. */
    public void setWebColor(int color) {
        mWebColor = color;
    }

    /** Colour of the rings between the spokes. */
    public void setWebColorInner(int color) {
        mWebColorInner = color;
    }

    /** Alpha (0..255) of the whole web. */
    public void setWebAlpha(int alpha) {
        mWebAlpha = alpha;
    }

    @Override
    protected void calcMinMax() {
        mYAxis.calculate(mData.getYMin(), mData.getYMax());
    }

    private RadarDataSet radarSet(int index) {
        return (RadarDataSet) mData.getDataSetByIndex(index);
    }

    private int spokeCount() {
        int count = 0;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            count = Math.max(count, radarSet(i).getEntryCount());
        }
        return count;
    }

    private float radius() {
        return Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - dp(30f));
    }

    /** The pixel of a value on spoke index. */
    private PointF point(int index, float value, int spokes) {
        float range = mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum();
        float distance = range == 0f ? 0f : (value - mYAxis.getAxisMinimum()) / range * radius() * mPhaseY;
        double angle = Math.toRadians(ROTATION + index * 360f / spokes);
        return new PointF(getWidth() / 2f + (float) Math.cos(angle) * distance, getHeight() / 2f + (float) Math.sin(angle) * distance);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        int spokes = spokeCount();
        if (spokes == 0) {
            return;
        }
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float radius = radius();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setStrokeWidth(dp(mWebLineWidth));
        mPaint.setColor(mWebColor);
        mPaint.setAlpha(mWebAlpha);
        for (int k = 0; k < spokes; k++) {
            double angle = Math.toRadians(ROTATION + k * 360f / spokes);
            canvas.drawLine(centreX, centreY, centreX + (float) Math.cos(angle) * radius, centreY + (float) Math.sin(angle) * radius, mPaint);
        }
        // The rings reuse the spoke width; MPAndroidChart gives the inner web its own width, set
        // by setWebLineWidthInner and thinner by default.
        mPaint.setColor(mWebColorInner);
        mPaint.setAlpha(mWebAlpha);
        // The ring count follows the y axis label count as set, not the axis entries that
        // MPAndroidChart computes, so granularity and the data range do not change it here.
        int rings = mYAxis.getLabelCount() - 1;
        for (int ring = 1; ring <= rings; ring++) {
            float r = radius * ring / rings;
            Path path = new Path();
            for (int k = 0; k < spokes; k++) {
                double angle = Math.toRadians(ROTATION + k * 360f / spokes);
                float x = centreX + (float) Math.cos(angle) * r;
                float y = centreY + (float) Math.sin(angle) * r;
                if (k == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, mPaint);
        }
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            RadarDataSet set = radarSet(i);
            if (set.getEntryCount() == 0) {
                continue;
            }
            Path path = new Path();
            for (int j = 0; j < set.getEntryCount(); j++) {
                PointF p = point(j, set.getEntryForIndex(j).getY(), spokes);
                if (j == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setColor(set.getColor());
            canvas.drawPath(path, mPaint);
            for (int j = 0; j < set.getEntryCount(); j++) {
                RadarEntry e = set.getEntryForIndex(j);
                PointF p = point(j, e.getY(), spokes);
                if (set.isDrawValuesEnabled()) {
                    drawValueText(canvas, set, i, e, e.getY(), p.x, p.y - dp(5f));
                }
                if (isHighlighted(i, j) && set.isDrawHighlightCircleEnabled()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(2f));
                    mPaint.setColor(set.getColor());
                    // The circle has a fixed size and the set's line colour; MPAndroidChart sizes
                    // and colours the highlight circle from the data set's own highlight-circle
                    // settings.
                    canvas.drawCircle(p.x, p.y, dp(8f), mPaint);
                }
            }
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            float labelRadius = radius + dp(mXAxis.getXOffset()) + mTextPaint.getTextSize();
            for (int k = 0; k < spokes; k++) {
                double angle = Math.toRadians(ROTATION + k * 360f / spokes);
                String text = mXAxis.getValueFormatter() != null ? mXAxis.getValueFormatter().getFormattedValue(k, mXAxis) : formatNumber(k);
                canvas.drawText(text, centreX + (float) Math.cos(angle) * labelRadius,
                        centreY + (float) Math.sin(angle) * labelRadius + mTextPaint.getTextSize() / 3f + dp(mXAxis.getYOffset()), mTextPaint);
            }
        }
        if (mYAxis.isEnabled() && mYAxis.isDrawLabelsEnabled()) {
            mTextPaint.setTextSize(dp(mYAxis.getTextSize()));
            mTextPaint.setColor(mYAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            for (int ring = 0; ring <= rings; ring++) {
                float value = mYAxis.getAxisMinimum() + (mYAxis.getAxisMaximum() - mYAxis.getAxisMinimum()) * ring / rings;
                String text = mYAxis.getValueFormatter() != null ? mYAxis.getValueFormatter().getFormattedValue(value, mYAxis) : formatNumber(value);
                canvas.drawText(text, centreX + dp(mYAxis.getXOffset()), centreY - radius * ring / rings, mTextPaint);
            }
        }
    }

    /** The polygon corner nearest to the touch, within 24dp; its highlight's x is the spoke index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        // Picks the nearest corner within 24dp; MPAndroidChart's RadarChart instead picks the
        // spoke from the touch's angle and then the data set whose value lies nearest the touch.
        int spokes = spokeCount();
        Highlight best = null;
        float bestDistance = dp(24f);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            RadarDataSet set = radarSet(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < set.getEntryCount(); j++) {
                PointF p = point(j, set.getEntryForIndex(j).getY(), spokes);
                float distance = (float) Math.hypot(p.x - x, p.y - y);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(j, set.getEntryForIndex(j).getY(), i);
                }
            }
        }
        return best;
    }
}
