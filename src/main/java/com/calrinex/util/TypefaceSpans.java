/*
 * Hands out one TypefaceSpan per asset font path, loading the Typeface on first request and
 * reusing it afterwards. The map has no eviction, so each distinct path stays loaded for the life
 * of the process.
 */
package com.calrinex.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceSpans {

    private TypefaceSpans() {
    }

    private static HashMap<String, TypefaceSpan> typefaceSpanMap = new HashMap<String, TypefaceSpan>();

    public static TypefaceSpan getFromAssetsFont(Context context, String assetsPath) {
        TypefaceSpan span = typefaceSpanMap.get(assetsPath);
        if (span != null) {
            return span;
        }
        // The application context's assets are used, so the cached span holds no reference to the
        // caller's context.
        Typeface typeFace = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetsPath);
        span = new TypefaceSpan(typeFace);
        typefaceSpanMap.put(assetsPath, span);
        return span;
    }
}
