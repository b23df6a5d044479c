/*
 * Binds the update screen's views into the target's fields when constructed and clears them in
 * unbind. Unbind may run only once, because it nulls the target and a second call throws. The two
 * clickable views are also held here so that unbind can detach their listeners.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

/**
 * Binding for the firmware update screen: nine view fields, with the back button wired to
 * OnClick and the update button to OnUpBtn. The two LED buttons get their listener in code.
 */
public class UpdataDevActivity_ViewBinding<T extends UpdataDevActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so that unbind can remove this view's click listener. The matching field on the
   * target is nulled separately.
   */
  private View btnLeftView;

  private View updataBtnView;

  @UiThread
  public UpdataDevActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from source. The description string only
    // names the field and method in that error message.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'OnClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    btnLeftView = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap calls OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.btnInCreased = Utils.findRequiredViewAsType(source, R.id.btn_increased, "field 'btnInCreased'", Button.class);
    target.btnReduced = Utils.findRequiredViewAsType(source, R.id.btn_reduced, "field 'btnReduced'", Button.class);
    // The update button follows the same steps as the back button. The other fields are only
    // looked up and cast, with no listener.
    view = Utils.findRequiredView(source, R.id.updata_btn, "field 'btnUpdate' and method 'OnUpBtn'");
    target.btnUpdate = Utils.castView(view, R.id.updata_btn, "field 'btnUpdate'", Button.class);
    updataBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnUpBtn(p0);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tvCurrentVersion = Utils.findRequiredViewAsType(source, R.id.tv_current_version, "field 'tvCurrentVersion'", TextView.class);
    target.tvLastVersion = Utils.findRequiredViewAsType(source, R.id.tv_latest_version, "field 'tvLastVersion'", TextView.class);
    target.tvUpdateHint = Utils.findRequiredViewAsType(source, R.id.tv_update_hint, "field 'tvUpdateHint'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since target is cleared at the end of this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLeft = null;
    target.btnRight = null;
    target.btnInCreased = null;
    target.btnReduced = null;
    target.btnUpdate = null;
    target.toolbarTitle = null;
    target.tvCurrentVersion = null;
    target.tvLastVersion = null;
    target.tvUpdateHint = null;

    // The anonymous listeners capture the target. Removing them stops the views from keeping the
    // activity reachable after unbinding.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    updataBtnView.setOnClickListener(null);
    updataBtnView = null;

    this.target = null;
  }
}
