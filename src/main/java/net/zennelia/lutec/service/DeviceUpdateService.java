/*
 * Runs a device firmware upgrade asked for in the start intent and mirrors FunSDK's result
 * messages into one notification and status broadcasts. onCreate prepares the notification builder
 * and gets a FunSDK id, onStartCommand starts the upgrade for DevSn when checkUpgrade is not
 * negative, and OnFunSDKResult then updates mBuilder and sends status text through sendMessage as
 * messages arrive. After message 5104 it requests device attribute 4, and a 5109 reply for that
 * attribute makes it broadcast a refresh request. onDestroy passes the id to UnRegUser.
 */
package net.zennelia.lutec.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;

import net.zennelia.lutec.R;

/**
 * 执行设备升级并通知升级进度的Service
 */
@SuppressLint("NewApi")
public class DeviceUpdateService extends Service implements IFunSDKResult {
    /**
     * FunSDK id from GetId; the upgrade and attribute requests are made under it, so their results
     * reach OnFunSDKResult.
     */
    private int userId;
    private NotificationManager mManager;
    private Notification.Builder mBuilder;
    /**
     * Upgrade argument from the "checkUpgrade" extra, -1 when missing; it keeps its last value if
     * a start arrives with a null intent.
     */
    private int checkUpgrade;
    private String DevSn;
    /**
     * One notification id for every upgrade notice, so each notify replaces the previous one.
     */
    private final static int ID = 30;

    @Override
    public void onCreate() {
        super.onCreate();
        mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this)
                .setContentTitle("设备更新")
                .setContentText("您的设备可以更新")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
        // From Android 8 on, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("1003");
            mManager.createNotificationChannel(new NotificationChannel("1003", "设备更新", NotificationManager.IMPORTANCE_LOW));
        }
        this.userId = FunSDK.GetId(this.userId, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            checkUpgrade = intent.getIntExtra("checkUpgrade", -1);
            DevSn = intent.getStringExtra("DevSn");
        }
        // A negative value skips the upgrade and only shows the up-to-date toast.
        if (checkUpgrade < 0) {
            Toast.makeText(this, "这是最新的版本", Toast.LENGTH_SHORT).show();
            return super.onStartCommand(intent, flags, startId);
        }
        FunSDK.DevStartUpgrade(userId, DevSn, checkUpgrade, 0);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FunSDK.UnRegUser(userId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {

        if (msg.what == 5109) {

            // Only the reply for attribute 4, the same value requested in the 5104 branch, with a
            // positive arg1 leads to the refresh broadcast, whose intent carries only
            // refresh=true.
            if (msgContent.arg3 == 4) {
                if (msg.arg1 <= 0) {
                    return 0;
                }
                System.out.println("DeviceUpdateService--->" + G.ToStringJson(msgContent.pData));
                H264_DVR_DEVICEINFO deviceInfo = new H264_DVR_DEVICEINFO();
                G.BytesToObj(deviceInfo, msgContent.pData);
                Intent intent = new Intent();
                intent.setAction("net.zennelia.lutec.activity.UpdataDevActivity");
                intent.putExtra("refresh", true);
                sendBroadcast(intent);
            }
        }

        // These if blocks do not return, so control still reaches the switch below, which has no
        // case for 5104 or 5109.
        if (msg.what == 5104) {
            sendMessage(false, "设备升级成功");
            mBuilder.setContentText("设备升级成功");
            mManager.notify(ID, mBuilder.build());
            // The attribute request is skipped when no serial number was received.
            if (MyUtils.notEmpty(DevSn)) {
                FunSDK.DevGetAttr(userId, DevSn, 4, -1, -1, 0, 0);
            }
        }

        switch (msg.what) {
            case 5103:
                mManager.cancel(ID);
                sendMessage(true, "升级成功，正在重连");
                // The builder is replaced rather than updated, so progress set earlier is dropped
                // and auto-cancel is off; later 5119 and 5120 updates build on this new builder,
                // and the channel already exists from onCreate, so only its id is set.
                mBuilder = new Notification.Builder(this)
                        .setContentTitle("设备更新")
                        .setContentText("升级成功，正在重连")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setAutoCancel(false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setChannelId("1003");
                }
                mManager.notify(ID, mBuilder.build());
                break;

            case 5119:
                // 进度未知，显示不确定进度条
                mManager.notify(ID, mBuilder.setProgress(100, 0, true).build());
                break;

            // Example: arg1 1 and arg2 40 gives the text 下载中，已完成40% with the bar at 40 of 100;
            // stage 10 counts as success when arg2 is 0 or 200, and any other stage or code shows
            // failure without touching the bar.
            case 5120:
                // arg1 为升级阶段，arg2 为该阶段的进度
                if (msg.arg1 == 1) {
                    mBuilder.setContentText("下载中，已完成" + msg.arg2 + "%").setProgress(100, msg.arg2, false);
                    sendMessage(false, "下载中，已完成" + msg.arg2 + "%");
                } else if (msg.arg1 == 2) {
                    mBuilder.setContentText("正在上传更新").setProgress(100, msg.arg2, false);
                    sendMessage(false, "正在上传更新" + msg.arg2 + "%");
                } else if (msg.arg1 == 3) {
                    mBuilder.setContentText("更新中").setProgress(100, msg.arg2, false);
                    sendMessage(false, "更新中" + msg.arg2 + "%");
                } else if (msg.arg1 == 10) {
                    if (msg.arg2 == 0) {
                        mBuilder.setContentText("更新成功，设备正在重启").setProgress(100, 100, false);
                        sendMessage(false, "更新成功，设备正在重启");
                    } else if (msg.arg2 == 200) {
                        mBuilder.setContentText("更新成功，设备正在重启").setProgress(100, 100, false);
                        sendMessage(false, "更新成功，设备正在重启");
                    } else {
                        mBuilder.setContentText("更新失败");
                        sendMessage(false, "更新失败");
                    }
                } else {
                    mBuilder.setContentText("更新失败");
                    sendMessage(false, "更新失败");
                }
                // 发出该通知
                mManager.notify(ID, mBuilder.build());
                break;
            default:
                break;
        }

        return 0;
    }

    /**
     * Broadcasts the status text with show_progress; only the 5103 path passes true, every other
     * call passes false.
     */
    private void sendMessage(boolean show, String status) {
        Intent intent = new Intent();
        intent.setAction("com.mobile.myeye.setting.DevAboutActivity");
        intent.putExtra("status", status);
        intent.putExtra("show_progress", show);
        sendBroadcast(intent);
    }
}
