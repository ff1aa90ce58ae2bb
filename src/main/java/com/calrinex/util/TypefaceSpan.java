/*
 * Applies a fixed Typeface to spanned text for both drawing and measuring, so that width and
 * rendering agree. When the paint's current style has bold or italic that the new typeface lacks,
 * those styles are simulated on the paint instead of dropped.
 */
package com.calrinex.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

public class TypefaceSpan extends android.text.style.TypefaceSpan {

    private final Typeface type;

    protected TypefaceSpan(Typeface type) {
        super("sans-serif");
        this.type = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeFace(ds, type);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        applyTypeFace(ds, type);
    }

    private static void applyTypeFace(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Bits set in the old style but not in the new one. For example, old BOLD_ITALIC (3) and a
        // NORMAL typeface (0) give 3, so both fake bold and a -0.25 skew are applied.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
