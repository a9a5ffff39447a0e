/*
 * A text view that always draws its text in the Roboto-Regular.ttf font from the app's assets.
 * Each of the three constructors runs the superclass setup first and then calls initial, so
 * code-built and XML-inflated views get the same font.
 */
package com.torlanor.app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class FontArima extends AppCompatTextView {

    public FontArima(Context context) {
        super(context);
        initial();
    }

    public FontArima(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public FontArima(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    private void initial() {
        // The font is loaded again for each new view, and createFromAsset throws if the asset is
        // missing.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "Roboto-Regular.ttf");
        setTypeface(tf);
    }
}
