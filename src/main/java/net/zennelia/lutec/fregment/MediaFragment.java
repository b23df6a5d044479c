/*
 * Shows one camera from FunSupport's device list, chosen by the "position" argument, for live
 * view, day-by-day playback with download, talk, snapshots, recording, and light and alarm
 * settings. onCreateView binds views and registers the fragment for FunSupport's device,
 * connection, option, serial, record, upgrade and link callbacks, which onDestroy removes; most
 * handlers first check that an event concerns this fragment's device. Login success opens the
 * serial channel, requests the recording calendar and starts video, while onDateSelect resets the
 * timeline and requests one day's files. One Handler drives the one-second timeline refresh,
 * delayed seeks and talk steps; the selected day, the device's file list and the alarm-link fields
 * are shared state.
 */
package net.zennelia.lutec.fregment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.funsdk.support.FunError;
import com.lib.funsdk.support.FunSupport;
import com.lib.funsdk.support.OnFunChangeLinkListener;
import com.lib.funsdk.support.OnFunDevCheckUpGrade;
import com.lib.funsdk.support.OnFunDeviceConnectListener;
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceOptListener;
import com.lib.funsdk.support.OnFunDeviceRecordListener;
import com.lib.funsdk.support.OnFunDeviceSerialListener;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.DownloadInfo;
import com.lib.funsdk.support.config.ModifyPassword;
import com.lib.funsdk.support.config.SameDayPicInfo;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.funsdk.support.utils.TalkManager;
import com.lib.funsdk.support.widget.FunVideoView;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.media.XUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.zennelia.lutec.R;
import net.zennelia.lutec.activity.FeedbackActivity;
import net.zennelia.lutec.activity.UpdataDevActivity;
import net.zennelia.lutec.adapter.RecordDownloadListAdapter;
import net.zennelia.lutec.service.DownLoadService;
import net.zennelia.lutec.util.MacroUtils;
import net.zennelia.lutec.widget.ProgressView;
import net.zennelia.lutec.widget.SecurityValidateDialog;
import net.zennelia.lutec.widget.SquareLayout;
import net.zennelia.lutec.widget.VoiceProgressView;

/**
 * The FunSupport callbacks below can fire for any device in the shared list, so handlers compare
 * the incoming FunDevice or its serial number with device before touching this fragment's views.
 */
public class MediaFragment extends Fragment implements OnFunDeviceListener, OnFunDeviceConnectListener, OnFunDeviceOptListener, OnFunDeviceSerialListener, OnFunDeviceRecordListener, OnFunDevCheckUpGrade, OnFunChangeLinkListener, FunVideoView.OnPlayInfoListener {

    public static final String TAG = "MediaFragment";
    /**
     * Host activity captured in onAttach; used to inflate the download list, start DownLoadService
     * and request the microphone permission.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the host is an Activity; any other Context would throw
        // ClassCastException here.
        this.activity = (Activity) context;
    }

    /**
     * Stores the index in the arguments bundle so onCreate can look the device up again after the
     * fragment is recreated; the index must be valid in FunSupport's device list at that time.
     */
    public static MediaFragment newInstance(int pos) {

        Bundle args = new Bundle();
        args.putInt("position", pos);
        MediaFragment fragment = new MediaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.screen)
    FunVideoView screen;
    @BindView(R.id.progress)
    ProgressView progress;
    @BindView(R.id.ll_function)
    LinearLayout layoutFunction;
    @BindView(R.id.seek_light)
    AppCompatSeekBar seekLight;
    @BindView(R.id.seek_alarm)
    AppCompatSeekBar seekAlarm;
    @BindView(R.id.back)
    ImageView ivBack;
    @BindView(R.id.fullscreen)
    ImageView fullscreen;
    @BindView(R.id.foobar)
    LinearLayout foobar;
    @BindView(R.id.foo)
    SquareLayout foo;
    @BindView(R.id.tm)
    ImageButton tm;
    @BindView(R.id.layout_tm)
    LinearLayout layoutTm;
    @BindView(R.id.bar)
    View bar;
    @BindView(R.id.dux)
    LinearLayout dux;
    @BindView(R.id.otx)
    View otx;
    @BindView(R.id.btn_calendar)
    TextView btnCalendar;
    @BindView(R.id.record_switch)
    AppCompatCheckBox recordSwitch;
    @BindView(R.id.play_switch)
    AppCompatCheckBox playSwitch;
    @BindView(R.id.screen_container)
    FrameLayout screenContainer;
    @BindView(R.id.live_online)
    TextView liveOnline;
    @BindView(R.id.live_btn)
    Button liveBtn;
    @BindView(R.id.live_label)
    TextView liveLabel;
    @BindView(R.id.live_ll)
    RelativeLayout liveLl;
    @BindView(R.id.screen_shoot)
    Button screenShoot;
    @BindView(R.id.tv_switch_play)
    TextView tvSwitchPlay;
    @BindView(R.id.btn_talk)
    Button btnTalk;
    @BindView(R.id.voice_progress)
    VoiceProgressView voiceProgress;
    @BindView(R.id.sound_switch)
    AppCompatCheckBox soundSwitch;
    @BindView(R.id.iag_calendar)
    ImageView iagCalendar;
    /**
     * Device at index position in FunSupport's list; alarm, mode, loginPsw and several flags are
     * written on it and persisted with saveDeviceChange.
     */
    private FunDevice device;
    private int position;
    /**
     * Created in onCreateView, refilled by initFindInfo on each onDateSelect and passed to
     * requestDeviceFileList.
     */
    private H264_DVR_FINDINFO findInfo;
    /**
     * Day and month only; DateAdapter uses it for cell labels and for the selection check.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM", Locale.getDefault());
    /**
     * Bound once to device.getFileData() in onPlaySwitch; later clear() calls empty that list in
     * place, so this reference and the adapter built on it keep seeing the same list.
     */
    private List<H264_DVR_FILE_DATA> fileList;
    /**
     * Created in onCreateView for the device's serial number; startTalk creates it again if it is
     * missing.
     */
    private TalkManager mTalkManager = null;

    /**
     * True while the HD stream is selected; flipped by the live button and set again from the
     * actual stream type on each onPlayInfo.
     */
    private Boolean mBtnLive = false;

    /**
     * What-codes for mHandler, consecutive values starting at 0x100 so each case is distinct.
     */
    private static final int MESSAGE_REFRESH_PROGRESS = 0x100;
    private static final int MESSAGE_SEEK_PROGRESS = MESSAGE_REFRESH_PROGRESS + 1;
    private static final int MESSAGE_ONLINE = MESSAGE_SEEK_PROGRESS + 1;
    private static final int MESSAGE_TOAST_SCREENSHOT_PREVIEW = MESSAGE_ONLINE + 1;
    private static final int MESSAGE_OPEN_VOICE = MESSAGE_TOAST_SCREENSHOT_PREVIEW + 1;
    private static final int MESSAGE_Talk = MESSAGE_OPEN_VOICE + 1;
    private static final int MESSAGE_Talk_Close = MESSAGE_Talk + 1;

