/*
 * Drives a device firmware update screen: it finds the device by the serial passed in the intent,
 * logs in through FunSDK if needed, then asks the device for its system info, connection type and
 * upgrade check. Those results arrive in OnFunSDKResult, which fills the version labels, enables
 * the update button and derives a masked ID used to fetch alternative lamp firmware versions over
 * HTTP. Two update paths exist: a device-side upgrade started with DevStartUpgrade, and a download
 * of a chosen firmware file that is then pushed with DevStartUpgradeByFile. Background HTTP
 * callbacks post codes to the shared handler, and both it and the SDK callback stop acting once
 * unbinder is cleared in onDestroy.
 */
package net.zennelia.lutec.activity;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.lib.funsdk.support.FunPath;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.FileUtils;
import com.lib.funsdk.support.utils.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.VersionInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdataDevActivity extends FragmentActivity implements IFunSDKResult, View.OnClickListener {
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.btn_increased)
    Button btnInCreased;
    @BindView(R.id.btn_reduced)
    Button btnReduced;
    @BindView(R.id.updata_btn)
    Button btnUpdate;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.tv_current_version)
    TextView tvCurrentVersion;
    @BindView(R.id.tv_latest_version)
    TextView tvLastVersion;
    @BindView(R.id.tv_update_hint)
    TextView tvUpdateHint;

    private Window mWindow;
    /**
     * Handle returned by FunSDK.RegUser in onCreate; every SDK request passes it so results come
     * back to OnFunSDKResult, and onDestroy unregisters it.
     */
    private int mFunUserHandler = -1;
    /**
     * Set by ButterKnife.bind and nulled in onDestroy; OnFunSDKResult and the handler return early
     * when it is null, so late results do not touch unbound views.
     */
    private Unbinder unbinder;
    /**
     * 提示框
     */
    Toast toast = null;
    private static final int ID = 30;
    //是否支持固件更新
    private boolean isSupportUpgrade;
    //1 更新固件 2更新灯珠Normal版 3更新灯珠25%版
    private int mUpdateState = 0;
    /**
     * Upgrade check result: starts from the intent's "grade" extra (-1 when absent), is replaced
     * by each 5125 result and is passed to DevStartUpgrade; values of 1 or more let the update
     * button start an upgrade, and a finished upgrade resets it to 0.
     */
    private int checkUpgrade;
    private NotificationManager mManager;
    private List<FunDevice> mDevList;
    private FunDevice mDevice;
    private BroadcastReceiver mReceiver;
    private Notification.Builder mBuilder;
    /**
     * Time of the last shown login-failure toast, used to show at most one such toast every 4
     * seconds; it starts at construction time, so failures in the first 4 seconds show no toast.
     */
    private long mTime = SystemClock.uptimeMillis();
    private LinearLayout mProLl;
    private ProgressBar mProSet;
    private TextView mProText;
    private TextView mText;
    /**
     * Alternative firmware entries from the version server, set by handler code 2; the lamp
     * buttons do nothing while it is null or empty.
     */
    private List<VersionInfo> mVersionInfoList;
    /**
     * Serial from the intent's "DevSn" extra; it selects mDevice and is appended to the preference
     * keys that record which lamp update was already sent.
     */
    private String DevSn;
    private OkHttpClient okHttpClient;

    /**
     * The back button simply closes the screen; the SDK handle is released in onDestroy.
     */
    @OnClick(R.id.btn_left)
    public void OnClick(View view) {
        this.finish();
    }

    /**
     * Starts the device-side upgrade: refuses when the connection type reported by 5151 did not
     * allow it, and asks for confirmation only when checkUpgrade is 1 or more.
     */
    @OnClick(R.id.updata_btn)
    public void OnUpBtn(View view) {
        if (!isSupportUpgrade) {
            Toast.makeText(this, getString(R.string.wifi_tip), Toast.LENGTH_SHORT).show();
            return;
        }
        // 显示固件有更新
        if (checkUpgrade >= 1) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.setting_check_grade_text)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // State 1 marks a device-side upgrade; its progress then comes through
                            // the 5120 status codes while the settings view is swapped for the
                            // progress layout.
                            mUpdateState = 1;
                            findViewById(R.id.scrollView).setVisibility(View.GONE);
                            findViewById(R.id.updata_ll).setVisibility(View.VISIBLE);
                            FunSDK.DevStartUpgrade(mFunUserHandler, DevSn, checkUpgrade, 0);
                            // Disabled so the upgrade cannot be started twice; a 5119 failure or a
                            // completed status enables it again.
                            btnUpdate.setEnabled(false);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            Toast.makeText(this, R.string.setting_check_grade_off, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_dev);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        // 禁止锁屏
        mWindow = this.getWindow();
        // The flag stays set for the whole screen and is cleared again in onDestroy.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mProSet = (ProgressBar) findViewById(R.id.progress_set);
        mProText = (TextView) findViewById(R.id.progress_text);
        mProLl = (LinearLayout) findViewById(R.id.updata_ll);
        // Binding must follow setContentView and precede any use of the @BindView fields below; it
        // also sets unbinder, the flag the callbacks check.
        unbinder = ButterKnife.bind(this);

        btnInCreased.setOnClickListener(this);
        btnReduced.setOnClickListener(this);
        // The lamp buttons stay hidden until handler code 2 finds matching non-latest entries in
        // the version list.
        btnInCreased.setVisibility(View.GONE);
        btnReduced.setVisibility(View.GONE);

        Intent intent = getIntent();
        DevSn = intent.getStringExtra("DevSn");
        checkUpgrade = intent.getIntExtra("grade", -1);
        // Registers this activity for SDK results; the handle must exist before any FunSDK request
        // made below.
        mFunUserHandler = FunSDK.RegUser(this);
        toolbarTitle.setText(getString(R.string.firmware_version));
        btnLeft.setBackgroundResource(R.drawable.btn_left);
        btnRight.setVisibility(View.GONE);


        mDevList = FunSupport.getInstance().getDevices();

        // 获取当前对应设备
        for (int i = 0; i < mDevList.size(); i++) {
            if (DevSn.equals(mDevList.get(i).devSn)) {
                mDevice = mDevList.get(i);
            }
        }
        // 判断是不是扫描添加, 是的话VersionInfo不显示
        boolean notAddByWifi = SPUtil.getInstance(getApplicationContext()).getSettingParam(DevSn + "not_add_by_wifi", false);
        // The preference defaults to false, so the version section shows unless the flag was
        // stored for this serial.
        if (notAddByWifi) {
            findViewById(R.id.ll_dif_version).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_dif_version).setVisibility(View.VISIBLE);
        }

        //每次进到固件更新界面就把原有的缓存文件夹清空
        FileUtils.cleanFolder(FunPath.getDeviceUpdatePath());

        // Starts the login or query chain whose results all arrive in OnFunSDKResult.
        checkConnectedAndRequestSoftwareInfo();
    }

    /**
     * Entry point of the request chain: when the device is not connected it logs in and returns,
     * and the 5139 login result calls this method again, so the three queries run only once a
     * connection exists. The login falls back to user "admin" and an empty password when none is
     * stored, and resets the first-attempt flag that the password-error branch reads.
     */
    private void checkConnectedAndRequestSoftwareInfo() {
        if (!mDevice.hasConnected()) {
            String userName = mDevice.loginName == null ? "admin" : mDevice.loginName;
            String password = mDevice.loginPsw == null ? "" : mDevice.loginPsw;
            mDevice.setIsfirst(0);
            FunSDK.DevLogin(mFunUserHandler, mDevice.getDevSn(), userName, password, mDevice.getId());
            return;
        }
        // 获取设备信息
        FunSDK.DevGetConfigByJson(mFunUserHandler, mDevice.devSn, "SystemInfo", 4096, -1, 5000, 0);
        // 获取连接方式
        FunSDK.DevGetConnectType(mFunUserHandler, mDevice.devSn, 0);
        // 检测升级
        FunSDK.DevCheckUpgrade(mFunUserHandler, mDevice.devSn, 0);
    }

    /**
     * 灯珠修改，数据
     */

    @Override
    public void onClick(View v) {
        // Both lamp buttons run the same three checks before confirming: the device must be found
        // by a local search (DevIsSearched returning 1), that lamp update must not already be
        // recorded for this serial, and the version list must be non-empty; a failed check shows a
        // toast or silently stops.
        switch (v.getId()) {
            case R.id.btn_increased:
                // DevIsSearched is given a fresh 244-byte buffer whose contents are not read
                // afterwards; only the return value is used.
                boolean notOnLan = FunSDK.DevIsSearched(DevSn, new byte[244]) != 1;
                if (notOnLan) {
                    Toast.makeText(this, getString(R.string.wifi_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (SPUtil.getInstance(this).getSettingParam("updated_increased" + DevSn, false)) {
                    Toast.makeText(this, getString(R.string.upgrade_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mVersionInfoList == null || mVersionInfoList.size() == 0) {
                    break;
                }
                // Selects entries whose file name contains "Normal", which leads to update state
                // 2.
                showUpdateHint("Normal");
                break;
            case R.id.btn_reduced:
                notOnLan = FunSDK.DevIsSearched(DevSn, new byte[244]) != 1;
                if (notOnLan) {
                    Toast.makeText(this, getString(R.string.wifi_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (SPUtil.getInstance(this).getSettingParam("updated_reduced" + DevSn, false)) {
                    Toast.makeText(this, getString(R.string.upgrade_tip), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (mVersionInfoList == null || mVersionInfoList.size() == 0) {
                    break;
                }
                // Selects entries whose file name contains "25%", which leads to update state 3.
                showUpdateHint("25%");
                break;
        }
    }

    /**
     * Asks for confirmation, then picks the first version entry whose file name contains the given
     * text, sets the update state (2 for "Normal", 3 for anything else), swaps to the progress
     * layout and downloads that file into the device update folder. If no entry matches,
     * confirming does nothing.
     */
    private void showUpdateHint(final String name) {
        new AlertDialog.Builder(this)
                .setMessage(name.equals("Normal") ? R.string.upgrade_increased_hint : R.string.upgrade_reduced_hint)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                loop:
                                for (int i = 0; i < mVersionInfoList.size(); i++) {
                                    VersionInfo versionInfo = mVersionInfoList.get(i);
                                    if (!versionInfo.getFileName().contains(name)) {
                                        continue;
                                    }
                                    if (name.equals("Normal")) {
                                        mUpdateState = 2;
                                    } else {
                                        mUpdateState = 3;
                                    }
                                    findViewById(R.id.scrollView).setVisibility(View.GONE);
                                    findViewById(R.id.updata_ll).setVisibility(View.VISIBLE);
                                    String fileUrl = versionInfo.getDownload();
                                    // The local name is the last segment of the download URL, so a
                                    // URL ending in /fw/Normal_v2.bin is saved as the update
                                    // folder path plus Normal_v2.bin.
                                    String fileName = FunPath.getDeviceUpdatePath() + fileUrl.split("\\/")[fileUrl.split("\\/").length - 1];
                                    downloadFirmwareVersion(fileUrl, fileName, versionInfo.getFileSize());
                                    // Only the first matching entry is downloaded.
                                    break loop;
                                }
                            }
                        }
                )
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .show();
    }

    /**
     * Masks part of the ID while keeping its length: when the character at index 5 sorts below '5'
     * (such as '3', but not 'A'), indexes 8 to 18 become 11 X characters; otherwise indexes 8 to
     * 16 become five X characters and four zeros. Any exception, such as an input too short for
     * these indexes, is printed and the input is returned unchanged.
     */
    public static String changeDevid(String number) {
        try {
            if (number.charAt(5) < '5') {
                return number.substring(0, 8) + "XXXXXXXXXXX" + number.substring(19);
            }
            return number.substring(0, 8) + "XXXXX0000" + number.substring(17);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    @SuppressLint("NewApi")
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Results that arrive after onDestroy has cleared unbinder are ignored, since the views
        // are no longer bound.
        if (unbinder == null) {
            return 0;
        }
        switch (msg.what) {
            // 设备升级
            case 5119: {
                // A negative start result means the device-side upgrade did not start; enabling
                // the button again lets the user retry.
                if (msg.arg1 < 0) {
                    Toast.makeText(this, R.string.device_upgrade_faile, Toast.LENGTH_LONG).show();
                    btnUpdate.setEnabled(true);
                }
                break;
            }
            // 升级状态
            case 5120: {
                // arg1 gives the phase and arg2 its percentage; percentages outside 0 to 100 are
                // only logged.
                switch (msg.arg1) {
                    case 1://下载
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            mProText.setText(getString(R.string.device_upgrade_download) + Integer.toString(msg.arg2) + "%");
                            mProSet.setProgress(msg.arg2);
                        } else {
                            Log.e("fwupd", "devicedewnload Error");
                        }
                        break;
                    case 2://上传
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            mProText.setText(getString(R.string.uploading) + Integer.toString(msg.arg2) + "%");
                            mProSet.setProgress(msg.arg2);
                        } else {
                            Log.e("fwupd", "upload Error");
                        }
                        break;
                    case 3://升级
                        if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                            mProText.setText(getString(R.string.device_upgrade_update) + Integer.toString(msg.arg2) + "%");
                            mProSet.setProgress(msg.arg2);
                            // At 99% a 20-second fallback is scheduled that reports success
                            // through handler code 1; a completed status (10) arriving first
                            // removes it.
                            if (msg.arg2 == 99) {
                                handler.sendEmptyMessageDelayed(1, 20000);
                            }
                        } else {
                            Log.e("fwupd", "deviceupdate Error");
                        }
                        break;
                    case 10://completed
                        if (msg.arg2 >= 0) {
                            handler.removeMessages(1);
                            // The dialog is skipped if the activity is already finishing, but the
                            // state reset below still runs.
                            if (!isFinishing()) {
                                new AlertDialog.Builder(this)
                                        .setMessage(R.string.upgrade_succeeded)
                                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                            mUpdateState = 0;
                            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                            findViewById(R.id.updata_ll).setVisibility(View.GONE);
                            // 重置升级按钮的状态
                            checkUpgrade = 0;
                            btnUpdate.setEnabled(true);

                            //升级成功后也将（历史版本）缓存文件夹清空，以防影响下次更新
                            FileUtils.cleanFolder(FunPath.getDeviceUpdatePath());
                            // Tells the shared device model that no upgrade is pending any more.
                            mDevice.mIsCanUpgrade = false;

                        } else {
                            Log.e("deviceupdatecomplete", "Error");
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // 检测升级结果
            case 5125:
                // Negative results show the SDK's error text only when it has one for that code.
                if (msg.arg1 < 0) {
                    if (FunError.getErrorStr(msg.arg1) != null) {
                        toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    // A value of 1 or more is what OnUpBtn needs to start DevStartUpgrade; below
                    // that the button is disabled and greyed.
                    checkUpgrade = msg.arg1;
                    if (checkUpgrade >= 1) {
                        mDevice.mIsCanUpgrade = true;
                        btnUpdate.setEnabled(true);
                        btnUpdate.setBackgroundColor(getResources().getColor(R.color.theme));
                    } else {
                        btnUpdate.setEnabled(false);
                        btnUpdate.setBackgroundColor(getResources().getColor(R.color.gray_ee));
                    }
                }
                break;
            // 连接方式
            case 5151:
                if (msg.arg1 >= 0) {
                    // Upgrade is allowed for any non-negative connection type other than 0 and 1;
                    // a negative result leaves the flag as it was, false by default.
                    isSupportUpgrade = msg.arg1 != 0 && msg.arg1 != 1;
                }
                break;
            // 设备信息
            case 5128:
                if (msg.arg1 < 0) {
                    if (FunError.getErrorStr(msg.arg1) != null) {
                        toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else {
                    try {
                        // The payload must be JSON with a SystemInfo object; a missing SystemInfo
                        // throws JSONException, which is printed and skips the rest.
                        String jStr = G.ToString(ex.pData);
                        JSONObject jsonObject = new JSONObject(jStr);
                        JSONObject systemObject = jsonObject.getJSONObject("SystemInfo");
                        String version = systemObject.optString("SoftWareVersion");
                        // The current version label shows the date part of BuildTime, the text
                        // before its first space.
                        tvCurrentVersion.setText("ACME " + systemObject.optString("BuildTime").split(" ")[0]);
                        String[] versions = version.split("\\.");
                        // Only versions with at least seven dot-separated parts yield an ID: parts
                        // from index 3 onward are joined without dots, so a.b.c.d.e.f.g gives
                        // defg, which changeDevid masks before the server request.
                        if (versions.length >= 7) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 3; i < versions.length; i++) {
                                sb.append(versions[i]);
                            }
                            if (sb.length() > 0) {
                                requestFirmwareVersion(changeDevid(sb.toString()));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // 登录
            case 5139: {
                if (msg.arg1 < 0) {
                    long mTimePW = SystemClock.uptimeMillis();
                    // 1、密码错误
                    if (msg.arg1 == -11301) {
                        // On a password error with a stored password and the first-attempt flag at
                        // 0, the stored password is blanked and login retried; because the retry
                        // resets the flag to 0, it is set to 1 afterwards, so a second password
                        // error opens the password dialog.
                        if (mDevice.getIsfirst() == 0 && mDevice.loginPsw != null) {
                            mDevice.loginPsw = "";
                            checkConnectedAndRequestSoftwareInfo();
                            mDevice.setIsfirst(1);
                        } else {
                            onPasswordError();
                        }
                    }
                    // 2、登陆失败
                    else {
                        // Other failures retry at once, but the toasts are throttled so at most
                        // one pair shows every 4 seconds.
                        if (mTime + 4000 < mTimePW) {
                            mTime = SystemClock.uptimeMillis();
                            // 1、登录失败
                            toast = Toast.makeText(this, R.string.device_login_faile, Toast.LENGTH_SHORT);
                            toast.show();
                            // 2、显示登录错误码
                            if (FunError.getErrorStr(msg.arg1) != null) {
                                toast = Toast.makeText(this, FunError.getErrorStr(msg.arg1), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                        // The retry is unconditional, so a device that keeps failing is retried
                        // for as long as results keep arriving.
                        checkConnectedAndRequestSoftwareInfo();
                    }
                } else {
                    // Marking the device connected lets the next call skip login and send the
                    // three queries.
                    mDevice.setHasLogin(true);
                    mDevice.setConnected(true);
                    checkConnectedAndRequestSoftwareInfo();
                }
                break;
            }
        }
        return 0;
    }

    //下载对应固件版本
    private void downloadFirmwareVersion(String url, final String filePath, final int fileSize) {
        // Downloads the file on an OkHttp background thread and reports through the handler: code
        // 3 with each chunk's percentage, code 4 with the path when the byte count equals
        // fileSize, and code 5 on network failure, size mismatch or any exception.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
        //通过Builder构造Request对象
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        //发送请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Message message = new Message();
                message.what = 5;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FileOutputStream outputStream = null;
                try {
                    InputStream inputStream = response.body().byteStream();
                    long total = response.body().contentLength();
                    // When the server gives no length (contentLength is -1 if unknown), the size
                    // from the version entry becomes the percentage base.
                    if (total <= 0) {
                        total = fileSize;
                    }
                    long current = 0;

                    File file = new File(filePath);
                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    // FileOutputStream truncates an existing file, so an older file with the same
                    // name is overwritten.
                    outputStream = new FileOutputStream(file);
                    int length = -1;
                    byte[] buffer = new byte[1024];
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                        current += length;
                        // Percentage of bytes so far: with a total of 2048, the first 1024-byte
                        // chunk gives 50 and the second 100. A message is posted for every chunk
                        // read.
                        int progress = (int) (current * 100 / total);
                        Message message = new Message();
                        message.what = 3;
                        message.arg1 = progress;
                        handler.sendMessage(message);
                        Log.d("fwupd", "download progress: " + progress + "%");
                    }

                    inputStream.close();
                    outputStream.close();

                    // Success is judged against the version entry's FileSize, not the response
                    // length, so a complete transfer of a different size reports code 5.
                    if (current == fileSize) {
                        Message message = new Message();
                        message.what = 4;
                        message.obj = filePath;
                        handler.sendMessage(message);

                        Log.d("fwupd", "download success");
                    } else {//文件大小不符
                        Message message = new Message();
                        message.what = 5;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 5;
                    handler.sendMessage(message);
                } finally {
                    // Closing the response also releases its body stream; the output stream is
                    // closed again here in case an exception skipped the earlier close.
                    response.close();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
        });
    }

    //请求固件版本
    private void requestFirmwareVersion(String devId) {
        // Fetches the alternative firmware list for the masked ID and the device language, as
        // /others/<id>?lan=en for an English locale; the base URL comes from the
        // lutec.firmwareserver system property, with a built-in default.
        try {
            final String lan = Locale.getDefault().getLanguage();
            // URL-encoding keeps characters such as '/' or spaces in the ID from changing the
            // request path.
            final String url = String.format(System.getProperty("lutec.firmwareserver", "https://firmware.example:9083") + "/others/%s?lan=%s", URLEncoder.encode(devId, "UTF-8"), lan);

            // 构造Client对象
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();

            // 构造Request对象
            // 采用建造者模式，链式调用指明进行Get请求,传入Get的请求地址
            Request request = new Request.Builder().get().url(url).build();
            // 发送请求
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failures are only logged, so the lamp buttons simply stay hidden.
                    Log.e("fwupd", "HTTPS Request Failed: " + e.toString());
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on the OkHttp thread; the parsed list is handed to the handler so that
                    // views are only touched on the activity's thread.
                    String jStr = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(jStr);
                        if (jsonObject.has("versions")) {
                            JSONArray versions = jsonObject.optJSONArray("versions");
                            List<VersionInfo> versionInfoList = new ArrayList<>();
                            // Every field is required: one entry missing a key throws
                            // JSONException and the whole list is dropped. A response without a
                            // versions key posts nothing.
                            for (int i = 0; i < versions.length(); i++) {
                                JSONObject versionObject = (JSONObject) versions.get(i);
                                VersionInfo versionInfo = new VersionInfo();
                                versionInfo.setFileLevel(versionObject.getInt("FileLevel"));
                                versionInfo.setChangeLog(versionObject.getString("ChangeLog"));
                                versionInfo.setDevID(versionObject.getString("DevID"));
                                versionInfo.setFileName(versionObject.getString("FileName"));
                                versionInfo.setFileSize(versionObject.getInt("FileSize"));
                                versionInfo.setDate(versionObject.getString("Date"));
                                versionInfo.setLatest(versionObject.getBoolean("Latest"));
                                versionInfo.setDownload(versionObject.getString("Download"));
                                versionInfoList.add(versionInfo);
                            }
                            Message message = new Message();
                            message.what = 2;
                            message.obj = versionInfoList;
                            handler.sendMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * this lets the HTTP callbacks update views by posting codes 2 to 5.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same destroyed-activity guard as OnFunSDKResult; messages delayed past onDestroy,
            // such as code 1, are dropped here.
            if (unbinder == null) {
                return;
            }
            switch (msg.what) {
                case 1://升级进度到99%后延时提示升级成功
                    // Code 1 is the 20-second fallback scheduled at 99%; confirming resets the
                    // upgrade state, clears the update folder and closes the screen.
                    mDevice.mIsCanUpgrade = false;
                    new AlertDialog.Builder(UpdataDevActivity.this)
                            .setMessage(R.string.upgrade_succeeded)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkUpgrade = 0;
                                    btnUpdate.setEnabled(true);
                                    FileUtils.cleanFolder(FunPath.getDeviceUpdatePath());
                                    finish();
                                }
                            })
                            .show();
                    break;
                case 2://解析固件版本
                    // The list is stored even when empty, which keeps the lamp buttons inert.
                    mVersionInfoList = (List<VersionInfo>) msg.obj;
                    if (mVersionInfoList == null || mVersionInfoList.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < mVersionInfoList.size(); i++) {
                        VersionInfo info = mVersionInfoList.get(i);
                        // The latest entry fills the change log and latest-version labels; every
                        // other entry can reveal a lamp button, with the "25%" check running
                        // before the "Normal" one.
                        if (info.isLatest()) {
                            tvUpdateHint.setText(info.getChangeLog());
                            tvLastVersion.setText("ACME " + info.getDate());
                            continue;
                        }
                        if (info.getFileName().contains("25%")) {
                            btnReduced.setVisibility(View.VISIBLE);
                        } else if (info.getFileName().contains("Normal")) {
                            btnInCreased.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 3://显示下载进度
                    mProText.setText(getString(R.string.device_upgrade_download) + Integer.toString(msg.arg1) + "%");
                    mProSet.setProgress(msg.arg1);
                    break;
                case 4://向设备发送固件更新包
                    String path = (String) msg.obj;
                    // The flag for the chosen lamp update is recorded as soon as the file is
                    // handed to the device; state 1 records no flag.
                    if (mUpdateState == 2) {
                        SPUtil.getInstance(UpdataDevActivity.this).setSettingParam("updated_increased" + DevSn, true);
                    } else if (mUpdateState == 3) {
                        SPUtil.getInstance(UpdataDevActivity.this).setSettingParam("updated_reduced" + DevSn, true);
                    }
                    // Upload and install progress then arrives through the 5120 status codes, just
                    // like the device-side upgrade.
                    FunSDK.DevStartUpgradeByFile(mFunUserHandler, DevSn, path, 0);
                    break;
                case 5:
                    // Download failure: resets the state and returns to the settings view with a
                    // resource-not-found message.
                    mUpdateState = 0;
                    findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
                    findViewById(R.id.updata_ll).setVisibility(View.GONE);
                    Toast.makeText(UpdataDevActivity.this, getString(R.string.EE_CLOUD_UPGRADE_UNFINDRES), Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // Shows the current version text as the latest one.
                    tvLastVersion.setText(tvCurrentVersion.getText());
                    break;
            }
        }
    };

    /**
     * Asks the user for the device password after a repeated password error, stores it on the
     * device model through saveDeviceChange and retries the login; cancelling leaves the device
     * disconnected.
     */
    private void onPasswordError() {
         //用户编辑密码框
        final EditText editText = new EditText(this);
        editText.setHint(R.string.input_your_password);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp converted to pixels; at a density of 2.0 this is 32 px on each side of the field.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        editText.setLayoutParams(layoutParams);
        new AlertDialog.Builder(this)
                .setTitle(FunError.getErrorStr(-100003))
                .setView(editText, padding, padding, padding, padding)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mDevice.loginPsw = editText.getText().toString();
                        FunSupport.getInstance().saveDeviceChange();
                        checkConnectedAndRequestSoftwareInfo();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops further SDK results; clearing unbinder then makes any queued handler
        // messages return early.
        FunSDK.UnRegUser(mFunUserHandler);
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Undoes the keep-screen-on flag set in onCreate.
        mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
