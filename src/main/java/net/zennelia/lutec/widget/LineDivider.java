package net.zennelia.lutec.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider between RecyclerView rows.
 */
public class LineDivider extends DividerItemDecoration {

    public LineDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
