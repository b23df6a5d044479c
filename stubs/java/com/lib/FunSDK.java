// Stand-in for the camera SDK's FunSDK: the raw calls to the cameras, answered by the simulated
// cameras within reach (SimCamera, read from stubs/cameras.json or -Dfunsdk.cameras).
package com.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.basic.G;
import com.lib.funsdk.support.FunPath;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Each device call goes through ask, which finds the simulated camera by serial or LAN
 * "address:port", checks the password last stored for that serial by DevLogin, DevSetLocalPwd or a
 * successful ModifyPassword (where the call needs login), runs the request, and posts the result
 * to the caller's handle on the main looper after a fixed delay. A camera that is offline or
 * restarting gets ERR_TIMEOUT after the call's timeout instead. Byte answers go out in pData with
 * arg1 set to their length, at least 1. Handles map weakly to receivers, so answers for a receiver
 * that is gone are dropped. Upgrades, downloads and Wi-Fi joins are timed chains of posted
 * messages. Init clears the passwords, downloads and loaded cameras, and cancels a pending Wi-Fi
 * join; GetFunStrAttr needs Init first for its context.
 */
public class FunSDK {

    static final int ERR_TIMEOUT = -10005;
    static final int ERR_PASSWORD = -11301;
    static final int ERR_REFUSED = -11400;
    static final int ERR_REBOOT = -11401;
    static final int ERR_SERIAL = -11502;

    /** Sent to the handle that started Wi-Fi quick config when a camera joined; str = its serial. */
    public static final int MSG_WIFI_JOINED = 5200;

    private static final long ANSWER_MS = 100;
    private static final int TIMEOUT_MS = 5000;
    private static final long WIFI_JOIN_MS = 2000;
    private static final long STEP_MS = 250;
    private static final int DOWNLOAD_PARTS = 4;
    private static final long DOWNLOAD_PART_MS = 900;

    private static final String[][] TEXTS = {
            {"File_Exists", "The file has been downloaded already"},
            {"Start_Download", "Download started"},
            {"Download_Complete", "Download complete"},
            {"Download_Failed", "Download failed"},
            {"Stop_Download", "Downloads stopped"},
            {"Downloading", "Downloading, %s left"},
            {"Download", "Download"},
    };

    private static final Map<Integer, WeakReference<IFunSDKResult>> sUsers = new HashMap<>();
    private static final Map<String, String> sPasswords = new HashMap<>();
    private static final Set<Integer> sDownloads = new HashSet<>();
    private static int sNextHandle = 0x100;
    private static int sWifiRound;
    private static Map<String, SimCamera> sCameras;
    private static Context sContext;

    private interface Request {
        /** The answer: an Integer (arg1) or the payload bytes. */
        Object run(SimCamera camera) throws JSONException, IOException;
    }

    /** Starts the SDK in a new process: the cameras are met afresh. */
    public static void Init(Context context) {
        sContext = context.getApplicationContext();
        sCameras = null;
        sPasswords.clear();
        sDownloads.clear();
        sWifiRound++;
        log("Init");
    }

    public static int RegUser(IFunSDKResult receiver) {
        int handle = ++sNextHandle;
        sUsers.put(handle, new WeakReference<>(receiver));
        return handle;
    }

    public static int GetId(int seed, IFunSDKResult receiver) {
        WeakReference<IFunSDKResult> ref = sUsers.get(seed);
        return ref != null && ref.get() == receiver ? seed : RegUser(receiver);
    }

    public static int UnRegUser(int handle) {
        sUsers.remove(handle);
        return 0;
    }

    public static int DevSetLocalPwd(String devSn, String userName, String pwd) {
        sPasswords.put(devSn, pwd == null ? "" : pwd);
        return 0;
    }

    public static int DevLogin(int user, String devSn, String userName, String pwd, int seq) {
        sPasswords.put(devSn, pwd == null ? "" : pwd);
        return ask(user, devSn, 5139, content(user, null, seq), TIMEOUT_MS, true, camera -> 0);
    }

