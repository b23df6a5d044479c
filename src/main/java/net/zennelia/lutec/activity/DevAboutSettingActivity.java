/*
 * Shows details of one device, given by its serial in the "DevSn" extra, and offers factory reset
 * and reboot. onCreate registers this activity with FunSDK, then initData sends four asynchronous
 * requests: system info, network settings, connection type and an upgrade check. All of them come
 * back through OnFunSDKResult, which fills the list rows and the update label according to the
 * message code. Reset and reboot stay disabled until system info has been parsed. onDestroy
 * unregisters the id and clears the binder so that replies arriving later are dropped.
 */
package net.zennelia.lutec.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.config.DefaultConfigBean;
import com.lib.funsdk.support.config.HandleConfigData;
import com.lib.funsdk.support.config.NetCommon;
import com.lib.funsdk.support.config.SystemInfoBean;
import com.lib.funsdk.support.utils.SPUtil;
import com.media.CircularProgressView;
import com.utils.AddressParseUtil;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.ListSelectItem;

/**
 * 关于设备
 */
public class DevAboutSettingActivity extends BaseActivity implements IFunSDKResult, View.OnClickListener {

    /**
     * Starting value handed to FunSDK.GetId; after onCreate it holds the returned id that every
     * request here carries and that onDestroy unregisters.
     */
    private int mMsgId = 0xff00ff;

    private static final String GET_LATEST_RELEASE_VERSION_TIME = "https://sw.xm030.cn/soft/api/infoVersionView/findRelease";
    private static final String GET_DEV_INFO_URL = "https://caps.xmcsrv.net/api/queryDevice?";
    /**
     * One parser is shared by both config replies; getObj returns whatever the latest successful
     * getDataObj produced, so it must be read straight after that call.
     */
    private HandleConfigData<Object> mConfigData;
    private SystemInfoBean mSystemInfo;
    private String mDevSn;

    private Unbinder unbinder;

    @BindView(R.id.btn_left)
    Button mBtnLeft;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    @BindView(R.id.about_sn)
    ListSelectItem mListSn;
    @BindView(R.id.about_dev_ip)
    ListSelectItem mListIp;
    @BindView(R.id.about_dev_version)
    ListSelectItem mListDev;
    @BindView(R.id.about_soft)
    ListSelectItem mListSoftVer;
    @BindView(R.id.about_date)
    ListSelectItem mListBuildTime;
    @BindView(R.id.rl_dev_about_video_update)
    RelativeLayout mUpdateLayout;
    @BindView(R.id.tv_dev_about_video_update)
    TextView mUpdateTextView;
    @BindView(R.id.progress_view)
    CircularProgressView mCheckUpdateProgress;

    private DefaultConfigBean mDefault;

    /**
     * Last non-negative upgrade-check result, compared against the UPGRADE_TYPE constants.
     */
    private int mCheckUpgrade;
    /**
     * Set from the connection-type reply and 0 until that reply arrives; it only matters when the
     * upgrade result is neither 0 nor 1.
     */
    private int mNetConnectType;
    private static final int UPGRADE_TYPE_NONE = 0;
    private static final int UPGRADE_TYPE_CLOUD = 1;

