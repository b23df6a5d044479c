/*
 * Connects MainActivity's view fields to the views under the given root. Clicks on the title, left
 * and right buttons go to onTitleClick, onLeftClick and onRightClick through debouncing listeners.
 * The three clickable views are kept so unbind can detach their listeners, then every target field
 * is cleared.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.SimpleViewPager;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected and rejected.
   */
  protected T target;

  private View view2131231085;

  private View view2131230788;

  private View view2131230791;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.title, "field 'title' and method 'onTitleClick'");
    target.title = Utils.castView(view, R.id.title, "field 'title'", TextView.class);
    view2131231085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTitleClick();
      }
    });
    // These views take no clicks, so they are only looked up and cast to their field types.
    target.pages = Utils.findRequiredViewAsType(source, R.id.pages, "field 'pages'", SimpleViewPager.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'pageIndicator'", PageIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onLeftClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    view2131230788 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_right, "field 'btnRight' and method 'onRightClick'");
    target.btnRight = Utils.castView(view, R.id.btn_right, "field 'btnRight'", Button.class);
    view2131230791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClick();
      }
    });
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.pages = null;
    target.pageIndicator = null;
    target.btnLeft = null;
    target.btnRight = null;
    target.toolbar = null;

    // Listeners are removed so the views stop calling into the activity once it is unbound.
    view2131231085.setOnClickListener(null);
    view2131231085 = null;
    view2131230788.setOnClickListener(null);
    view2131230788 = null;
    view2131230791.setOnClickListener(null);
    view2131230791 = null;

    this.target = null;
  }
}
