// Stand-in for MPAndroidChart's LineChart (the registry does not serve MPAndroidChart): draws each data set as a line through its points (circles, dash, fill as set) and reports a tap near a point to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LineDataSet lineSet(int index) {
        return (LineDataSet) mData.getDataSetByIndex(index);
    }

    /** How many of the set's points animateX has revealed. */
    private int visibleCount(LineDataSet set) {
        return (int) Math.ceil(set.getEntryCount() * mPhaseX);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = lineSet(i);
            int count = visibleCount(set);
            if (count == 0) {
                continue;
            }
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                xs[j] = xPixel(e.getX());
                ys[j] = yPixel(e.getY() * mPhaseY, getAxisLeft());
            }
            if (set.isDrawFilledEnabled() && count > 1) {
                float base = yPixel(Math.max(0f, getAxisLeft().getAxisMinimum()), getAxisLeft());
                Path fill = new Path();
                fill.moveTo(xs[0], base);
                for (int j = 0; j < count; j++) {
                    fill.lineTo(xs[j], ys[j]);
                }
                fill.lineTo(xs[count - 1], base);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) mContentRect.left, (int) mContentRect.top, (int) mContentRect.right, (int) mContentRect.bottom);
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setPathEffect(null);
                    mPaint.setColor(set.getFillColor());
                    mPaint.setAlpha(set.getFillAlpha());
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            mPaint.setPathEffect(set.getDashPathEffect());
            // Lines are always straight segments from point to point; MPAndroidChart's LineChart
            // can also draw cubic or stepped lines, chosen by the data set's mode, which this stub
            // never reads.
            for (int j = 1; j < count; j++) {
                mPaint.setColor(set.getColor(j - 1));
                canvas.drawLine(xs[j - 1], ys[j - 1], xs[j], ys[j], mPaint);
            }
            mPaint.setPathEffect(null);
            mPaint.setStyle(Paint.Style.FILL);
            for (int j = 0; j < count; j++) {
                Entry e = set.getEntryForIndex(j);
                if (set.isDrawCirclesEnabled()) {
                    float radius = dp(set.getCircleRadius());
                    mPaint.setColor(set.getCircleColor(j));
                    canvas.drawCircle(xs[j], ys[j], radius, mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        // The hole is always white here; in MPAndroidChart its colour comes from
                        // the data set's circle hole colour, and white is only the default.
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(xs[j], ys[j], radius / 2f, mPaint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    drawValueText(canvas, set, i, e, e.getY(), xs[j], ys[j] - dp(6f));
                }
                if (isHighlighted(i, e.getX()) && set.isDrawHighlightIndicatorsEnabled()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(1f));
                    // A fixed orange; in MPAndroidChart the highlight lines take the data set's
                    // highlight colour, and this orange is only its default.
                    mPaint.setColor(Color.rgb(255, 187, 115));
                    mPaint.setPathEffect(set.getDashPathEffectHighlight());
                    canvas.drawLine(xs[j], mContentRect.top, xs[j], mContentRect.bottom, mPaint);
                    canvas.drawLine(mContentRect.left, ys[j], mContentRect.right, ys[j], mPaint);
                    mPaint.setPathEffect(null);
                    mPaint.setStyle(Paint.Style.FILL);
                }
            }
        }
    }

    /** The drawn point nearest to the touch, within 24dp. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        computeContentRect();
        Highlight best = null;
        float bestDistance = dp(24f);
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = lineSet(i);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int j = 0; j < visibleCount(set); j++) {
                Entry e = set.getEntryForIndex(j);
                float distance = (float) Math.hypot(xPixel(e.getX()) - x, yPixel(e.getY() * mPhaseY, getAxisLeft()) - y);
                if (distance <= bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), i);
                }
            }
        }
        return best;
    }
}
