/*
 * A text span that draws and measures its text in the SignikaNegative-SemiBold.ttf asset font. The
 * span imitates any bold or italic style that the paint had before and that the new font lacks.
 */
package com.torlanor.app.fonts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import org.jetbrains.annotations.NotNull;

/**
 * A span that changes the typeface to a custom type.
 */

public final class TypefaceSpanT extends TypefaceSpan {
    private final Typeface typeface;

    public TypefaceSpanT(@NotNull Context context) {
        super("");
        // The font is loaded once per span and reused by every draw and measure call.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "SignikaNegative-SemiBold.ttf");
    }

    private final void applyCustomTypeFace(@NotNull Paint paint, Typeface tf) {
        int oldStyle;
        Typeface old = paint.getTypeface();
        if (old == null) {
            oldStyle = 0;
        } else {
            oldStyle = old.getStyle();
        }

        // These are the style bits the old paint had but the new font lacks (bold 1, italic 2).
        // For example, old style 3 and new style 0 give 3, so the text gets both fake bold and
        // skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & 1) != 0) {
            paint.setFakeBoldText(true);
        }

        if ((fake & 2) != 0) {
            paint.setTextSkewX(-0.25f);
        }

        paint.setTypeface(tf);
    }

    @Override
    public void updateDrawState(@NotNull TextPaint ds) {
        applyCustomTypeFace(ds, typeface);
    }

    @Override
    public void updateMeasureState(@NotNull TextPaint paint) {
        applyCustomTypeFace(paint, typeface);
    }
}
