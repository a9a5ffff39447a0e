/*
 * A text view that always draws its text in the SignikaNegative-Light.ttf font from the app's
 * assets. Each constructor runs the superclass setup first and then calls initial, so views built
 * in code and views inflated from layout XML both end up with it.
 */
package com.torlanor.app.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public final class FontSignikaNegativeLight extends AppCompatTextView {

    public FontSignikaNegativeLight(Context context) {
        super(context);
        initial();
    }

    public FontSignikaNegativeLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        initial();
    }

    public FontSignikaNegativeLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initial();
    }

    private void initial() {
        // The font is loaded again for each new view, and createFromAsset throws if the asset is
        // missing.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "SignikaNegative-Light.ttf");
        setTypeface(tf);
    }
}