    /** The simulated cameras keep no session, so there is nothing to end. */
    public static int DevLogout(int user, String devSn, int seq) {
        return 0;
    }

    public static int DevGetConfigByJson(int user, String devSn, String cfgName, int bufSize, int channel,
                                         int timeoutMs, int seq) {
        return ask(user, devSn, 5128, content(user, cfgName, seq), timeoutMs, true, camera -> {
            String json = camera.config(cfgName);
            return json == null ? (Object) ERR_REFUSED : json.getBytes(StandardCharsets.UTF_8);
        });
    }

    public static int DevSetConfigByJson(int user, String devSn, String cfgName, String json, int channel,
                                         int timeoutMs, int seq) {
        return ask(user, devSn, 5129, content(user, cfgName, seq), timeoutMs, true, camera -> {
            int result = camera.set(cfgName, json);
            if (result >= 0 && "ModifyPassword".equals(cfgName)) {
                sPasswords.put(devSn, camera.password);
            }
            return result;
        });
    }

    public static int DevCmdGeneral(int user, String devSn, int cmdId, String cmdName, int bufSize, int timeoutMs,
                                    byte[] data, int channel, int seq) {
        return ask(user, devSn, 5131, content(user, cmdName, seq), timeoutMs, true,
                camera -> camera.command(cmdName, data));
    }

    /** 2 for a camera reached directly on the LAN, 1 for one reached through the cloud. */
    public static int DevGetConnectType(int user, String devSn, int seq) {
        return ask(user, devSn, 5151, content(user, null, seq), TIMEOUT_MS, false,
                camera -> camera.lanFound ? 2 : 1);
    }

    public static int DevCheckUpgrade(int user, String devSn, int seq) {
        return ask(user, devSn, 5125, content(user, null, seq), TIMEOUT_MS, true,
                camera -> camera.offer != null ? 1 : 0);
    }

    public static int DevCheckUpgradeAllNet(int user, String devSn, int seq) {
        return DevCheckUpgrade(user, devSn, seq);
    }

    public static int DevStartUpgrade(int user, String devSn, int upgradeType, int seq) {
        return ask(user, devSn, 5119, content(user, null, seq), TIMEOUT_MS, true, camera -> {
            if (upgradeType < 1 || camera.offer == null) {
                return ERR_REFUSED;
            }
            upgrade(user, camera, seq, true);
            return 0;
        });
    }

    public static int DevStartUpgradeByFile(int user, String devSn, String localFilePath, int seq) {
        return ask(user, devSn, 5119, content(user, null, seq), TIMEOUT_MS, true, camera -> {
            if (!new File(localFilePath).isFile()) {
                return ERR_REFUSED;
            }
            upgrade(user, camera, seq, false);
            return 0;
        });
    }

    /** 1 if the camera answers on the LAN. */
    public static int DevIsSearched(String devSn, byte[] info) {
        SimCamera camera = reach(devSn);
        return camera != null && camera.lanFound ? 1 : 0;
    }

    public static int DevGetAttr(int user, String devSn, int attr, int a4, int a5, int a6, int seq) {
        MsgContent content = content(user, null, seq);
        content.arg3 = attr;
        return ask(user, devSn, 5109, content, TIMEOUT_MS, true, camera -> {
            if (attr != 4) {
                return ERR_REFUSED;
            }
            H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
            info.st_0_sSerialNumber = camera.serial;
            info.st_1_sSoftWareVersion = camera.version;
            info.st_2_sBuildTime = camera.buildTime;
            return G.ObjToBytes(info);
        });
    }

    /** Downloads the recording described by fileStruct to localPath; returns the download's handle. */
    public static int DevDowonLoadByFile(int user, String devSn, byte[] fileStruct, String localPath, int seq) {
        int handle = ++sNextHandle;
        H264_DVR_FILE_DATA file = new H264_DVR_FILE_DATA();
        G.BytesToObj(file, fileStruct);
        int[] begin = {file.st_3_beginTime.st_0_year, file.st_3_beginTime.st_1_month, file.st_3_beginTime.st_2_day,
                file.st_3_beginTime.st_4_hour, file.st_3_beginTime.st_5_minute, file.st_3_beginTime.st_6_second};
        ask(user, devSn, 5116, content(handle, null, seq), TIMEOUT_MS, true, camera -> {
            byte[] data = camera.recording(ToTimeType(begin) * 1000L);
            if (data == null) {
                return ERR_REFUSED;
            }
            download(user, handle, seq, data, localPath);
            return 0;
        });
        return handle;
    }

