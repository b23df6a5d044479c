/*
 * Keeps a queue of device file downloads and runs them one at a time through FunSDK. A start
 * intent either queues a DownloadInfo through AddDownQueue or cancels one through StopDownData;
 * download then takes the queue head, starts it into a temporary file and keeps the returned
 * handle in downloadVal. OnFunSDKResult acts only on messages from that handle: it broadcasts
 * start, progress, completion or failure, renames the finished file, drops the item through
 * deleteDownList and starts the next one. downloadQueue holds only items not yet started, and
 * bound clients reach the service through MyBinder.
 */
package net.zennelia.lutec.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.config.DownloadInfo;
import com.lib.funsdk.support.utils.MyUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import net.zennelia.lutec.R;

/**
 * Downloads device files one at a time through FunSDK. It reports progress through a notification,
 * broadcasts on "com.net.zennelia.lutec.download_file", and the "Downloading" count in the "test"
 * preferences.
 */
public class DownLoadService extends Service implements IFunSDKResult {

    /**
     * Single notification id, so each download notice replaces the last one.
     */
    private static final int DOWNLOAD_NOTIFY_TAG = 233;
    private Notification.Builder mBuilder;
    /**
     * FunSDK registration from RegUser; downloads are started under it and it is released in
     * onDestroy.
     */
    private int userId;
    private NotificationManager manager;
    // 下载的句柄
    private int downloadVal;

    /**
     * Items accepted by AddDownQueue, including the running one, until deleteDownList or
     * StopDownData removes them; its size is what gets written under "Downloading", and GetObjById
     * searches it by sign.
     */
    private List<DownloadInfo<?>> downloadList = new ArrayList<DownloadInfo<?>>();

    /**
     * Items still waiting, in FIFO order; download polls from it, so the running item is no longer
     * in it.
     */
    private Queue<DownloadInfo<?>> downloadQueue;

    /**
     * The item whose handle is downloadVal, or null between downloads; OnFunSDKResult ignores
     * every message while it is null.
     */
    private DownloadInfo<?> currentInfo;

