/*
 * Connects DevAboutSettingActivity's toolbar, list rows, update layout, update label and progress
 * view to their views by id, and sends toolbar-button clicks to onClickBack. Each lookup fails at
 * once if the view is missing or has another type. unbind clears every field and the click
 * listener, and it can run only once.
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

import com.media.CircularProgressView;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.ListSelectItem;

public class DevAboutSettingActivity_ViewBinding<T extends DevAboutSettingActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  private View btnLeftView;

  @UiThread
  public DevAboutSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'mBtnLeft' and method 'onClickBack'");
    target.mBtnLeft = Utils.castView(view, R.id.btn_left, "field 'mBtnLeft'", Button.class);
    btnLeftView = view;
    // The debouncing listener ignores a repeat click that follows right after one it has just
    // handled, so a quick double tap calls onClickBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    // findRequiredViewAsType both finds and casts the view, so a view at this id that is not a
    // ListSelectItem fails here rather than at first use.
    target.mListSn = Utils.findRequiredViewAsType(source, R.id.about_sn, "field 'mListSn'", ListSelectItem.class);
    target.mListIp = Utils.findRequiredViewAsType(source, R.id.about_dev_ip, "field 'mListIp'", ListSelectItem.class);
    target.mListDev = Utils.findRequiredViewAsType(source, R.id.about_dev_version, "field 'mListDev'", ListSelectItem.class);
    target.mListSoftVer = Utils.findRequiredViewAsType(source, R.id.about_soft, "field 'mListSoftVer'", ListSelectItem.class);
    target.mListBuildTime = Utils.findRequiredViewAsType(source, R.id.about_date, "field 'mListBuildTime'", ListSelectItem.class);
    target.mUpdateLayout = Utils.findRequiredViewAsType(source, R.id.rl_dev_about_video_update, "field 'mUpdateLayout'", RelativeLayout.class);
    target.mUpdateTextView = Utils.findRequiredViewAsType(source, R.id.tv_dev_about_video_update, "field 'mUpdateTextView'", TextView.class);
    target.mCheckUpdateProgress = Utils.findRequiredViewAsType(source, R.id.progress_view, "field 'mCheckUpdateProgress'", CircularProgressView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // The check relies on target being cleared at the end, so a second call fails loudly;
    // DevAboutSettingActivity nulls its binder after unbinding so it never calls this twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnLeft = null;
    target.mToolbarTitle = null;
    target.mListSn = null;
    target.mListIp = null;
    target.mListDev = null;
    target.mListSoftVer = null;
    target.mListBuildTime = null;
    target.mUpdateLayout = null;
    target.mUpdateTextView = null;
    target.mCheckUpdateProgress = null;

    // With the listener removed, a click on the still-existing view can no longer call into the
    // released activity.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;

    this.target = null;
  }
}
