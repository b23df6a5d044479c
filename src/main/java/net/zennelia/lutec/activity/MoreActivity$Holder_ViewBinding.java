/*
 * Wires the views of one device card into a MoreActivity.Holder and later releases them. The
 * constructor looks up each id inside the row view and stores the view in the matching holder
 * field. unbind nulls those same fields and then its own target, so it can run only once per
 * binding.
 */
package net.zennelia.lutec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;

/**
 * Binding for one holder; target stays set from construction until unbind clears it.
 */
public class MoreActivity$Holder_ViewBinding<T extends MoreActivity.Holder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is absent from source or the view is not of the given class, and
   * the quoted field name goes into that error message. Any id missing from the row layout
   * therefore fails as soon as the holder is created, not later on first use.
   */
  @UiThread
  public MoreActivity$Holder_ViewBinding(T target, View source) {
    this.target = target;

    target.btnName = Utils.findRequiredViewAsType(source, R.id.btn_name, "field 'btnName'", RelativeLayout.class);
    target.settingQrcode = Utils.findRequiredViewAsType(source, R.id.setting_qrcode, "field 'settingQrcode'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tvName, "field 'tvName'", TextView.class);
    target.settingSwitchImage = Utils.findRequiredViewAsType(source, R.id.setting_switch_image, "field 'settingSwitchImage'", RelativeLayout.class);
    target.settingSwitchSave = Utils.findRequiredViewAsType(source, R.id.setting_switch_save, "field 'settingSwitchSave'", RelativeLayout.class);
    target.settingSwitchLight = Utils.findRequiredViewAsType(source, R.id.setting_switch_light, "field 'settingSwitchLight'", SwitchCompat.class);
    target.settingTimeSync = Utils.findRequiredViewAsType(source, R.id.setting_time_sync, "field 'settingTimeSync'", RelativeLayout.class);
    target.settingShare = Utils.findRequiredViewAsType(source, R.id.setting_share, "field 'settingShare'", RelativeLayout.class);
    target.settingHelp = Utils.findRequiredViewAsType(source, R.id.setting_help, "field 'settingHelp'", RelativeLayout.class);
    target.settingVolume = Utils.findRequiredViewAsType(source, R.id.setting_volume, "field 'settingVolume'", RelativeLayout.class);
    target.settingDelete = Utils.findRequiredViewAsType(source, R.id.setting_delete, "field 'settingDelete'", Button.class);
    target.tvSn = Utils.findRequiredViewAsType(source, R.id.tv_sn, "field 'tvSn'", TextView.class);
    target.settingCheck = Utils.findRequiredViewAsType(source, R.id.setting_check_grade, "field 'settingCheck'", RelativeLayout.class);
    target.tvRedPoint = Utils.findRequiredViewAsType(source, R.id.tv_red_point, "field 'tvRedPoint'", TextView.class);
    target.checkUp = Utils.findRequiredViewAsType(source, R.id.check_up, "field 'checkUp'", ImageView.class);
    target.changePwd = Utils.findRequiredViewAsType(source, R.id.change_pwd_rl, "field 'changePwd'", RelativeLayout.class);
    target.changeDns = Utils.findRequiredViewAsType(source, R.id.change_dns_rl, "field 'changeDns'", RelativeLayout.class);
    target.settingRTSP = Utils.findRequiredViewAsType(source, R.id.setting_rtsp, "field 'settingRTSP'", RelativeLayout.class);
    target.ivRTSPSwitch = Utils.findRequiredViewAsType(source, R.id.setting_rtsp_switch, "field 'ivRTSPSwitch'", ImageView.class);
    target.settingAbout = Utils.findRequiredViewAsType(source, R.id.setting_about, "field 'settingAbout'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the same twenty fields the constructor assigned, so the holder stops holding
    // references to the row's views.
    target.btnName = null;
    target.settingQrcode = null;
    target.tvName = null;
    target.settingSwitchImage = null;
    target.settingSwitchSave = null;
    target.settingSwitchLight = null;
    target.settingTimeSync = null;
    target.settingShare = null;
    target.settingHelp = null;
    target.settingVolume = null;
    target.settingDelete = null;
    target.tvSn = null;
    target.settingCheck = null;
    target.tvRedPoint = null;
    target.checkUp = null;
    target.changePwd = null;
    target.changeDns = null;
    target.settingRTSP = null;
    target.ivRTSPSwitch = null;
    target.settingAbout = null;

    // Clearing target last is what makes a repeated call fail at the check above.
    this.target = null;
  }
}