    /**
     * Guards against a second concurrent download: AddDownQueue and the delayed restart in
     * StopDownData call download only while it is false.
     */
    private boolean isDownloading = false;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadQueue = new LinkedBlockingDeque<DownloadInfo<?>>();
        userId = FunSDK.RegUser(this);
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.logooem)
                .setAutoCancel(true);
        // From Android 8 on, a notification without a channel is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("1002");
            manager.createNotificationChannel(new NotificationChannel("1002", FunSDK.TS("Download"), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without "download_info" are ignored; "download_key" overrides the item's own
        // sign, and "download_stop" set to true cancels instead of queueing.
        if (intent != null && intent.hasExtra("download_info")) {
            DownloadInfo<?> downloadInfo = (DownloadInfo<?>) intent
                    .getSerializableExtra("download_info");
            String sign = intent.getStringExtra("download_key");
            if (null == sign) {
                sign = downloadInfo.GetStrSign();
            }
            boolean isStopDownload = intent.getBooleanExtra("download_stop",
                    false);
            if (isStopDownload) {
                StopDownData(downloadInfo, sign);
            } else {
                AddDownQueue(downloadInfo);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A running item with a live handle is stopped, status 4 is broadcast, and the next download
     * starts a second later, unless one was queued and started meanwhile. Otherwise the item is
     * only dropped from the queue and the list.
     */
    private void StopDownData(DownloadInfo<?> info, String sign) {
        if (info == null) {
            return;
        }
        SharedPreferences preferences = getSharedPreferences("test",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 如果文件处在已经在下载的状态,并且已经获得了下载句柄的时候
        if (currentInfo != null && downloadVal > 0
                && sign.equals(currentInfo.GetStrSign())) {
            // 停止下载
            int val = downloadVal;
            // 将下载句柄置0
            downloadVal = 0;
            // downloadVal was zeroed before this call, so any later message still carrying the old
            // handle as sender no longer matches in OnFunSDKResult.
            FunSDK.DevStopDownLoad(val);
            isDownloading = false;
            Intent intent = new Intent();
            intent.setAction("com.net.zennelia.lutec.download_file");
            intent.putExtra("download_status", 4);
            intent.putExtra("string_sign", sign);
            // The stopped item is dropped from the list only; it already left the queue when
            // download polled it.
            DownloadInfo<?> downloadInfo = GetObjById(sign);
            if (downloadInfo != null) {
                downloadList.remove(downloadInfo);
            }

            intent.putExtra("download_type", 0);
            editor.putInt("Downloading", downloadList.size());
            editor.commit();
            sendBroadcast(intent);
            currentInfo = null;
            // 等待一秒后开始下一个下载
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // Sleeping in doInBackground keeps the main thread free; onPostExecute is back
                    // on the main thread, where isDownloading is read again.
                    SystemClock.sleep(1000);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (!isDownloading) {
                        download();
                    }
                }
            }.execute();
        } else {
            DownloadInfo<?> downloadInfo = GetObjById(sign);
            if (downloadInfo != null) {
                // Removal uses equals, so an item that is waiting is taken out before download can
                // poll it.
                downloadQueue.remove(downloadInfo);
                // 将对象从下载列表中移除
                if (downloadList.contains(downloadInfo)) {
                    downloadList.remove(downloadInfo);
                }
            }
            editor.putInt("Downloading", downloadList.size());
            editor.commit();
        }
    }

    /**
     * Linear search of downloadList for the first item whose GetStrSign equals sign, or null; sign
     * must not be null.
     */
    private DownloadInfo<?> GetObjById(String sign) {
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadInfo<?> downloadInfo = downloadList.get(i);
            if (sign.equals(downloadInfo.GetStrSign())) {
                return downloadInfo;
            }
        }
        return null;
    }

    private void AddDownQueue(DownloadInfo<?> info) {
        // 这是一个下载操作，需要确定本地中是否存在这个文件，如果存在就不做处理，如果不存在，才继续下载
        if (GetObjById(info.GetStrSign()) != null) {
            return;
        }
        Object obj = info.getObj();
        String fileName = "";
        String tempName = "";
        // Only H264_DVR_FILE_DATA items are ever listed and queued; any other type is not added,
        // though an idle service still calls download.
        if (obj instanceof H264_DVR_FILE_DATA) {
            // The final name starts from "n-" plus the serial number and the temporary name below
            // from "temp_n-" plus it, each completed by getDownloadFileNameByData from the same
            // file data.
            fileName = "n-" + info.getSn();
            H264_DVR_FILE_DATA fileData = (H264_DVR_FILE_DATA) obj;
            fileName = MyUtils.getDownloadFileNameByData(fileName, fileData);
            // 如果文件已经存在，不进行下载处理
            if (MyUtils.isFileExists(fileName) > 0) {
                return;
            }
            // 如果同样的对象正在下载，不加入下载
            if (info.equals(currentInfo)) {
                return;
            }
            // 如果下载队列中已经包含同样的对象，。不加入下载
            if (downloadQueue.contains(info)) {
                return;
            }

            // 获得临时文件名
            tempName = "temp_n-" + info.getSn();
            tempName = MyUtils.getDownloadFileNameByData(tempName, fileData);
            // The item now carries the temporary name, which download passes to FunSDK as the
            // target; the 5117 branch later renames that file to the final name.
            info.setFileName(tempName);
            // 将对象加入列表和队列
            downloadList.add(info);
            downloadQueue.offer(info);
            Log.e("lmy", "AddDownQueue  fileName:" + fileName + "   tempName:"
                    + tempName);
        }
        if (!isDownloading) {
            download();
        }
    }

    /**
     * Starts the queue head if there is one; with an empty queue nothing changes, so callers
     * wanting the idle state must clear isDownloading first, as initAndStartDownload does.
     */
    private void download() {
        if (downloadQueue.size() > 0) {
            isDownloading = true;
            DownloadInfo<?> info = downloadQueue.poll();
            currentInfo = info;
            Object obj = info.getObj();
            if (obj instanceof H264_DVR_FILE_DATA) {
                // The file record goes to FunSDK as bytes from G.ObjToBytes, and the returned
                // handle becomes downloadVal, the sender OnFunSDKResult matches against.
                downloadVal = FunSDK.DevDowonLoadByFile(userId, info.getSn(), G
                                .ObjToBytes(obj),
                        info.getFileName(), 0);
            }
            SharedPreferences preferences = getSharedPreferences("test",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("Download", 5);
            editor.commit();
        }
    }

    /**
     * Used after completion or failure: clearing currentInfo and isDownloading before download
     * leaves the service idle when the queue is empty.
     */
    private void initAndStartDownload() {
        currentInfo = null;
        isDownloading = false;
        download();
    }

    private int downloadState = 0;// 0 默认拉条 1 下载成功 -1
    // 下载失败

    private void showCurrentDownloadNotification(int current) {
        if (downloadState == 1) {
            mBuilder.setContentTitle(FunSDK.TS("Download_Complete"))
                    .setProgress(0, 0, false);
            downloadState = 0;
        } else if (downloadState == -1) {
            mBuilder.setContentTitle(FunSDK.TS("Download_Failed"))
                    .setProgress(0, 0, false);
            downloadState = 0;
        } else if (!isDownloading && downloadQueue.size() == 0) {
            mBuilder.setContentTitle(FunSDK.TS("Stop_Download")).setProgress(0,
                    0, false);
        } else {
            String downloadTip = FunSDK.TS("Downloading");
            downloadTip = String.format(downloadTip,
                    String.valueOf(downloadQueue.size() + 1)
            );
            mBuilder.setContentTitle(downloadTip)
                    .setProgress(100, current, false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("1002");
            NotificationChannel notificationChannel = new NotificationChannel("1002", FunSDK.TS("Download"), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(notificationChannel);
        }
        mBuilder.setAutoCancel(true);
        manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());

    }

    /**
     * Removes the download notification; onDestroy calls it.
     */
    public void cancelNotify() {
        manager.cancel(DOWNLOAD_NOTIFY_TAG);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }

    /**
     * Local binder handing clients this service instance, so they can call GetList and
     * deleteDownList directly.
     */
    public final class MyBinder extends Binder {

        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Returns the list object itself, so callers see the service's later changes.
     */
    public List<?> GetList() {
        return downloadList;
    }

    /**
     * Removes items whose serial number, an underscore and the object's toString equal sign;
     * OnFunSDKResult calls it with currentInfo's GetStrSign.
     */
    public void deleteDownList(String sign) {
        for (int i = 0; i < downloadList.size(); i++) {
            DownloadInfo<?> info = downloadList.get(i);
            String dsetroy = info.getSn() + "_" + info.getObj().toString();
            if (sign.equals(dsetroy)) {
                downloadList.remove(info);
            }
        }
    }

    /**
     * Time of the last handled callback, used to thin out progress messages; 0 until the first
     * one.
     */
    private long startMillis = 0;
    private long endMillis = 0;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Only messages from the live handle are handled while an item is current, so callbacks
        // after a stop or between downloads are ignored.
        if (downloadVal == msgContent.sender && currentInfo != null) {
            // 进度回调间隔不足800毫秒且未完成时不处理
            if (startMillis == 0) {
                startMillis = System.currentTimeMillis();
            } else {
                endMillis = System.currentTimeMillis();
                // The window is measured from the last handled callback, since dropped ones return
                // before startMillis moves.
                if (endMillis - startMillis < 800
                        && msg.what == 5118) {
                    // Example: last handled at 1000 ms, a 5118 at 1500 ms with arg1 2048 and arg2
                    // 512 gives 25 and is dropped; one at 1900 ms is handled and moves startMillis
                    // to 1900, and a ratio of 100 or more passes at any interval.
                    double rat = (double) msg.arg2 * 100 / (double) msg.arg1;
                    if (rat < 100) {
                        return 0;
                    }
                }
                startMillis = endMillis;
            }
            Intent intent = new Intent();
            intent.setAction("com.net.zennelia.lutec.download_file");
            SharedPreferences preferences = getSharedPreferences("test",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            String sign = currentInfo.GetStrSign();
            intent.putExtra("string_sign", sign);
            intent.putExtra("download_type", 0);
            intent.putExtra("DownLoadInfo", currentInfo);
            // A negative arg1 is handled as failure for any message code: status 0 is broadcast,
            // the item is dropped and the next download starts, and the early return keeps the
            // switch from broadcasting again.
            if (msg.arg1 < 0) {
                downloadState = -1;
                mBuilder.setContentTitle(FunSDK.TS("Download_Failed"));
                manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
                intent.putExtra("download_status", 0);
                sendBroadcast(intent);
                // 将对象从下载列表中移除
                deleteDownList(sign);
                editor.putInt("Downloading", downloadList.size());
                editor.commit();
                // 继续下一个文件下载
                initAndStartDownload();
                return 0;
            }
            // download_status values set here are 1 start, 2 progress and 3 complete, with 0 for
            // failure above and 4 from StopDownData; any other code is still broadcast, with no
            // status.
            switch (msg.what) {
                case 5116:
                    mBuilder.setContentTitle(FunSDK.TS("Start_Download"))
                            .setProgress(100, 0, true);
                    manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
                    intent.putExtra("download_status", 1);
                    editor.putInt("Downloading", downloadList.size());
                    editor.commit();
                    break;
                case 5117: {
                    downloadState = 1;
                    mBuilder.setContentTitle(FunSDK.TS("Download_Complete"))
                            .setProgress(100, 100, false);
                    manager.notify(DOWNLOAD_NOTIFY_TAG, mBuilder.build());
                    intent.putExtra("download_status", 3);
                    intent.putExtra("download_name", currentInfo.getFileName());
                    // 更改临时文件名为正常文件名
                    String oldName = currentInfo.getFileName();
                    // The temporary path stored by AddDownQueue is both the broadcast
                    // download_name and the source of the rename.
                    File file = new File(oldName);
                    Object obj = currentInfo.getObj();
                    String newName = oldName;
                    if (obj instanceof H264_DVR_FILE_DATA) {
                        // The text before the first underscore of sign is taken as the serial part
                        // of the final name, in the same "n-" form AddDownQueue checked for.
                        String tempName = "n-" + sign.split("_")[0];
                        newName = MyUtils.getDownloadFileNameByData(tempName,
                                ((H264_DVR_FILE_DATA) obj));
                    }
                    file.renameTo(new File(newName));
                    // 将对象从下载列表中移除
                    deleteDownList(sign);
                    editor.putInt("Downloading", downloadList.size());
                    editor.commit();
                    // 继续下一个文件下载
                    initAndStartDownload();
                }
                break;
                case 5118: {
                    // Progress as a percentage of arg2 over arg1, sent as a double; 512 of 2048
                    // gives 25.0.
                    double rat = (double) msg.arg2 * 100 / (double) msg.arg1;
                    // The cast holds because AddDownQueue only queues H264_DVR_FILE_DATA items.
                    H264_DVR_FILE_DATA fileData = (H264_DVR_FILE_DATA) currentInfo.getObj();
                    intent.putExtra("download_file", fileData.st_3_beginTime.toString());
                    intent.putExtra("download_status", 2);
                    intent.putExtra("download_position", rat);
                }
                break;
            }
            sendBroadcast(intent);
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelNotify();
        // A live handle is stopped before the FunSDK registration is released.
        if (downloadVal > 0) {
            FunSDK.DevStopDownLoad(downloadVal);
        }
        FunSDK.UnRegUser(userId);
    }
}
