/*
 * Puts a device onto the phone's current Wi-Fi network and then adds it to the FunSupport device
 * list. Once location permission is granted, the SSID is read from the system Wi-Fi service.
 * Confirming runs two prompts and a recording-mode choice, then startQuickSetting sends the
 * network details through FunSupport. When FunSupport reports a configured device, OnFunSDKResult
 * chains config reads and writes in order: General.Location with its daylight-saving rule, then
 * ExtRecord.[0] and Record.[0] with the chosen mode. addDevice then returns the serial to the
 * caller. The fields device, locationJson, recordParamEx, saveMode and dialog carry state between
 * these asynchronous steps.
 */
package net.zennelia.lutec.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.FunWifiPassword;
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
import net.zennelia.lutec.dialog.MyAlertDialog;
import net.zennelia.lutec.dialog.MyListAlertDialog;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.DayLightTimeBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WiFi配置
 */
public class ConfigActivity extends AppCompatActivity implements OnFunDeviceWiFiConfigListener ,IFunSDKResult{

    @BindView(R.id.btn_left)
    Button mToolbarBack;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;

    /**
     * True while the password is shown as plain text; it starts false to match the masking set in
     * onCreate, and the resetPwdShow click flips it.
     */
    private boolean isShow = false;
    /**
     * Progress dialog for the quick-config phase. Dismissing it also stops quick config through
     * its dismiss listener, and OnFunSDKResult only turns an error into addDevice while this is
     * non-null.
     */
    private ProgressDialog dialog;

