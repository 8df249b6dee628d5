/*
 * Process-wide cache that loads each asset font once and returns the same Typeface for later
 * requests with that file name.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class F2DFontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);

        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                // A failed load returns null and is not cached, so the next call tries the asset
                // again.
                return null;
            }

            fontCache.put(fontName, typeface);
        }

        return typeface;
    }
}
