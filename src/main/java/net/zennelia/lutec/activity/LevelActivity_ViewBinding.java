/*
 * Connects a LevelActivity to its layout. The constructor looks up buttons, text, a list, an
 * image, several layouts and the mode radio buttons, and stores each one in a field of the
 * activity. Clicks on the back and switch buttons go to onBackPress and onSwitch through
 * debouncing listeners. The two clicked views are also kept here, so that unbind can remove their
 * listeners after it has cleared the activity's fields; a second unbind throws.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.WithoutScrollListView;

public class LevelActivity_ViewBinding<T extends LevelActivity> implements Unbinder {
  protected T target;

  /**
   * Same view as target.btnLeft, held here because the activity's fields are nulled before the
   * listeners are removed.
   */
  private View btnLeftView;

  private View btnSwitchView;

  @UiThread
  public LevelActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string names both the field and the method, so a layout without this id
    // fails at construction with a message that points to both.
    view = Utils.findRequiredView(source, R.id.btn_left, "field 'btnLeft' and method 'onBackPress'");
    target.btnLeft = Utils.castView(view, R.id.btn_left, "field 'btnLeft'", Button.class);
    btnLeftView = view;
    // The debouncing listener ignores a click that arrives before the previous click's re-enable
    // has run on the main thread, so a fast double tap calls onBackPress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackPress();
      }
    });
    target.mLevelText = Utils.findRequiredViewAsType(source, R.id.level_text, "field 'mLevelText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_switch, "field 'btnSwitch' and method 'onSwitch'");
    target.btnSwitch = Utils.castView(view, R.id.btn_switch, "field 'btnSwitch'", Button.class);
    btnSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwitch();
      }
    });
    // The view is cast to WithoutScrollListView, so the layout must declare that class for this id
    // or binding fails here.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", WithoutScrollListView.class);
    target.activityLevel = Utils.findRequiredViewAsType(source, R.id.activity_level, "field 'activityLevel'", RelativeLayout.class);
    target.levelImage = Utils.findRequiredViewAsType(source, R.id.level_image, "field 'levelImage'", ImageView.class);
    target.middle = Utils.findRequiredViewAsType(source, R.id.middle, "field 'middle'", LinearLayout.class);
    target.low = Utils.findRequiredViewAsType(source, R.id.low, "field 'low'", LinearLayout.class);
    target.high = Utils.findRequiredViewAsType(source, R.id.high, "field 'high'", LinearLayout.class);
    target.custom = Utils.findRequiredViewAsType(source, R.id.custom, "field 'custom'", LinearLayout.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", RelativeLayout.class);
    // The radio group and its four buttons are bound separately, and no change listener is
    // attached to them here.
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.mode_radiogroup, "field 'mRadioGroup'", RadioGroup.class);
    target.mModeLow = Utils.findRequiredViewAsType(source, R.id.mode_low, "field 'mModeLow'", RadioButton.class);
    target.mModeMedium = Utils.findRequiredViewAsType(source, R.id.mode_medium, "field 'mModeMedium'", RadioButton.class);
    target.mModeHigh = Utils.findRequiredViewAsType(source, R.id.mode_high, "field 'mModeHigh'", RadioButton.class);
    target.mModeCustom = Utils.findRequiredViewAsType(source, R.id.mode_custom, "field 'mModeCustom'", RadioButton.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.btnLeft = null;
    target.mLevelText = null;
    target.btnSwitch = null;
    target.list = null;
    target.activityLevel = null;
    target.levelImage = null;
    target.middle = null;
    target.low = null;
    target.high = null;
    target.custom = null;
    target.head = null;
    target.mRadioGroup = null;
    target.mModeLow = null;
    target.mModeMedium = null;
    target.mModeHigh = null;
    target.mModeCustom = null;

    // Listeners are removed through the views kept in this object, because the activity's fields
    // no longer hold them at this point.
    btnLeftView.setOnClickListener(null);
    btnLeftView = null;
    btnSwitchView.setOnClickListener(null);
    btnSwitchView = null;
  }
}
