/*
 * Button that loads a Roboto typeface from the shared F2DFontCache, chosen by a font attribute in
 * XML, and shows its label without any text transformation.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.galderix.f2d.R;

public class F2DButton extends Button {
    public F2DButton(Context context) {
        super(context);

        applyCustomFont(context, null);
    }

    public F2DButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        applyCustomFont(context, attrs);
    }

    public F2DButton(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        applyCustomFont(context, attrs);
    }



    private void applyCustomFont(Context context, AttributeSet attrs) {
        if(attrs == null){
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Regular.ttf", context);
            setTypeface(customFont);
            setTransformationMethod(null);
            return;
        }
        // Index 0 is the first attribute of the F2DButton styleable; matching ignores case, so
        // "Bold" selects Roboto-Bold, while a missing or unknown value gets Roboto-Regular.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.F2DButton);
        String sFont = array.getString(0);
        if(sFont != null && sFont.equalsIgnoreCase("bold")){
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Bold.ttf", context);
            setTypeface(customFont);
        } else if(sFont != null && sFont.equalsIgnoreCase("light")){
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Light.ttf", context);
            setTypeface(customFont);
        } else if(sFont != null && sFont.equalsIgnoreCase("thin")){
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Thin.ttf", context);
            setTypeface(customFont);
        } else {
            Typeface customFont = F2DFontCache.getTypeface("Roboto-Regular.ttf", context);
            setTypeface(customFont);
        }
        // Clears the default text transformation, such as the theme's all-caps, so labels render
        // as written; the TypedArray is recycled last because it is pooled.
        setTransformationMethod(null);
        array.recycle();
    }
}
