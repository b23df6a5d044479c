/*
 * Copies the views of a WiFiConfigActivity layout into the activity's fields and later clears them
 * again. The constructor looks up each of eighteen views by resource ID under the root view it is
 * given, and stores each one directly in the matching field of the target. The activity can rely
 * on those fields only after construction. unbind reverses this by nulling every field and the
 * held target, so it must come after the constructor and can succeed only once per binding.
 */
package net.zennelia.lutec.activity.wificonfig;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import net.zennelia.lutec.R;
import net.zennelia.lutec.widget.CountDownProgress;

public class WiFiConfigActivity_ViewBinding<T extends WiFiConfigActivity> implements
        Unbinder {

    /**
     * Kept only so unbind can reach the activity's fields. It becomes null after unbind, which
     * marks the binding as cleared.
     */
    protected T target;

    /**
     * Each findRequiredViewAsType lookup throws an exception naming the quoted field if the ID is
     * absent under view or its view is of another class. A layout missing any of these IDs
     * therefore stops construction partway.
     */
    @UiThread
    public WiFiConfigActivity_ViewBinding(T target, View view) {
        this.target = target;
        target.mToolbarBack = Utils.findRequiredViewAsType(view,
                R.id.btn_left, "field 'mToolbarBack'", Button.class);
        target.mToolbarTitle = Utils.findRequiredViewAsType(view,
                R.id.toolbar_title, "field 'mToolbarTitle'",
                TextView.class);
        target.mViewFlipper = Utils.findRequiredViewAsType(view,
                R.id.viewFlipper, "field 'mViewFlipper'",
                ViewFlipper.class);
        target.mIvLightFlash = Utils.findRequiredViewAsType(view,
                R.id.iv_light_flash, "field 'mIvLightFlash'",
                ImageView.class);
        target.mTvLightFlashHint = Utils.findRequiredViewAsType(view,
                R.id.tv_set_light_flash_hint, "field 'mTvLightFlashHint'",
                TextView.class);
        target.mBtnStep1Next = Utils.findRequiredViewAsType(view,
                R.id.btn_step1_next, "field 'mBtnStep1Next'",
                Button.class);
        target.mBtnStep2Next = Utils.findRequiredViewAsType(view,
                R.id.btn_step2_next, "field 'mBtnStep2Next'",
                Button.class);
        target.mTvTestWifiHint = Utils.findRequiredViewAsType(view,
                R.id.tv_test_wifi_hint, "field 'mTvTestWifiHint'",
                TextView.class);
        target.mBtnStep3Next = Utils.findRequiredViewAsType(view,
                R.id.btn_step3_next, "field 'mBtnStep3Next'",
                Button.class);
        target.mIvHintConfirm = Utils.findRequiredViewAsType(view,
                R.id.iv_quick_config_confirm, "field 'mIvHintConfirm'",
                ImageView.class);
        target.mEtWifiName = Utils.findRequiredViewAsType(view,
                R.id.et_wifi_name, "field 'mEtWifiName'",
                EditText.class);
        target.mEtWifiPwd = Utils.findRequiredViewAsType(view,
                R.id.et_wifi_pwd, "field 'mEtWifiPwd'",
                EditText.class);
        target.mIvPwdCheck = Utils.findRequiredViewAsType(view,
                R.id.iv_pwd_check, "field 'mIvPwdCheck'",
                ImageView.class);
        target.mBtnStep4Next = Utils.findRequiredViewAsType(view,
                R.id.btn_step4_next, "field 'mBtnStep4Next'",
                Button.class);
        // The view with this ID must be the app's own CountDownProgress widget, or the typed
        // lookup fails.
        target.mCountDownProgress = Utils.findRequiredViewAsType(view,
                R.id.countDownProgress, "field 'mCountDownProgress'",
                CountDownProgress.class);
        target.mTvCountDown = Utils.findRequiredViewAsType(view,
                R.id.tv_countDown, "field 'mTvCountDown'",
                TextView.class);
        target.mTvLearnMore = Utils.findRequiredViewAsType(view,
                R.id.tv_learn_more, "field 'mTvLearnMore'",
                TextView.class);
        target.mBtnTryAgain = Utils.findRequiredViewAsType(view,
                R.id.btn_try_again, "field 'mBtnTryAgain'",
                Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T t = this.target;
        // A second unbind finds target already null and throws rather than silently doing nothing.
        if (t == null) {
            throw new IllegalStateException(
                    "Bindings already cleared.");
        }
        // Nulling the fields drops the activity's references to the views, so activity code that
        // touches them after unbind gets null.
        t.mToolbarBack = null;
        t.mToolbarTitle = null;
        t.mViewFlipper = null;
        t.mIvLightFlash = null;
        t.mTvLightFlashHint = null;
        t.mBtnStep1Next = null;
        t.mBtnStep2Next = null;
        t.mTvTestWifiHint = null;
        t.mBtnStep3Next = null;
        t.mIvHintConfirm = null;
        t.mEtWifiName = null;
        t.mEtWifiPwd = null;
        t.mIvPwdCheck = null;
        t.mBtnStep4Next = null;
        t.mCountDownProgress = null;
        t.mTvCountDown = null;
        t.mTvLearnMore = null;
        t.mBtnTryAgain = null;
        // Cleared last, after the fields, so the null check above stays the single sign of a
        // finished binding.
        this.target = null;
    }
}
