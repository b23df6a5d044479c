/*
 * Measures the list with an AT_MOST height so large that it takes the full height of all its rows,
 * instead of a scrolling window.
 */
package net.zennelia.lutec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class WithoutScrollListView extends ListView {

    public WithoutScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithoutScrollListView(Context context) {
        super(context);
    }

    public WithoutScrollListView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so shifting right by 2 gives the largest
        // size that fits.
        int byAndroidCyc = Integer.MAX_VALUE >> 2;
        int expandSpec = MeasureSpec.makeMeasureSpec(byAndroidCyc,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
