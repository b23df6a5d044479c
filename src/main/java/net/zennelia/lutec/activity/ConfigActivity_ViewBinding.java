/*
 * Wires ConfigActivity's views and click handlers by id, then undoes that on unbind. The
 * constructor looks up each required view, casts it into the target's field, and routes btn_left
 * and bt_confirm clicks to target.onClick through DebouncingOnClickListener. unbind clears those
 * fields and listeners.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class ConfigActivity_ViewBinding<T extends ConfigActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can remove the click listeners it set.
   */
  private View btnLeftView;

  private View btnConfirmView;

  @UiThread
  public ConfigActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails with the given description when the layout lacks this id, naming both the field and
    // the handler.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'mToolbarBack' and method 'onClick'");
    target.mToolbarBack = Utils.castView(view, R.id.btn_left, "field 'mToolbarBack'", Button.class);
    btnLeftView = view;
    // ConfigActivity.onCreate sets its own listener on this button after binding, which replaces
    // this one; both paths call finish.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.etNetwork = Utils.findRequiredViewAsType(source, R.id.et_network, "field 'etNetwork'", EditText.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'mConfirm' and method 'onClick'");
    target.mConfirm = Utils.castView(view, R.id.bt_confirm, "field 'mConfirm'", Button.class);
    btnConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.resetPwdShow = Utils.findRequiredViewAsType(source, R.id.reset_pwd_show, "field 'resetPwdShow'", ImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws; ConfigActivity.onDestroy calls it once and checks for null first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mToolbarBack = null;
    target.mToolbarTitle = null;
    target.etNetwork = null;
    target.etPassword = null;
    target.mConfirm = null;
    target.resetPwdShow = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnConfirmView.setOnClickListener(null);
    btnConfirmView = null;

    this.target = null;
  }
}
