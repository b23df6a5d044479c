/*
 * Binds ChangePwdActivity's views by id and routes clicks on its five clickable views to the
 * activity's handlers; unbind undoes both. The constructor writes each looked-up view into the
 * target's fields and keeps its own reference to each clickable view, so unbind can later detach
 * the listeners. unbind nulls the target fields, removes the listeners and clears target, after
 * which a second call throws IllegalStateException. ButterKnife.bind in the activity's onCreate
 * creates this binding, and the activity's onDestroy calls unbind.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

public class ChangePwdActivity_ViewBinding<T extends ChangePwdActivity> implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * Clickable views are kept only so unbind can remove their listeners.
   */
  private View updataBtnView;
  private View btnLeftView;
  private View imagePwdView;
  private View imagePwdView1;
  private View imagePwdView2;

  @UiThread
  public ChangePwdActivity_ViewBinding(T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the layout, using this description in
    // the message, so a layout without a bound view fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.updata_btn, "field 'updataBtn' and method 'OnUpBtn'");
    target.updataBtn = Utils.castView(view, R.id.updata_btn, "field 'updataBtn'", Button.class);
    updataBtnView = view;
    // DebouncingOnClickListener ignores further clicks on any bound view until the main thread
    // runs the re-enable it posted after the previous click, so a rapid double tap reaches OnUpBtn
    // only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnUpBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'OnClick'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    // Views without click handlers are looked up and cast in a single call.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.btnRight = Utils.findRequiredViewAsType(source, R.id.btn_right, "field 'btnRight'", Button.class);
    target.pwd_text = Utils.findRequiredViewAsType(source, R.id.text_pwd, "field 'pwd_text'", EditText.class);
    target.pwd_text1 = Utils.findRequiredViewAsType(source, R.id.text_pwd1, "field 'pwd_text1'", EditText.class);
    target.pwd_text2 = Utils.findRequiredViewAsType(source, R.id.text_pwd2, "field 'pwd_text2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.image_pwd, "field 'image_pwd' and method 'OnpwdBtn'");
    target.image_pwd = Utils.castView(view, R.id.image_pwd, "field 'image_pwd'", ImageButton.class);
    imagePwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnpwdBtn(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_pwd1, "field 'image_pwd1' and method 'OnpwdBtn1'");
    target.image_pwd1 = Utils.castView(view, R.id.image_pwd1, "field 'image_pwd1'", ImageButton.class);
    imagePwdView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnpwdBtn1(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_pwd2, "field 'image_pwd2' and method 'OnpwdBtn2'");
    target.image_pwd2 = Utils.castView(view, R.id.image_pwd2, "field 'image_pwd2'", ImageButton.class);
    imagePwdView2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnpwdBtn2(p0);
      }
    });
    target.text_hint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'text_hint'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // Rejects a second unbind, since the fields and listeners are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.updataBtn = null;
    target.btnLeft = null;
    target.toolbarTitle = null;
    target.btnRight = null;
    target.pwd_text = null;
    target.pwd_text1 = null;
    target.pwd_text2 = null;
    target.image_pwd = null;
    target.image_pwd1 = null;
    target.image_pwd2 = null;
    target.text_hint = null;

    // The anonymous listeners capture target, so removing them stops the views from holding the
    // activity through this binding.
    updataBtnView.setOnClickListener(null);
    updataBtnView = null;
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    imagePwdView.setOnClickListener(null);
    imagePwdView = null;
    imagePwdView1.setOnClickListener(null);
    imagePwdView1 = null;
    imagePwdView2.setOnClickListener(null);
    imagePwdView2 = null;

    this.target = null;
  }
}
