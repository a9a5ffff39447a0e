/*
 * Zooms a picture with two-finger pinches: every touch goes to a ScaleGestureDetector, whose
 * onScale keeps the running zoom in scale and the transform applied so far in matrix. The first
 * pinch copies the fitted transform into matrix and switches to MATRIX scaling. Later steps scale
 * matrix about the pinch centre. Coming back down to 1 returns to FIT_CENTER, and the next pinch
 * copies the fitted transform afresh.
 */
package com.torlanor.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that zooms with two fingers, between the fitted size and MAX_SCALE times it. The
 * picture starts fitted to the view; pinching back to the fitted size fits it again.
 */
public final class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float scale = 1f;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The first pinch starts from the fitted picture.
                if (getScaleType() != ScaleType.MATRIX) {
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // The zoom is clamped to 1..MAX_SCALE, and factor is what remains to apply to
                // matrix. For example, at 3.5 a step of 1.5 asks for 5.25, which is held at 4, so
                // factor is 4/3.5, about 1.14.
                float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                float factor = newScale / scale;
                scale = newScale;
                if (scale <= 1f) {
                    setScaleType(ScaleType.FIT_CENTER);
                } else {
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returning true keeps the whole gesture coming here, so the second finger's events reach
        // the detector.
        return true;
    }
}
