/*
 * RecyclerView decoration that draws a drawable line under each visible child except the last,
 * spanning the list's inner width.
 */
package com.galderix.f2d.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galderix.f2d.R;

public  class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable mDivider;


    public SimpleDividerItemDecoration(Context context){

        mDivider = ContextCompat.getDrawable(context, R.drawable.line_devider);

    }
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {

        int left = parent.getPaddingLeft();
        // Left and right stay inside the RecyclerView padding, so the line lines up with the
        // content rather than the view edges.
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {


            // Returning at the final child means five visible rows get four lines and a single row
            // gets none.
            if (i == childCount - 1) {

                return;

            }

            View child = parent.getChildAt(i);




            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The line starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);

        }
    }

}
