/*
 * Walks the user through a six-page wizard in a ViewFlipper that puts a device onto the phone's
 * current Wi-Fi using the SDK's quick config, then adds that device to the device list and
 * finishes with its serial as the result. Pages 0–3 are instructions and SSID/password entry, page
 * 4 runs a 90 second countdown while quick config runs, and page 5 is the failure page;
 * mCurShowIndex is shared by the click, back and countdown handlers. When the device reports in
 * through onDeviceWiFiConfigSetted, a chain of SDK JSON config requests starts, and each reply
 * arrives in OnFunSDKResult, which picks the next step from message.what and the config name. The
 * SDK user handle from onCreate is needed for every request and is released in onDestroy.
 */
package net.zennelia.lutec.activity.wificonfig;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceWiFiConfigListener;
import com.lib.funsdk.support.config.OPTimeSetting;
import com.lib.funsdk.support.config.RecordParam;
import com.lib.funsdk.support.config.RecordParamEx;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.DeviceWifiManager;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.SPUtil;
import com.lib.funsdk.support.utils.StringUtils;

import java.util.List;
import java.util.TimeZone;

import net.zennelia.lutec.App;
import net.zennelia.lutec.R;
import net.zennelia.lutec.activity.BaseActivity;
import net.zennelia.lutec.activity.WebActivity;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.CountDownProgress;
import net.zennelia.lutec.widget.DayLightTimeBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wifi配置
 */
public class WiFiConfigActivity extends BaseActivity implements OnFunDeviceWiFiConfigListener, View.OnClickListener, IFunSDKResult {

    @BindView(R.id.viewFlipper)
    ViewFlipper mViewFlipper;
    /**
     * The six step containers, in the same order as the ViewFlipper children, so showPage can use
     * one index for both the flipper and this array.
     */
    private View[] mPages;
    //tool bar
    @BindView(R.id.btn_left)
    Button mToolbarBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    //第一步
    @BindView(R.id.iv_light_flash)
    ImageView mIvLightFlash;
    @BindView(R.id.tv_set_light_flash_hint)
    TextView mTvLightFlashHint;
    @BindView(R.id.btn_step1_next)
    Button mBtnStep1Next;
    //第二步
    @BindView(R.id.btn_step2_next)
    Button mBtnStep2Next;
    //第三步
    @BindView(R.id.tv_test_wifi_hint)
    TextView mTvTestWifiHint;
    @BindView(R.id.btn_step3_next)
    Button mBtnStep3Next;
    //第四步
    @BindView(R.id.iv_quick_config_confirm)
    ImageView mIvHintConfirm;
    @BindView(R.id.et_wifi_name)
    EditText mEtWifiName;
    @BindView(R.id.et_wifi_pwd)
    EditText mEtWifiPwd;
    @BindView(R.id.iv_pwd_check)
    ImageView mIvPwdCheck;
    @BindView(R.id.btn_step4_next)
    Button mBtnStep4Next;
    //第五步
    @BindView(R.id.countDownProgress)
    CountDownProgress mCountDownProgress;
    @BindView(R.id.tv_countDown)
    TextView mTvCountDown;
    //第六步
    @BindView(R.id.tv_learn_more)
    TextView mTvLearnMore;
    @BindView(R.id.btn_try_again)
    Button mBtnTryAgain;
    private Unbinder mUnbinder;
    /**
     * Handle from FunSDK.RegUser, -1 until onCreate; it is passed to every DevGetConfigByJson and
     * DevSetConfigByJson call so their replies come back to OnFunSDKResult.
     */
    private int mFunUserHandler = -1;
    /**
     * Built from the serial in onDeviceWiFiConfigSetted and null before that; OnFunSDKResult,
     * onTimeSynNew, onPasswordErrortwo and addDevice all dereference it, so they rely on that
     * callback having run first.
     */
    private FunDevice device;
    /**
     * The text countdown timer; null whenever it is not running, because stopCountDown both
     * cancels it and clears it.
     */
    private CountDownTimer mTimer;
    /**
     * Milliseconds left for the text countdown. It is set to 90000 before startCountDown and
     * lowered by 1000 on each tick, so the first tick shows "89s".
     */
    private long mCountDownTime;

