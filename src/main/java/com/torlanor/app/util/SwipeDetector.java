/*
 * Turns the touches on one view into up or down swipe reports. The constructor makes this object
 * that view's touch listener. ACTION_DOWN records where the finger went down, and ACTION_UP
 * compares the lift point with it, then calls the listener set through setOnSwipeListener.
 */
package com.torlanor.app.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a vertical swipe over the given view: a finger moved at least MIN_DISTANCE pixels up or
 * down between touching and lifting.
 */
public final class SwipeDetector implements View.OnTouchListener {

    private static final int MIN_DISTANCE = 100;
    private final View view;
    private OnSwipeEvent swipeEventListener;
    private float downY;

    public SwipeDetector(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    public void setOnSwipeListener(OnSwipeEvent listener) {
        this.swipeEventListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true on ACTION_DOWN claims the gesture, so its ACTION_UP reaches this listener
        // too; ACTION_MOVE and every other action fall through to false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A positive delta means the finger moved down. For example, down at 300 and up at
                // 450 gives 150, reported as TOP_TO_BOTTOM; up at 250 gives -50, which is under
                // 100, so nothing is reported.
                float deltaY = event.getY() - downY;
                if (Math.abs(deltaY) >= MIN_DISTANCE && swipeEventListener != null) {
                    swipeEventListener.swipeEventDetected(view,
                            deltaY > 0 ? SwipeTypeEnum.TOP_TO_BOTTOM : SwipeTypeEnum.BOTTOM_TO_TOP);
                    return true;
                }
                return false;
        }
        return false;
    }

    public interface OnSwipeEvent {
        void swipeEventDetected(View v, SwipeTypeEnum swipeType);
    }

    public enum SwipeTypeEnum {
        TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }
}
