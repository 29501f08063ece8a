// Stand-in for AndroidSwipeLayout's SwipeLayout (not served here): its children stack as in the
// library, the last one (the surface) over the bottom view. A horizontal drag to the left slides
// the surface left by the bottom view's width, a drag to the right closes it again, and a tap
// still reaches the children. Show modes, drag edges, listeners and animation are not rebuilt.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private float downX, downY;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    /** Takes the gesture from the children once it is a horizontal drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return slide(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return slide(event) || swipeEnabled;
    }

    /** Opens or closes the surface when the event is a horizontal drag past the touch slop. */
    private boolean slide(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        float dx = event.getX() - downX;
        if (!swipeEnabled || (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
                || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(event.getY() - downY)) {
            return false;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        getChildAt(getChildCount() - 1).setTranslationX(dx < 0 ? -getChildAt(0).getWidth() : 0);
        return true;
    }
}
