// Stand-in for com.daimajia.swipe.SwipeLayout: a FrameLayout whose surface view (its last child,
// drawn on top) can be dragged to the left to reveal the view given to addDrag with
// DragEdge.Right, which is laid at the right edge under it. Released past half of that view's
// width the row stays open (open()), otherwise it closes (close()). While open, taps on the
// revealed part reach the revealed view's buttons.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /**
     * Only Right exists in this stub; the library's DragEdge also has Left, Top and Bottom.
     */
    public enum DragEdge {
        Right
    }

    private final int touchSlop;
    private View dragView;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The edge argument is ignored, and a later call replaces the earlier view, unlike the
     * library, which keeps one drag view for each edge.
     */
    public void addDrag(DragEdge dragEdge, View child) {
        dragView = child;
        requestLayout();
    }

    public View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /**
     * Jumps straight to the open offset, where the library's open() animates the surface there;
     * close() likewise jumps back at once.
     */
    public void open() {
        if (dragView != null)
            getSurfaceView().setTranslationX(-dragView.getWidth());
    }

    public void close() {
        getSurfaceView().setTranslationX(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dragView != null) {
            int dragRight = getWidth() - getPaddingRight();
            dragView.layout(dragRight - dragView.getMeasuredWidth(), dragView.getTop(), dragRight, dragView.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView == null)
            return super.onInterceptTouchEvent(ev);
        trackDrag(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView == null)
            return super.onTouchEvent(ev);
        trackDrag(ev);
        return true;
    }

    private void trackDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = getSurfaceView().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null)
                        getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    float offset = Math.max(-dragView.getWidth(), Math.min(0, downOffset + dx));
                    getSurfaceView().setTranslationX(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (-getSurfaceView().getTranslationX() > dragView.getWidth() / 2f)
                        open();
                    else
                        close();
                }
                dragging = false;
                break;
        }
    }
}
