/*
 * Wires the six views of one inflated row onto a LevelActivity.ViewHolder, finding each by id in
 * the source view and failing if it is missing or of the wrong type; unbind clears them again.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class LevelActivity$ViewHolder_ViewBinding<T extends LevelActivity.ViewHolder> implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards, which is what the second-unbind check
   * relies on.
   */
  protected T target;

  @UiThread
  public LevelActivity$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.label = Utils.findRequiredViewAsType(source, R.id.label, "field 'label'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    target.min = Utils.findRequiredViewAsType(source, R.id.min, "field 'min'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'seekBar'", SeekBar.class);
    target.max = Utils.findRequiredViewAsType(source, R.id.max, "field 'max'", TextView.class);
    target.seekLayout = Utils.findRequiredViewAsType(source, R.id.seek_layout, "field 'seekLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.label = null;
    target.value = null;
    target.min = null;
    target.seekBar = null;
    target.max = null;
    target.seekLayout = null;

    this.target = null;
  }
}