    /**
     * SDK time of midnight of the selected day, set in onDateSelect; refreshProgress subtracts it
     * to get the second of the day.
     */
    private int timeOn = 0;
    private int alarmOn = 0;
    /**
     * Counts upgrade prompts; the dialog shows only when the count reaches 1, and each of its
     * buttons sets it back to 0.
     */
    private int isDialog = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView reads device, so the arguments written by newInstance are required; without
        // them device stays null.
        Bundle data = getArguments();
        if (data != null) {
            position = data.getInt("position");
            device = FunSupport.getInstance().getDevices().get(position);
            // Resets the flag that allows a single retry with an empty password in
            // onDeviceLoginFailed.
            device.setIsfirst(0);
            System.out.println("序列号：" + device.devSn);
            Log.e(TAG, "onCreate: " + position);
        } else {
            Log.e(TAG, "onCreate: arguments is null");
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; every
     * case touches views, so that thread must be the main one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_PROGRESS:
                    // Refresh followed by reschedule forms a loop that repeats each second until
                    // cleanProgressInterval removes the pending message.
                    MediaFragment.this.refreshProgress();
                    resetProgressInterval();
                    break;
                case MESSAGE_SEEK_PROGRESS:
                    // arg1 is the second of the selected day, already clamped to 0..86399 by the
                    // progress listener.
                    seekRecordVideo(msg.arg1);
                    break;
                case MESSAGE_TOAST_SCREENSHOT_PREVIEW:
                    Toast.makeText(getContext(), R.string.please_check_the_photo_album, Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_OPEN_VOICE:
                    soundSwitch.setChecked(true);
                    break;
                case MESSAGE_Talk:
                    // Posted 1 s after a press is accepted, so the pressed look and the voice
                    // animation appear only if the finger stays down that long; a release within
                    // that second removes this message.
                    btnTalk.setBackgroundResource(R.drawable.talk_press_oem);
                    voiceProgress.startAnim();
                    break;
                case MESSAGE_Talk_Close:
                    // Posted 1 s after release; stopTalk then stops the talk manager and turns
                    // playback sound back on.
                    stopTalk(500);
                    break;
                default:
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is also captured by the touch listener below, which reaches its parent.
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        ButterKnife.bind(this, view);
        // These seven registrations are matched by the seven removals in onDestroy; adding one
        // here needs a removal there.
        FunSupport.getInstance().registerOnFunDeviceListener(this);
        FunSupport.getInstance().registerOnFunDeviceConnectListener(this);
        FunSupport.getInstance().linkOnFunChangeLinkListener(this);
        FunSupport.getInstance().registerOnFunDeviceOptListener(this);
        FunSupport.getInstance().registerOnFunDeviceSerialListener(this);
        FunSupport.getInstance().registerOnFunDeviceRecordListener(this);
        FunSupport.getInstance().registerOnFunDevCheckUpGradeListener(this);
        // device must already be set by onCreate; the video view reports play time back through
        // onPlayInfo.
        screen.setRealDevice(device);
        screen.setOnPlayInfoListener(this);
        mTalkManager = new TalkManager(device.devSn);
        Log.i(TAG, "onCreateView: " + position);
        // Maps alarm 0, 1 and any other value to the stops 1, 50 and 99; for example alarm 1 sets
        // oldlink and the slider to 50. oldlink is the committed stop that DeviceLinkFaile rolls
        // back to.
        oldlink = device.alarm == 0 ? 1 : device.alarm == 1 ? 50 : 99;
        seekAlarm.setProgress(device.alarm == 0 ? 1 : device.alarm == 1 ? 50 : 99);
        // Light mode uses the same mapping: mode 0 gives 1, mode 1 gives 50, any other mode 99.
        seekLight.setProgress(device.mode == 0 ? 1 : device.mode == 1 ? 50 : 99);
        seekAlarm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "seekAlarm onProgressChanged: " + seekBar.getProgress());

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "seekAlarm onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "seekAlarm onStopTrackingTouch: " + seekBar.getProgress());
                int progress = seekBar.getProgress();
                isThisView = true;
                // Snaps the slider to three stops. Below 33.33 it goes to 1 (alarm 0), below 66.67
                // it goes to 50 (alarm 1), and otherwise it goes to 99 (alarm 2). isThisView and
                // newlink record this as a user change, so DeviceLinkSuccess or DeviceLinkFaile
                // can commit it or roll it back.
                if (progress < (100 / 3.0)) {
                    newlink = 1;
                    seekBar.setProgress(1);
                    // device.alarm is not changed here; it is committed from newlink only in
                    // DeviceLinkSuccess.
                    handleAlarmChange(0);
                } else if (progress < (100 / 1.5)) {
                    newlink = 50;
                    seekBar.setProgress(50);
                    handleAlarmChange(1);
                } else {
                    newlink = 99;
                    seekBar.setProgress(99);
                    handleAlarmChange(2);
                }
            }
        });
        seekLight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.i(TAG, "seekLight onProgressChanged: " + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "seekLight onStartTrackingTouch: " + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(TAG, "seekLight onStopTrackingTouch: " + seekBar.getProgress());
                int progress = seekBar.getProgress();
                // Same thresholds as the alarm slider: a release at 40 fails 40 < 33.33 but passes
                // 40 < 66.67, so the slider snaps to 50 and mode 1 is sent. Unlike the alarm, the
                // change is applied at once with no rollback.
                if (progress < (100 / 3.0)) {
                    seekBar.setProgress(1);
                    handleLightChange(0);
                } else if (progress < (100 / 1.5)) {
                    seekBar.setProgress(50);
                    handleLightChange(1);
                } else {
                    seekBar.setProgress(99);
                    handleLightChange(2);
                }
            }
        });
        // The timeline view gets the same handler that runs this fragment's messages.
        progress.setHandler(mHandler);
        progress.setOnProgressChangeListener(new ProgressView.OnProgressChangeListener() {
            // Created on the first drag and reused afterwards; onProgressChanged depends on
            // onStartTrackingTouch having built it.
            PopupWindow pop;

            @Override
            public void onProgressChanged(ProgressView progressView, int progress, boolean fromUser) {
                TextView tv = (TextView) pop.getContentView();
                tv.setText(progressView.getCurrentTime());
            }

            @Override
            public void onStartTrackingTouch(ProgressView progressView) {
                if (pop == null) {
                    pop = new PopupWindow(getContext());
                    TextView tv = new TextView(getContext());
                    // 8 dp in pixels for the padding; dp4 is half of it and serves as every corner
                    // radius, eight values for an x and y radius per corner.
                    int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
                    tv.setPadding(dp8, dp8 / 2, dp8, dp8 / 2);
                    tv.setTextSize(14.0f);
                    tv.setTextColor(Color.WHITE);
                    float dp4 = dp8 / 2;
                    RoundRectShape rr = new RoundRectShape(new float[]{dp4, dp4, dp4, dp4, dp4, dp4, dp4, dp4}, null, null);
                    ShapeDrawable roundDrawable = new ShapeDrawable(rr);
                    roundDrawable.getPaint().setStyle(Paint.Style.FILL);
                    // Alpha 238 of 255 gives a nearly opaque black bubble behind the white time
                    // text.
                    roundDrawable.getPaint().setColor(Color.argb(238, 0, 0, 0));
                    tv.setBackgroundDrawable(roundDrawable);
                    pop.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pop.setContentView(tv);
                }
                TextView tv = (TextView) pop.getContentView();
                tv.setText(progressView.getCurrentTime());
                // measure(0, 0) means unspecified size, so the measured width and height are the
                // text's natural size, which the centring below needs.
                tv.measure(0, 0);
                // Centres the popup over screenContainer. showAsDropDown places it below the
                // anchor, so a negative y lifts it back over the container.
                int x = (MediaFragment.this.screenContainer.getWidth() - tv.getMeasuredWidth()) / 2;
                int y = -(MediaFragment.this.screenContainer.getHeight() + tv.getMeasuredHeight()) / 2;
                pop.showAsDropDown(MediaFragment.this.screenContainer, x, y);
            }

            @Override
            public void onStopTrackingTouch(ProgressView progressView) {
                if (mHandler != null) {
                    // Removing any pending seek before posting means repeated releases within one
                    // second produce only the last seek.
                    mHandler.removeMessages(MESSAGE_SEEK_PROGRESS);
                    Message message = new Message();
                    message.what = MESSAGE_SEEK_PROGRESS;
                    message.arg1 = progressView.getProgress();
                    // Clamps to one day: 0 is midnight and 86399 is 23:59:59, so a progress of
                    // 90000 is sent as 86399.
                    if (message.arg1 < 0) {
                        message.arg1 = 0;
                    } else if (message.arg1 > 86399) {
                        message.arg1 = 86399;
                    }
                    mHandler.sendMessageDelayed(message, 1000);
                }
                // Dismissed on every release; the next drag shows it again.
                pop.dismiss();
            }
        });


        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent of the inflated view from taking the drag away from the
                // sliders; returning false lets the seek bar handle the event itself.
                view.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        };
        seekAlarm.setOnTouchListener(touchListener);
        seekLight.setOnTouchListener(touchListener);
        findInfo = new H264_DVR_FINDINFO();

        liveLabel.setText(device.devisOnline ? R.string.live : R.string.live_offline);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // isResumed is checked first, so a call made before the views are bound stops there
        // without reading playSwitch or screen.
        super.setUserVisibleHint(isVisibleToUser);
        // The page shown again (swiped back to, or its screen back on top) resumes the live view
        // that leaving it stopped, once its camera has logged in with a password.
        if (isVisibleToUser && isResumed() && device.hasConnected() && !TextUtils.isEmpty(device.loginPsw)
                && !playSwitch.isChecked() && !screen.isPlaying()) {
            screen.openVideo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reruns the visibility check, which reopens the live video that onPause stopped with
        // devstop when this page is the visible one.
        setUserVisibleHint(getUserVisibleHint());
    }

    /**
     * Asks for a new password; confirming stores it on the device, saves it and logs in again,
     * with the result returning to onDeviceLoginSuccess or onDeviceLoginFailed.
     */
    private void onPasswordError() {
        if (getActivity().isFinishing()) {
            return;
        }

        EditText editText = new EditText(getContext());
        editText.setHint(R.string.input_your_password);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp in pixels, used as the spacing around the edit field in the dialog.
        final int dp16 = (int) (getResources().getDisplayMetrics().density * 16);
        editText.setLayoutParams(params);
        new AlertDialog.Builder(getContext())
                .setTitle(null)
                .setTitle(FunError.getErrorStr(-100003))
                .setView(editText, dp16, dp16, dp16, dp16)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        device.loginPsw = editText.getText().toString();
                        FunSupport.getInstance().saveDeviceChange();
                        System.out.println("序列号：" + device.devSn);
                        FunSupport.getInstance().requestDeviceLogin(device);

                    }
                }).setNegativeButton(R.string.cancel, null).show();
        final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing the keyboard is posted 100 ms later so the field is already part of the shown
        // dialog when it asks for input.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    /**
     * Sends light commands over the serial channel. Mode 1 wraps device.level twice in a "B…U"
     * frame, so level "O" gives "BOOU" followed by three writes of "BMbU"; modes 0 and 2 use fixed
     * frames. Each main frame is written three times, mode 2 adds a frame built from
     * FunDevice.LETTER[25], and a last frame is picked by whether mode is 0. device.mode changes
     * before the writes and is saved after them.
     */
    private void handleLightChange(int mode) {
        String orderString;
        if (mode == 1) {
            orderString = String.format("B%s%sU", device.level, device.level);
        } else if (mode == 0) {
            orderString = "BMeU";
        } else {
            orderString = "BMdU";
        }
        device.mode = mode;
        FunSupport.getInstance().transportSerialWrite(device, orderString);
        FunSupport.getInstance().transportSerialWrite(device, orderString);
        FunSupport.getInstance().transportSerialWrite(device, orderString);
        if (mode == 1 && device.level.equals("O")) {
            FunSupport.getInstance().transportSerialWrite(device, "BMbU");
            FunSupport.getInstance().transportSerialWrite(device, "BMbU");
            FunSupport.getInstance().transportSerialWrite(device, "BMbU");
        }

        if (mode == 2) {
            FunSupport.getInstance().transportSerialWrite(device, String.format("BH%sU", FunDevice.LETTER[25]));
        }
        if (mode == 0) {
            FunSupport.getInstance().transportSerialWrite(device, "BPbU");
        } else {
            FunSupport.getInstance().transportSerialWrite(device, "BPzU");
        }
        FunSupport.getInstance().saveDeviceChange();
    }

    /**
     * Value 1 or 2 links the device for push messages and value 0 unlinks it; the result returns
     * through DeviceLinkSuccess or DeviceLinkFaile. The motion-detect config requested next is
     * rewritten in onDeviceGetConfigSuccess with the beep on only above 66.67, so stop 50 gives
     * push without beep and stop 99 gives both. The slider is snapped before this call, so its
     * progress is already the new stop.
     */
    private void handleAlarmChange(int value) {
        if (value > 0) {
            FunSupport.getInstance().mpsLinkDevice(device);
        } else {
            FunSupport.getInstance().mpsUnLinkDevice(device.getDevSn());
        }
        tryGetAlarmConfig();
        FunSupport.getInstance().saveDeviceChange();
        Log.i(TAG, "handleAlarmChange: 推送" + (value > 0) + ",蜂鸣" + (seekAlarm.getProgress() > (100 / 1.5)));
    }

    private final String[] DEV_CONFIGS_FOR_CAMERA = {
            "Detect.MotionDetect", //移动侦测
            "Detect.BlindDetect", //遮挡报警
            "Alarm.LocalAlarm"   //本地报警
    };

    /**
     * The reply comes back as "Detect.MotionDetect" in onDeviceGetConfigSuccess, which enables
     * detection and sets the beep.
     */
    private void tryGetAlarmConfig() {
        if (device != null)
            FunSupport.getInstance().requestDeviceConfig(device, "Detect.MotionDetect", 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the seven registrations made in onCreateView, the link listener included.
        FunSupport.getInstance().removeOnFunDeviceListener(this);
        FunSupport.getInstance().removeOnFunDeviceConnectListener(this);
        FunSupport.getInstance().removeOnFunDeviceOptListener(this);
        FunSupport.getInstance().removeOnFunDeviceSerialListener(this);
        FunSupport.getInstance().removeOnFunDeviceRecordListener(this);
        FunSupport.getInstance().removeOnFunDevCheckUpGradeListener(this);
        FunSupport.getInstance().unlinkOnFunChangeLinkListener(this);
        Log.i(TAG, "onDestroy: " + position);
    }


    public int getPosition() {
        return position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView: " + position);
    }


    /**
     * Public stop for the host; the null checks allow calls before the views are bound or without
     * a device.
     */
    public void disconnected() {
        if (screen != null && device != null) {
            screen.stopRecordVideo();
            screen.stopPlayback();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: " + position);
    }


    /**
     * On Android 6 and later a press without RECORD_AUDIO only requests it with request code 1 and
     * is otherwise dropped; the permission result goes to the host activity. Returning false
     * leaves the event to the button's own handling.
     */
    @OnTouch(R.id.btn_talk)
    public boolean onTalk(MotionEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                talk(event);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
        } else {
            talk(event);
        }
        return false;
    }

    /**
     * Starts at construction time, so a press within 2 s of the fragment's creation is also
     * rejected.
     */
    private long systemTime = System.currentTimeMillis();

    /**
     * A press counts only if 2000 ms have passed since the last press, and rejected presses reset
     * the timer too: after an accepted press at 0 ms, presses at 1500 and 3000 ms are both
     * rejected. An accepted press starts talk at once and the pressed look 1 s later; a release
     * cancels that look and schedules the stop 1 s later, even after a rejected press.
     */
    private void talk(MotionEvent event) {
        if (!device.devisOnline) {
            return;
        }
        // A manager without an id gets the serial number before talking.
        if (mTalkManager != null && mTalkManager.getmDevId() == null) {
            mTalkManager.setmDevId(device.devSn);
        }
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                long systemTimeNow = System.currentTimeMillis();
                if (systemTimeNow - systemTime < 2000) {
                    btnTalk.setBackgroundResource(R.drawable.talk_oem);
                    systemTime = systemTimeNow;
                    return;
                }
                mHandler.sendEmptyMessageDelayed(MESSAGE_Talk, 1000);
                systemTime = systemTimeNow;
                btnTalk.setText(R.string.release_to_listen);
                startTalk();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                mHandler.removeMessages(MESSAGE_Talk);
                mHandler.sendEmptyMessageDelayed(MESSAGE_Talk_Close, 1000);
                btnTalk.setBackgroundResource(R.drawable.talk_oem);
                btnTalk.setText(R.string.hold_to_talk);
                voiceProgress.stopAnim();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    private void seekRecordVideo(int progress) {
        if (screen != null) {
            // Date.getYear() counts from 1900 and getMonth() from 0, hence the +1900 and +1.
            // ToTimeType of this is midnight of the selected day, and progress is added to it as
            // seconds.
            int[] st = new int[]{select.getYear() + 1900, select.getMonth() + 1, select.getDate(), 0, 0, 0};
            int time = FunSDK.ToTimeType(st);
            // For example a progress of 3600 seeks to 01:00:00 of the selected day.
            screen.seek(time + progress);
            Log.i(TAG, "seekRecordVideo: " + progress);
        }
    }


    private void resetProgressInterval() {
        if (mHandler != null) {
            // Removing before posting keeps at most one pending refresh, so calls from the handler
            // and from onDateSelect never run two loops.
            mHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
            mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 1000);
        }
    }

    private void cleanProgressInterval() {
        if (mHandler != null)
            mHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
    }

    /**
     * Converts the player's time into the second of the selected day, wrapping the offset in steps
     * of 86399: a position of timeOn + 90000 becomes 3601 and timeOn − 10 becomes 86389. A
     * position of 0 or less leaves the timeline unchanged.
     */
    private void refreshProgress() {
        int position = screen.getPosition();
        if (position > 0) {
            int offset = position - timeOn;
            while (offset < 0) {
                offset += 86399;
            }
            while (offset > 86399) {
                offset -= 86399;
            }
            progress.setProgress(offset);
        }
    }


    @OnCheckedChanged(R.id.record_switch)
    public void onRecordSwitch(boolean checked) {
        // Recording starts or stops only in auto-play mode while the video plays and is not
        // paused.
        if (!device.mIsPlayAuto) {
            return;
        }
        if (!screen.isPlaying() || screen.isPaused()) {
            return;
        }
        if (!checked) {
            screen.stopRecordVideo();
            String currentRecordFile = screen.getFilePath();
            if (currentRecordFile == null) {
                return;
            }
            File file = new File(currentRecordFile);
            if (file.exists()) {
                // A finished recording is registered in MediaStore as mp4 and also announced to
                // the media scanner. The media store takes no file path (_data) from an app, so
                // the file's bytes are written into the new entry.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.TITLE, file.getAbsolutePath());
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                Uri uri = getContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                try (java.io.InputStream in = new java.io.FileInputStream(file);
                     java.io.OutputStream out = getContext().getContentResolver().openOutputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    // read returns -1 at end of file, which ends the loop; each pass writes only
                    // the n bytes just read.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                // The scan broadcast names the recording's own path as a file: Uri.
                getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + currentRecordFile)));
                Toast.makeText(getContext(), R.string.please_check_the_photo_album, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A null path leaves the file location to the video view; getFilePath reports it when
            // recording stops.
            screen.startRecordVideo(null);
            Toast.makeText(getContext(), R.string.recording, Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.screen_shoot)
    public void onScreenShoot() {
        if (!screen.isPlaying()) {
            return;
        }
        // An empty or null result from the capture takes the failure branch below.
        String cacheImage = screen.captureImage(null);
        if (!TextUtils.isEmpty(cacheImage)) {
            Message message = new Message();
            message.what = MESSAGE_TOAST_SCREENSHOT_PREVIEW;
            message.obj = cacheImage;
            // The toast goes through the handler 100 ms later; obj carries the path, though the
            // handler case only shows the text.
            mHandler.sendMessageDelayed(message, 100);
            File file = new File(cacheImage);

            try {
                // insertImage adds the image to the gallery; a missing file throws
                // FileNotFoundException, which is only logged.
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(), file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + cacheImage)));
            Log.i(TAG, "onScreenShoot: " + cacheImage);
        } else {
            Toast.makeText(getContext(), R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches the screen to playback of today, with the same view changes as the checked branch
     * of onPlaySwitch but without the calendar request or the download list.
     */
    private void onDevicePlayBack() {
        device.mIsPlay = false;
        screen.setText(1);
        screen.checkvideo(false);
        progress.drawNoFile();
        layoutTm.setVisibility(View.VISIBLE);
        liveLl.setVisibility(View.INVISIBLE);
        liveLabel.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        onDateSelect(new Date());
        tvSwitchPlay.setText(R.string.view_live);


    }

    /**
     * performClick toggles the checkbox, which runs onPlaySwitch through its checked-change
     * binding.
     */
    public void onPlaySwitchPerformClick() {
        playSwitch.performClick();
    }

    /**
     * Set when a status check was asked for; the offline handlers show the failure toast once and
     * clear it.
     */
    private boolean isRequestDevStatus;

    /**
     * Checked switches to playback and unchecked back to live. Playback is stopped first in both
     * cases, and when the video view reports no device connection the method only sets
     * isRequestDevStatus and leaves the screens as they were.
     */
    @OnCheckedChanged(R.id.play_switch)
    public void onPlaySwitch(boolean checked) {
        if (!device.mIsPlayAuto) {
            return;
        }
        Log.d("zzq", device.devSn + "------>" + "打开");
        screen.stopPlayback();
        if (!screen.isDeviceConnect()) {
            isRequestDevStatus = true;
            return;
        }
        if (checked) {
            device.mIsPlay = false;
            screen.setText(1);
            screen.checkvideo(false);
            progress.drawNoFile();
            layoutTm.setVisibility(View.VISIBLE);
            liveLl.setVisibility(View.INVISIBLE);
            liveLabel.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
            tvSwitchPlay.setText(R.string.view_live);
            // The recording calendar is requested only when no request is in flight; a missing
            // config gets a fresh DevCmdOPSCalendar.
            DevCmdOPSCalendar calendar = (DevCmdOPSCalendar) device.getConfig("OPSCalendar");
            if (calendar == null) {
                calendar = new DevCmdOPSCalendar();
            }
            if (!calendar.isIsRequesting()) {
                Calendar da = Calendar.getInstance();
                calendar.setFileType("h264");
                calendar.setEvent("*");
                int year = da.get(da.YEAR);
                // Keeps the upper 16 bits of the device id and puts the year's low 16 bits under
                // them: device id 0x00030005 with year value 0x1234 gives 0x00031234.
                int id = device.getId() & ~0xffff | (year & 0xffff);  // 设备ID高位加年份低16位
                calendar.updateRequestDate(da.get(Calendar.YEAR), 1);
                FunSupport.getInstance().requestDeviceCmdGeneral(device, calendar, id);
            }
            // Cleared in place, then bound to fileList on the first playback, so the adapter and
            // the download callbacks share this list.
            device.getFileData().clear();
            if (fileList == null) {
                fileList = device.getFileData();
            }
            if (layoutDownload == null) {
                initDownloadView();
            } else {
                layoutDownload.setVisibility(View.VISIBLE);
            }
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();

            // Tells the host that playback was entered.
            if (onClickPlaybackLs != null) {
                onClickPlaybackLs.onClickPlayBack();
            }

            onDateSelect(new Date());
        } else {
            // Live mode: the timeline loop is cancelled and channel 0 of the device is opened
            // again.
            device.mIsPlay = true;
            screen.checkvideo(true);
            screen.setText(3);
            cleanProgressInterval();
            layoutTm.setVisibility(View.GONE);
            liveLl.setVisibility(View.VISIBLE);
            liveLabel.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
            screen.setRealDevice(device.getDevSn(), 0);
            screen.initLAN();
            screen.openVideo();
            tvSwitchPlay.setText(R.string.play_back);
            if (layoutDownload != null) {
                layoutDownload.setVisibility(View.GONE);
            }

        }
    }


    /**
     * layoutDownload is inflated on the first playback and afterwards only shown or hidden; the
     * view fields below point into it.
     */
    private View layoutDownload;
    private ListView listFile;
    private ImageView ivSelectAll;
    private LinearLayout llDownload;
    private RecordDownloadListAdapter listAdapter;
    /**
     * First visible row, kept by onScroll for the seek that follows a drag.
     */
    private int scrollPosition;
    /**
     * isTouch marks a scroll started by a finger drag; isScroll is true during any scroll and
     * stops onPlayInfo from scrolling the list.
     */
    private boolean isTouch;
    private boolean isScroll;

    /**
     * Inflates the download list into layoutFunction and wires its listeners; they are installed
     * only when fileList exists, which onPlaySwitch ensures before calling.
     */
    private void initDownloadView() {
        layoutDownload = LayoutInflater.from(activity).inflate(R.layout.layout_download, layoutFunction, false);
        layoutFunction.addView(layoutDownload);
        listFile = layoutDownload.findViewById(R.id.listView);
        ivSelectAll = layoutDownload.findViewById(R.id.iv_select_all);
        llDownload = layoutDownload.findViewById(R.id.ll_download);

        if (fileList != null) {
            listAdapter = new RecordDownloadListAdapter(device.getDevSn(), fileList);
            listFile.setAdapter(listAdapter);
            listFile.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    switch (scrollState) {
                        // When a drag-started scroll settles, playback seeks to the first visible
                        // file if at least half of it shows, else to the next one. The smooth
                        // scroll from onPlayInfo never sets isTouch, so it never seeks.
                        case SCROLL_STATE_IDLE:
                            isScroll = false;
                            if (isTouch) {
                                H264_DVR_FILE_DATA item;
                                if (listAdapter.isHalfVisible(listFile, scrollPosition)) {
                                    item = fileList.get(scrollPosition);
                                } else {
                                    item = fileList.get(scrollPosition + 1);
                                }
                                // The file's begin time becomes the SDK time value that seek
                                // expects.
                                int st[] = {item.st_3_beginTime.st_0_year, item.st_3_beginTime.st_1_month, item.st_3_beginTime.st_2_day,
                                        item.st_3_beginTime.st_4_hour, item.st_3_beginTime.st_5_minute, item.st_3_beginTime.st_6_second};

                                FunSDK.ToTimeType(st);
                                screen.seek(FunSDK.ToTimeType(st));
                                isTouch = false;
                            }
                            break;
                        case SCROLL_STATE_TOUCH_SCROLL:
                            isTouch = true;
                            isScroll = true;
                            break;
                        case SCROLL_STATE_FLING:
                            isScroll = true;
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    scrollPosition = firstVisibleItem;
                }
            });


            listFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap marks the file as played and seeks to its begin time; the refresh lets
                    // the adapter show the played state.
                    H264_DVR_FILE_DATA item = fileList.get(position);
                    item.hasPlayed = true;
                    int st[] = {item.st_3_beginTime.st_0_year, item.st_3_beginTime.st_1_month, item.st_3_beginTime.st_2_day,
                            item.st_3_beginTime.st_4_hour, item.st_3_beginTime.st_5_minute, item.st_3_beginTime.st_6_second};

                    FunSDK.ToTimeType(st);
                    screen.seek(FunSDK.ToTimeType(st));
                    listAdapter.notifyDataSetChanged();
                }
            });

            ivSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the select-all icon and copies its new state to every file.
                    ivSelectAll.setSelected(!ivSelectAll.isSelected());
                    for (H264_DVR_FILE_DATA item : fileList) {
                        item.isChecked = ivSelectAll.isSelected();
                    }
                    listAdapter.notifyDataSetChanged();
                }
            });


            llDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts a download for each checked file with no progress whose downloadType
                    // is neither -1 nor 2; null entries are skipped. In this class -1 is set by
                    // popData, 1 by onDownloadStart, 2 and 4 by updateView, 3 by
                    // onDownloadComplete and 0 by onDownloadFailed.
                    for (int i = 0; i < fileList.size(); i++) {
                        H264_DVR_FILE_DATA item = fileList.get(i);
                        if (item == null)
                            continue;
                        if (item.isChecked && item.currentPos <= 0.0f && item.downloadType != -1 && item.downloadType != 2) {
                            popData(i, item);
                        }
                    }
                }
            });
        }
    }


    private void popData(int pos, H264_DVR_FILE_DATA item) {
        // The target name comes from the serial number with the "n-" prefix and the file's data;
        // onDownloadComplete rebuilds the same name to announce the finished file.
        String downLoadFileName = MyUtils.getDownloadFileNameByData("n-" + device.getDevSn(), item);
        long fileInfo = MyUtils.isFileExists(downLoadFileName);
        // A file already on disk with a positive size is not downloaded again.
        if (fileInfo > 0) {
            Toast.makeText(activity, FunSDK.TS("File_Exists"), Toast.LENGTH_SHORT).show();
            return;
        }
        // -1 keeps the download button loop from starting this file twice while the service
        // handles it.
        item.downloadType = -1;
        DownloadInfo info = new DownloadInfo(pos, device.getDevSn(), item);
        Intent intent = new Intent(activity, DownLoadService.class);
        intent.putExtra("download_info", info);
        activity.startService(intent);
        listAdapter.notifyDataSetChanged();

    }

    /**
     * Fills findInfo for a search on channel 0, file type 0 and stream type 0 between the given
     * start and end times.
     */
    void initFindInfo(int nYearStart, int nMonthStart, int nDayStart, int nHourStart, int nMinuteStart, int nSecStart, int nYearEnd, int nMonthEnd, int nDayEnd, int nHourEnd, int nMinuteEnd, int nSecEnd) {
        findInfo.st_0_nChannelN0 = 0;
        findInfo.st_1_nFileType = 0;
        findInfo.st_6_StreamType = 0;

        findInfo.st_2_startTime.st_0_dwYear = nYearStart;
        findInfo.st_2_startTime.st_1_dwMonth = nMonthStart;
        findInfo.st_2_startTime.st_2_dwDay = nDayStart;
        findInfo.st_2_startTime.st_3_dwHour = nHourStart;
        findInfo.st_2_startTime.st_4_dwMinute = nMinuteStart;
        findInfo.st_2_startTime.st_5_dwSecond = nSecStart;

        findInfo.st_3_endTime.st_0_dwYear = nYearEnd;
        findInfo.st_3_endTime.st_1_dwMonth = nMonthEnd;
        findInfo.st_3_endTime.st_2_dwDay = nDayEnd;
        findInfo.st_3_endTime.st_3_dwHour = nHourEnd;
        findInfo.st_3_endTime.st_4_dwMinute = nMinuteEnd;
        findInfo.st_3_endTime.st_5_dwSecond = nSecEnd;
    }

    public boolean isRecordListVisible() {
        // True once playback has shown the list and live mode has not hidden it again.
        return layoutDownload != null && layoutDownload.getVisibility() == View.VISIBLE;
    }

    private boolean isFullScreen;

    @OnClick(R.id.back)
    public void back() {
        // Portrait replaces a landscape lock; when auto-rotate is on, the orientation goes back to
        // the sensor 3 s later.
        quitFullScreen();
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (getSystemSettingAccelerometer() == 1) {
            // 如果传感器允许重力感应转屏，3秒以后才允许再次感应转屏
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left within the 3 s.
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }, 3000);
        }
    }

    @OnClick(R.id.fullscreen)
    public void setScreenChange() {
        // Locks landscape; with auto-rotate enabled the same 3 s handover to the sensor follows.
        setFullScreen();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (getSystemSettingAccelerometer() == 1) {
            // 如果传感器允许重力感应转屏，3秒以后才允许再次感应转屏
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The screen may have been left within the 3 s.
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            }, 3000);
        }
    }

    //获取系统设置（判断屏幕是否允许重力感应转屏，如果允许重力感应转屏为1，不允许为0）
    private int getSystemSettingAccelerometer() {
        int flag = 0;
        try {
            // A missing setting leaves flag at 0, which the callers treat as auto-rotate off.
            flag = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only auto-play mode resizes the video on rotation; orientations other than portrait and
        // landscape leave the layout as it is.
        if (!device.mIsPlayAuto) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            quitFullScreen();
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen();
        }
    }

    /**
     * Restores the portrait layout and shows the system UI again; setFullScreen undoes these same
     * steps, so the two must change together.
     */
    private void quitFullScreen() {
        isFullScreen = false;
        ivBack.setVisibility(View.GONE);
        fullscreen.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) screenContainer.getLayoutParams();
        // Height 0 with weight 3.8 makes the container share the LinearLayout's height by weight.
        // Margins are 12 dp on the sides and 4 dp (12 / 3) at the bottom.
        layoutParams.weight = 3.8f;
        layoutParams.height = 0;
        int marginSpace = (int) (getResources().getDisplayMetrics().density * 12);
        layoutParams.setMargins(marginSpace, 0, marginSpace, marginSpace / 3);
        // onPortrait and onLanScape tell the video view which layout applies before the container
        // lays itself out again.
        screen.onPortrait();
        screenContainer.requestLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            screenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Makes the container fill its parent height with no margins and swaps the back and fullscreen
     * buttons.
     */
    private void setFullScreen() {
        isFullScreen = true;
        ivBack.setVisibility(View.VISIBLE);
        fullscreen.setVisibility(View.GONE);
        screen.onLanScape();
        // 隐藏系统状态栏
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) screenContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.setMargins(0, 0, 0, 0);
        screenContainer.requestLayout();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            screenContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }

    }


    /**
     * Toggled by the user and also by startTalk, stopTalk and the open-voice message. Turning
     * sound off also calls MediaSetSound on the talk handle when one is open (non-zero).
     */
    @OnCheckedChanged(R.id.sound_switch)
    public void onSoundSwitch(boolean checked) {
        if (!device.mIsPlayAuto) {
            return;
        }
        if (checked) {
            screen.setMediaSound(true);
        } else {
            screen.setMediaSound(false);
            if (mTalkManager != null && mTalkManager.hTalkHandle != 0) {
                FunSDK.MediaSetSound(mTalkManager.hTalkHandle, 0, 0);
            }
        }
        Log.i(TAG, "onSoundSwitch: " + checked);
    }

    /**
     * Starts talking and mutes the video; unchecking soundSwitch also runs onSoundSwitch(false),
     * which reaches the talk handle as well.
     */
    private void startTalk() {
        if (mTalkManager == null) {
            mTalkManager = new TalkManager(device.devSn);
        }
        if (mTalkManager != null && mHandler != null && screen != null) {
            mTalkManager.onStartTalk();
            mTalkManager.onStartThread();
            screen.setMediaSound(false);
            soundSwitch.setChecked(false);
        }
    }

    /**
     * Stops talking and turns video sound back on; checking soundSwitch runs onSoundSwitch(true).
     */
    private void stopTalk(int nTime) {
        if (mTalkManager != null && mHandler != null && screen != null) {
            mTalkManager.onStopTalk();
            screen.setMediaSound(true);
            soundSwitch.setChecked(true);
        }
    }

    /**
     * Kept in a field so the close button inside the sheet can cancel it.
     */
    BottomSheetDialog sheet;

    /**
     * Builds the day picker in code: a title row, a three-column grid of days from the device's
     * OPSCalendar config (empty when none has arrived) and a feedback button. Tapping a day only
     * changes select; any dismissal clears the timeline and calls onDateSelect(select), so closing
     * without a choice reloads the current day.
     */
    @OnClick({R.id.iag_calendar, R.id.btn_calendar})
    public void onCalendarClick() {
        if (!device.mIsPlayAuto) {
            return;
        }
        sheet = new BottomSheetDialog(getContext());
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundResource(R.color.colorPrimaryDark);

        RelativeLayout title = new RelativeLayout(getContext());
        title.setLayoutParams(new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView textView = new TextView(getContext());
        textView.setText(getString(R.string.Date));
        // The pixel size of the text_small dimension is passed to setTextSize as pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelOffset(R.dimen.text_small));
        textView.setPadding(2, 0, 0, 0);
        textView.setTextColor(getContext().getResources().getColor(R.color.white));
        RelativeLayout.LayoutParams textLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        textLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        ImageView close = new ImageView(getContext());
        close.setImageDrawable(getContext().getResources().getDrawable(R.drawable.cacle));
        close.setPadding(8, 8, 8, 8);
        RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.cancel();
            }
        });
        title.addView(textView, textLp);
        title.addView(close, imageLp);
        rootView.addView(title);
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        DevCmdOPSCalendar calendar = (DevCmdOPSCalendar) device.getConfig("OPSCalendar");
        // At least half the screen height, so the grid keeps its size when few days are listed.
        recyclerView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 2);
        recyclerView.setBackgroundResource(R.color.colorPrimaryDark);
        List<SameDayPicInfo> dateInfo;
        if (calendar == null) {
            dateInfo = new ArrayList<SameDayPicInfo>();
        } else {
            dateInfo = calendar.getData();
        }

        int dp4 = (int) (getResources().getDisplayMetrics().density * 4);
        recyclerView.setPadding(dp4, dp4, dp4, dp4);
        recyclerView.setAdapter(new DateAdapter(dateInfo));
        rootView.addView(recyclerView);
        RelativeLayout footer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams footerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        TextView tvFeedback = new TextView(getContext());
        tvFeedback.setTextColor(Color.WHITE);
        tvFeedback.setGravity(Gravity.CENTER);
        tvFeedback.setPadding(dp4 * 8, dp4 * 2, dp4 * 8, dp4 * 2);
        tvFeedback.setText(getString(R.string.feedback));
        tvFeedback.setBackgroundResource(R.drawable.bg_date);
        tvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                // The feedback screen opens with this device's serial number.
                intent.putExtra("devSn", device.devSn);
                startActivity(intent);
            }
        });
        RelativeLayout.LayoutParams feedbackLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        feedbackLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        feedbackLayoutParams.setMargins(dp4, dp4 * 2, dp4, dp4 * 2);
        footer.addView(tvFeedback, feedbackLayoutParams);
        rootView.addView(footer, footerLayoutParams);
        sheet.setContentView(rootView, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        sheet.show();
        // Cancel goes through dismiss, so the close button, the back key and a swipe all reach
        // this listener.
        sheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progress.drawNoFile();
                screen.checkvideo(false);
                MediaFragment.this.onDateSelect(select);
            }
        });
    }

    @OnClick(R.id.tm)
    public void onTmClick() {
        progress.tm();
    }

    @OnClick(R.id.live_online)
    public void onliveOnlineClick() {
        // Set before the request so an offline answer shows the status-failure toast.
        isRequestDevStatus = true;
        FunSupport.getInstance().requestDeviceStatus(device);
    }

    @OnClick(R.id.live_btn)
    public void onliveBtnClick() {
        // mBtnLive holds the stream chosen by this press: true selects HD and shows the HD label.
        if (mBtnLive) {
            mBtnLive = false;
            liveBtn.setText(R.string.live_btn_sd);
            screen.turnHD(mBtnLive);
        } else {
            mBtnLive = true;
            liveBtn.setText(R.string.live_btn_hd);
            screen.turnHD(mBtnLive);
        }
    }


    @Override
    public void onDeviceStatusResult(FunDevice funDevice, boolean isOnline) {
        Log.e("lmy", "MediaFragment onDeviceStatusResult:" + isOnline);
        // Offline stops the video view and shows the failure toast once if a check was asked for.
        if (device.equals(funDevice)) {
            if (!isOnline) {
                liveLabel.setText(R.string.live_offline);
                screen.onStopped();
                if (isRequestDevStatus) {
                    Toast.makeText(getContext(), R.string.device_get_stauts_faile, Toast.LENGTH_SHORT).show();
                    isRequestDevStatus = false;
                }
            } else {
                liveLabel.setText(R.string.live);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // devstop halts the video and the refresh loop is cancelled; onResume restarts video
        // through setUserVisibleHint.
        screen.devstop();
        cleanProgressInterval();
    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {
        if (device.equals(funDevice)) {
            Log.e("lmy", "MediaFragment onDeviceStatusChanged");
            // The online flag is written onto the shared device, which talk checks before doing
            // anything.
            if (funDevice.devStatus == FunDevStatus.STATUS_OFFLINE) {
                liveLabel.setText(R.string.live_offline);
                funDevice.devisOnline = false;
                screen.onStopped();
                if (isRequestDevStatus) {
                    Toast.makeText(getContext(), R.string.device_get_stauts_faile, Toast.LENGTH_SHORT).show();
                    isRequestDevStatus = false;
                }
            } else {
                liveLabel.setText(R.string.live);
                funDevice.devisOnline = true;
            }
        }
    }

    @Override
    public void onDeviceReconnected(FunDevice funDevice) {
        String id = funDevice.getDevSn();
        if (id.equals(device.getDevSn())) {
        }
    }

    @Override
    public void onDeviceDisconnected(FunDevice funDevice) {
        Log.i(TAG, "onDeviceDisconnected: " + device.getDevSn());
        String id = funDevice.getDevSn();
        if (id.equals(device.getDevSn())) {
        }
    }

    /**
     * Runs on a real login and again when SystemInfo arrives in onDeviceGetConfigSuccess. It marks
     * the device for one upgrade-check result, optionally requests that check, sets the connected
     * flag that setUserVisibleHint needs, asks for SystemFunction and opens the serial channel,
     * whose success writes the first serial frame.
     */
    @Override
    public void onDeviceLoginSuccess(FunDevice funDevice) {
        Log.i(TAG, "onDeviceLoginSuccess: " + device.getDevSn());
        if (device.equals(funDevice)) {
            device.mIscheck = true;
            if (MacroUtils.openDeviceCheck(getContext())) {
                FunSupport.getInstance().requestDeviceUpdateCheck(device.getDevSn(), 0);
            }
            device.setConnected(true);

            FunSupport.getInstance().requestDeviceConfig(device, "SystemFunction");

            FunSupport.getInstance().transportSerialOpen(device);
            //请求设备的录像时间点列表
            Calendar da = Calendar.getInstance();
            DevCmdOPSCalendar calendar = (DevCmdOPSCalendar) device.getConfig("OPSCalendar");
            if (calendar == null) {
                calendar = new DevCmdOPSCalendar();
            }
            // A request still in flight is not repeated, so repeated login successes do not stack
            // calendar requests.
            if (!calendar.isIsRequesting()) {
                calendar.setFileType("h264");
                calendar.setEvent("*");
                int year = da.get(da.YEAR);
                // The request id keeps the upper 16 bits of the device id and puts the low 16 bits
                // of the current year below them.
                int id = device.getId() & ~0xffff | (year & 0xffff);  // 设备ID高位加年份低16位
                calendar.updateRequestDate(da.get(Calendar.YEAR), 1);
                FunSupport.getInstance().requestDeviceCmdGeneral(device, calendar, id);
            }
            Log.i("lmy", "onDeviceLoginSuccess: DevCmdOPSCalendar:new " + device.getDevSn());
            // With an empty or null password, as after the empty-password retry in
            // onDeviceLoginFailed, video starts only after the user sets one in
            // SecurityValidateDialog. The ModifyPassword sends the current password as old and the
            // new one; onDeviceSetConfigSuccess saves it and logs in again.
            if (TextUtils.isEmpty(device.loginPsw)) {
                new SecurityValidateDialog(getContext(), new SecurityValidateDialog.Listener() {
                    @Override
                    public void pass(String password) {
                        ModifyPassword modifyPassword = new ModifyPassword();
                        modifyPassword.PassWord = device.loginPsw;
                        modifyPassword.NewPassWord = password;
                        device.setConfig(modifyPassword);
                        FunSupport.getInstance().requestDeviceSetConfig(device, modifyPassword);
                        // Reopens whichever mode the play switch shows: playback when checked,
                        // live video otherwise.
                        if (playSwitch.isChecked()) {
                            onPlaySwitch(true);
                        } else {
                            screen.openVideo();
                        }
                    }
                }).show();
            } else {
                if (playSwitch.isChecked()) {
                    onPlaySwitch(true);
                } else {
                    screen.openVideo();
                }
            }

        }
    }


    /**
     * Starts 4000 ms in the past so the first failure passes both the 2000 ms and the 4000 ms
     * throttles; both branches share this time.
     */
    private long mTime = SystemClock.uptimeMillis() - 4000;
    /**
     * Time of the last "video not found" toast; starting at 0 lets the first one show.
     */
    private long mOldTime;

    @Override
    public void onDeviceLoginFailed(FunDevice funDevice, Integer errCode) {
        Log.e("lmy", "onDeviceLoginFailed  errCode:" + errCode);
        long mTimeNow = SystemClock.uptimeMillis();
        if (device.getDevSn().equals(funDevice.getDevSn())) {
            Log.e("lmy", "onDeviceLoginFailed  errCode:" + errCode);


            Log.e("lmy", "onDeviceLoginFailed  funDevice.getIsfirst():" + funDevice.getIsfirst() + " loginPwd == null ? " + (funDevice.loginPsw != null));
            Log.e("lmy", "onDeviceLoginFailed  mTimeNow:" + mTimeNow + "  mTime:" + mTimeNow);
            // On this error, the first failure for a device whose isfirst is 0 and whose password
            // is non-null retries once with an empty password and marks the device with isfirst 1.
            // Later failures open the password dialog at most once per 2000 ms.
            if (errCode == -11301) {
                if (funDevice.getIsfirst() == 0 && funDevice.loginPsw != null) {
                    device.loginPsw = "";
                    FunSupport.getInstance().requestDeviceLogin(device);
                    device.setIsfirst(1);
                } else {
                    if (mTime + 2000 < mTimeNow) {
                        mTime = SystemClock.uptimeMillis();
                        onPasswordError();
                    }
                }
            } else if (errCode == -11303 || errCode == -400102 || errCode == -10005) {
                if (FunError.getErrorStr(errCode) != null) {
                    Toast.makeText(getContext(), FunError.getErrorStr(errCode), Toast.LENGTH_SHORT).show();
                }
                screen.onStopped();
            } else {//其他错误
                // Other codes toast at most once per 4 s, yet a login retry is sent on each
                // failure while the device is online; an offline device only stops the video.
                if (mTime + 4000 < mTimeNow) {
                    mTime = SystemClock.uptimeMillis();
                    Log.i(TAG, "onDeviceLoginFailed: " + funDevice.getDevSn());
                    Toast.makeText(getContext(), R.string.device_login_faile, Toast.LENGTH_SHORT).show();
                    if (FunError.getErrorStr(errCode) != null) {
                        Toast.makeText(getContext(), FunError.getErrorStr(errCode), Toast.LENGTH_SHORT).show();
                    }

                }
                if (funDevice.devisOnline) {
                    FunSupport.getInstance().requestDeviceLogin(funDevice);
                } else {
                    screen.onStopped();
                }
            }

        }
    }

    @Override
    public void onDeviceGetConfigSuccess(FunDevice funDevice, String configName, int nSeq) {
        Log.e("lmy", "onDeviceGetConfigSuccess  ");
        if (device.equals(funDevice)) {
            Log.i(TAG, "onDeviceGetConfigSuccess: " + configName + funDevice.getDevSn());
            if (configName.equals("SystemInfo")) {
                // SystemInfo arriving is handled as a login success.
                onDeviceLoginSuccess(funDevice);
            } else if (configName.equals("Detect.MotionDetect")) {
                DetectMotion detectMotion = (DetectMotion) funDevice.getConfig("Detect.MotionDetect");
                if (detectMotion != null) {
                    // Detection is enabled and the beep follows the slider: only stop 99 is above
                    // 66.67, so stops 1 and 50 send the config with the beep off.
                    detectMotion.Enable = true;
                    detectMotion.event.BeepEnable = (seekAlarm.getProgress() > (100 / 1.5));
                    FunSupport.getInstance().requestDeviceSetConfig(funDevice, detectMotion);
                }
            } else if (configName.equals("OPSCalendar")) {
                // Only the first calendar reply leads to a request for the previous year; that
                // reply and any later ones return here.
                if (isFirstGetCalendar) {
                    return;
                }
                Log.i("lmy", "onDeviceGetConfigSuccess: DevCmdOPSCalendar " + funDevice.getDevSn());
                isFirstGetCalendar = true;
                Calendar da = Calendar.getInstance();
                DevCmdOPSCalendar calendar = (DevCmdOPSCalendar) device.getConfig("OPSCalendar");
                if (calendar == null) {
                    calendar = new DevCmdOPSCalendar();
                }
                if (!calendar.isIsRequesting()) {
                    calendar.setFileType("h264");
                    calendar.setEvent("*");
                    int year = da.get(da.YEAR) - 1;
                    // The request id keeps the upper 16 bits of the device id and puts the low 16
                    // bits of the year below them. This year is one less than the current year, so
                    // the previous year's calendar is requested here.
                    int id = device.getId() & ~0xffff | (year & 0xffff);  // 设备ID高位加年份低16位
                    calendar.updateRequestDate(year, 1);
                    FunSupport.getInstance().requestDeviceCmdGeneral(device, calendar, id);
                }
            }
        }
    }

    @Override
    public void onDeviceGetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
        if (device.getDevSn().equals(funDevice.getDevSn())) {
            // A SystemInfo failure is handled like a login failure; other config failures are
            // ignored.
            if (configName.equals("SystemInfo"))
                onDeviceLoginFailed(funDevice, errCode);
        }
    }

    @Override
    public void onDeviceSetConfigSuccess(FunDevice funDevice, final String configName) {
        if ("ModifyPassword".equals(configName) && device.equals(funDevice)) {
            ModifyPassword modifyPassword = (ModifyPassword) device.getConfig(configName);
            // The new password becomes the login password and is saved; FunSDK.MediaStop(0) is
            // called and the device logs in again with it.
            device.loginPsw = modifyPassword.NewPassWord;
            FunSupport.getInstance().saveDeviceChange();
            FunSDK.MediaStop(0);
            FunSupport.getInstance().requestDeviceLogin(device);
        }
    }

    @Override
    public void onDeviceSetConfigFailed(FunDevice funDevice, String configName, Integer errCode) {
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice) {
        // No adapter means the download list was never built, so there is nothing to seek or
        // refresh.
        if (listAdapter == null) {
            return;
        }
        Log.e("lmy", "onDeviceFileListChanged:" + funDevice.getDevSn());
        seekByFile();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeviceFileListChanged(FunDevice funDevice, H264_DVR_FILE_DATA[] datas) {
    }

    /**
     * Seeks to the begin time of the second file when the list holds more than one, otherwise to
     * the only file; an empty or unset list does nothing.
     */
    private void seekByFile() {
        if (fileList != null && fileList.size() > 0) {
            H264_DVR_FILE_DATA item;
            if (fileList.size() > 1) {
                item = fileList.get(1);
            } else {
                item = fileList.get(0);
            }
            int st[] = {item.st_3_beginTime.st_0_year, item.st_3_beginTime.st_1_month, item.st_3_beginTime.st_2_day,
                    item.st_3_beginTime.st_4_hour, item.st_3_beginTime.st_5_minute, item.st_3_beginTime.st_6_second};
            screen.seek(FunSDK.ToTimeType(st));
            Log.e("lmy", "seekByFile:" + FunSDK.ToTimeType(st));
        }
    }

    @Override
    public void onDeviceSerialOpenSuccess(FunDevice funDevice) {
        if (device.equals(funDevice)) {
            // Once the serial channel is open, the first frame is written.
            FunSupport.getInstance().transportSerialWrite(device, "BFbU");
        }
    }

    @Override
    public void onDeviceSerialOpenFailed(FunDevice funDevice, Integer errCode) {

    }

    @Override
    public void onDeviceSerialWriteSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceSerialWriteFailed(FunDevice funDevice, Integer errCode) {
        if (funDevice == null) {
            return;
        }
        if (device.getDevSn().equals(funDevice.getDevSn())) {
            // This error code reopens the serial channel; other write errors are ignored.
            if (errCode == -11502) {
                FunSupport.getInstance().transportSerialOpen(device);
            }
        }
    }

    @Override
    public void onDeviceSerialTransmitData(FunDevice funDevice, byte[] data) {
        if (device.equals(funDevice)) {
            // The incoming data is not parsed here; the light slider is set from device.mode with
            // the same mapping as onCreateView.
            seekLight.setProgress(device.mode == 0 ? 1 : (device.mode == 1 ? 50 : 99));
        }

    }

    @Override
    public void onAPDeviceListChanged() {
    }

    @Override
    public void onLanDeviceListChanged() {
    }

    @Override
    public void onDeviceListChanged() {
    }

    @Override
    public void onDeviceOptionSuccess(FunDevice funDevice, String s) {

    }

    @Override
    public void onDeviceOptionFailed(FunDevice funDevice, String s, Integer errCode) {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedFailed(Integer errCode) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceChangeInfoSuccess(FunDevice funDevice) {

    }

    @Override
    public void onRequestRecordListSuccess(List<FunDevRecordFile> recordList) {
        if (!device.mIsPlayAuto) {
            return;
        }
        // An empty answer stops the video and shows "not found" at most once per 10 s.
        if (recordList == null || recordList.isEmpty()) {
            long mOldTimeNow = SystemClock.uptimeMillis();
            screen.onStopped();
            if (mOldTimeNow > mOldTime + 10000) {
                Toast.makeText(getContext(), R.string.Video_Not_Found, Toast.LENGTH_SHORT).show();
                mOldTime = SystemClock.uptimeMillis();
            }

        } else {
            FunDevRecordFile firstFile = recordList.get(0);
            FunDevRecordFile endFile = recordList.get(recordList.size() - 1);
            // The whole list is drawn on the timeline, but only the last file is played: its start
            // and end offsets in seconds are added to midnight of select, so offsets 3600 and 7200
            // play 01:00:00 to 02:00:00.
            progress.drawRecordFiles(recordList);
            Log.i(TAG, "onRequestRecordListSuccess: " + device.getDevSn() + "," + recordList.size());
            int[] st = new int[]{select.getYear() + 1900, select.getMonth() + 1, select.getDate(), 0, 0, 0};
            int t1 = endFile.recStartTime + FunSDK.ToTimeType(st);
            int t2 = endFile.recEndTime + FunSDK.ToTimeType(st);
            screen.playRecordByTime(device.getDevSn(), t1, t2, 0);
            screen.openVideo();
            Log.e("lmy", "onRequestRecordListSuccess:" + device.getDevSn());
            // After opening, the player moves to the second, or only, file of the download list.
            seekByFile();
        }
    }

    @Override
    public void onRequestRecordListFailed(Integer errCode) {
    }

    @Override
    public void onFunDevCheckUpGradeSuccess(int type, int state) {
        // One check result is handled per login: mIscheck is set in onDeviceLoginSuccess and
        // cleared here.
        if (device.mIscheck) {

            device.mIscheck = false;
            // States 1 and 2 mark the device as upgradable; any other state clears the mark.
            if (state == 1 || state == 2) {
                device.mIsCanUpgrade = true;


                isDialog++;
                // No new prompt shows while isDialog is above 1; both buttons reset it, and OK
                // passes the serial number and state to UpdataDevActivity.
                if (isDialog == 1) {
                    new AlertDialog.Builder(getContext()).setMessage(R.string.please_update).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            isDialog = 0;
                        }
                    }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            isDialog = 0;
                            Intent intent = new Intent(getContext(), UpdataDevActivity.class);
                            intent.putExtra("DevSn", device.devSn);
                            intent.putExtra("grade", state);
                            startActivity(intent);
                        }
                    }).show();
                }
            } else {
                device.mIsCanUpgrade = false;
            }
        }
    }

    @Override
    public void onFunDevCheckUpGradeFaile(int type) {

    }

    @Override
    public void DeviceLinkFaile(int deviceId) {
        // isThisView is true only between a user release on the alarm slider and the link result.
        // In that case the slider and device.alarm roll back to oldlink. Otherwise the failure
        // refers to the device with id deviceId, which is reset to alarm 0, and this slider drops
        // to stop 1 only when that device is this fragment's device.
        if (isThisView) {
            seekAlarm.setProgress(oldlink);
            isThisView = false;
            // Stop 1 maps back to alarm 0, 50 to 1 and any other stop to 2.
            device.alarm = oldlink == 1 ? 0 : oldlink == 50 ? 1 : 2;
            FunSupport.getInstance().saveDeviceChange();
        } else {
            // The failing device is looked up by id in FunSupport and its alarm reset, even when
            // another fragment shows it.
            FunDevice failedDevice = FunSupport.getInstance().findDeviceById(deviceId);
            if (failedDevice != null) {
                failedDevice.alarm = 0;
                if (device.getDevSn().equals(failedDevice.getDevSn())) {
                    oldlink = 1;
                    seekAlarm.setProgress(oldlink);
                }
            }
        }
    }

    /**
     * Committed alarm stop (1, 50 or 99) used for rollback; 0 until onCreateView sets it.
     */
    private int oldlink = 0;
    /**
     * Stop chosen by the last slider release, applied only on link success.
     */
    private int newlink = 0;
    /**
     * True from an alarm slider release until a link result arrives.
     */
    private boolean isThisView;

    @Override
    public void DeviceLinkSuccess() {
        // While a change is pending, any link success commits it; the callback carries no device
        // to check.
        if (isThisView) {
            device.alarm = newlink == 1 ? 0 : newlink == 50 ? 1 : 2;
            seekAlarm.setProgress(newlink);
            oldlink = seekAlarm.getProgress();
            isThisView = false;
            FunSupport.getInstance().saveDeviceChange();
        }
    }


    @Override
    public void onRequestDevStatus(boolean status) {
        // Marks a status check as asked for; a true status shows the offline toast.
        isRequestDevStatus = true;
        if (status) {
            Toast.makeText(getContext(), R.string.device_stauts_offline, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * GetPosById searches only while this is -1, its starting value; no method in this class
     * assigns it.
     */
    private int lastPost = -1;

    @Override
    public void onPlayInfo(String time, MsgContent msg) {
        // Stream type 1 is shown as SD and any other type as HD, keeping the live button in step
        // with the stream actually playing.
        int streamType = screen.getStreamType().getTypeId();
        if (streamType == 1) {
            mBtnLive = false;
            liveBtn.setText(R.string.live_btn_sd);
        } else {
            mBtnLive = true;
            liveBtn.setText(R.string.live_btn_hd);
        }

        // The rest works only in playback with the download list visible and non-empty.
        if (layoutDownload == null || layoutDownload.getVisibility() != View.VISIBLE) {
            return;
        }

        if (fileList == null || fileList.size() <= 0)
            return;
        // The play time and the file times are parsed with the same pattern and compared as
        // milliseconds.
        long date = XUtils.str2Date(time, "yyyy-MM-dd HH:mm:ss").getTime();
        H264_DVR_FILE_DATA item0 = fileList.get(0);
        long date0 = XUtils.str2Date(item0.getEndTimeOfYear(), "yyyy-MM-dd HH:mm:ss").getTime();

        // Playback stops once the play time passes the end of the file at index 0.
        if (screen.isPlaying() && date > date0) {
            screen.stopPlayback();
            Log.e("lmy", "播放到最后一个视频，停止播放");
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            H264_DVR_FILE_DATA item = fileList.get(i);
            long date1 = XUtils.str2Date(item.getStartTimeOfYear(), "yyyy-MM-dd HH:mm:ss").getTime();
            long date2 = XUtils.str2Date(item.getEndTimeOfYear(), "yyyy-MM-dd HH:mm:ss").getTime();
            // Finds the file whose start and end enclose the play time; both ends count as inside.
            if (date >= date1 && date2 >= date) {
                // 当前播放的文件还没有缩略图时截取一张
                String tempFilePath = MyUtils.getDownloadFileTempPicName(device.getDevSn(), item);
                long existFileSize = MyUtils.isFileExists(tempFilePath);
                // A thumbnail is captured only when nothing exists at the temporary image path;
                // the row is redrawn 500 ms later to show it.
                if (existFileSize <= 0) {
                    screen.captureImage(tempFilePath);
                    int tempPos = i;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            listAdapter.updateSingleRow(listFile, tempPos);
                        }
                    }, 500);
                }
                // The list follows playback only while the user is not scrolling it.
                if (!isScroll)
                    listFile.smoothScrollToPositionFromTop(i,1);
                break;
            }
        }
    }

    /**
     * Selected day, read by seekRecordVideo, onRequestRecordListSuccess and the day picker; Date's
     * getYear and getMonth count from 1900 and from 0.
     */
    private Date select = new Date();
    /**
     * Set by the first calendar reply, which then asks for the previous year's calendar.
     */
    private boolean isFirstGetCalendar = false;

    /**
     * Loads one day: stops recording and playback, labels the button as dd.MM.yyyy, sets the
     * timeline from midnight (timeOn) to midnight + 86399 and restarts the refresh loop, then
     * sends a search by time and a file search for 00:00:00 to 23:59:59 of that day.
     */
    private void onDateSelect(Date date) {
        select = date;
        screen.stopRecordVideo();
        screen.stopPlayback();
        int[] st = new int[]{date.getYear() + 1900, date.getMonth() + 1, date.getDate(), 0, 0, 0};
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        btnCalendar.setText(sdf.format(date));
        int start = FunSDK.ToTimeType(st);
        timeOn = start;
        // 86399 seconds after midnight is 23:59:59 of the same day.
        int end = FunSDK.ToTimeType(st) + 86399;

        progress.setup(start, end);
        resetProgressInterval();

        SDK_SearchByTime searchTime = new SDK_SearchByTime();
        searchTime.st_6_nHighStreamType = 0;
        searchTime.st_7_nLowStreamType = 0;
        searchTime.st_1_nLowChannel = MasktoInt(device.CurrChannel);
        searchTime.st_2_nFileType = 0;
        searchTime.st_3_stBeginTime.st_0_year = st[0];
        searchTime.st_3_stBeginTime.st_1_month = st[1];
        searchTime.st_3_stBeginTime.st_2_day = st[2];
        searchTime.st_3_stBeginTime.st_4_hour = 0;
        searchTime.st_3_stBeginTime.st_5_minute = 0;
        searchTime.st_3_stBeginTime.st_6_second = 0;
        searchTime.st_4_stEndTime.st_0_year = st[0];
        searchTime.st_4_stEndTime.st_1_month = st[1];
        searchTime.st_4_stEndTime.st_2_day = st[2];
        searchTime.st_4_stEndTime.st_4_hour = 23;
        searchTime.st_4_stEndTime.st_5_minute = 59;
        searchTime.st_4_stEndTime.st_6_second = 59;
        searchTime.st_1_nLowChannel = 1;
        FunSupport.getInstance().requestDeviceFileListByTime(device, searchTime);
        initFindInfo(searchTime.st_3_stBeginTime.st_0_year, searchTime.st_3_stBeginTime.st_1_month, searchTime.st_3_stBeginTime.st_2_day, 0, 0, 0,
                searchTime.st_4_stEndTime.st_0_year, searchTime.st_4_stEndTime.st_1_month, searchTime.st_4_stEndTime.st_2_day, 23, 59, 59);
        // The previous day's files are cleared before the new search so the list does not show
        // them.
        device.getFileData().clear();
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        FunSupport.getInstance().requestDeviceFileList(device, findInfo);
    }

    private int MasktoInt(int channel) {
        // Channel index to bit mask.
        int returnInt = 1 << channel | 0;
        System.out.println("TTTT-------maskofchannel = " + returnInt);
        return returnInt;
    }

    /**
     * A file's id is the serial number, "_" and the file's toString; the search stops at the first
     * null entry and returns lastPost, that is -1, when nothing matches.
     */
    int GetPosById(String strId) {
        if (lastPost == -1) {
            for (int i = 0; i < fileList.size(); i++) {
                H264_DVR_FILE_DATA devFile = fileList.get(i);
                if (devFile == null) {
                    break;
                }
                if ((device.getDevSn() + "_" + devFile.toString()).equals(strId)) {
                    return i;
                }
            }
        }

        return lastPost;
    }

    public void updateView(final String strId, final String begintime, final double currentPos) {
        if (fileList != null && fileList.size() > 0) {
            int i = GetPosById(strId);
            if (i < 0)
                return;
            H264_DVR_FILE_DATA item = fileList.get(i);
            // A negative position resets the file to no progress, unchecked and type 4. Otherwise
            // the progress is taken only when begintime equals the file's begin time text; other
            // reports change nothing.
            if (currentPos < 0.0f) {
                item.currentPos = 0f;
                item.isChecked = false;
                item.downloadType = 4;
            } else if (begintime.equals(item.st_3_beginTime.toString())) {//同一个视频
                item.currentPos = currentPos;
                item.downloadType = 2;
            }
            // Only the affected row is redrawn.
            listAdapter.updateSingleRow(listFile, i);
        }
    }

    public void onDownloadComplete(final String strId, String path) {
        if (fileList != null && fileList.size() > 0) {
            int i = GetPosById(strId);
            if (i < 0)
                return;
            H264_DVR_FILE_DATA item = fileList.get(i);
            item.downloadType = 3;
            // The serial number is the text before the first "_" of the id; the file name is
            // rebuilt as in popData and announced to the media scanner.
            String downLoadFileName = MyUtils.getDownloadFileNameByData("n-" + strId.split("_")[0], item);
            listAdapter.notifyDataSetChanged();
            getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + downLoadFileName)));
        }
    }

    public void onDownloadStart(String strId) {
        if (fileList != null && fileList.size() > 0) {
            int i = GetPosById(strId);
            if (i < 0)
                return;
            H264_DVR_FILE_DATA item = fileList.get(i);
            // A file set back to 0 by onDownloadFailed, with no progress, can be picked again by
            // the download button.
            item.downloadType = 1;
            listAdapter.notifyDataSetChanged();
        }
    }

    public void onDownloadFailed(String strId) {
        if (fileList != null && fileList.size() > 0) {

            int i = GetPosById(strId);
            if (i < 0)
                return;
            H264_DVR_FILE_DATA item = fileList.get(i);
            item.downloadType = 0;
            listAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Lets the host react when the play switch enters playback.
     */
    public interface OnClickPlaybackLs {
        void onClickPlayBack();
    }

    private OnClickPlaybackLs onClickPlaybackLs;

    public void setOnClickPlaybackLs(OnClickPlaybackLs onClickPlaybackLs) {
        this.onClickPlaybackLs = onClickPlaybackLs;
    }

    /**
     * Lists the days from the calendar reply; tapping one moves the highlight by changing select
     * and redrawing, while loading that day waits for the sheet's dismissal.
     */
    private class DateAdapter extends RecyclerView.Adapter<Holder> {

        private final List<SameDayPicInfo> dateInfo;

        DateAdapter(List<SameDayPicInfo> dateInfo) {
            this.dateInfo = dateInfo;
        }


        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.WHITE);
            // Cells are 40 dp high with 4 dp margins, converted with the display density.
            GridLayoutManager.LayoutParams layoutParams = new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (getResources().getDisplayMetrics().density * 40));
            int dp4 = (int) (getResources().getDisplayMetrics().density * 4);
            layoutParams.setMargins(dp4, dp4, dp4, dp4);
            view.setBackgroundResource(R.drawable.bg_date);
            view.setLayoutParams(layoutParams);
            return new Holder(view);
        }

        /**
         * With isToday false the reference is yesterday, computed by Calendar.add so month and
         * year boundaries roll over, for example the first of a month against the last day of the
         * previous one.
         */
        private boolean isSameDate(Date date, boolean isToday) {
            Calendar todayCalendar = Calendar.getInstance();
            Calendar dateCalendar = Calendar.getInstance();
            dateCalendar.setTime(date);
            if (!isToday) {
                todayCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
            boolean sameYear = todayCalendar.get(Calendar.YEAR) == dateCalendar.get(Calendar.YEAR);
            boolean sameMoth = todayCalendar.get(Calendar.MONTH) == dateCalendar.get(Calendar.MONTH);
            boolean sameDay = todayCalendar.get(Calendar.DAY_OF_MONTH) == dateCalendar.get(Calendar.DAY_OF_MONTH);
            return sameYear && sameMoth && sameDay;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final SameDayPicInfo info = dateInfo.get(position);
            if (isSameDate(info.getDate(), true)) {
                holder.tv.setText(getString(R.string.Today));
            } else if (isSameDate(info.getDate(), false)) {
                holder.tv.setText(getString(R.string.Yesterday));
            } else {
                // Other days show day and month, a line break and the four-digit year.
                holder.tv.setText(dateFormat.format(info.getDate()) + "\r\n" + (info.getDate().getYear() + 1900));
            }
            // Highlighted when the dd.MM text of the selected day matches the cell's.
            holder.tv.setSelected(dateFormat.format(select).equals(dateFormat.format(info.getDate())));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select = info.getDate();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return dateInfo.size();
        }


    }

    /**
     * The item view is the TextView itself, cast once here.
     */
    private static class Holder extends RecyclerView.ViewHolder {

        TextView tv;

        Holder(View itemView) {
            super(itemView);
            tv = (TextView) itemView;
        }
    }

    @Override
    public void onDeviceChangeInfoFailed(FunDevice funDevice, Integer errCode) {

    }
}
