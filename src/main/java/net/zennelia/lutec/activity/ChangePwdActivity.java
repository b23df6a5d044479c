/*
 * Lets the user change a device's password. onCreate registers a FunSDK result handle, picks the
 * device whose serial matches the "DevSn" intent extra, and starts a login if that device is not
 * connected. Login and config-set outcomes arrive asynchronously in OnFunSDKResult. It retries
 * failed logins, falls back first to an empty password and then to a password prompt, and on a
 * successful change stores the new password, logs out and closes the screen. OnUpBtn submits only
 * once the device is connected and the two new entries agree. The three eye buttons share one
 * isSeePwd flag that masks or reveals all three fields together.
 */
package net.zennelia.lutec.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.models.FunDevice;
import com.media.XUtils;

import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

/**
 * Implements IFunSDKResult so the handle returned by FunSDK.RegUser delivers SDK messages to
 * OnFunSDKResult.
 */
public class ChangePwdActivity extends FragmentActivity implements IFunSDKResult {
    @BindView(R.id.updata_btn)
    Button updataBtn;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.text_pwd)
    EditText pwd_text;
    @BindView(R.id.text_pwd1)
    EditText pwd_text1;
    @BindView(R.id.text_pwd2)
    EditText pwd_text2;
    @BindView(R.id.image_pwd)
    ImageButton image_pwd;
    @BindView(R.id.image_pwd1)
    ImageButton image_pwd1;
    @BindView(R.id.image_pwd2)
    ImageButton image_pwd2;
    @BindView(R.id.tv_hint)
    TextView text_hint;
    private Button mBtn;
    private TextView mText;
    /**
     * Handle from FunSDK.RegUser, -1 until onCreate registers; the DevLogin, DevSetConfigByJson
     * and DevLogout calls all pass it so their results come back here.
     */
    private int mFunUserHandler = -1;
    private List<FunDevice> mDevList;
    /**
     * Device whose devSn equals DevSn, chosen in onCreate; when several list entries match, the
     * last one wins.
     */
    private FunDevice mDevice;
    private String DevSn;
    private NotificationManager mManager;
    private Notification.Builder mBuilder;
    private static final int ID = 30;
    private BroadcastReceiver mReceiver;
    /**
     * Shared by the three eye buttons, so tapping any of them flips masking on all three fields at
     * once.
     */
    private Boolean isSeePwd = false;
    private Unbinder unbinder;

    @OnClick(R.id.btn_left)
    public void OnClick(View view) {
        // Cancels the last toast this screen showed, so it does not linger after the screen
        // closes.
        if (toast != null) {
            toast.cancel();
        }
        finish();
    }

    @OnClick(R.id.updata_btn)
    public void OnUpBtn(View view) {
        String oldPwd = pwd_text.getText().toString();
        String newPwd = pwd_text1.getText().toString();
        String twoNewPwd = pwd_text2.getText().toString();


        // When the device is not connected, isConnected starts a login and this tap is dropped;
        // the user must tap again after the 5139 success marks the device connected.
        if (!isConnected()) {
            return;
        }
        if (!notEmpty(newPwd)) {
            Toast.makeText(this, R.string.device_new_pwd_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!newPwd.equals(twoNewPwd)) {
            Toast.makeText(this, R.string.device_pwd_not_same, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the new password goes through XUtils.isCorrectDevPassword; the old one is sent
        // exactly as typed.
        if (!XUtils.isCorrectDevPassword(newPwd)) {
            Toast.makeText(this, R.string.password_not_check, Toast.LENGTH_SHORT).show();
            return;
        }

        ModifyPassword config = new ModifyPassword();
        config.PassWord = oldPwd;
        config.NewPassWord = newPwd;
        // The outcome arrives as message 5129.
        FunSDK.DevSetConfigByJson(mFunUserHandler, mDevice.devSn, config.getConfigName(),
                config.getSendMsg(), mDevice.CurrChannel, 60 * 1000, mDevice.getId());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(this);
        DevSn = getIntent().getStringExtra("DevSn");
        // Must come before the isConnected call at the end of onCreate, because the login passes
        // this handle.
        mFunUserHandler = FunSDK.RegUser(this);
        toolbarTitle.setText(getString(R.string.device_pwd_title));
        btnLeft.setBackgroundResource(R.drawable.btn_left);
        btnRight.setVisibility(View.GONE);
        mDevList = FunSupport.getInstance().getDevices();
        for (int i = 0; i < mDevList.size(); i++) {
            if (DevSn.equals(mDevList.get(i).devSn)) {
                mDevice = mDevList.get(i);
            }
        }
        // All three fields start masked, matching isSeePwd = false.
        pwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_text1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pwd_text2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        isSeePwd = false;
        // Starts a login early so the device is usually connected by the time the user submits;
        // the returned value is ignored here.
        isConnected();
    }

    /**
     * Returns true when the device is already connected. Otherwise it resets the isfirst marker to
     * 0, sends a login with the stored name and password ("admin" and an empty password when they
     * are null), and returns false; the outcome arrives later as message 5139.
     */
    private Boolean isConnected() {
        if (!mDevice.hasConnected()) {
            String username = mDevice.loginName == null ? "admin" : mDevice.loginName;
            String pwd = mDevice.loginPsw == null ? "" : mDevice.loginPsw;
            mDevice.setIsfirst(0);
            FunSDK.DevLogin(mFunUserHandler, mDevice.getDevSn(), username, pwd, mDevice.getId());
            return false;
        }
        return true;
    }

    /**
     * Last toast shown, kept so the back button can cancel it.
     */
    Toast toast = null;
    /**
     * Time of the last login-failure toast; because it starts at creation time, a failure within
     * the first 4 s shows no toast.
     */
    private long mTime = SystemClock.uptimeMillis();

    @Override
    @SuppressLint("NewApi")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5139: {	// device login result
                if (msg.arg1 < 0) {
                    long time = SystemClock.uptimeMillis();
                    if (msg.arg1 == -11301) {	// 密码错误
                        // isConnected resets isfirst to 0, so setIsfirst(1) must follow it; the
                        // next -11301 then goes to onPasswordError instead of trying the empty
                        // password again.
                        if (mDevice.getIsfirst() == 0 && mDevice.loginPsw != null) {
                            // retry once with an empty password
                            mDevice.loginPsw = "";
                            isConnected();
                            mDevice.setIsfirst(1);
                        } else {
                            onPasswordError();
                        }
                    } else {
                        // Other login errors retry on every failure until a login succeeds or
                        // onDestroy unregisters the handle, but toast at most once per 4000 ms.
                        // With mTime at 10000, a failure at 13000 shows nothing, while one at
                        // 14500 shows the toasts and sets mTime to 14500.
                        if (mTime + 4000 < time) {
                            mTime = SystemClock.uptimeMillis();
                            toast = Toast.makeText(this, R.string.device_login_faile, Toast.LENGTH_SHORT);
                            toast.show();
                            // 异常错误处理
                            if (FunError.getErrorStr(msg.arg1) != null) {
                                toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        isConnected();
                    }
                } else {
                    // Marking the device connected is what lets the next OnUpBtn go past
                    // isConnected and submit.
                    mDevice.setHasLogin(true);
                    mDevice.setConnected(true);
                }
                break;
            }

            case 5129:	// device config set result
                if (msg.arg1 >= 0) {	// 操作成功
                    // The new password is taken from the first new-password field and persisted as
                    // the login password before logout, so the next login uses it.
                    mDevice.loginPsw = pwd_text1.getText().toString();
                    FunSupport.getInstance().saveDeviceChange();
                    // Logs out and clears the connected flag, so any later use logs in afresh with
                    // the new password.
                    FunSDK.DevLogout(mFunUserHandler, mDevice.devSn, 0);
                    mDevice.setConnected(false);
                    toast = Toast.makeText(this, R.string.device_pwd_change_success, Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                } else {
                    //密码修改失败
                    if (FunError.getErrorStr(msg.arg1) != null) {
                        toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * Returns false for null, "", "null", "undefined" or text made only of whitespace, and true
     * otherwise; for example "  " trims to length 0 and gives false.
     */
    public static boolean notEmpty(String str) {
        return str == null || "".equals(str) || "null".equals(str) || "undefined".equals(str)
                || str.trim().length() <= 0 ? false : true;
    }

    // Ask the user for the device password after a login password error
    private void onPasswordError() {
        final EditText editText = new EditText(this);
        editText.setHint(R.string.input_your_password);
        // 16 dp converted to pixels, so at density 2.0 this is 32 px, used as the margin on all
        // four sides of the input.
        int margin = (int) (16 * getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        editText.setLayoutParams(layoutParams);
        // The title is FunError's text for code -100003. Cancel only closes the dialog, leaving
        // the device unconnected until OnUpBtn calls isConnected again.
        new AlertDialog.Builder(this).setTitle(FunError.getErrorStr(-100003))
                .setView(editText, margin, margin, margin, margin)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed password is stored and persisted before the retry, so it is
                        // kept even if this login fails.
                        mDevice.loginPsw = editText.getText().toString();
                        FunSupport.getInstance().saveDeviceChange();
                        isConnected();
                        // A typed password gets no empty-password retry: its failure prompts again.
                        mDevice.setIsfirst(1);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @OnClick(R.id.image_pwd)
    public void OnpwdBtn(View view) {
        // Revealing switches to HideReturnsTransformationMethod and the checked icon; masking
        // restores PasswordTransformationMethod and the unchecked icon, always on all three fields
        // and buttons together.
        if (!isSeePwd) {
            isSeePwd = true;
            pwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_checked);
        } else {
            isSeePwd = false;
            pwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_unchecked);
        }
    }

    /**
     * Same toggle as OnpwdBtn, bound to the second field's eye button.
     */
    @OnClick(R.id.image_pwd1)
    public void OnpwdBtn1(View view) {
        if (!isSeePwd) {
            isSeePwd = true;
            pwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_checked);
        } else {
            isSeePwd = false;
            pwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_unchecked);
        }
    }

    /**
     * Same toggle as OnpwdBtn, bound to the third field's eye button.
     */
    @OnClick(R.id.image_pwd2)
    public void OnpwdBtn2(View view) {
        if (!isSeePwd) {
            isSeePwd = true;
            pwd_text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_checked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_checked);
        } else {
            isSeePwd = false;
            pwd_text.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text1.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwd_text2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            image_pwd.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd1.setBackgroundResource(R.drawable.pwd_unchecked);
            image_pwd2.setBackgroundResource(R.drawable.pwd_unchecked);
        }
    }

    /**
     * Releases the handler, so no login answer reaches the closed screen and its retry ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        FunSDK.UnRegUser(mFunUserHandler);
        // The null check and reset stop unbind from running twice, which the binding's unbind
        // would reject with IllegalStateException.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