    /**
     * Index 0–5 of the visible page; showPage updates it.
     */
    private int mCurShowIndex = 0;
    /**
     * Stays true unless the user entered a device password in the dialog; while it is true,
     * addDevice stores an empty local password.
     */
    private boolean mIsPwdEmpty = true;
    /**
     * Whether the Wi-Fi password is shown as plain text; flipped by each tap on iv_pwd_check.
     */
    private boolean isShow;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_config);
        StatusBarUtils.setWindowStatusBarColor(this,R.color.theme);
        // Binding must come before any @BindView field is used below.
        mUnbinder = ButterKnife.bind(this);
        // Registers this activity for SDK results; the returned handle tags all later config
        // requests.
        mFunUserHandler = FunSDK.RegUser(this);
        mToolbarTitle.setText(getString(R.string.add_dialog_config));
        mToolbarBack.setOnClickListener(this);
        mToolbarBack.setBackgroundResource(R.drawable.btn_left);

        // Indices 0–5 match steps 1–6 and the flipper's child order.
        mPages = new View[6];
        mPages[0] = findViewById(R.id.wifi_config_step1);
        mPages[1] = findViewById(R.id.wifi_config_step2);
        mPages[2] = findViewById(R.id.wifi_config_step3);
        mPages[3] = findViewById(R.id.wifi_config_step4);
        mPages[4] = findViewById(R.id.wifi_config_step5);
        mPages[5] = findViewById(R.id.wifi_config_step6);

        //第一步
        mIvLightFlash.setImageResource(R.drawable.light_flash);
        // Page 0 is shown first, so its flashing animation starts here; light_flash must be an
        // AnimationDrawable because setViewAnimation casts it.
        setViewAnimation(mIvLightFlash, true);
        mTvLightFlashHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLightFlashHint.setOnClickListener(this);
        mBtnStep1Next.setOnClickListener(this);
        //第二步
        mBtnStep2Next.setOnClickListener(this);
        //第三步
        mTvTestWifiHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvTestWifiHint.setOnClickListener(this);
        mBtnStep3Next.setOnClickListener(this);
        //第四步
        mIvHintConfirm.setImageResource(R.drawable.animation_quick_config);
        mIvPwdCheck.setOnClickListener(this);
        mBtnStep4Next.setOnClickListener(this);
        //第六步
        mTvLearnMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTvLearnMore.setOnClickListener(this);
        mBtnTryAgain.setOnClickListener(this);

        // Needed for onDeviceWiFiConfigSetted to fire; onDestroy removes it.
        FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this);
    }

    /**
     * Starts or stops the view's frame animation only when its running state differs from the
     * request, so repeated calls do nothing. A drawable that is not an AnimationDrawable throws
     * ClassCastException.
     */
    private void setViewAnimation(ImageView imageView, boolean animation) {
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        if (animation && !animationDrawable.isRunning()) {
            animationDrawable.start();
        } else if (!animation && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left://返回按钮
                // On the first page the toolbar back button closes the wizard.
                if (mCurShowIndex == 0) {
                    finish();
                } else if (mCurShowIndex == 5 || mCurShowIndex == 4) {
                    // From the countdown or failure page, back returns to the input page, stops
                    // both counters, clears the password and restarts the confirm animation.
                    showPage(3, true);
                    setViewAnimation(mIvHintConfirm, true);
                    mCountDownProgress.stopCount();
                    stopCountDown();
                    mEtWifiPwd.setText("");
                    mEtWifiPwd.requestFocus();
                    // Quick config is stopped 300 ms later on the main thread, after the page
                    // switch has begun.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stopQuickSetting();
                        }
                    }, 300);
                } else {
                    // Other pages step back one. showPage has already updated mCurShowIndex, so
                    // the checks below test the page just reached; for example, going back from
                    // page 1 to page 0 restarts the light flash.
                    showPage(mCurShowIndex - 1, true);
                    if (mCurShowIndex == 0) {
                        setViewAnimation(mIvLightFlash, true);
                    } else if (mCurShowIndex == 3) {
                        setViewAnimation(mIvHintConfirm, false);
                    }
                }
                break;
            case R.id.btn_step1_next://第一步下一步
                // The flash animation belongs to page 0 and stops before leaving it.
                setViewAnimation(mIvLightFlash, false);
                showPage(1, false);
                break;
            case R.id.btn_step2_next://第二步下一步
                showPage(2, false);
                break;
            case R.id.btn_step3_next://第三步下一步,第四步需要定位权限
                setViewAnimation(mIvHintConfirm, true);
                // The SSID field is filled only when location permission is held. Otherwise
                // permission is requested with code 1, and onRequestPermissionsResult fills the
                // same fields once it is granted.
                showPage(3, false);

                //判断是否拥有定位权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {//已授权
                    String curWifiName = getCurrentNetworkSSID();
                    mEtWifiName.setText(curWifiName);
                    mEtWifiPwd.setText("");
                    mEtWifiPwd.requestFocus();
                } else {//未授权
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }

                break;
            case R.id.btn_step4_next://第四步下一步
                // isWifiUseful shows its own toast when it fails, so a false result just leaves
                // the user on this page.
                if (isWifiUseful()) {
                    // Quick config starts before the page switch. Any exception inside it is only
                    // logged, so the countdown page still appears.
                    startQuickConfig();
                    showPage(4, false);
                    setViewAnimation(mIvHintConfirm, false);
                    // The progress ring and the text timer both run for 90000 ms but are separate;
                    // the ring's listener decides the page change.
                    mCountDownProgress.setCountdownTime(90000);
                    mCountDownProgress.startCountDownTime(new CountDownProgress.OnCountdownFinishListener() {
                        @Override
                        public void countdownFinished() {
                            // Acts only while still on page 4, meaning the device has not joined
                            // and the user has not gone back. It then moves to the failure page
                            // and stops quick config.
                            if (mCurShowIndex == 4) {
                                stopCountDown();
                                showPage(5, false);
                                stopQuickSetting();
                            }
                        }
                    });
                    mCountDownTime = 90000;
                    startCountDown();
                }
                break;
            case R.id.btn_try_again:
                // From the failure page, try again goes back to input with an empty password and
                // the confirm animation running.
                showPage(3, true);
                mEtWifiPwd.setText("");
                mEtWifiPwd.requestFocus();
                setViewAnimation(mIvHintConfirm, true);
                break;
            case R.id.iv_pwd_check://wifi密码是否可见
                if (isShow) {
                    mIvPwdCheck.setImageResource(R.drawable.icon_hide_nor);
                    isShow = false;
                    //隐藏
                    mEtWifiPwd.setTransformationMethod(new PasswordTransformationMethod());
                    // Puts the cursor after the last character once the masking changes.
                    mEtWifiPwd.setSelection(mEtWifiPwd.getText().toString().length());
                } else {
                    mIvPwdCheck.setImageResource(R.drawable.icon_hide_sel);
                    isShow = true;
                    //显示
                    mEtWifiPwd.setTransformationMethod(null);
                    mEtWifiPwd.setSelection(mEtWifiPwd.getText().toString().length());
                }


                break;
            case R.id.tv_learn_more://了解更多
                Intent intent_learn_more = new Intent(this, WebActivity.class);
                startActivity(intent_learn_more);
                break;
            case R.id.tv_set_light_flash_hint://如何设置红灯闪烁水平网页
                // WifiConfigWebActivity receives the page title as "webName" and the address as
                // "webUrl".
                Intent flashIntent = new Intent(this, WifiConfigWebActivity.class);
                flashIntent.putExtra("webName", getString(R.string.How_set_red_light_flashing));
                flashIntent.putExtra("webUrl", getString(R.string.privacyURL));
                startActivity(flashIntent);
                break;
            case R.id.tv_test_wifi_hint://测试wifi信号强度网页
                Intent testInctent = new Intent(new Intent(this, WifiConfigWebActivity.class));
                testInctent.putExtra("webName", getString(R.string.Test_wifi_speed));
                testInctent.putExtra("webUrl", "https://speedtest.example/");
                startActivity(testInctent);
                break;
        }
    }

    private void startCountDown() {
        // Ticks every 1000 ms, and the label comes from mCountDownTime rather than
        // millisUntilFinished. onFinish is empty because the progress ring's listener moves to the
        // failure page.
        mTimer = new CountDownTimer(mCountDownTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mCountDownTime = mCountDownTime - 1000;
                mTvCountDown.setText(mCountDownTime / 1000 + "s");
            }

            @Override
            public void onFinish() {
            }
        }.start();
    }

    /**
     * Safe to call when no timer runs, which is why onDestroy and the back paths call it without
     * checking.
     */
    private void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Follows the toolbar back logic, but from pages 4 and 5 it stops quick config at once and
     * does not clear the password or restart the confirm animation.
     */
    @Override
    public void onBackPressed() {
        if (mCurShowIndex == 0) {
            finish();
        } else if (mCurShowIndex == 5 || mCurShowIndex == 4) {
            showPage(3, true);
            mCountDownProgress.stopCount();
            stopCountDown();
            stopQuickSetting();
        } else {
            showPage(mCurShowIndex - 1, true);
            if (mCurShowIndex == 0) {
                setViewAnimation(mIvLightFlash, true);
            } else if (mCurShowIndex == 3) {
                setViewAnimation(mIvHintConfirm, false);
            }
        }
    }

    private String getCurrentNetworkSSID() {
        String ssid;
        WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        ssid = wifiInfo.getSSID();
        // Removes every double quote; for example, a reported "\"Home\"" becomes Home.
        return ssid.replace("\"", "");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1 is handled. A denial leaves the fields unchanged.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//同意了(拥有了定位权限)
                String curWifiName = getCurrentNetworkSSID();
                mEtWifiName.setText(curWifiName);
                mEtWifiPwd.setText("");
                mEtWifiPwd.requestFocus();
            }
        }
    }

    private void showPage(int index, boolean left) {
        // Returns early when the page is already shown, so repeated calls do not replay the
        // animation.
        if (mCurShowIndex == index) return;
        Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
        Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.push_left_out);
        // left=true means going back and uses the slide-in-from-left pair; forward moves use the
        // push-left pair.
        if (left) {
            inAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
            outAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
        }
        mViewFlipper.setInAnimation(inAnimation);
        mViewFlipper.setOutAnimation(outAnimation);
        mViewFlipper.setDisplayedChild(index);
        // mCurShowIndex still holds the old page here, so it is the old page that gets hidden; the
        // index is updated only after.
        mPages[mCurShowIndex].setVisibility(View.INVISIBLE);//隐藏掉当前显示的
        mPages[index].setVisibility(View.VISIBLE);//显示下一页
        mCurShowIndex = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both counters and quick config before unregistering, so no countdown or SDK
        // callback is left running against this activity.
        mCountDownProgress.stopCount();
        stopCountDown();
        stopQuickSetting();
        FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this);
        FunSDK.UnRegUser(mFunUserHandler);
        if (mUnbinder != null) {
            // Views are unbound last, after the steps above that still use mCountDownProgress.
            mUnbinder.unbind();
        }
    }

    /**
     * Checks, in order: that connection info exists, that the SSID is non-empty after removing
     * quotes, that DeviceWifiManager finds a scan result for that SSID, and that the network is
     * open (type 0) or the trimmed password is non-empty. Each failure shows a toast, using the
     * location wording on Android N and later, and returns false; any exception also returns
     * false.
     */
    private boolean isWifiUseful() {
        try {
            @SuppressLint("WifiManagerLeak") WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            int SDK_INT = 4;
            try {
                SDK_INT = android.os.Build.VERSION.SDK_INT;
            } catch (NumberFormatException e) {
            }
            if (wifiInfo == null) {
                if (SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }

                return false;
            }

            // 获得当前连接路由的SSID
            String strCurrentSSID = wifiInfo.getSSID().replace("\"", "");
            // 如果获取不到SSID
            if (StringUtils.isStringNULL(strCurrentSSID)) {
                if (SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }
                return false;
            }

            // The scan result gives the capabilities string from which the encryption type is
            // derived.
            ScanResult scanResult = DeviceWifiManager.getInstance(this).getCurScanResult(strCurrentSSID);
            // 如果没有扫描到该WiFi
            if (scanResult == null) {
                if (SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }

                return false;
            }
            // 获取加密类型
            int encrypPasswordType = MyUtils.getEncrypPasswordType(scanResult.capabilities);
            // WiFi密码
            final String strWiFiPassword = mEtWifiPwd.getText().toString().trim();
            // 如果WiFi不加密或密码不为空
            if (encrypPasswordType == 0 || !StringUtils.isStringNULL(strWiFiPassword)) {
                return true;
            }
            // 无密码WiFi不支持
            Toast.makeText(this, getString(R.string.not_support_empty_passowrd), Toast.LENGTH_SHORT).show();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds a string of the form "S:<ssid>P:<password>T:<type>"; for SSID Home, password abc and
     * type 2 that is "S:HomeP:abcT:2". It also builds a space-separated
     * gateway/ip/submask/dns1/dns2/mac string from DHCP info and passes both to FunSupport.
     * Exceptions are printed and quick config is not started.
     */
    private void startQuickConfig() {
        try {
            String strWiFiPassword = mEtWifiPwd.getText().toString().trim();
            WifiManager wifi = (WifiManager) this
                    .getApplicationContext()
                    .getSystemService(WIFI_SERVICE);
            WifiInfo wifiinfo = wifi.getConnectionInfo();
            DhcpInfo dhcp = wifi.getDhcpInfo();

            String	strCurrentSSID = wifiinfo.getSSID().replace("\"", "");
            // 获取加密方式
            @SuppressLint("WifiManagerLeak") ScanResult scanResult = DeviceWifiManager.getInstance(this).getCurScanResult(strCurrentSSID);
            int encrypPasswordType = MyUtils.getEncrypPasswordType(scanResult.capabilities);

            StringBuffer sb = new StringBuffer();
            sb.append("S:").append(strCurrentSSID).append("P:").append(strWiFiPassword).append("T:").append(encrypPasswordType);

            StringBuffer extraBuffer = new StringBuffer();

            /** 当前wifi网关 **/
            String gateway = MyUtils.formatIpAddress(dhcp.gateway);
            /** 当前ip地址 **/
            String ip = MyUtils.formatIpAddress(dhcp.ipAddress);
            /** 当前子网掩码 **/
            String submask = 0 == dhcp.netmask ? "255.255.255.0" : MyUtils.formatIpAddress(dhcp.netmask);
            /** 当前dns1 **/
            String dns1 = MyUtils.formatIpAddress(dhcp.dns1);
            /** 当前dns2 **/
            String dns2 = MyUtils.formatIpAddress(dhcp.dns2);
            /** 当前MAC地址 **/
            String macaddress = wifiinfo.getMacAddress();

            extraBuffer.append("gateway:").append(gateway)
                    .append(" ip:").append(ip).append(" submask:").append(submask)
                    .append(" dns1:").append(dns1).append(" dns2:").append(dns2)
                    .append(" mac:").append(macaddress).append(" ");

            // The formatted gateway is passed again on its own, together with the encryption type
            // and MAC.
            FunSupport.getInstance().startWiFiQuickConfig(
                    strCurrentSSID, sb.toString(), extraBuffer.toString(), MyUtils.formatIpAddress(dhcp.gateway), encrypPasswordType, 0, macaddress, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the back paths, the countdown finish and onDestroy.
     */
    private void stopQuickSetting() {
        FunSupport.getInstance().stopWiFiQuickConfig();
    }

    @Override
    public void onDeviceWiFiConfigSetted(FunDevice funDevice) {
        Log.e("devlog", "WiFiConfigActivity onDeviceWiFiConfigSetted  funDevice:" + (funDevice != null));
        if (funDevice != null) {
            // The camera has joined, so the 90 s window no longer ends on the failure page.
            mCountDownProgress.stopCount();
            stopCountDown();
            FunSupport.getInstance().requestDeviceLogout(funDevice);
            SPUtil.getInstance(getApplicationContext()).setSettingParam(funDevice.getDevSn() + "not_add_by_wifi", false);

            // A new object is made from the serial alone; later steps use this one, not the object
            // passed in.
            device = new FunDevice(funDevice.getDevSn());
            funDevice.loginPsw = "";
            FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, "");
            FunSupport.getInstance().saveDeviceChange();
            FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "General.Location", 4096, -1, 5000, 0);
        }
    }

    /**
     * This edits locationJson in place, so the caller must ensure locationJson is not null. When
     * daylight saving is off, only DSTRule is written. A missing DSTStart or DSTEnd object returns
     * false.
     */
    private boolean onparse(DayLightTimeBean mDLTInfo) {
        try {
            // The reply is wrapped under its config name, so the real fields sit one level down.
            JSONObject item = locationJson.getJSONObject("General.Location");
            if (!mDLTInfo.useDLT) {
                item.put("DSTRule", "Off");
                return true;
            }
            item.put("DSTRule", "On");

            JSONObject DSTStart = item.getJSONObject("DSTStart");
            // Start and end share mDLTInfo.year; only day and month differ between them.
            DSTStart.put("Year", mDLTInfo.year);
            DSTStart.put("Day", mDLTInfo.beginDay);
            DSTStart.put("Month", mDLTInfo.beginMonth);

            JSONObject DSTEnd = item.getJSONObject("DSTEnd");
            DSTEnd.put("Year", mDLTInfo.year);
            DSTEnd.put("Day", mDLTInfo.endDay);
            DSTEnd.put("Month", mDLTInfo.endMonth);

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Holds the parsed General.Location reply. onparse edits it in place and onTimeSynNew sends it
     * back.
     */
    private JSONObject locationJson;

    /**
     * Runs when reading config fails with -11301 and does nothing if the activity is finishing.
     * Confirm stores the typed password on device and on the first FunSupport entry with the same
     * serial, sets mIsPwdEmpty to false, saves, and asks for General.Location again. Cancel leaves
     * the chain stopped.
     */
    private void onPasswordErrortwo() {
        if (isFinishing()) {
            return;
        }

        final EditText editText = new EditText(this);
        editText.setHint(R.string.input_your_password);

        new AlertDialog.Builder(this)
                .setTitle(FunError.getErrorStr(-100003))
                .setView(editText)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        device.loginPsw = editText.getText().toString();
                        List<FunDevice> modifDev = FunSupport.getInstance().getDevices();
                        FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, device.loginPsw);

                        for (FunDevice FD : modifDev) {
                            if (FD.getDevSn().equals(device.devSn)) {
                                FD.loginPsw = device.loginPsw;
                                break;
                            }
                        }
                        mIsPwdEmpty = false;
                        FunSupport.getInstance().saveDeviceChange();
                        FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "General.Location", 4096, -1, 5000, 0);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Asks FunSupport for the device time zone, then sends the edited location with seq 100 only
     * when DST info exists and onparse succeeds; otherwise the device is added without a location
     * update. The null check on locationJson comes before onparse, which needs it.
     */
    private void onTimeSynNew() {
        FunSupport.getInstance().requestDeviceTimeZone(device);
        DayLightTimeBean mDLTInfo = App.getDayLightTimeInfo(TimeZone.getDefault());
        if (mDLTInfo == null || locationJson == null || !onparse(mDLTInfo)) {
            addDevice();
        } else {
            FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "General.Location", locationJson.toString(), -1, 5000, 100);
        }
    }

    /**
     * Keeps the ExtRecord.[0] values between their read and the later write, which happens only
     * after Record.[0] arrives.
     */
    private RecordParamEx recordParamEx = new RecordParamEx();
    /**
     * Save mode written into both record configs.
     */
    private int saveMode = 1;

    /**
     * The chain runs: General.Location read (5128, last branch) → onTimeSynNew → location write
     * with seq 100 (5129) → ExtRecord.[0] read → Record.[0] read → both written → the
     * ExtRecord.[0] write reply sets time and adds the device. Always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        Log.e("devlog", "WiFiConfigActivity OnFunSDKResult  what:" + message.what + "  msgContent.str:" + msgContent.str + "  msg.arg1:" + message.arg1);
        // -11301: 设备密码错误
        if (message.arg1 != -11301 && message.arg1 < 0) {
            addDevice();
            return 0;
        }
        // 5128: 获取配置返回, 5129: 设置配置返回
        switch (message.what) {
            case 5129:
                // seq 100 marks the location write from onTimeSynNew, so it is tested before the
                // config name.
                if(msgContent.seq == 100){
                    FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "ExtRecord.[0]", 4096, -1, 10000, 0);
                }else if ("ExtRecord.[0]".equals(msgContent.str)) {
                    FunSupport.getInstance().requestDeviceSetConfig(device, new OPTimeSetting());
                    addDevice();
                }else if("Record.[0]".equals(msgContent.str)){

                }
                break;
            case 5128:
                // This covers a password error on any of the reads.
                if (message.arg1 == -11301) {
                    onPasswordErrortwo();
                } else {
                    if ("ExtRecord.[0]".equals(msgContent.str)) {
                        String json = G.ToString(msgContent.pData);
                        // A new object per reply, so values from an earlier pass are not carried
                        // over.
                        recordParamEx = new RecordParamEx();
                        recordParamEx.onParse(json);
                        recordParamEx.setSavaMode(saveMode);
                        // Record.[0] is fetched next so that both record configs can be written
                        // together.
                        FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "Record.[0]", 4096, -1, 10000, 0);
                    }else if ("Record.[0]".equals(msgContent.str)) {
                        String json = G.ToString(msgContent.pData);
                        RecordParam recordParam = new RecordParam();
                        recordParam.onParse(json);
                        recordParam.setSavaMode(saveMode);
                        // Both writes use a 60000 ms timeout; the chain continues from the
                        // ExtRecord.[0] reply.
                        FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "ExtRecord.[0]", recordParamEx.getSendMsg(), -1, 60000, 0);
                        FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "Record.[0]", recordParam.getSendMsg(), -1, 60000, 0);
                    }else {
                        // Any other read reply is treated as General.Location. Invalid JSON skips
                        // time sync and adds the device.
                        try {
                            String json = G.ToString(msgContent.pData);
                            locationJson = new JSONObject(json);
                        } catch (JSONException e) {
                            addDevice();
                            return 0;
                        }
                        onTimeSynNew();
                    }
                }
                break;
        }
        return 0;
    }

    /**
     * When FunSupport.addDevice returns true, the new device gets a blank password if none was
     * entered, is MPS-linked, marked added and not connected, and saved. When it returns false,
     * the first existing entry with the same serial is reset instead and the session is logged
     * out. Both paths toast success, return RESULT_OK with "devSn" and finish.
     */
    private void addDevice() {
        if (FunSupport.getInstance().addDevice(device)) {
            // A blank local password is stored unless the user typed one in onPasswordErrortwo.
            if (mIsPwdEmpty) {
                device.loginPsw = "";
                FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName,
                        "");
            }

            FunSupport.getInstance().mpsLinkDevice(device);

            device.alarm = 1;
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            device.setIsAdd(true);
            device.setConnected(false);
            FunSupport.getInstance().saveDeviceChange();
            Intent intent = new Intent();
            intent.putExtra("devSn", device.getDevSn());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Same blanking as above, but applied to the matching stored entry because the device
            // was not added as new.
            if(mIsPwdEmpty){
                List<FunDevice>devices = FunSupport.getInstance().getDevices();
                for (FunDevice funDevice : devices){
                    if (funDevice.getDevSn().equals(device.devSn)) {
                        funDevice.loginPsw = "";
                        funDevice.setConnected(false);
                        break;
                    }
                }
                FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName,"");
                FunSupport.getInstance().saveDeviceChange();
            }
            // Only this path logs out.
            FunSupport.getInstance().requestDeviceLogout(device);
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            device.setIsAdd(true);
            device.setConnected(false);
            Intent intent = new Intent();
            intent.putExtra("devSn", device.getDevSn());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
