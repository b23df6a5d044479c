/*
 * Fills InputActivity's view fields from its layout on construction and empties them again in
 * unbind. It attaches no listeners; InputActivity sets its own click listeners in onCreate after
 * binding.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class InputActivity_ViewBinding<T extends InputActivity> implements Unbinder {
  protected T target;

  @UiThread
  public InputActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.btnLift = Utils.findRequiredViewAsType(source, R.id.btn_left, "field 'btnLift'", Button.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_serial, "field 'mEditText'", EditText.class);
    target.mButton = Utils.findRequiredViewAsType(source, R.id.bt_confirm, "field 'mButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // These views are stored with no type check, since the matching fields are declared as View;
    // onResult hides the line view after a decode.
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.top = Utils.findRequiredView(source, R.id.top, "field 'top'");
    target.left = Utils.findRequiredView(source, R.id.left, "field 'left'");
    target.right = Utils.findRequiredView(source, R.id.right, "field 'right'");
    target.bottom = Utils.findRequiredView(source, R.id.bottom, "field 'bottom'");
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The first call nulls target, so a second call fails here instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the activity must not touch these views; InputActivity calls unbind from
    // onDestroy.
    target.btnLift = null;
    target.mToolbarTitle = null;
    target.btnRight = null;
    target.mEditText = null;
    target.mButton = null;
    target.toolbar = null;
    target.content = null;
    target.top = null;
    target.left = null;
    target.right = null;
    target.bottom = null;
    target.line = null;
    target.surfaceView = null;
  }
}
