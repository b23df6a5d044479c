/*
 * Lets ViewPager page only while scrolling is enabled. Otherwise it neither intercepts nor
 * consumes touches.
 */
package net.zennelia.lutec.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off (MainActivity does so in fullscreen).
 */
public class SimpleViewPager extends ViewPager {
    private boolean scrollEnable = true;

    public SimpleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, not intercepting leaves taps and drags for the child views.
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
