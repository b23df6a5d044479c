/*
 * Binds MoreActivity's left and right buttons, toolbar, title text and RecyclerView from the given
 * root view. Only the left button gets a debounced click, which calls OnClick with the clicked
 * view. unbind clears every bound field and that one listener, and throws if called again.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class MoreActivity_ViewBinding<T extends MoreActivity> implements Unbinder {
  protected T target;

  /**
   * The left button is kept only so that unbind can remove its click listener.
   */
  private View view2131230788;

  @UiThread
  public MoreActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'OnClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    // The right button is bound as a field only, and no click handler is attached to it here.
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null after a first unbind, so a repeat call fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnLeft = null;
    target.toolbarTitle = null;
    target.btnRight = null;
    target.toolbar = null;
    target.list = null;

    view2131230788.setOnClickListener(null);
    view2131230788 = null;

    this.target = null;
  }
}
