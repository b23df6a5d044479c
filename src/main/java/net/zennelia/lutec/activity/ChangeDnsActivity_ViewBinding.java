/*
 * Binds the ChangeDnsActivity views by id and wires clicks on the update and left buttons to
 * OnUpBtn and OnClick. unbind sets the fields back to null and removes both click listeners. The
 * constructor must run on the UI thread.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class ChangeDnsActivity_ViewBinding<T extends ChangeDnsActivity> implements Unbinder {
  protected T target;

  /**
   * Views kept only so unbind can remove their click listeners.
   */
  private View updataBtnView;

  private View btnLeftView;

  @UiThread
  public ChangeDnsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.updata_btn, "field 'updataBtn' and method 'OnUpBtn'");
    target.updataBtn = Utils.castView(view, R.id.updata_btn, "field 'updataBtn'", Button.class);
    updataBtnView = view;
    // DebouncingOnClickListener lets a click through only when no other click was handled just
    // before, so a quick double tap runs OnUpBtn once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnUpBtn(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'OnClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.addressEdit = Utils.findRequiredViewAsType(source, R.id.address, "field 'addressEdit'", EditText.class);
    target.spareAddressEdit = Utils.findRequiredViewAsType(source, R.id.SpareAddress, "field 'spareAddressEdit'", EditText.class);
  }

  /**
   * Subclasses that override unbind must call this one.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.updataBtn = null;
    target.btnLeft = null;
    target.toolbarTitle = null;
    target.btnRight = null;
    target.addressEdit = null;
    target.spareAddressEdit = null;

    // The listeners hold the target, so clearing them keeps these views from keeping the activity
    // reachable.
    updataBtnView.setOnClickListener(null);
    updataBtnView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;

    // Cleared last; any later unbind throws at the null check.
    this.target = null;
  }
}
