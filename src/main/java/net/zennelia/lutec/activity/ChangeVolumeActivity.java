/*
 * Screen for a device's audio settings, opened with the device serial in the "DevSn" intent extra.
 * The audio switch flips the audio-enable flag in the "Simplify.Encode" config through FunSupport,
 * whose listener callbacks update the icon and show result toasts. The "fVideo.Volume" JSON config
 * is read and written through FunSDK under a handle from RegUser; its results come back in
 * OnFunSDKResult. The parsed DevVolumeBean is only wired to the horn seek bar once that reply
 * arrives. A second, local volume is kept in preferences per serial, and every toast shares one
 * throttle timestamp.
 */
package net.zennelia.lutec.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.config.DevVolumeBean;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.SPUtil;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;

public class ChangeVolumeActivity extends FragmentActivity implements OnFunDeviceOptListener, IFunSDKResult {
    /**
     * Minimum gap in milliseconds between two toasts: with a toast at t=10000, a later event at
     * 11500 is silent (1500 ≤ 2000) and one at 12001 shows.
     */
    public static final int SHOW_TOAST_INTERVAL = 2000;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.seek_bar)
    SeekBar seekBar;
    @BindView(R.id.tv_progress)
    TextView tvProgress;
    @BindView(R.id.seek_bar_mic)
    SeekBar seekBarMic;
    @BindView(R.id.tv_progress_mic)
    TextView tvProgressMic;
    @BindView(R.id.iv_voice_switch)
    ImageView ivVoiceSwitch;
    private FunDevice mFunDevice;
    /**
     * Shared by every toast path on this screen; starting at 0 means the first toast always shows.
     */
    private long mLastShowTime;
    /**
     * -1 means no FunSDK user was registered, which onDestroy checks before UnRegUser.
     */
    private int mFunUserHandler = -1;
    private DevVolumeBean mDevVolumeBean;
    private DevVolumeBean mDevMicVolumeBean;
    /**
     * Used for the device lookup, as the FunSDK target and as the suffix of the preference key.
     */
    private String DevSn;

    @OnClick(R.id.btn_left)
    public void OnClick(View view) {
        finish();
    }

    @OnClick(R.id.iv_voice_switch)
    public void onAudioSwitch(View v) {
        // The config is cached on the device and stays null until the request made in onCreate
        // returns, so taps before then do nothing.
        SimplifyEncode config = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
        if (config != null) {
            config.mainFormat.AudioEnable = !config.mainFormat.AudioEnable;
            // The extra stream copies the main stream's flag, so one switch drives both.
            config.extraFormat.AudioEnable = config.mainFormat.AudioEnable;
            // The icon changes before the write is sent; a failed write only leads to a toast in
            // onDeviceSetConfigFailed.
            ivVoiceSwitch.setImageResource(config.mainFormat.AudioEnable ? R.drawable.icon_open : R.drawable.icon_off);
            FunSupport.getInstance().requestDeviceSetConfig(mFunDevice, config);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_volume);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        ButterKnife.bind(this);
        // Registered before the request below, so its result can reach onDeviceGetConfigSuccess.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        DevSn = getIntent().getStringExtra("DevSn");
        mFunDevice = FunSupport.getInstance().findDeviceBySn(DevSn);
        if (mFunDevice != null) {
            FunSupport.getInstance().requestDeviceConfig(mFunDevice, "Simplify.Encode");
            // The handle ties FunSDK replies to OnFunSDKResult and must exist before
            // DevGetConfigByJson uses it.
            mFunUserHandler = FunSDK.RegUser(this);
            toolbarTitle.setText(getString(R.string.setting_volume));
            btnLeft.setBackgroundResource(R.drawable.btn_left);
            btnRight.setVisibility(View.GONE);
            // The reply is handled in OnFunSDKResult; the horn seek bar has no listener or maximum
            // until then.
            FunSDK.DevGetConfigByJson(mFunUserHandler, DevSn, "fVideo.Volume", 1024, 0, 5000, 0);
            initSoundVolume();
        } else {
            // With no device the screen closes; mFunUserHandler stays -1, so onDestroy skips
            // UnRegUser.
            Toast.makeText(this, getString(R.string.EE_CLOUD_PARAM_INVALID), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * 本地音量调节
     */
    private void initSoundVolume() {
        seekBarMic.setMax(100);
        SPUtil spUtil = SPUtil.getInstance(this);
        // The key is per device, e.g. serial "ABC" gives "sound_volumeABC"; 100 is used when
        // nothing is stored.
        int soundValue = spUtil.getSettingParam("sound_volume" + DevSn, 100);
        seekBarMic.setProgress(soundValue);
        tvProgressMic.setText(soundValue + "");
        seekBarMic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the value is saved on release.
                tvProgressMic.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once per drag, on release, not on every progress step.
                SPUtil.getInstance(ChangeVolumeActivity.this).setSettingParam("sound_volume" + DevSn, seekBar.getProgress());
                if (System.currentTimeMillis() - mLastShowTime > SHOW_TOAST_INTERVAL) {
                    Toast.makeText(ChangeVolumeActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    mLastShowTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Called only after mDevVolumeBean parsed successfully, so the bean is non-null here.
     */
    private void initHornVolume() {
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar holds one value, so both channels are set to it.
                mDevVolumeBean.setLeftVolume(progress);
                mDevVolumeBean.setRightVolume(progress);
                tvProgress.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent only on release; the reply arrives as case 5129 in OnFunSDKResult.
                FunSDK.DevSetConfigByJson(mFunUserHandler, DevSn, "fVideo.Volume", mDevVolumeBean.getSendMsg(), 0, 5000, 0);
            }

        });
        // Set after the listener is attached, so a change fires onProgressChanged, which fills
        // tvProgress and rewrites the bean with the same value.
        seekBar.setProgress(mDevVolumeBean.getLeftVolume());
    }

    private void initMicVolume() {
        // Returns when no mic config has been parsed.
        if (mDevMicVolumeBean == null) return;
        seekBarMic.setMax(100);
        // This listener replaces the local-volume listener from initSoundVolume on the same bar,
        // so later drags write "fVideo.InVolume" to the device instead of preferences.
        seekBarMic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mDevMicVolumeBean.setLeftVolume(progress);
                mDevMicVolumeBean.setRightVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FunSDK.DevSetConfigByJson(mFunUserHandler, DevSn, "fVideo.InVolume", mDevMicVolumeBean.getSendMsg(), 0, 5000, 0);
            }
        });
        seekBarMic.setProgress(mDevMicVolumeBean.getLeftVolume());
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // msgContent.str carries the config name and a negative arg1 marks failure.
        switch (msg.what) {
            // device JSON config received
            case 5128: {
                if (msg.arg1 < 0) {
                    if (System.currentTimeMillis() - mLastShowTime > SHOW_TOAST_INTERVAL) {
                        Toast.makeText(this, getString(R.string.EE_DVR_ARSP_QUERY_ERROR), Toast.LENGTH_SHORT).show();
                        mLastShowTime = System.currentTimeMillis();
                    }
                    break;
                } else {
                    if ("fVideo.Volume".equals(msgContent.str)) {
                        mDevVolumeBean = new DevVolumeBean("fVideo.Volume");
                        // If parsing fails, the bean is still assigned but the seek bar is never
                        // wired.
                        if (mDevVolumeBean.onParse(G.ToString(msgContent.pData), 0)) {
                            initHornVolume();
                        }
                    } else if ("fVideo.InVolume".equals(msgContent.str)) {
                        mDevMicVolumeBean = new DevVolumeBean("fVideo.InVolume");
                        if (mDevMicVolumeBean.onParse(G.ToString(msgContent.pData), 0)) {
                            initMicVolume();
                        }
                    }
                    break;
                }
            }
            // device JSON config written
            case 5129: {
                // Only the two volume configs produce a toast, and the throttle applies, so a
                // second write within 2000 ms shows nothing.
                if (("fVideo.Volume".equals(msgContent.str) || "fVideo.InVolume".equals(msgContent.str))
                    && (System.currentTimeMillis() - mLastShowTime) > SHOW_TOAST_INTERVAL) {
                    if (msg.arg1 < 0) {
                        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    }
                    mLastShowTime = System.currentTimeMillis();
                }
                break;
            }
        }
        return 0;
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int seq) {
        // FunSupport listeners receive callbacks for every device, so results for other serials
        // are ignored.
        if (mFunDevice.getDevSn().equals(funDevice.getDevSn())) {
            SimplifyEncode config = (SimplifyEncode) mFunDevice.getConfig("Simplify.Encode");
            if (config != null) {
                ivVoiceSwitch.setImageResource(config.mainFormat.AudioEnable ? R.drawable.icon_open : R.drawable.icon_off);
            }
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, String s, Integer integer) {
        // Unlike the success path, this has no device filter.
        if (System.currentTimeMillis() - mLastShowTime > SHOW_TOAST_INTERVAL) {
            Toast.makeText(this, getString(R.string.EE_DVR_ARSP_QUERY_ERROR), Toast.LENGTH_SHORT).show();
            mLastShowTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, String s) {
        if (System.currentTimeMillis() - mLastShowTime > SHOW_TOAST_INTERVAL) {
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            mLastShowTime = System.currentTimeMillis();
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String s, Integer integer) {
        if (System.currentTimeMillis() - mLastShowTime > SHOW_TOAST_INTERVAL) {
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            mLastShowTime = System.currentTimeMillis();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed so the destroyed activity gets no further FunSupport callbacks.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        if (mFunUserHandler != -1) {
            FunSDK.UnRegUser(mFunUserHandler);
        }
    }

    /**
     * The remaining listener callbacks are left empty because this screen does not react to them.
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String s) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String s, Integer integer) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] h264_dvr_file_datas) {

    }
}
