/*
 * Looks up five views by id in the given root view and stores them in fields of a CaptureActivity,
 * then sets those fields back to null on unbind. The constructor must run on the UI thread.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public final class CaptureActivity_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; null afterwards marks the bindings as cleared.
   */
  private CaptureActivity target;

  @UiThread
  public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the quoted field, when the id is missing from the
    // source view or the view is not of the requested class.
    target.btnLift = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLift'", Button.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_serial, "field 'mEditText'", EditText.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.bt_confirm, "field 'mButton'", Button.class);
  }

  @Override
  public void unbind() {
    CaptureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind fails on the null check above
    // instead of running again.
    this.target = null;

    target.btnLift = null;
    target.mToolbarTitle = null;
    target.btnRight = null;
    target.mEditText = null;
    target.mButton = null;
  }
}
