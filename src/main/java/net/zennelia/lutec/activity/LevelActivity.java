/*
 * Shows and changes the alarm security level of one device from FunSupport's device list, and in
 * custom mode lets each light and sensor setting be tuned row by row. The level is a one-letter
 * code in device.level: Q, Y and Z match the low, medium and high radio buttons, and O matches
 * custom. The radio group, the dial button and the four shortcut handlers all funnel into
 * handleLevelChange. It updates the views, writes a serial command, sets a CombineAlarm config and
 * re-requests configs, whose replies onDeviceGetConfigSuccess adjusts to the level and writes
 * back.
 */
package net.zennelia.lutec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceSerialListener;
import com.lib.funsdk.support.config.CombineAlarm;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.HumanDetection;
import com.lib.funsdk.support.config.LocalAlarm;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import net.zennelia.lutec.R;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.WithoutScrollListView;

/**
 * Registered with FunSupport for both config/option callbacks and serial callbacks from onCreate
 * until onDestroy, so every device reply on the shared singleton reaches this screen while it
 * exists.
 */
public class LevelActivity extends BaseActivity implements OnFunDeviceOptListener, OnFunDeviceSerialListener {
    /**
     * Minimum gap between toasts in milliseconds.
     */
    public static final int SHOW_TOAST_INTERVAL = 2 * 1000;
    @BindView(R.id.level_image)
    ImageView levelImage;
    @BindView(R.id.low)
    LinearLayout low;
    @BindView(R.id.middle)
    LinearLayout middle;
    @BindView(R.id.high)
    LinearLayout high;
    @BindView(R.id.custom)
    LinearLayout custom;
    @BindView(R.id.head)
    RelativeLayout head;
    @BindView(R.id.activity_level)
    RelativeLayout activityLevel;