    public static int DevStopDownLoad(int downloadHandle) {
        sDownloads.remove(downloadHandle);
        return 0;
    }

    /** Stops the FunVideoView that plays under this handle. */
    public static int MediaStop(int playerHandle) {
        com.lib.funsdk.support.widget.FunVideoView.stopByHandle(playerHandle);
        return 0;
    }

    /** Talk (TalkManager) keeps only its state; there is no sound to set. */
    public static int MediaSetSound(int handle, int volume, int seq) {
        return 0;
    }

    /** {year, month 1-12, day, hour, minute, second} of local time as seconds since the epoch. */
    public static int ToTimeType(int[] time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
        return (int) (calendar.getTimeInMillis() / 1000);
    }

    public static String TS(String key) {
        for (String[] text : TEXTS) {
            if (text[0].equals(key)) {
                return text[1];
            }
        }
        return key;
    }

    /** Attribute 12: this installation's user id, made once and kept in the app's preferences. */
    public static String GetFunStrAttr(int attr) {
        if (attr != 12) {
            return "";
        }
        SharedPreferences prefs = sContext.getSharedPreferences("FunSDK", Context.MODE_PRIVATE);
        String id = prefs.getString("user_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("user_id", id).apply();
        }
        return id;
    }

    /** Wi-Fi quick config: the first camera waiting for Wi-Fi joins after a short while. */
    public static int DevStartWifiConfig(int user, String ssid, String staData) {
        int round = ++sWifiRound;
        for (SimCamera camera : cameras().values()) {
            if (camera.waitsForWifi) {
                main().postDelayed(() -> {
                    if (round == sWifiRound && camera.waitsForWifi) {
                        camera.waitsForWifi = false;
                        camera.online = true;
                        deliver(user, MSG_WIFI_JOINED, 0, 0, content(user, camera.serial, 0));
                    }
                }, WIFI_JOIN_MS);
                break;
            }
        }
        return 0;
    }

    public static int DevStopWifiConfig() {
        sWifiRound++;
        return 0;
    }

    // ---- the cameras ----

