/*
 * ScrollView that always measures itself as a square whose side is the smaller of its normal
 * measured width and height.
 */
package com.galderix.f2d.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class F2DScrollView extends ScrollView {

    public F2DScrollView(Context context) {
        super(context);
    }

    public F2DScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public F2DScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public F2DScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super must run first so that getMeasuredWidth and getMeasuredHeight hold this pass's
        // values.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The smaller side wins: a normal measure of 1080 wide by 600 high becomes 600 by 600.
        int size = (width > height) ? height : width;

        setMeasuredDimension(size, size);
    }

}
