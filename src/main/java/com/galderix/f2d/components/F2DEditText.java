/*
 * EditText that always uses the cached Roboto-Light face at 14 sp, whatever the constructor
 * receives.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class F2DEditText extends EditText {
    public F2DEditText(Context context) {
        super(context);

        applyCustomFont(context);
    }

    public F2DEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context);
    }

    public F2DEditText(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        applyCustomFont(context);
    }



    private void applyCustomFont(Context context) {
        Typeface customFont = F2DFontCache.getTypeface("Roboto-Light.ttf", context);
        // Runs after the superclass has applied the XML attributes, so this 14 sp size overrides
        // any textSize set in the layout.
        setTextSize(14);
        setTypeface(customFont);
    }
}