    private static Map<String, SimCamera> cameras() {
        if (sCameras == null) {
            try {
                sCameras = SimCamera.load(System.getProperty("funsdk.cameras", "stubs/cameras.json"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("cannot read the cameras file", e);
            }
        }
        return sCameras;
    }

    /**
     * The camera with this serial (or, for "address:port", the camera on the LAN at that
     * address) if it answers now (online and not restarting), else null.
     */
    private static SimCamera reach(String devSn) {
        SimCamera camera = cameras().get(devSn);
        for (SimCamera other : cameras().values()) {
            if (camera == null && other.lanFound && devSn.equals(other.ip + ":" + other.port)) {
                camera = other;
            }
        }
        if (camera == null || !camera.online || android.os.SystemClock.uptimeMillis() < camera.rebootUntil) {
            return null;
        }
        try {
            camera.contact();
        } catch (JSONException e) {
            throw new IllegalStateException("bad factory configuration", e);
        }
        return camera;
    }

    /**
     * Runs request on the camera with the caller's login (if needed) and posts its answer; a
     * camera that does not answer gets the timeout after timeoutMs.
     */
    private static int ask(int user, String devSn, int what, MsgContent content, int timeoutMs, boolean login,
                           Request request) {
        SimCamera camera = reach(devSn);
        if (camera == null) {
            reply(user, timeoutMs, what, ERR_TIMEOUT, 0, content);
            return 0;
        }
        Object result;
        String password = sPasswords.get(devSn);
        if (login && !camera.password.equals(password == null ? "" : password)) {
            result = ERR_PASSWORD;
        } else {
            try {
                result = request.run(camera);
            } catch (JSONException | IOException e) {
                result = ERR_REFUSED;
            }
        }
        int arg1;
        if (result instanceof byte[]) {
            content.pData = (byte[]) result;
            arg1 = Math.max(1, content.pData.length);
        } else {
            arg1 = (Integer) result;
        }
        reply(user, ANSWER_MS, what, arg1, 0, content);
        return 0;
    }

    /**
     * 5119 was answered: stages 1-3 with rising percentages, then stage 10 and the restart (with
     * the offered firmware for an online upgrade; a file upgrade keeps the version).
     */
    private static void upgrade(int user, SimCamera camera, int seq, boolean offered) {
        long at = ANSWER_MS;
        for (int stage = 1; stage <= 3; stage++) {
            for (int percent = 0; percent <= 100; percent += 25) {
                at += STEP_MS;
                reply(user, at, 5120, stage, percent, content(user, null, seq));
            }
        }
        main().postDelayed(() -> {
            try {
                if (offered) {
                    camera.upgrade();
                } else {
                    camera.reboot(SimCamera.UPGRADE_REBOOT_MS);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            deliver(user, 5120, 10, 0, content(user, null, seq));
            deliver(user, 5103, 0, 0, content(user, null, seq));
        }, at + STEP_MS);
        reply(user, at + STEP_MS + SimCamera.UPGRADE_REBOOT_MS, 5104, 0, 0, content(user, null, seq));
    }

    /** 5116 was answered: the file is written in parts, each followed by 5118, then 5117. */
    private static void download(int user, int handle, int seq, byte[] data, String path) {
        sDownloads.add(handle);
        for (int part = 1; part <= DOWNLOAD_PARTS; part++) {
            int from = (part - 1) * data.length / DOWNLOAD_PARTS;
            int to = part * data.length / DOWNLOAD_PARTS;
            main().postDelayed(() -> {
                if (!sDownloads.contains(handle)) {
                    return;
                }
                try (FileOutputStream out = new FileOutputStream(path, from > 0)) {
                    out.write(data, from, to - from);
                } catch (IOException e) {
                    sDownloads.remove(handle);
                    deliver(user, 5117, ERR_REFUSED, 0, content(handle, null, seq));
                    return;
                }
                deliver(user, 5118, data.length, to, content(handle, null, seq));
                if (to == data.length) {
                    sDownloads.remove(handle);
                    deliver(user, 5117, 0, 0, content(handle, null, seq));
                }
            }, ANSWER_MS + part * DOWNLOAD_PART_MS);
        }
    }

    // ---- replies ----

    private static MsgContent content(int sender, String str, int seq) {
        MsgContent content = new MsgContent();
        content.sender = sender;
        content.str = str;
        content.seq = seq;
        return content;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void reply(int user, long delayMs, int what, int arg1, int arg2, MsgContent content) {
        main().postDelayed(() -> deliver(user, what, arg1, arg2, content), delayMs);
    }

    private static void deliver(int user, int what, int arg1, int arg2, MsgContent content) {
        log(what + " " + arg1 + " " + arg2 + (content.str == null ? "" : " " + content.str));
        WeakReference<IFunSDKResult> ref = sUsers.get(user);
        IFunSDKResult receiver = ref == null ? null : ref.get();
        if (receiver == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        receiver.OnFunSDKResult(msg, content);
    }

    /** The SDK's own log, FunPath.PATH_LOG/log.txt: a line at each start and for each answer. */
    private static void log(String line) {
        if (FunPath.PATH_LOG == null) {
            return;
        }
        try (FileWriter out = new FileWriter(new File(FunPath.PATH_LOG, "log.txt"), true)) {
            out.write(android.text.format.DateFormat.format("yyyy-MM-dd HH:mm:ss ", System.currentTimeMillis()) + line + "\n");
        } catch (IOException e) {
            // a log that cannot be written is not kept
        }
    }
}
