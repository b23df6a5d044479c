/*
 * Connects a FeedbackActivity to its layout. The constructor looks up the back button, the title
 * and two text fields in the source view and stores them in the activity's fields. It also sends
 * clicks on the back button and on the send view to onClickBack and onSendMessage through
 * debouncing listeners. Both clicked views are kept here so that unbind, which may run only once,
 * can clear the activity's fields and remove those listeners.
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

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the back listener after the activity's mBtnLeft field has been
   * nulled.
   */
  private View btnLeftView;

  /**
   * The send view gets a listener but no activity field, so this reference is the only way unbind
   * can reach it.
   */
  private View sendMessageView;

  @UiThread
  public FeedbackActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'mBtnLeft' and method 'onClickBack'");
    target.mBtnLeft = Utils.castView(view, R.id.btn_left, "field 'mBtnLeft'", Button.class);
    btnLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack(p0);
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mEtFeedbackInfo = Utils.findRequiredViewAsType(source, R.id.feedback_information, "field 'mEtFeedbackInfo'", EditText.class);
    target.mEtFeedbackLinkInfo = Utils.findRequiredViewAsType(source, R.id.feedback_link_information, "field 'mEtFeedbackLinkInfo'", EditText.class);
    view = Utils.findRequiredView(source, R.id.feedback_send_message, "method 'onSendMessage'");
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSendMessage(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The first call nulls target, so a second call fails here instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.mBtnLeft = null;
    target.mToolbarTitle = null;
    target.mEtFeedbackInfo = null;
    target.mEtFeedbackLinkInfo = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
  }
}
