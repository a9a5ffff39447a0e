// Stand-in for dinuscxj's CircleProgressBar (the registry does not serve com.dinuscxj:circleprogressbar): a ring filled to progress out of 100, with the progress written in the middle by its ProgressFormatter.
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a grey full ring and an orange arc starting at the top, swept in proportion to progress
 * out of a fixed maximum of 100, with the formatter's text centred inside; unlike the library,
 * this stub has no setMax and no colour or stroke settings.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;

    /** Writes the text shown in the ring's middle. */
    public interface ProgressFormatter {
        CharSequence format(int progress, int max);
    }

    private int mProgress;
    private ProgressFormatter mProgressFormatter = new ProgressFormatter() {
        @Override
        public CharSequence format(int progress, int max) {
            return Math.round(100f * progress / max) + "%";
        }
    };
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingBox = new RectF();

    public CircleProgressBar(Context context) {
        super(context);
    }

    /**
     * The attributes go only to View and are not read here, so the library's XML styling
     * attributes have no effect in this stub.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return mProgress;
    }

    /** Between 0 and 100; redraws. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressFormatter(ProgressFormatter progressFormatter) {
        mProgressFormatter = progressFormatter;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 4f * density;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0f) {
            return;
        }
        mRingBox.set(getWidth() / 2f - radius, getHeight() / 2f - radius, getWidth() / 2f + radius, getHeight() / 2f + radius);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(stroke);
        mRingPaint.setStrokeCap(Paint.Cap.ROUND);
        mRingPaint.setColor(Color.rgb(224, 224, 224));
        canvas.drawArc(mRingBox, 0f, 360f, false, mRingPaint);
        mRingPaint.setColor(Color.rgb(255, 123, 0));
        canvas.drawArc(mRingBox, -90f, 360f * mProgress / MAX, false, mRingPaint);
        if (mProgressFormatter != null) {
            CharSequence text = mProgressFormatter.format(mProgress, MAX);
            if (text != null) {
                mTextPaint.setColor(Color.rgb(255, 123, 0));
                mTextPaint.setTextSize(radius / 2.5f);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text.toString(), getWidth() / 2f, getHeight() / 2f + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }
}
