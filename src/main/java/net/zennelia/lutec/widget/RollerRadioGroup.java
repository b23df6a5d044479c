/*
 * Radio group that reports a selection as the index of the checked button among its children, and
 * reads its items back as the buttons' texts.
 */
package net.zennelia.lutec.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RadioGroup of choices; its data are the texts of its buttons, and picking one reports the
 * button's position.
 */
public class RollerRadioGroup extends RadioGroup {

    public interface OnRollerListener {
        void onItemSelected(RollerRadioGroup parent, int position, int what);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRollerListener(final OnRollerListener listener) {
        // Replaces any earlier checked-change listener. On clearCheck the id is -1, so the lookup
        // finds nothing and the index is -1. The third argument is always 0.
        setOnCheckedChangeListener((group, checkedId) ->
                listener.onItemSelected(this, indexOfChild(findViewById(checkedId)), 0));
    }

    public List<String> getData() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to TextView, so a child of another kind throws.
            data.add(((TextView) getChildAt(i)).getText().toString());
        }
        return data;
    }
}