    @BindView(R.id.mode_radiogroup)
    RadioGroup mRadioGroup;
    @BindView(R.id.level_text)
    TextView mLevelText;
    @BindView(R.id.mode_low)
    RadioButton mModeLow;
    @BindView(R.id.mode_medium)
    RadioButton mModeMedium;
    @BindView(R.id.mode_high)
    RadioButton mModeHigh;
    @BindView(R.id.mode_custom)
    RadioButton mModeCustom;

    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_switch)
    Button btnSwitch;
    @BindView(R.id.list)
    WithoutScrollListView list;

    /**
     * The device being edited; its level, alertLevel, mode and light fields are read and written
     * directly by the views, the adapter rows and the config callbacks.
     */
    private FunDevice device;
    /**
     * While true, the first Detect.MotionDetect reply is only read, not pushed back; every later
     * reply is adjusted and written back.
     */
    private Boolean isFirst = true;
    /**
     * Same role as isFirst, but for the first Detect.HumanDetection reply.
     */
    private Boolean isFirstRequestHuman = true;
    /**
     * True while the custom level O is active; only then does picking an alert level in the AL row
     * update alertLevelNumCustom.
     */
    private Boolean isCustomMode = true;
    private Boolean isCustom = true;
    /**
     * Preset index 0, 1 or 2 for Q, Y and Z; custom mode leaves it unchanged.
     */
    private int alertLevelNum = 0;
    /**
     * Alert level used in custom mode, seeded from device.alertLevel; it picks the AL row's icon
     * and the CombineAlarm level sent when switching to O.
     */
    private int alertLevelNumCustom = 0;
    /**
     * Time of the last toast, shared by the serial-write and CombineAlarm callbacks so that their
     * toasts together appear at most once per SHOW_TOAST_INTERVAL.
     */
    private long lastShowToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level);
        StatusBarUtils.setWindowStatusBarColor(LevelActivity.this, R.color.theme);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // With no position extra, index 0 is used, so the first device in FunSupport's list is
        // edited.
        int devIndex = intent.getIntExtra("position", 0);
        device = FunSupport.getInstance().getDevices().get(devIndex);

        // Runs before initViews because it sets isCustomMode and checks the radio button before
        // any listener exists.
        initRadioGroup();   //初始化模式切换

        initViews();

        // Listeners are registered before readDeviceLevel writes to the serial port, so the
        // device's reply can reach onDeviceSerialTransmitData.
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceSerialListener(this);

        readDeviceLevel();
        Log.d("zzq", "界面初始化发送的串口数据---->BFbU");
    }

    /**
     * Checks the radio button that matches the stored level, then attaches the change listener.
     * Attaching it last means this first setChecked does not send a level change to the device. An
     * unknown level leaves every button unchecked and the list visible.
     */
    private void initRadioGroup() {
        Log.e("lmy", "initRadioGroup--- level:" + device.level);
        switch (device.level) {
            case "Q":
                isCustomMode = false;
                list.setVisibility(View.GONE);
                mModeLow.setChecked(true);
                break;
            case "Y":
                isCustomMode = false;
                list.setVisibility(View.GONE);
                mModeMedium.setChecked(true);
                break;
            case "Z":
                isCustomMode = false;
                list.setVisibility(View.GONE);
                mModeHigh.setChecked(true);
                break;
            case "O":  //自定义模式
                isCustomMode = true;
                levelImage.setVisibility(View.GONE);
                mModeCustom.setChecked(true);
                break;
        }

        // Each user selection maps the button id back to its letter, e.g. mode_high gives Z, and
        // applies it through handleLevelChange.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.mode_low:
                        handleLevelChange("Q");
                        break;
                    case R.id.mode_medium:
                        handleLevelChange("Y");
                        break;
                    case R.id.mode_high:
                        handleLevelChange("Z");
                        break;
                    case R.id.mode_custom:
                        handleLevelChange("O");
                        break;
                }
            }
        });
    }

    private void readDeviceLevel() {
        // Asks the device for its current level over the serial channel; the reply arrives in
        // onDeviceSerialTransmitData, which calls initViews again.
        FunSupport.getInstance().transportSerialWrite(device, "BFbU");
    }

    /**
     * Rebuilds the screen from the device's current fields. It runs at start-up and again whenever
     * serial data arrives from this device, so it must stay safe to repeat. Each run also
     * re-requests the motion and human detection configs.
     */
    private void initViews() {
        Log.e("lmy", "initViews---");

        mLevelText.setText(getString(R.string.security_Level));

        low.setSelected(false);
        middle.setSelected(false);
        high.setSelected(false);
        custom.setSelected(false);
        // Both level counters start from the device's stored alert level; devicelevel below then
        // overwrites alertLevelNum for the Q, Y and Z levels.
        alertLevelNum = device.alertLevel;
        alertLevelNumCustom = device.alertLevel;

        devicelevel(device.level);

        FunSupport.getInstance().requestDeviceConfig(device, "Detect.MotionDetect", 0);
        FunSupport.getInstance().requestDeviceConfig(device, "Detect.HumanDetection", 0);
        // Mode 2 shows only the reaction-light row and hides the header and the level radio group;
        // every other mode gets all seven rows.
        if (device.mode == 2) {
            head.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            mRadioGroup.setVisibility(View.GONE);
            mLevelText.setText("");
            list.setAdapter(new SectionAdapter(new int[]{Section.RLL}));
        } else {
            list.setAdapter(new SectionAdapter(new int[]{Section.SAL, Section.SDD, Section.CLL, Section.CLT, Section.RLL, Section.RLT, Section.AL}));
        }

        // Gives focus to the dial button.
        btnSwitch.requestFocus();
    }

    /**
     * Updates only the views and alertLevelNum for a level and records it in device.level; unlike
     * handleLevelChange it sends nothing to the device. The dial is rotated to -60, 1, 60 or 180
     * degrees for Q, Y, Z and O.
     */
    private void devicelevel(String level) {
        Log.e("lmy", "devicelevel  level:" + level);
        device.level = level;
        low.setSelected(false);
        middle.setSelected(false);
        high.setSelected(false);
        custom.setSelected(false);

        switch (level) {
            case "Q":
                alertLevelNum = 0;
                btnSwitch.setBackgroundResource(R.drawable.ic_level_low_large);
                btnSwitch.setRotation(-60);
                levelImage.setBackgroundResource(R.drawable.level_l);
                levelImage.setVisibility(View.VISIBLE);

                // Preset levels hide the settings list, since its rows are only editable in custom
                // mode.
                list.setVisibility(View.GONE);

                low.setSelected(true);
                break;
            case "Y":
                alertLevelNum = 1;
                btnSwitch.setBackgroundResource(R.drawable.ic_level_middle_large);
                btnSwitch.setRotation(1);
                levelImage.setBackgroundResource(R.drawable.level_m);
                levelImage.setVisibility(View.VISIBLE);

                list.setVisibility(View.GONE);

                middle.setSelected(true);
                break;
            case "Z":
                alertLevelNum = 2;
                btnSwitch.setBackgroundResource(R.drawable.ic_level_high_large);
                btnSwitch.setRotation(60);
                levelImage.setBackgroundResource(R.drawable.level_h);
                levelImage.setVisibility(View.VISIBLE);

                list.setVisibility(View.GONE);

                high.setSelected(true);
                break;
            case "O":     //自定义模式
                btnSwitch.setBackgroundResource(R.drawable.ic_level_custom_large);
                btnSwitch.setRotation(180);

                list.setVisibility(View.VISIBLE);

                levelImage.setVisibility(View.GONE);

                custom.setSelected(true);
                break;
        }
        // Mode 2 overrides whatever the level chose: the list always shows and holds only the
        // reaction-light row.
        if (device.mode == 2) {
            head.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
            levelImage.setVisibility(View.GONE);
            mLevelText.setText(getString(R.string.reaction_light_level));
            list.setAdapter(new SectionAdapter(new int[]{Section.RLL}));
        }
    }

    @OnClick(R.id.btn_left)
    public void onBackPress() {
        // Saves the device fields changed on this screen before closing, then returns result code
        // 17 to the caller.
        FunSupport.getInstance().saveDeviceChange();
        setResult(17);
        finish();
    }

    /**
     * The result is set before super finishes the screen, since finish hands it over.
     */
    @Override
    public void onBackPressed() {
        onBackPress();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from a screen started here is passed on to this screen's caller, and this
        // screen closes too.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Turns the dial one step through Q, Y, Z and O and back to Q. Each step is applied through
     * handleLevelChange and saved at once.
     */
    @OnClick(R.id.btn_switch)
    public void onSwitch() {
        switch (device.level) {
            case "Z":
                handleLevelChange("O");
                break;
            case "Q":
                handleLevelChange("Y");
                break;
            case "Y":
                handleLevelChange("Z");
                break;
            case "O":
                handleLevelChange("Q");
                break;
        }
        FunSupport.getInstance().saveDeviceChange();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering from the FunSupport singleton stops later device callbacks from reaching
        // this finished screen.
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSupport.getInstance().removeOnFunDeviceSerialListener(this);
    }

    /**
     * Applies a level chosen by the user and pushes it to the device. For Q, Y and Z it also sets
     * device.alertLevel to 0, 1 or 2. For O it keeps device.alertLevel and sends
     * alertLevelNumCustom in the CombineAlarm config. Any other letter still rebuilds the list and
     * sends the serial command, with a default CombineAlarm config.
     */
    public void handleLevelChange(String level) {
        Log.e("lmy", "handleLevelChange  level:" + level + "  alertLevelNum:" + alertLevelNum + "  alertLevelNumCustom:" + alertLevelNumCustom);
        device.level = level;
        low.setSelected(false);
        middle.setSelected(false);
        high.setSelected(false);
        custom.setSelected(false);
        CombineAlarm config = new CombineAlarm();
        switch (level) {
            case "Z":
                isCustomMode = false;
                alertLevelNum = 2;
                list.setVisibility(View.GONE);
                levelImage.setBackgroundResource(R.drawable.level_h);
                levelImage.setVisibility(View.VISIBLE);

                high.setSelected(true);

                config.setLevel(2);
                device.alertLevel = 2;
                break;
            case "Y":
                isCustomMode = false;
                alertLevelNum = 1;
                list.setVisibility(View.GONE);
                levelImage.setBackgroundResource(R.drawable.level_m);
                levelImage.setVisibility(View.VISIBLE);

                middle.setSelected(true);

                config.setLevel(2);
                device.alertLevel = 1;
                break;
            case "Q":
                isCustomMode = false;
                alertLevelNum = 0;
                list.setVisibility(View.GONE);
                levelImage.setBackgroundResource(R.drawable.level_l);
                levelImage.setVisibility(View.VISIBLE);

                low.setSelected(true);

                config.setLevel(0);
                device.alertLevel = 0;
                break;
            case "O":
                isCustomMode = true;
                list.setVisibility(View.VISIBLE);
                levelImage.setVisibility(View.GONE);

                custom.setSelected(true);

                // Custom mode reuses the alert level last chosen in the AL row rather than a
                // preset.
                config.setLevel(alertLevelNumCustom);
                break;
        }
        // A new adapter is needed because every row's enabled state depends on whether
        // device.level is O, and it is read only when a row is built.
        list.setAdapter(new SectionAdapter(new int[]{Section.SAL, Section.SDD, Section.CLL, Section.CLT, Section.RLL, Section.RLT, Section.AL}));

        isCustom = false;
        // The letter is repeated inside the frame, e.g. level Z gives BZZU.
        String command = String.format("B%s%sU", device.level, device.level);
        Log.d("zzq", "----按钮旋转发送的数据----->" + command);
        FunSupport.getInstance().transportSerialWrite(device, command);
        // These requests trigger onDeviceGetConfigSuccess, which rewrites each config to match the
        // new device.level and sends it back, so device.level must be set before this point.
        FunSupport.getInstance().requestDeviceConfig(device, "Detect.HumanDetection", 0);   //获取配置
        FunSupport.getInstance().requestDeviceConfig(device, "Detect.MotionDetect", 0);    //每次获取一次配置
        FunSupport.getInstance().requestDeviceConfig(device, "Alarm.LocalAlarm", 0);       //每次获取一次配置
        FunSupport.getInstance().requestDeviceSetConfig(device, config);         //每次设置一次配置
    }

    /**
     * onLow, onMiddle, onHigh and onCustom each apply one fixed letter; they take a View so they
     * can serve as click handlers.
     */
    public void onLow(View v) {
        handleLevelChange("Q");
    }

    public void onMiddle(View v) {
        handleLevelChange("Y");
    }

    public void onHigh(View v) {
        handleLevelChange("Z");
    }

    public void onCustom(View v) {
        handleLevelChange("O");
    }

    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
    }

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int id) {
        Log.e("test", "------------> onDeviceGetConfigSuccess: " + configName);
        // Callbacks come for any device on the shared FunSupport instance, so only replies whose
        // serial number matches this screen's device are handled.
        if (device.getDevSn().equals(funDevice.getDevSn())) {
            if (configName.equals("Detect.MotionDetect")) {
                DetectMotion config = (DetectMotion) funDevice.getConfig("Detect.MotionDetect");
                if (config != null) {
                    Log.e("lmy", "onDeviceGetConfigSuccess  DetectMotion.CONFIG_NAME device.level.:" + device.level + "   device.alertLevel:" + device.alertLevel);
                    Log.e("lmy", "onDeviceGetConfigSuccess  DetectMotion.CONFIG_NAME  isCustom:" + isCustom);
                    // Motion detection is always enabled with level 6; only the 32-entry region
                    // array depends on the level.
                    isCustom = true;
                    config.Enable = true;
                    config.Level = 6;
                    // Q, Z, and custom with any alert level other than 1, fill the region with -1.
                    // Y, and custom with alert level 1, fill it with 0. An unknown level keeps the
                    // region from the device.
                    switch (device.level) {
                        case "Q":
                            int[] region = new int[32];
                            for (int i = 0; i < 32; i++) {
                                region[i] = -1;
                            }
                            config.Region = region;
                            break;
                        case "O":
                            if (device.alertLevel == 1) {
                                int[] region1 = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    region1[i] = 0;
                                }
                                config.Region = region1;
                            } else {
                                int[] region2 = new int[32];
                                for (int i = 0; i < 32; i++) {
                                    region2[i] = -1;
                                }
                                config.Region = region2;
                            }


                            break;
                        case "Z":
                            int[] region2 = new int[32];
                            for (int i = 0; i < 32; i++) {
                                region2[i] = -1;
                            }
                            config.Region = region2;
                            break;
                        case "Y":
                            int[] region1 = new int[32];
                            for (int i = 0; i < 32; i++) {
                                region1[i] = 0;
                            }
                            config.Region = region1;
                            break;
                    }

                    // The first reply, triggered by initViews at start-up, is only read so that
                    // opening the screen changes nothing. Every later reply, such as one after a
                    // level change, is written back.
                    if (!isFirst) {
                        FunSupport.getInstance().requestDeviceSetConfig(funDevice, config);
                    }
                    isFirst = false;
                }
            }

            if (configName.equals("Detect.HumanDetection")) {
                HumanDetection config = (HumanDetection) funDevice.getConfig("Detect.HumanDetection");
                if (config != null) {
                    // Human detection is on for Q, Z and custom with any alert level other than 1,
                    // and off for Y and custom with alert level 1. This matches how the motion
                    // region is chosen.
                    switch (device.level) {
                        case "Q":
                            config.Enable = true;
                            break;
                        case "O":
                            if (device.alertLevel == 1) {
                                config.Enable = false;
                            } else {
                                config.Enable = true;
                            }

                            break;
                        case "Z":
                            config.Enable = true;
                            break;
                        case "Y":
                            config.Enable = false;
                            break;
                    }
                    if (!isFirstRequestHuman) {
                        FunSupport.getInstance().requestDeviceSetConfig(funDevice, config);
                    }
                    isFirstRequestHuman = false;
                }
            }

            if (configName.equals("Alarm.LocalAlarm")) {
                LocalAlarm config = (LocalAlarm) funDevice.getConfig("Alarm.LocalAlarm");
                if (config != null) {
                    // The local alarm is switched on and written back on every reply, with no
                    // first-reply exception.
                    config.Enable = true;
                    FunSupport.getInstance().requestDeviceSetConfig(funDevice, config);
                }

            }
        }
    }

    @Override
    public void onDeviceSetConfigSuccess(final FunDevice funDevice, String configName) {
        Log.e("lmy", "onDeviceSetConfigSuccess  funDevice:" + funDevice.getDevSn() + "   configName:" + configName);
        long nowTime = System.currentTimeMillis();
        // Only the CombineAlarm config produces a toast; the motion, human and local alarm writes
        // complete silently.
        if ("Alarm.CombineAlarm".equals(configName)) {
            // Toasts closer together than SHOW_TOAST_INTERVAL are dropped, e.g. a success at 1000
            // ms and a write at 2500 ms leave only the first toast.
            if (nowTime - lastShowToast > SHOW_TOAST_INTERVAL  ) {
                lastShowToast = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        long nowTime = System.currentTimeMillis();
        if ("Alarm.CombineAlarm".equals(configName)) {
            if (nowTime - lastShowToast > SHOW_TOAST_INTERVAL) {
                lastShowToast = System.currentTimeMillis();
                Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String configName) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String configName, Integer errCode) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] fileDatas) {

    }

    @Override
    public void onDeviceSerialOpenSuccess(FunDevice funDevice) {
    }

    @Override
    public void onDeviceSerialOpenFailed(FunDevice funDevice, Integer errCode) {
    }

    /**
     * Each successful serial write, such as a dial step or a slider release, shows at most one
     * success toast per interval.
     */
    @Override
    public void onDeviceSerialWriteSuccess(FunDevice funDevice) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastShowToast > SHOW_TOAST_INTERVAL) {
            lastShowToast = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onDeviceSerialWriteFailed(FunDevice funDevice, Integer errCode) {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastShowToast > SHOW_TOAST_INTERVAL) {
            lastShowToast = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeviceSerialTransmitData(FunDevice funDevice, byte[] buffer) {
        // Any data from this device rebuilds the screen, which also requests the detection configs
        // again.
        if (this.device.equals(funDevice)) {
            initViews();
        }
    }

    /**
     * Builds one row per entry in sections, choosing labels, slider ranges and serial commands by
     * section id. Each row gets its own view type, so a recycled view always belongs to the same
     * section. That matters because the CLT, RLT and AL rows hide the slider and set click
     * listeners that must not carry over to slider rows.
     */
    class SectionAdapter extends BaseAdapter {

        private int[] sections;

        SectionAdapter(int[] sections) {
            this.sections = sections;
        }

        @Override
        public int getCount() {
            return sections.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return sections.length;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.simple_item, parent, false);
            }
            // 16 dp converted to pixels, used below to size icons, e.g. 32 px at density 2.
            final int densityDpValue = (int) (getResources().getDisplayMetrics().density * 16f);
            // A new holder is bound on every call, including for recycled views.
            final ViewHolder holder = new ViewHolder(convertView);

            // Outside mode 2, rows can be used only at the custom level O. In mode 2 the enabled
            // state is left as inflated.
            if (device.mode != 2) {
                holder.seekBar.setEnabled(device.level.equals("O"));
                convertView.setEnabled(device.level.equals("O"));
            }

            switch (sections[position]) {
                case Section.SAL: //光线激活
                    holder.label.setText(R.string.sensor_activation_level);
                    // A one-character string whose character is covered by an ImageSpan, so the
                    // min and max labels show the day and night icons at 1.5 times 16 dp.
                    SpannableString low = new SpannableString("1");
                    Drawable day = getResources().getDrawable(R.drawable.day);
                    int imageWidth = (int) (densityDpValue * 1.5f);
                    day.setBounds(0, 0, imageWidth, imageWidth);
                    low.setSpan(new ImageSpan(day), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString high = new SpannableString("1");
                    Drawable night = getResources().getDrawable(R.drawable.night);
                    night.setBounds(0, 0, imageWidth, imageWidth);
                    high.setSpan(new ImageSpan(night), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.min.setText(low);
                    holder.max.setText(high);
                    holder.seekBar.setProgress(device.lux);
                    holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // The slider position is mapped to 26 letters, e.g. 50 gives 50/100*25
                            // = 12.5, cut to index 12, and 100 gives 25. The command is sent once,
                            // when the thumb is released.
                            String level = String.format("BX%sU", FunDevice.LETTER[(int) (seekBar.getProgress() / 100d * 25)]);
                            FunSupport.getInstance().transportSerialWrite(device, level);
                            device.lux = seekBar.getProgress();
                        }
                    });
                    break;
                case Section.SDD: //感应距离
                    holder.label.setText(getString(R.string.sensor_detection_distance));
                    holder.min.setText(getString(R.string.near));
                    holder.max.setText(getString(R.string.far));
                    holder.seekBar.setProgress(device.sdd);
                    holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Same scheme with 17 steps, e.g. 50 gives 8 and 100 gives 16.
                            String level = String.format("BD%sU", FunDevice.LETTER_SDD[(int) (seekBar.getProgress() / 100d * 16)]);
                            FunSupport.getInstance().transportSerialWrite(device, level);
                            device.sdd = seekBar.getProgress();
                        }
                    });
                    break;
                case Section.CLL: //持续灯光
                    holder.label.setText(R.string.continues_light_level);
                    holder.min.setText("0%");
                    holder.max.setText("40%");
                    // The bar runs from 0 to 40, matching the 0%–40% labels. device.lll is kept in
                    // a 0–24 scale, so it is converted by 10/6 on display and 6/10 on save, e.g.
                    // 40 gives 24 and back to 40.
                    holder.seekBar.setMax(40);
                    holder.seekBar.setProgress(device.lll * 10 / 6);
                    holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Progress is mapped to letter indexes 0–6, e.g. 20 gives 3. Only 40
                            // gives 7, which is capped to 6.
                            int index = seekBar.getProgress() * 7 / 40;
                            String level = String.format("BL%sU", FunDevice.LETTER[index == 7 ? 6 : index]);
                            FunSupport.getInstance().transportSerialWrite(device, level);
                            device.lll = seekBar.getProgress() * 6 / 10;
                        }
                    });
                    break;
                case Section.CLT: //持续时间
                    final String[] times = {
                            getString(R.string.level_dusk_dawn),
                            getString(R.string.level_clt_2h),
                            getString(R.string.level_clt_4h),
                            getString(R.string.level_clt_6h),
                            getString(R.string.level_clt_10h)
                    };

                    holder.label.setText(getString(R.string.continues_light_time));
                    holder.seekLayout.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    // llt holds tenths of an hour, so 20 shows as 2 plus the hour suffix, and 0 is
                    // the dusk-to-dawn choice.
                    if (device.llt == 0) {
                        holder.value.setText(getString(R.string.level_dusk_dawn));
                    } else {
                        holder.value.setText((device.llt / 10) + getString(R.string.level_clt_h));
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(LevelActivity.this).setItems(times, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The five choices set llt to 0, 20, 40, 60 or 100. Other
                                    // values of which leave llt unchanged.
                                    switch (which) {
                                        case 0:
                                            device.llt = 0;
                                            break;
                                        case 1:
                                            device.llt = 20;
                                            break;
                                        case 2:
                                            device.llt = 40;
                                            break;
                                        case 3:
                                            device.llt = 60;
                                            break;
                                        case 4:
                                            device.llt = 100;
                                            break;
                                    }
                                    // llt/4 picks the letter, giving indexes 0, 5, 10, 15 and 25
                                    // for the five choices.
                                    String level = String.format("BS%sU", FunDevice.LETTER[device.llt / 4]);
                                    FunSupport.getInstance().transportSerialWrite(device, level);
                                    Log.d("zzq", "llt-----按钮选择------->" + level);
                                    if (device.llt == 0) {
                                        holder.value.setText(getString(R.string.level_dusk_dawn));
                                    } else {
                                        holder.value.setText((device.llt / 10) + getString(R.string.level_clt_h));
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null).show();
                        }
                    });
                    break;
                case Section.RLL: //反应灯光
                    holder.label.setText(getString(R.string.reaction_light_level));
                    holder.min.setText("30%");
                    holder.max.setText("100%");
                    // The bar covers 0–70 and is offset by 30 to match the 30%–100% labels, so
                    // device.hll runs from 30 to 100.
                    holder.seekBar.setMax(70);
                    holder.seekBar.setProgress(device.hll - 30);

                    holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            int progress = seekBar.getProgress();
                            // Letter index from 7 to 25, e.g. progress 0 gives 7 and 35 gives
                            // 35*19/70 = 9, plus 7, giving 16. Only 70 gives 26, which is capped
                            // to 25.
                            int index = seekBar.getProgress() * 19 / 70 + 7;

                            String level = String.format("BH%sU", FunDevice.LETTER[index == 26 ? 25 : index]);
                            FunSupport.getInstance().transportSerialWrite(device, level);
                            device.hll = seekBar.getProgress() + 30;
                        }
                    });
                    break;
                case Section.RLT: //反应时间
                    holder.label.setText(getString(R.string.reaction_light_time));
                    holder.seekLayout.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    // hlt holds quarter minutes, so 12 displays as 3 minutes.
                    holder.value.setText(device.hlt / 4 + getString(R.string.level_clt_min));
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(LevelActivity.this).setItems(
                                    new String[]{
                                            getString(R.string.level_clt_1min),
                                            getString(R.string.level_clt_3min),
                                            getString(R.string.level_clt_10min),
                                            getString(R.string.level_clt_15min)
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The four choices set hlt to 4, 12, 40 or 60, which
                                            // send letter indexes 1, 3, 10 and 15 and show 1, 3,
                                            // 10 and 15 minutes.
                                            switch (which) {
                                                case 0:
                                                    device.hlt = 4;
                                                    break;
                                                case 1:
                                                    device.hlt = 12;
                                                    break;
                                                case 2:
                                                    device.hlt = 40;
                                                    break;
                                                case 3:
                                                    device.hlt = 60;
                                                    break;
                                            }
                                            String level = String.format("BT%sU", FunDevice.LETTER[device.hlt / 4]);
                                            FunSupport.getInstance().transportSerialWrite(device, level);
                                            holder.value.setText((device.hlt / 4) + getString(R.string.level_clt_min));
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null).show();
                        }
                    });
                    break;
                case Section.AL: //自定义模式中 总报警等级
                    holder.label.setText(R.string.alert_level);
                    holder.seekLayout.setVisibility(View.GONE);
                    holder.value.setVisibility(View.VISIBLE);
                    SpannableString ss = new SpannableString("1");
                    Drawable d = null;
                    // The icon follows alertLevelNumCustom: 0, 1 and 2 show the low, middle and
                    // high images. Any other value leaves the span out, so the row shows a bare
                    // placeholder character.
                    switch (alertLevelNumCustom) {
                        case 0:     //低
                            d = getResources().getDrawable(R.drawable.low);
                            d.setBounds(0, 0, (int) (densityDpValue * 3.06), densityDpValue);
                            break;
                        case 1:     //中
                            d = getResources().getDrawable(R.drawable.middle);
                            d.setBounds(0, 0, (int) (densityDpValue * 1.25), densityDpValue);
                            break;
                        case 2:     //高
                            d = getResources().getDrawable(R.drawable.high);
                            d.setBounds(0, 0, (int) (densityDpValue * 3.06), densityDpValue);
                            break;
                    }
                    if (d != null)
                        ss.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.value.setText(ss);
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String[] items = {getString(R.string.low_capital), getString(R.string.middle_capital), getString(R.string.high_capital)};
                            AlertDialog.Builder builder = new AlertDialog.Builder(LevelActivity.this, R.style.DialogStyle);
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    isCustom = false;
                                    // The chosen index becomes device.alertLevel. The CombineAlarm
                                    // level sent is 0 for low and 2 for both middle and high.
                                    device.alertLevel = which;
                                    Drawable d = null;
                                    SpannableString ss = new SpannableString("1");
                                    CombineAlarm config = new CombineAlarm();
                                    int densityDpValue = (int) (getResources().getDisplayMetrics().density * 16f);
                                    switch (device.alertLevel) {
                                        case 0:
                                            d = getResources().getDrawable(R.drawable.low);
                                            d.setBounds(0, 0, (int) (densityDpValue * 3.06), densityDpValue);
                                            config.setLevel(0);
                                            break;
                                        case 1:
                                            d = getResources().getDrawable(R.drawable.middle);
                                            d.setBounds(0, 0, (int) (densityDpValue * 1.25), densityDpValue);
                                            config.setLevel(2);
                                            break;
                                        case 2:
                                            d = getResources().getDrawable(R.drawable.high);
                                            d.setBounds(0, 0, (int) (densityDpValue * 3.06), densityDpValue);
                                            config.setLevel(2);
                                            break;
                                    }
                                    if (d != null)
                                        ss.setSpan(new ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Outside custom mode the choice still changes
                                    // device.alertLevel but not alertLevelNumCustom, so a later
                                    // switch to O keeps using the earlier custom value.
                                    if (isCustomMode) {
                                        alertLevelNumCustom = device.alertLevel;
                                    }
                                    holder.value.setText(ss);
                                    // Re-requesting the configs makes onDeviceGetConfigSuccess
                                    // recompute the motion region and human detection from the new
                                    // alert level.
                                    FunSupport.getInstance().requestDeviceConfig(device, "Detect.HumanDetection", 0);
                                    FunSupport.getInstance().requestDeviceConfig(device, "Detect.MotionDetect", 0);
                                    FunSupport.getInstance().requestDeviceConfig(device, "Alarm.LocalAlarm", 0);
                                    FunSupport.getInstance().requestDeviceSetConfig(device, config);
                                }
                            });
                            builder.show();
                        }
                    });
                    break;
            }
            return convertView;
        }
    }

    /**
     * Row ids for SectionAdapter. In the full seven-row list each id equals its row position.
     */
    interface Section {
        int SAL = 0;
        int SDD = 1;
        int CLL = 2;
        int CLT = 3;
        int RLL = 4;
        int RLT = 5;
        int AL = 6;
    }

    /**
     * Holds the six views of one simple_item row; its binding finds them by id and fails if any is
     * missing.
     */
    static class ViewHolder {
        @BindView(R.id.label)
        TextView label;
        @BindView(R.id.value)
        TextView value;
        @BindView(R.id.min)
        TextView min;
        @BindView(R.id.seek_bar)
        SeekBar seekBar;
        @BindView(R.id.max)
        TextView max;
        @BindView(R.id.seek_layout)
        LinearLayout seekLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Lists the three alert levels as centered text rows with 8 dp vertical padding, reusing the
     * TextView when one is passed in.
     */
    private class AlertLevelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new TextView(LevelActivity.this);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT));
                int padding = (int) (8 * getResources().getDisplayMetrics().density);
                convertView.setPadding(0, padding, 0, padding);
            }
            TextView textView = (TextView) convertView;
            textView.setGravity(Gravity.CENTER);
            // Positions 0, 1 and 2 show low, middle and high, the same order as the alert-level
            // dialog indexes.
            switch (position) {
                case 0:
                    textView.setText(getString(R.string.low_capital));
                    break;
                case 1:
                    textView.setText(getString(R.string.middle_capital));
                    break;
                case 2:
                    textView.setText(getString(R.string.high_capital));
                    break;
            }
            return convertView;
        }
    }
}
