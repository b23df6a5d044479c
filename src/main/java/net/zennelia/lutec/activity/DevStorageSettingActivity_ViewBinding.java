/*
 * Holds the ButterKnife view bindings for DevStorageSettingActivity. The constructor looks up each
 * annotated view in the source view and assigns it to the activity's field, and unbind undoes
 * this. The back button is the only view given a click listener, and that listener forwards to
 * onClickBack.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.ListSelectItem;
import net.zennelia.lutec.widget.WaveView;

public class DevStorageSettingActivity_ViewBinding<T extends DevStorageSettingActivity> implements Unbinder {
  protected T target;

  private View btnLeftView;

  @UiThread
  public DevStorageSettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is required, so a layout without btn_left makes the lookup fail instead of leaving
    // the field null. The same holds for each findRequiredViewAsType below, which also checks the
    // view's class.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'mBtnLeft' and method 'onClickBack'");
    target.mBtnLeft = Utils.castView(view, R.id.btn_left, "field 'mBtnLeft'", Button.class);
    // Kept so that unbind can detach the listener.
    btnLeftView = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous click has been
    // handled, so a quick double tap calls onClickBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBack();
      }
    });
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mWaveView = Utils.findRequiredViewAsType(source, R.id.wave, "field 'mWaveView'", WaveView.class);
    target.mTvRemain = Utils.findRequiredViewAsType(source, R.id.remain, "field 'mTvRemain'", TextView.class);
    target.mTvConsume = Utils.findRequiredViewAsType(source, R.id.consume, "field 'mTvConsume'", TextView.class);
    target.mListTotal = Utils.findRequiredViewAsType(source, R.id.lis_total_size, "field 'mListTotal'", ListSelectItem.class);
    target.mListVideoPart = Utils.findRequiredViewAsType(source, R.id.lis_video_size, "field 'mListVideoPart'", ListSelectItem.class);
    target.mListPicPart = Utils.findRequiredViewAsType(source, R.id.lis_picture_size, "field 'mListPicPart'", ListSelectItem.class);
    target.mListRemainSize = Utils.findRequiredViewAsType(source, R.id.lis_remain_size, "field 'mListRemainSize'", ListSelectItem.class);
    target.mRgHdd = Utils.findRequiredViewAsType(source, R.id.hdd_rg, "field 'mRgHdd'", RadioGroup.class);
    target.mRbOverWrite = Utils.findRequiredViewAsType(source, R.id.over_write_rb, "field 'mRbOverWrite'", RadioButton.class);
    target.mRbStopWrite = Utils.findRequiredViewAsType(source, R.id.stop_write_rb, "field 'mRbStopWrite'", RadioButton.class);
    target.mBtnFat = Utils.findRequiredViewAsType(source, R.id.sto_fat, "field 'mBtnFat'", Button.class);
  }

  /**
   * Clears every bound field and the listener, then the target. A second call throws because
   * target is already null, so callers unbind only once, as the activity's onDestroy does by
   * nulling its reference.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mBtnLeft = null;
    target.mToolbarTitle = null;
    target.mWaveView = null;
    target.mTvRemain = null;
    target.mTvConsume = null;
    target.mListTotal = null;
    target.mListVideoPart = null;
    target.mListPicPart = null;
    target.mListRemainSize = null;
    target.mRgHdd = null;
    target.mRbOverWrite = null;
    target.mRbStopWrite = null;
    target.mBtnFat = null;

    btnLeftView.setOnClickListener(null);
    btnLeftView = null;

    this.target = null;
  }
}