    @BindView(R.id.et_network)
    EditText etNetwork;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.bt_confirm)
    Button mConfirm;
    @BindView(R.id.reset_pwd_show)
    ImageView resetPwdShow;

     Unbinder unbinder;

    /**
     * Handle from FunSDK.RegUser, -1 until onCreate runs; it is passed to every config read and
     * write and released in onDestroy.
     */
    private int mFunUserHandler = -1;
    /**
     * Built from the serial in onDeviceWiFiConfigSetted; every later step (password prompt, config
     * chain, addDevice) reads and writes this instance.
     */
    FunDevice device;
    /**
     * The General.Location reply as parsed JSON; onparse edits it in place before it is sent back
     * unchanged in shape.
     */
    private JSONObject locationJson;
    /**
     * Stays true unless a password is entered in onPasswordErrortwo; addDevice clears the stored
     * password only while it is true.
     */
    private boolean mIsPwdEmpty = true;
    /**
     * Recording mode 0, 1 or 2 picked in selectSave and applied to both record configs; it stays 0
     * if the list is confirmed without a pick.
     */
    private int saveMode = 0;
    /**
     * Holds the parsed ExtRecord.[0] reply until Record.[0] arrives, so both can be written back
     * together.
     */
    RecordParamEx recordParamEx = new RecordParamEx();
    /** Set once location permission has been asked for, so a denial is not asked again on resume. */
    private boolean mAskedLocation = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(this);
        // The handle ties the config replies to this activity; they come back through
        // OnFunSDKResult.
        mFunUserHandler = FunSDK.RegUser(this);

        mToolbarTitle.setText(getString(R.string.add_dialog_config));
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
        mToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbarBack.setBackgroundResource(R.drawable.btn_left);

        // Lets FunSupport call onDeviceWiFiConfigSetted when a device joins; removed again in
        // onDestroy.
        FunSupport.getInstance().registerOnFunDeviceWiFiConfigListener(this);

        resetPwdShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    resetPwdShow.setBackgroundResource(R.drawable.icon_hide_nor);
                    isShow = false;
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                    // Swapping the transformation method moves the cursor, so it is put back at
                    // the end of the text.
                    etPassword.setSelection(etPassword.getText().toString().length());
                } else {
                    resetPwdShow.setBackgroundResource(R.drawable.icon_hide_sel);
                    isShow = true;
                    etPassword.setTransformationMethod(null);
                    etPassword.setSelection(etPassword.getText().toString().length());
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any quick config still running if the screen closes mid-search, for example through
        // the back button.
        stopQuickSetting();
        FunSupport.getInstance().removeOnFunDeviceWiFiConfigListener(this);
        FunSDK.UnRegUser(mFunUserHandler);
        if (unbinder != null){
        unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Read on every resume, so returning from the system Wi-Fi settings refreshes the
            // field.
            String ssid = getCurrentNetworkSSID();
            etNetwork.setText(ssid);
        } else if (!mAskedLocation) {
            // Request code 1 is matched in onRequestPermissionsResult. The prompt itself pauses
            // and resumes the screen, so it is asked for only once.
            mAskedLocation = true;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }
    }

    // 获取当前网络名称
    public String getCurrentNetworkSSID() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService
                (Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // getSSID wraps a UTF-8 name in double quotes, so they are stripped to give the plain
        // name.
        return ssid.replace("\"", "");
    }

    @OnClick({R.id.btn_left, R.id.bt_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.bt_confirm:

                String ssid = etNetwork.getText().toString().trim();
                // Only checks that the field is filled. startQuickSetting reads the SSID again
                // from the system, so a typed name is not what gets sent; the field text is used
                // later only as the key for the saved Wi-Fi password.
                if (TextUtils.isEmpty(ssid)){
                    Toast.makeText(ConfigActivity.this,getString(R.string.please_connect_to_wifi_location),Toast.LENGTH_SHORT).show();
                }else {
                    showDialogOne(getResources().getString(R.string.config_dialog_one));
                }
                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only code 1, issued in onResume, is handled; on denial the field stays empty and
        // mAskedLocation keeps the prompt from returning.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String ssid = getCurrentNetworkSSID();
                etNetwork.setText(ssid);
            }
        }
    }

    /**
     * First of two confirmation prompts; OK closes it and opens showDialogTwo, so the flow moves
     * on only through its buttons.
     */
    private void showDialogOne(String title) {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setTitle(title)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setCancel();
                        showDialogTwo(getResources().getString(R.string.config_dialog_two));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setCancel();
                    }
                })
                .setNegativeGone()
                .setDialogCancelable(false).setShow();
    }

    /**
     * Second confirmation prompt; OK closes it and opens the recording-mode list.
     */
    private void showDialogTwo(String title) {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.setTitle(title)
                .setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setCancel();
                        selectSave();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setCancel();
                    }
                })
                .setNegativeGone()
                .setDialogCancelable(false).setShow();
    }

    /**
     * Each row sets saveMode and highlights itself; the highlight index is saveMode plus one (row
     * 1 is mode 0). Confirm closes the list and starts quick config with whatever mode is set.
     */
    private void selectSave() {
        MyListAlertDialog dialog = new MyListAlertDialog(this);
        dialog.setTitle(getResources().getString(R.string.config_record))
                .setListOne(getResources().getString(R.string.config_record_one),
                        getResources().getString(R.string.config_record_one_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveMode = 0;
                                dialog.setSelect(1);
                            }
                        })
                .setListTwo(getResources().getString(R.string.config_record_two),
                        getResources().getString(R.string.config_record_two_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveMode = 1;
                                dialog.setSelect(2);
                            }
                        })
                .setListThree(getResources().getString(R.string.config_record_three),
                        getResources().getString(R.string.config_record_three_text),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                saveMode = 2;
                                dialog.setSelect(3);
                            }
                        })
                .setConfirm(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.setCancel();
                        // 发送配网命令
                        startQuickSetting();
                    }
                })
                .setDialogCancelable(false).setShow();
    }

    /**
     * Reads the current connection and DHCP data, checks that a usable network and, when needed, a
     * password exist, builds the station and network strings, then shows the progress dialog and
     * starts FunSupport quick config. Each failed check shows a toast and returns before any
     * dialog appears; any exception is printed and swallowed.
     */
    private void startQuickSetting() {
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            DhcpInfo dhcpP = wm.getDhcpInfo();
            int sdk = 4;
            try {
                sdk = Build.VERSION.SDK_INT;
            } catch (NumberFormatException e) {
            }

            if (wifiInfo == null) {
                // From Android N onward the message names location as well, since the network name
                // is tied to location access there.
                if (sdk >= Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            String ssid = wifiInfo.getSSID().replace("\"", "");
            if (StringUtils.isStringNULL(ssid)) {
                if (sdk >= Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // The scan entry is needed for its capabilities string; a network missing from the
            // scan list stops here.
            ScanResult scanResult = DeviceWifiManager.getInstance(this).getCurScanResult(ssid);
            if (scanResult == null) {
                if (sdk >= Build.VERSION_CODES.N) {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi_location), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.please_connect_to_wifi), Toast.LENGTH_SHORT).show();
                }
                return;
            }

            int type = MyUtils.getEncrypPasswordType(scanResult.capabilities);
            String pwd = etPassword.getText().toString().trim();
            // 0: open network without encryption
            if (type != 0 && StringUtils.isStringNULL(pwd)) {
                Toast.makeText(this, getString(R.string.not_support_empty_passowrd), Toast.LENGTH_SHORT).show();
                return;
            }


            StringBuffer sb_sta = new StringBuffer();
            // Example: SSID "Cafe" on an open network (type 0) with an empty password gives
            // "S:CafeP:T:0".
            sb_sta.append("S:").append(ssid).append("P:").append(pwd).append("T:").append(type);

            String submask = "";
            // A netmask of 0 means DHCP gave none, so a /24 mask is assumed.
            if (dhcpP.netmask == 0) {
                submask = "255.255.255.0";
            } else {
                submask = MyUtils.formatIpAddress(dhcpP.netmask);
            }

            String mac = wifiInfo.getMacAddress();
            StringBuffer sb_net = new StringBuffer();
            sb_net.append("gateway:").append(MyUtils.formatIpAddress(dhcpP.gateway))
                    .append(" ip:")
                    .append(MyUtils.formatIpAddress(dhcpP.ipAddress))
                    .append(" submask:")
                    .append(submask)
                    .append(" dns1:")
                    .append(MyUtils.formatIpAddress(dhcpP.dns1))
                    .append(" dns2:")
                    .append(MyUtils.formatIpAddress(dhcpP.dns2))
                    .append(" mac:")
                    .append(mac)
                    .append(" ");

            // Cancelable, so the back button dismisses it and the dismiss listener stops quick
            // config; touches outside are ignored.
            dialog = ProgressDialog.show(this, "", getString(R.string.hold_please), true, true);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    stopQuickSetting();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            FunSupport.getInstance().startWiFiQuickConfig(ssid, sb_sta.toString(), sb_net.toString(),
                    MyUtils.formatIpAddress(dhcpP.gateway), type, 0,
                    mac, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void stopQuickSetting() {
        FunSupport.getInstance().stopWiFiQuickConfig();
    }

    /**
     * Runs when FunSupport reports the configured device; null reports are ignored. It logs out
     * the reported object, makes a fresh FunDevice from its serial, clears the stored local
     * password, and reads General.Location to start the OnFunSDKResult chain.
     */
    @Override
    public void onDeviceWiFiConfigSetted(FunDevice funDevice) {
        if (funDevice != null) {
            SPUtil.getInstance(getApplicationContext()).setSettingParam(funDevice.getDevSn()+"not_add_by_wifi",false);
            FunSupport.getInstance().requestDeviceLogout(funDevice);
            device = new FunDevice(funDevice.getDevSn());
            funDevice.loginPsw = "";
            FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, "");
            FunSupport.getInstance().saveDeviceChange();
            // The reply names neither record config, so it lands in the final else branch of the
            // get-config case.
            FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "General.Location", 4096, -1, 5000, 0);
        }
    }

    /**
     * Writes the DST rule into locationJson in place. Returns false when locationJson or
     * General.Location is missing, or when DSTStart/DSTEnd cannot be read. The caller then adds
     * the device without setting the config.
     */
    private boolean onparse(DayLightTimeBean dayLightTimeBean) {
        try {
            if (locationJson == null) {
                return false;
            }
            // getJSONObject throws JSONException when the key is absent, which the catch turns
            // into false.
            final JSONObject location = locationJson.getJSONObject("General.Location");
            if (location == null) {
                return false;
            }
            if (!dayLightTimeBean.useDLT) {
                location.put("DSTRule", "Off");
                return true;
            }
            location.put("DSTRule", "On");
            // DSTStart and DSTEnd must already exist in the reply; only Year, Day and Month are
            // overwritten, any other fields are kept, and both use the same year.
            final JSONObject objStart = location.getJSONObject("DSTStart");
            objStart.put("Year", dayLightTimeBean.year);
            objStart.put("Day", dayLightTimeBean.beginDay);
            objStart.put("Month", dayLightTimeBean.beginMonth);
            final JSONObject objEnd = location.getJSONObject("DSTEnd");
            objEnd.put("Year", dayLightTimeBean.year);
            objEnd.put("Day", dayLightTimeBean.endDay);
            objEnd.put("Month", dayLightTimeBean.endMonth);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Asks for the device password after the device rejects it. Confirm stores the typed value
     * locally and on the matching entry in FunSupport's list, sets mIsPwdEmpty to false, and
     * repeats the General.Location read; cancel sends nothing further.
     */
    private void onPasswordErrortwo() {
        // A late reply could arrive while the activity closes, and a dialog must not be built on
        // it then.
        if (isFinishing()) {
            return;
        }

        final EditText editText = new EditText(this);
        editText.setHint(R.string.input_your_password);
        new AlertDialog.Builder(this).setTitle(FunError.getErrorStr(-100003)).setView(editText)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        device.loginPsw = editText.getText().toString();
                        FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, device.loginPsw);
                        List<FunDevice> devList = FunSupport.getInstance().getDevices();
                        for (FunDevice dev : devList) {
                            if (dev.getDevSn().equals(device.devSn)) {
                                dev.loginPsw = device.loginPsw;
                                break;
                            }
                        }
                        mIsPwdEmpty = false;
                        FunSupport.getInstance().saveDeviceChange();
                        FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "General.Location", 4096, -1, 5000, 0);
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }
    /**
     * Asks the device for its time zone, then writes the phone's daylight-saving rule into
     * General.Location when one exists for the default zone and onparse succeeds. Otherwise the
     * record configs are skipped and the device is added at once.
     */
    private void onTimeSynNew(){
        // 获取时区
        FunSupport.getInstance().requestDeviceTimeZone(device);
        //夏令
        DayLightTimeBean dayLightTimeInfo = App.getDayLightTimeInfo(TimeZone.getDefault());
        if (dayLightTimeInfo != null
                && locationJson != null && onparse(dayLightTimeInfo)) {
            // Sequence 100 marks this write, so its reply can be told apart from the record
            // writes.
            FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "General.Location", locationJson.toString(), -1, 5000, 100);
        }else{
            addDevice();
        }

    }

    /**
     * Drives the config chain. message.what splits reads from writes, msgContent.str names the
     * config, and seq 100 marks the location write. Always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {

        // -11301: wrong device password, handled below
        if (message.arg1 != -11301 && message.arg1 < 0) {
            if (dialog != null) {
                dialog.dismiss();
                addDevice();
                return 0;
            }
        }
        switch (message.what) {
            // get config result
            case 5128:{
                if (message.arg1 == -11301) {
                    onPasswordErrortwo();
                } else if ("ExtRecord.[0]".equals(msgContent.str)) {
                    String jsonStr = G.ToString(msgContent.pData);
                    recordParamEx = new RecordParamEx();
                    recordParamEx.onParse(jsonStr);
                    recordParamEx.setSavaMode(saveMode);

                    FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "Record.[0]",
                            4096, -1, 10000, 0);
                } else if ("Record.[0]".equals(msgContent.str)) {
                    String jsonStr = G.ToString(msgContent.pData);
                    RecordParam recordParam = new RecordParam();
                    recordParam.onParse(jsonStr);
                    recordParam.setSavaMode(saveMode);
                    // Both writes carry sequence 0. The ExtRecord.[0] reply ends the flow, and the
                    // Record.[0] reply is ignored.
                    FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "ExtRecord.[0]",
                            recordParamEx.getSendMsg(), -1, 60000, 0);
                    FunSDK.DevSetConfigByJson(mFunUserHandler, device.devSn, "Record.[0]",
                            recordParam.getSendMsg(), -1, 60000, 0);
                } else {
                    if (etPassword != null && etNetwork != null) {
                        String s = etPassword.getText().toString().trim();
                        FunWifiPassword.getInstance().saveWifiPassword(etNetwork.getText().toString().trim(), s);
                    }
                    String jsonStr;
                    try {
                        jsonStr = G.ToString(msgContent.pData);
                        locationJson = new JSONObject(jsonStr);
                    } catch (JSONException e) {
                        addDevice();
                        return 0;
                    }
                    onTimeSynNew();
                }

            }
            break;
            // set config result
            case 5129:{
                // Sequence is checked before the name, so the location write always lands here and
                // moves on to reading ExtRecord.[0].
                if (msgContent.seq == 100) {
                    FunSDK.DevGetConfigByJson(mFunUserHandler, device.devSn, "ExtRecord.[0]",
                            4096, -1, 10000, 0);
                } else if ("ExtRecord.[0]".equals(msgContent.str)) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Sends an OPTimeSetting built with its defaults before the device is added.
                    FunSupport.getInstance().requestDeviceSetConfig(device, new OPTimeSetting());
                    addDevice();
                } else if ("Record.[0]".equals(msgContent.str)) {

                }
            }
            break;
        }
        return 0;
    }

    /**
     * Marks the serial with not_add_by_wifi false and asks FunSupport to add the device. Both
     * outcomes toast success, return RESULT_OK with devSn and finish. A successful add also links
     * the device, sets alarm to 1 and saves it. A refused add clears the password on the existing
     * list entry when mIsPwdEmpty and logs the device out.
     */
    private void addDevice() {
        SPUtil.getInstance(getApplicationContext()).setSettingParam(device.getDevSn()+"not_add_by_wifi",false);
        boolean ret = FunSupport.getInstance().addDevice(device);
        if (ret) {
            if (mIsPwdEmpty) {
                device.loginPsw = "";
                FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, "");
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
            if (mIsPwdEmpty) {
                List<FunDevice> devList = FunSupport.getInstance().getDevices();
                for (FunDevice dev : devList) {
                    if (dev.getDevSn().equals(device.devSn)) {
                        dev.loginPsw = "";
                        dev.setConnected(false);
                        break;
                    }
                }
                FunSDK.DevSetLocalPwd(device.getDevSn(), device.loginName, "");
                FunSupport.getInstance().saveDeviceChange();
            }

            FunSupport.getInstance().requestDeviceLogout(device);
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            device.setIsAdd(true);
            Intent intent = new Intent();
            intent.putExtra("devSn", device.getDevSn());
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
