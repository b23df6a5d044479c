/*
 * Hosts a swipeable pager with one MediaFragment page per device from FunSupport, and sends the
 * user to AddActivity when there are no devices. Every page change goes through onPageSelected. It
 * marks the chosen device to autoplay, stops its neighbours' players, and calls select to update
 * the title, disconnect other pages and set the left button image. The device list is indexed by
 * pager position everywhere, so the two must stay aligned. Download broadcasts are routed to the
 * current fragment, and a rename starts a config read whose reply in OnFunSDKResult writes the new
 * name to the device.
 */
package net.zennelia.lutec.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import com.lib.funsdk.support.OnFunDeviceListener;
import com.lib.funsdk.support.OnFunDeviceSerialListener;
import com.lib.funsdk.support.OnFunLoginListener;
import com.lib.funsdk.support.config.HandleConfigData;
import com.lib.funsdk.support.config.VideoWidgetBean;
import com.lib.funsdk.support.models.FunDevice;
import com.rd.PageIndicatorView;

import java.util.List;

import net.zennelia.lutec.R;
import net.zennelia.lutec.adapter.MediaAdapter;
import net.zennelia.lutec.fregment.MediaFragment;
import net.zennelia.lutec.util.StatusBarUtils;
import net.zennelia.lutec.widget.SimpleViewPager;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        OnFunLoginListener, OnFunDeviceListener, OnFunDeviceSerialListener, IFunSDKResult {
    public static final String TAG = "MainActivity";
    /**
     * The list FunSupport returned at creation. It is handed to MediaAdapter and read by pager
     * position throughout, so its order defines page order.
     */
    private List<FunDevice> devices;//所有设备
    private BroadcastReceiver receiver;//广播接收者
    private MediaAdapter adapter;//适配器
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.pages)
    SimpleViewPager pages;
    @BindView(R.id.pageIndicator)
    PageIndicatorView pageIndicator;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press always lands outside the 2000 ms window and only shows the toast.
     */
    private long lastTapTime;
    /**
     * Last VideoWidget config parsed in OnFunSDKResult; each matching reply overwrites it.
     */
    private VideoWidgetBean mVideoWidgetBean;

    /**
     * mIsCreate is true only from onCreate until the first onPageSelected runs. While it is set,
     * onPageSelected does not mark the device with the isAdd flag.
     */
    private Boolean mIsCreate = false, mIsLevel = false;
    /**
     * Seed passed to FunSDK.GetId, which returns the id that registers this activity for SDK
     * replies. The same id tags the config requests and is released with UnRegUser in onDestroy.
     */
    private int mMsgId = 0xFF00FF;
    /**
     * Parses VideoWidget JSON replies into a bean and builds the JSON that DevSetConfigByJson
     * sends back.
     */
    private HandleConfigData<Object> mConfigData = new HandleConfigData<Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        devices = FunSupport.getInstance().getDevices();
        FunSupport.getInstance().initPath(false);
        mIsCreate = true;
        FunSupport.getInstance().mpsInit(true);
        //没有设备去添加设备页面
        if (devices.isEmpty()) {
            // Returning here skips setContentView, binding and receiver registration, so the bound
            // views and receiver stay null for this instance. The no-animation finish hides the
            // empty screen during the hand-over.
            Intent intent = new Intent(this, AddActivity.class);
            intent.setAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
            return;
        }
        setContentView(R.layout.activity_main);
        StatusBarUtils.setWindowStatusBarColor(this, R.color.theme);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        String devSn = null;
        if (intent != null) {
            // Serial of the device to open on. When it is absent, the starting page is chosen by
            // the last device's isAdd flag.
            devSn = intent.getStringExtra("devSn");
        }
        final String finalDevSn = devSn;
        adapter = new MediaAdapter(getSupportFragmentManager(), devices);
        pages.addOnPageChangeListener(this);
        // Lets the pager keep every device page alive off screen, so no page is torn down while
        // swiping.
        pages.setOffscreenPageLimit(adapter.getCount());
        adapter.notifyDataSetChanged();
        pages.setAdapter(adapter);
        pageIndicator.setViewPager(pages);
        // Page selection and listener wiring are deferred 300 ms, after the adapter has been set
        // on the pager.
        pages.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (finalDevSn != null) {
                    // If the serial matches no device, this falls back to the last page.
                    int position = adapter.getCount() - 1;
                    for (int i = 0; i < devices.size(); i++) {
                        if (finalDevSn.equals(devices.get(i).getDevSn())) {
                            position = i;
                            break;
                        }
                    }
                    // Called directly because setCurrentItem fires no page-change callback when
                    // the target is already the current page, for example position 0.
                    onPageSelected(position);
                    pageIndicator.setSelection(position);
                    pages.setCurrentItem(position, true);
                    // The flag is cleared after setCurrentItem, whose onPageSelected sets it, so the
                    // same device is not picked again the next time the activity is created.
                    devices.get(position).setIsAdd(false);
                } else if (devices.get(devices.size() - 1).getIsAdd()) {
                    onPageSelected(devices.size() - 1);
                    pageIndicator.setSelection(devices.size() - 1);
                    pages.setCurrentItem(adapter.getCount() - 1, true);
                    devices.get(devices.size() - 1).setIsAdd(false);
                } else {
                    // The pager already starts at page 0, so only the selection logic has to run
                    // here.
                    onPageSelected(0);
                }
                // Runs after selection so the fragments exist in the fragment manager when the
                // callbacks are attached.
                addOnClickPlaybackListener();
            }
        }, 300);
        receiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.net.zennelia.lutec.download_file");
        // Download progress broadcasts for this action are handled by DownloadReceiver until
        // onDestroy unregisters it.
        registerReceiver(receiver, filter);

        FunSupport.getInstance().registerOnFunDeviceSerialListener(this);
        FunSupport.getInstance().requestAllDeviceStatus();


        mMsgId = FunSDK.GetId(mMsgId, this);
    }

    /**
     * Gives every MediaFragment held by the fragment manager a playback-click callback and skips
     * null slots. The callback switches the left button to the btn_left image, but only when that
     * fragment's position equals the pager's current item, so a click on an off-screen page leaves
     * the toolbar unchanged.
     */
    private void addOnClickPlaybackListener() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        for (final Fragment fragment : fragments) {
            if (fragment == null) continue;
            ((MediaFragment) fragment).setOnClickPlaybackLs(new MediaFragment.OnClickPlaybackLs() {
                @Override
                public void onClickPlayBack() {
                    if (((MediaFragment) fragment).getPosition() == pages.getCurrentItem()) {
                        btnLeft.setBackgroundResource(R.drawable.btn_left);
                    }
                }
            });
        }
    }

    @OnClick(R.id.btn_left)
    public void onLeftClick() {
        // The left button has two roles. While the current fragment shows its record list, it
        // switches back and restores the device image. Otherwise it stops the current device's
        // player and leaves for AddActivity, finishing this activity.
        MediaFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isRecordListVisible()) {
            fragment.onPlaySwitchPerformClick();
            btnLeft.setBackgroundResource(R.drawable.btn_device_oem);
        } else {
            FunSDK.MediaStop(FunSupport.getInstance().getDevices().get(pages.getCurrentItem()).mPlayerHandler);
            startActivity(new Intent(this, AddActivity.class));
            finish();
        }
    }

    @OnClick(R.id.btn_right)
    public void onRightClick() {
        FunDevice device = FunSupport.getInstance().getDevices().get(pages.getCurrentItem());
        // A device in mode 0 only gets a dialog and keeps playing. Any other mode stops playback
        // and opens LevelActivity with request code 17, whose result reaches onActivityResult.
        if (device.mode == 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.please_change_the_mode_setting))
                    .setPositiveButton(R.string.confirm, null).show();
            return;
        }
        FunSDK.MediaStop(device.mPlayerHandler);
        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("position", pages.getCurrentItem());
        startActivityForResult(intent, 17);
    }

    /**
     * Assumes the fragment manager's list order matches pager positions and returns the entry at
     * the current item. It returns null when the list is null or too short; for example, current
     * item 2 with two fragments gives 1 >= 2, which is false, so null.
     */
    private MediaFragment getCurrentFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() - 1 >= pages.getCurrentItem()) {
            return (MediaFragment) fragments.get(pages.getCurrentItem());
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDownloadService();
        // The receiver is still null when onCreate returned early for an empty device list, so
        // unregistering is skipped in that case.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        FunSupport.getInstance().removeOnFunDeviceListener(this);
        FunSupport.getInstance().removeOnFunDeviceSerialListener(this);
        FunSDK.UnRegUser(mMsgId);
    }

    /**
     * Searches the running services for the download service class, stops the first match by its
     * component and then stops searching. Failures are logged or printed instead of thrown, so
     * onDestroy continues past this call.
     */
    private void stopDownloadService() {
        try {
            ActivityManager manager = (ActivityManager) getApplicationContext()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (service.service.getClassName().equals("net.zennelia.lutec.service.DownLoadService")) {
                    Intent intent = new Intent();
                    intent.setComponent(service.service);
                    try {
                        stopService(intent);
                    } catch (Exception e) {
                        Log.e("lmy", "stopDownLoadService失败");
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回键
    @Override
    public void onBackPressed() {
        // Back first closes an open record list. Otherwise two presses within 2000 ms exit:
        // presses at 10000 and 11500 ms differ by 1500, so the second finishes and kills the
        // process 300 ms later. A press at 12500 instead only shows the toast again and restarts
        // the window.
        MediaFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.isRecordListVisible()) {
            fragment.onPlaySwitchPerformClick();
            btnLeft.setBackgroundResource(R.drawable.btn_device_oem);
        } else {
            if ((System.currentTimeMillis() - lastTapTime) < 2000) {
                finish();
                overridePendingTransition(0, R.anim.slide_out_bottom);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 300);
            } else {
                Toast.makeText(this, getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
                lastTapTime = System.currentTimeMillis();
            }
        }
    }


    //标题
    @OnClick(R.id.title)
    public void onTitleClick() {
        // Opens a rename dialog for the device on the current page. An empty entry changes
        // nothing.
        final FunDevice device = devices.get(pages.getCurrentItem());
        final EditText editText = new EditText(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 16 dp turned into pixels.
        int padding = (int) (getResources().getDisplayMetrics().density * 16);

        editText.setLayoutParams(layoutParams);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.rename))
                .setView(editText, padding, padding, padding, padding)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-empty name is stored on the device, persisted and shown in the
                        // title. Then the device's VideoWidget config is requested, and the device
                        // id passed last comes back as msgContent.seq in OnFunSDKResult.
                        if (editText.getText().length() > 0) {
                            String name = editText.getText().toString();
                            device.devName = name;
                            FunSupport.getInstance().saveDeviceChange();
                            title.setText(name);
                            //请求通道参数
                            FunSDK.DevGetConfigByJson(mMsgId, device.devSn, "AVEnc.VideoWidget", 1024, 0, 5000, device.getId());
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        dialogBuilder.show();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested 100 ms after the dialog is shown, rather than in the same
        // step.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(editText, 0);
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for every result, including request code 17 from LevelActivity, so the adapter and
        // indicator are refreshed first. RESULT_OK jumps to the last page. Otherwise an empty list
        // sends the user to AddActivity as onCreate does, and anything else only refreshes the
        // title.
        super.onActivityResult(requestCode, resultCode, data);
        adapter.notifyDataSetChanged();
        pageIndicator.setCount(adapter.getCount());
        if (resultCode == RESULT_OK) {
            pages.setOffscreenPageLimit(adapter.getCount());//缓存数量
            pageIndicator.setCount(adapter.getCount());
            pages.setCurrentItem(adapter.getCount() - 1, true);
        } else if (devices.isEmpty()) {
            Intent intent = new Intent(this, AddActivity.class);
            intent.setAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        } else {//更新title
            select(pages.getCurrentItem(), false);//更新信息
            mIsLevel = true;

        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Skipped on the first selection after onCreate, so only later selections set the isAdd
        // flag.
        if (!mIsCreate) devices.get(position).setIsAdd(true);
        devices.get(position).mIsPlayAuto = true;
        if (position - 1 >= 0) {
            devices.get(position - 1).mIsPlayAuto = false;
            devices.get(position - 1).mIsPause = false;
            FunSDK.MediaStop(devices.get(position - 1).mPlayerHandler);
        }
        if (position + 1 <= devices.size() - 1) {
            devices.get(position + 1).mIsPlayAuto = false;
            devices.get(position + 1).mIsPause = false;
            FunSDK.MediaStop(devices.get(position + 1).mPlayerHandler);
        }
        mIsCreate = false;
        select(position, true);
    }


    /**
     * Returns at once for a position past the list end. With isNeedClearResource set, it
     * disconnects every fragment on another position and sets the left button image from the
     * current fragment's record-list state. Without the flag, as in onDeviceSerialTransmitData and
     * onActivityResult, only the title is updated.
     */
    public void select(int position, boolean isNeedClearResource) {
        Log.i(TAG, "onPageSelected: " + position);
        if (devices.size() <= position) {
            return;
        }
        FunDevice funDevice = devices.get(position);
        title.setText(funDevice.getDevName());
        if (isNeedClearResource) {
            //断开其他页面播放
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    if (fragment == null) continue;
                    MediaFragment mediaFragment = (MediaFragment) fragment;
                    if (mediaFragment.getPosition() != position) {
                        mediaFragment.disconnected();
                    }
                }
            }

            MediaFragment mediaFragment = getCurrentFragment();
            if (mediaFragment != null && mediaFragment.isRecordListVisible()) {
                btnLeft.setBackgroundResource(R.drawable.btn_left);
            } else {
                btnLeft.setBackgroundResource(R.drawable.btn_device_oem);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape locks pager swiping and hides the toolbar, and portrait restores both. Any
        // other orientation changes neither.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pages.setScrollEnable(true);
            toolbar.setVisibility(View.VISIBLE);
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pages.setScrollEnable(false);
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDeviceSerialTransmitData(FunDevice funDevice, byte[] bytes) {
        // Refreshes the title only when the data belongs to the device on the current page, as
        // decided by equals.
        if (devices.get(pages.getCurrentItem()).equals(funDevice)) {
            select(pages.getCurrentItem(), false);
        }
    }

    @Override
    public void onDeviceSerialWriteSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceSerialWriteFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public void onDeviceSerialOpenSuccess(FunDevice funDevice) {

    }

    @Override
    public void onDeviceSerialOpenFailed(FunDevice funDevice, Integer integer) {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // reply to the VideoWidget config request: write the new device name as channel title
        if (msg.what == 5128 && msg.arg1 > 0) {
            FunDevice device = FunSupport.getInstance().findDeviceById(msgContent.seq);
            if (device == null) return 0;
            if (mConfigData.getDataObj(G.ToString(msgContent.pData), VideoWidgetBean.class)) {
                mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
                if (mVideoWidgetBean != null) {
                    mVideoWidgetBean.getChannelTitle().setName(device.getDevName());
                    FunSDK.DevSetConfigByJson(mMsgId, device.getDevSn(), "AVEnc.VideoWidget",
                            mConfigData.getSendData(getFullName(0, "AVEnc.VideoWidget"), mVideoWidgetBean),
                            0, 5000, device.getId());
                }
            }
        }

        return 0;
    }


    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailed(Integer integer) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onDeviceListChanged() {

    }

    @Override
    public void onDeviceStatusChanged(FunDevice funDevice) {

    }

    @Override
    public void onDeviceStatusResult(FunDevice funDevice, boolean b) {

    }

    @Override
    public void onDeviceAddedSuccess() {

    }

    @Override
    public void onDeviceAddedFailed(Integer integer) {

    }

    @Override
    public void onDeviceRemovedSuccess() {

    }

    @Override
    public void onDeviceRemovedFailed(Integer integer) {

    }

    @Override
    public void onLanDeviceListChanged() {

    }

    @Override
    public void onAPDeviceListChanged() {

    }

    /**
     * Passes download broadcasts to the current MediaFragment by download_status: 0 failed, 1
     * start, 2 progress with file and position, 3 complete with name, 4 a view update with
     * position -1. A missing download_type reads as -2 and the intent is ignored. A missing status
     * reads as 0 and counts as a failure.
     */
    public class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int download_type = intent.getIntExtra("download_type", -2);
            String string_vid = intent.getStringExtra("string_sign");
            if (download_type > -2) {
                MediaFragment fragment = getCurrentFragment();
                // With no fragment at the current position, the broadcast is dropped.
                if (fragment == null) {
                    return;
                }
                int download_status = intent.getIntExtra("download_status", 0);
                switch (download_status) {
                    case 0:		//download failed
                        fragment.onDownloadFailed(string_vid);
                        break;
                    case 1:		//download start
                        System.out.println("download---->" + intent.getIntExtra("download_status", 0));
                        fragment.onDownloadStart(string_vid);
                        break;
                    case 2:		//download processing
                        String download_file2 = intent.getStringExtra("download_file");
                        double download_position = intent.getDoubleExtra("download_position", 0);
                        fragment.updateView(string_vid, download_file2, download_position);
                        break;
                    case 3:		//download complete
                        String download_name = intent.getStringExtra("download_name");
                        fragment.onDownloadComplete(string_vid, download_name);
                        break;
                    case 4:
                        String download_file4 = intent.getStringExtra("download_file");
                        fragment.updateView(string_vid, download_file4, -1);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
