// Stand-in for MPAndroidChart's PieChart (the registry does not serve MPAndroidChart): draws the entries as slices (values as text, in percent if asked) and reports a tap on a slice to the OnChartValueSelectedListener.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends Chart<PieData> {
    /** Slices start at the top (270 degrees) and run clockwise. */
    private static final float ROTATION = 270f;
    /**
     * Fixed here, whereas MPAndroidChart lets setHoleRadius change the hole's size; 50 percent is
     * only its default.
     */
    private static final float HOLE_RADIUS_PERCENT = 50f;
    private boolean mUsePercentValues;
    private boolean mDrawHole = true;
    private final RectF mCircleBox = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Whether slice values are shown as their share of the total, in percent. */
    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    private PieDataSet pieSet() {
        return mData.getDataSetCount() > 0 ? mData.getDataSetByIndex(0) : null;
    }

    private float total(PieDataSet set) {
        float total = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            total += Math.abs(set.getEntryForIndex(j).getY());
        }
        return total;
    }

    private void computeCircleBox() {
        float radius = Math.max(0f, Math.min(getWidth(), getHeight()) / 2f - dp(10f));
        mCircleBox.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        PieDataSet set = pieSet();
        if (set == null || total(set) == 0f) {
            return;
        }
        computeCircleBox();
        float total = total(set);
        float radius = mCircleBox.width() / 2f;
        float space = radius == 0f ? 0f : (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float angle = ROTATION;
        mPaint.setStyle(Paint.Style.FILL);
        for (int j = 0; j < set.getEntryCount(); j++) {
            float sweep = Math.abs(set.getEntryForIndex(j).getY()) / total * 360f * mPhaseY;
            RectF box = new RectF(mCircleBox);
            if (isHighlighted(0, j)) {
                double middle = Math.toRadians(angle + sweep / 2f);
                float shift = dp(set.getSelectionShift());
                box.offset((float) Math.cos(middle) * shift, (float) Math.sin(middle) * shift);
            }
            mPaint.setColor(set.getColor(j));
            canvas.drawArc(box, angle + space / 2f, Math.max(0f, sweep - space), true, mPaint);
            angle += sweep;
        }
        // Only the white hole is drawn; MPAndroidChart also draws a translucent ring around the
        // hole by default and lets the hole's colour be changed, and this stub does neither.
        if (mDrawHole) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(mCircleBox.centerX(), mCircleBox.centerY(), radius * HOLE_RADIUS_PERCENT / 100f, mPaint);
        }
        float textRadius = radius * (mDrawHole ? 0.75f : 0.6f);
        angle = ROTATION;
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = Math.abs(e.getY()) / total * 360f * mPhaseY;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = mCircleBox.centerX() + (float) Math.cos(middle) * textRadius;
            float y = mCircleBox.centerY() + (float) Math.sin(middle) * textRadius;
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(e.getY()) / total * 100f : e.getY();
                drawValueText(canvas, set, 0, e, value, x, y);
            }
            if (e.getLabel() != null && !e.getLabel().isEmpty()) {
                // Labels take the value text size here; in MPAndroidChart the entry labels have
                // their own paint, sized and coloured apart from the values.
                mTextPaint.setColor(Color.WHITE);
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(e.getLabel(), x, y + mTextPaint.getTextSize(), mTextPaint);
            }
            angle += sweep;
        }
    }

    /** The slice under the point; its highlight's x is the slice index. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        PieDataSet set = pieSet();
        if (set == null || total(set) == 0f || !set.isHighlightEnabled()) {
            return null;
        }
        computeCircleBox();
        float radius = mCircleBox.width() / 2f;
        float dx = x - mCircleBox.centerX();
        float dy = y - mCircleBox.centerY();
        double distance = Math.hypot(dx, dy);
        if (distance > radius || (mDrawHole && distance < radius * HOLE_RADIUS_PERCENT / 100f)) {
            return null;
        }
        float touchAngle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float fromStart = ((touchAngle - ROTATION) % 360f + 360f) % 360f;
        float total = total(set);
        float start = 0f;
        for (int j = 0; j < set.getEntryCount(); j++) {
            PieEntry e = set.getEntryForIndex(j);
            float sweep = Math.abs(e.getY()) / total * 360f * mPhaseY;
            if (fromStart >= start && fromStart < start + sweep) {
                return new Highlight(j, e.getY(), 0);
            }
            start += sweep;
        }
        return null;
    }
}
