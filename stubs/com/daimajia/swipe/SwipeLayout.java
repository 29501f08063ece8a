// Stand-in for AndroidSwipeLayout's SwipeLayout (not served here): its children stack as in the
// library, the last one (the surface) over the bottom view; the swipe gesture is not rebuilt.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode {
        LayDown, PullOut
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShowMode(ShowMode mode) {
    }

    public void setSwipeEnabled(boolean enabled) {
    }
}
