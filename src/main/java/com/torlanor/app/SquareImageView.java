/*
 * Image view that always measures itself square, taking the width the parent layout grants and
 * copying it to the height.
 */
package com.torlanor.app;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public final class SquareImageView extends AppCompatImageView {


    public SquareImageView(Context context) {
        super(context);
    }



    public SquareImageView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }



    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);

    }



    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Normal measurement runs first so getMeasuredWidth holds a value; a view given 300 px of
        // width ends up 300 x 300 whatever height was asked.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); //Snap to width

    }

}
