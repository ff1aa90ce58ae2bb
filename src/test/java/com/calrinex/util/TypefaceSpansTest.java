/*
 * Checks TypefaceSpan with Robolectric's native graphics. getFromAssetsFont returns one span per
 * asset path, and the span puts its typeface on both draw and measure paints. When the paint asks
 * for bold or italic that the span's typeface lacks, it fakes them with fake-bold text and a -0.25
 * skew.
 */
package com.calrinex.util;

import android.graphics.Typeface;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TypefaceSpansTest {

    /**
     * The paint starts with the default typeface for the given style. This is how the span learns
     * which style the text asks for.
     */
    private static TextPaint paint(int style) {
        TextPaint paint = new TextPaint();
        paint.setTypeface(Typeface.defaultFromStyle(style));
        return paint;
    }

    @Test
    public void oneSpanPerFontPathDrawsAndMeasuresWithItsFont() {
        TypefaceSpan span = TypefaceSpans.getFromAssetsFont(RuntimeEnvironment.getApplication(), "fonts/fa-solid-900.ttf");
        // A second request for the same path returns the very same span instance.
        assertSame(span, TypefaceSpans.getFromAssetsFont(RuntimeEnvironment.getApplication(), "fonts/fa-solid-900.ttf"));

        TextPaint draw = paint(Typeface.NORMAL);
        TextPaint measure = paint(Typeface.NORMAL);
        span.updateDrawState(draw);
        span.updateMeasureState(measure);

        // The asset font replaced the default typeface, and measuring uses the same one.
        assertNotSame(Typeface.DEFAULT, draw.getTypeface());
        assertSame(draw.getTypeface(), measure.getTypeface());
    }

    @Test
    public void stylesTheTypefaceLacksAreFaked() {
        TextPaint boldItalic = paint(Typeface.BOLD_ITALIC);
        // DEFAULT has neither bold nor italic, so for BOLD_ITALIC both are faked.
        new TypefaceSpan(Typeface.DEFAULT).updateDrawState(boldItalic);
        assertTrue(boldItalic.isFakeBoldText());
        assertEquals(-0.25f, boldItalic.getTextSkewX(), 0f);

        TextPaint italicOnly = paint(Typeface.BOLD_ITALIC);
        // DEFAULT_BOLD already supplies bold, so only italic is faked, and the span's typeface is
        // set unchanged.
        new TypefaceSpan(Typeface.DEFAULT_BOLD).updateDrawState(italicOnly);
        assertFalse(italicOnly.isFakeBoldText());
        assertEquals(-0.25f, italicOnly.getTextSkewX(), 0f);
        assertSame(Typeface.DEFAULT_BOLD, italicOnly.getTypeface());
    }
}