    @OnClick(R.id.btn_left)
    public void onClickBack() {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_about_setting);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        unbinder = ButterKnife.bind(this);
        // Must run before initData, because each request sent there passes mMsgId.
        mMsgId = FunSDK.GetId(mMsgId,this);
        mBtnLeft.setBackgroundResource(R.drawable.btn_left);
        mToolbarTitle.setText(getString(R.string.about_Device));
        mDevSn = getIntent().getStringExtra("DevSn");
        initView();
        initData();
    }

    private void initView(){
        // Reset and reboot stay disabled until showDevInfo has system info, so neither can be
        // tapped before the device has answered.
        SetEnable(R.id.about_tip, false);
        SetEnable(R.id.reboot_dev, false);

        findViewById(R.id.about_tip).setOnClickListener(this);
        findViewById(R.id.reboot_dev).setOnClickListener(this);
        mListSn.addRightTextUnderline();
        mListIp.addRightTextUnderline();
        mListDev.addRightTextUnderline();
        mListSoftVer.addRightTextUnderline();
        mListBuildTime.addRightTextUnderline();
        mUpdateTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mUpdateTextView.getPaint().setAntiAlias(true);
        // Per-device flag stored under the serial followed by "not_add_by_wifi"; when it is true
        // the serial row is hidden, and the default false shows it.
        boolean bLocal = SPUtil.getInstance(getApplicationContext()).getSettingParam(mDevSn + "not_add_by_wifi", false);
        if(bLocal){
            mListSn.setVisibility(View.GONE);
        }else{
            mListSn.setVisibility(View.VISIBLE);
        }
    }

    private void initData(){
        mConfigData = new HandleConfigData<>();
        mDefault = new DefaultConfigBean();
        // Without a serial no request can be addressed, so the screen closes. Each request is
        // answered later in OnFunSDKResult: the two config reads by their config name under one
        // code, the other two under their own codes.
        if(mDevSn!=null){
            mListSn.setRightText(mDevSn);
            FunSDK.DevGetConfigByJson(mMsgId,mDevSn, "SystemInfo",1024, -1, 5000, 0);
            FunSDK.DevGetConfigByJson(mMsgId,mDevSn, "NetWork.NetCommon",1024, -1, 5000, 0);
            FunSDK.DevGetConnectType(mMsgId, mDevSn, 0);
            FunSDK.DevCheckUpgradeAllNet(mMsgId, mDevSn, 0);
        }else{
            finish();
        }
    }

    /**
     * 显示设备信息
     */
    private void showDevInfo(){
        if(mSystemInfo!=null){
            SetEnable(R.id.about_tip, true);
            SetEnable(R.id.reboot_dev, true);
            // The model name is preferred, and an absent or empty model falls back to the hardware
            // string.
            if(mSystemInfo.getDeviceModel()!=null && !mSystemInfo.getDeviceModel().equals("")){
                mListDev.setRightText(mSystemInfo.getDeviceModel());
            }else{
                mListDev.setRightText(mSystemInfo.getHardWare());
            }
            mListSoftVer.setRightText(mSystemInfo.getSoftWareVersion());
            String buildTime = mSystemInfo.getBuildTime();
            // Keeps only the part before the first space and splits it on hyphens; a "YYYY-MM-DD
            // hh:mm:ss" value becomes "DD.MM.YYYY", and anything not giving exactly three parts is
            // shown unchanged.
            String[] buffers = buildTime.split(" ")[0].split("-");
            if(buffers.length == 3){
                buildTime = buffers[2]+"."+buffers[1]+"."+buffers[0];
                mListBuildTime.setRightText(buildTime);
            }else{
                mListBuildTime.setRightText(mSystemInfo.getBuildTime());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.about_tip:{
                AlertDialog.Builder dlg  = new AlertDialog.Builder(this);
                dlg.setTitle(null);
                dlg.setMessage(getString(R.string.about_Detail_Tip));
                dlg.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets the all-config flag to 1 before sending; the outcome comes back as
                        // 5129 with str "OPDefaultConfig", which shows the success toast.
                        mDefault.setAllConfig(1);
                        FunSDK.DevSetConfigByJson(mMsgId, mDevSn, "OPDefaultConfig",
                                HandleConfigData.getSendData("OPDefaultConfig", "0x1", mDefault), -1, 20000, 0);
                    }
                });
                dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }break;
            case R.id.reboot_dev:{
                AlertDialog.Builder dlg  = new AlertDialog.Builder(this);
                dlg.setTitle(null);
                dlg.setMessage(getString(R.string.Device_Reboot_tip));
                dlg.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject json = new JSONObject();
                        json.put("Action", "Reboot");
                        // Sends the reboot command, then shows a toast and closes without waiting
                        // for the device's reply.
                        FunSDK.DevCmdGeneral(mMsgId, mDevSn, 1450, "OPMachine", 1024,
                                5000, HandleConfigData.getSendData("OPMachine", "0x01", json).getBytes(), -1, 0);
                        Toast.makeText(DevAboutSettingActivity.this,
                                getString(R.string.dev_restart), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.show();
            }break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // onDestroy sets unbinder to null after unbinding, so replies that arrive later stop here
        // instead of touching released views.
        if(unbinder == null){
            return 0;
        }
        switch (msg.what){
            case 5128: // config fetched by DevGetConfigByJson
            {
                // A negative arg1 is an error code, shown as text through FunError.
                if(msg.arg1 < 0){
                    Toast.makeText(this, FunError.getErrorStr(msg.arg1) , Toast.LENGTH_SHORT).show();
                }else{
                    if( msgContent.pData != null){
                        // Replies are told apart by the config name in str, which is the same name
                        // passed to DevGetConfigByJson.
                        if(msgContent.str.equals("SystemInfo")) {
                            String sysInfo = G.ToString(msgContent.pData);
                            if (mConfigData.getDataObj(sysInfo, SystemInfoBean.class)) {
                                mSystemInfo = (SystemInfoBean)mConfigData.getObj();
                                showDevInfo();
                            }
                        }
                        else if(msgContent.str.equals("NetWork.NetCommon")) {
                            String info = G.ToString(msgContent.pData);
                            if (mConfigData.getDataObj(info, NetCommon.class)) {
                                NetCommon netCommon = (NetCommon) mConfigData.getObj();
                                // The host IP arrives as a hex string and AddressParseUtil
                                // converts it for display.
                                mListIp.setRightText(AddressParseUtil.ParseHexString(netCommon.getHostIp()));
                            }
                        }
                    }
                }
            }break;
            case 5125: // upgrade check result
            {
                // Any reply ends the check, so the spinner is hidden whether the check succeeded
                // or not.
                mCheckUpdateProgress.setVisibility(View.GONE);
                if (msg.arg1 < 0) {//检查失败，隐藏检查更新提示
                    mUpdateLayout.setEnabled(false);
                    mUpdateTextView.setText(getString(R.string.already_latest));
                    mUpdateTextView.setCompoundDrawables(null, null, null, null);
                } else {
                    mCheckUpgrade = msg.arg1;
                    if (mCheckUpgrade == UPGRADE_TYPE_NONE) {//已经最新版本
                        mUpdateLayout.setEnabled(false);
                        mUpdateTextView.setText(getString(R.string.already_latest));
                        mUpdateTextView.setCompoundDrawables(null, null, null, null);
                    } else if (mCheckUpgrade == UPGRADE_TYPE_CLOUD) {
                        mUpdateTextView.setEnabled(true);
                        mUpdateTextView.setText(getString(R.string.please_update));
                    } else {
                        // For any other result the connection type decides: 0 or 1 shows the
                        // update prompt with the layout disabled and no icon, while other values
                        // enable the label. Because mNetConnectType starts at 0, a connection-type
                        // reply that has not arrived yet counts as 0.
                        if (mNetConnectType != 0 && mNetConnectType != 1) {
                            mUpdateTextView.setEnabled(true);
                            mUpdateTextView.setText(getString(R.string.please_update));
                        } else {
                            mUpdateLayout.setEnabled(false);
                            mUpdateTextView.setText(getString(R.string.please_update));
                            mUpdateTextView.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
            }break;
            case 5151: // connection type result
            {
                // A failed lookup keeps the previous value, which is 0 at first.
                if (msg.arg1 >= 0)
                    mNetConnectType = msg.arg1;
            }
            break;
            case 5129: { // config set by DevSetConfigByJson
                if (msg.arg1 < 0)
                    Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
                else {
                    // Only the factory-reset reply announces success; other successful sets pass
                    // silently.
                    if (msgContent.str.equals("OPDefaultConfig"))
                        Toast.makeText(this, getString(R.string.factory_settings_success), Toast.LENGTH_SHORT).show();
                }
            }break;
            default:
                break;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the id obtained in onCreate before the binder is cleared.
        FunSDK.UnRegUser(mMsgId);
        if(unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

}
