/*
 * TextView that applies a Roboto face from F2DFontCache, picked by a font attribute in XML and
 * defaulting to the regular face.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galderix.f2d.R;

public class F2DTextView extends TextView {
    public F2DTextView(Context context) {
        super(context);
        applyCustomFont(context, null);
    }

    public F2DTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);

    }

    public F2DTextView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        applyCustomFont(context, attrs);
    }

    private void applyCustomFont(Context context, AttributeSet attrs) {
        // Views built in code have no attributes to read, so they get Roboto-Regular and skip the
        // TypedArray.
        if(attrs == null){
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Regular.ttf", context);
            setTypeface(customFont);
            return;
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.F2DTextView);
        // Reads the first attribute of the F2DTextView styleable; the comparison ignores case, so
        // "THIN" selects Roboto-Thin, and null or any other text falls through to Roboto-Regular.
        String sFont = array.getString(0);
        if (sFont != null && sFont.equalsIgnoreCase("bold")) {
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Bold.ttf", context);
            setTypeface(customFont);
        } else if (sFont != null && sFont.equalsIgnoreCase("light")) {
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Light.ttf", context);
            setTypeface(customFont);

        } else if (sFont != null && sFont.equalsIgnoreCase("thin")) {
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Thin.ttf", context);
            setTypeface(customFont);

        } else {
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Regular.ttf", context);
            setTypeface(customFont);
        }
        // Recycling returns the pooled TypedArray; unlike F2DButton, no transformation method is
        // cleared here.
        array.recycle();
    }


}
