// Stand-in for the camera SDK's FunSupport: the app's device list (kept in its preferences) and
// listeners; turns requests into FunSDK calls and the cameras' answers into beans and callbacks.
package com.lib.funsdk.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.funsdk.support.config.BaseConfig;
import com.lib.funsdk.support.config.CameraParam;
import com.lib.funsdk.support.config.DetectMotion;
import com.lib.funsdk.support.config.DevCmdOPSCalendar;
import com.lib.funsdk.support.config.HumanDetection;
import com.lib.funsdk.support.config.LocalAlarm;
import com.lib.funsdk.support.config.NetWorkRTSP;
import com.lib.funsdk.support.config.RecordParam;
import com.lib.funsdk.support.config.RecordParamEx;
import com.lib.funsdk.support.config.SimplifyEncode;
import com.lib.funsdk.support.config.SystemFunction;
import com.lib.funsdk.support.models.FunDevRecordFile;
import com.lib.funsdk.support.models.FunDevStatus;
import com.lib.funsdk.support.models.FunDevice;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_TIME;

import net.zennelia.lutec.widget.LocationBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

public class FunSupport {

    private static final int TIMEOUT_MS = 5000;
    private static final long FIRST_LOGIN_DELAY_MS = 500;

    private enum Kind {
        LOGIN, STATUS, ALL_STATUS, GET_CONFIG, SET_CONFIG, CALENDAR, RECORDS_BY_TIME, FILE_LIST,
        UPDATE_CHECK, SERIAL_OPEN, SERIAL_WRITE, LINK
    }

    /** A request waiting for its answer: what it was, for which device, and its extras. */
    private static final class Request {
        final Kind kind;
        final FunDevice device;
        final String name;
        final Object extra;
        final int seq;

        Request(Kind kind, FunDevice device, String name, Object extra, int seq) {
            this.kind = kind;
            this.device = device;
            this.name = name;
            this.extra = extra;
            this.seq = seq;
        }
    }

    private static FunSupport sInstance;

    private Context mContext;
    private int mUser;
    private int mNextSeq;
    private final Map<Integer, Request> mPending = new HashMap<>();
    private final List<FunDevice> mDevices = new ArrayList<>();
    /** Serials of cameras that a status answer is logging in to; a second answer adds no login. */
    private final Set<String> mLoggingIn = new HashSet<>();

    private final CopyOnWriteArrayList<OnFunDeviceListener> mDeviceListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDeviceConnectListener> mConnectListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDeviceOptListener> mOptListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDeviceSerialListener> mSerialListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDeviceRecordListener> mRecordListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDevCheckUpGrade> mUpgradeListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunChangeLinkListener> mLinkListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<OnFunDeviceWiFiConfigListener> mWifiListeners = new CopyOnWriteArrayList<>();

    private final IFunSDKResult mResult = new IFunSDKResult() {
        @Override
        public int OnFunSDKResult(Message msg, MsgContent msgContent) {
            onResult(msg, msgContent);
            return 0;
        }
    };

    public static synchronized FunSupport getInstance() {
        if (sInstance == null) {
            sInstance = new FunSupport();
        }
        return sInstance;
    }

    /** Called by the application at start: a new process meets the cameras afresh. */
    public void init(Context context) {
        mContext = context.getApplicationContext();
        FunPath.init(mContext);
        FunSDK.Init(mContext);
        mUser = FunSDK.RegUser(mResult);
        mPending.clear();
        mLoggingIn.clear();
        mDeviceListeners.clear();
        mConnectListeners.clear();
        mOptListeners.clear();
        mSerialListeners.clear();
        mRecordListeners.clear();
        mUpgradeListeners.clear();
        mLinkListeners.clear();
        mWifiListeners.clear();
        loadDevices();
    }

    public void initPath(boolean external) {
        new File(FunPath.PATH_LOG).mkdirs();
        new File(FunPath.getDeviceUpdatePath()).mkdirs();
    }

    // ---- device list ----

    public List<FunDevice> getDevices() {
        return mDevices;
    }

    public boolean addDevice(FunDevice device) {
        if (findDeviceBySn(device.getDevSn()) != null) {
            return false;
        }
        mDevices.add(device);
        saveDeviceChange();
        return true;
    }

    public void removeDevice(FunDevice device) {
        mDevices.remove(device);
        saveDeviceChange();
    }

    public FunDevice findDeviceById(int id) {
        for (FunDevice device : mDevices) {
            if (device.getId() == id) {
                return device;
            }
        }
        return null;
    }

    public FunDevice findDeviceBySn(String devSn) {
        for (FunDevice device : mDevices) {
            if (device.getDevSn().equals(devSn)) {
                return device;
            }
        }
        return null;
    }

    public void saveDeviceChange() {
        JSONArray list = new JSONArray();
        try {
            for (FunDevice d : mDevices) {
                list.put(new JSONObject().put("devSn", d.devSn).put("devName", d.devName)
                        .put("loginName", d.loginName).put("loginPsw", d.loginPsw).put("alarm", d.alarm)
                        .put("mode", d.mode).put("level", d.level).put("alertLevel", d.alertLevel)
                        .put("lux", d.lux).put("sdd", d.sdd).put("lll", d.lll).put("llt", d.llt)
                        .put("hll", d.hll).put("hlt", d.hlt).put("isAdd", d.getIsAdd()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs().edit().putString("devices", list.toString()).apply();
    }

    private void loadDevices() {
        mDevices.clear();
        try {
            JSONArray list = new JSONArray(prefs().getString("devices", "[]"));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                FunDevice d = new FunDevice(o.getString("devSn"));
                d.devName = o.optString("devName", d.devName);
                d.loginName = o.optString("loginName", null);
                d.loginPsw = o.optString("loginPsw", null);
                d.alarm = o.getInt("alarm");
                d.mode = o.getInt("mode");
                d.level = o.getString("level");
                d.alertLevel = o.getInt("alertLevel");
                d.lux = o.getInt("lux");
                d.sdd = o.getInt("sdd");
                d.lll = o.getInt("lll");
                d.llt = o.getInt("llt");
                d.hll = o.getInt("hll");
                d.hlt = o.getInt("hlt");
                d.setIsAdd(o.getBoolean("isAdd"));
                mDevices.add(d);
            }
        } catch (JSONException e) {
            throw new IllegalStateException("saved device list", e);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences("FunSupport", Context.MODE_PRIVATE);
    }

    // ---- listeners ----

    public void registerOnFunDeviceListener(OnFunDeviceListener l) {
        mDeviceListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceListener(OnFunDeviceListener l) {
        mDeviceListeners.remove(l);
    }

    public void registerOnFunDeviceConnectListener(OnFunDeviceConnectListener l) {
        mConnectListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceConnectListener(OnFunDeviceConnectListener l) {
        mConnectListeners.remove(l);
    }

    public void registerOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        mOptListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceOptListener(OnFunDeviceOptListener l) {
        mOptListeners.remove(l);
    }

    public void registerOnFunDeviceSerialListener(OnFunDeviceSerialListener l) {
        mSerialListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceSerialListener(OnFunDeviceSerialListener l) {
        mSerialListeners.remove(l);
    }

    public void registerOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
        mRecordListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceRecordListener(OnFunDeviceRecordListener l) {
        mRecordListeners.remove(l);
    }

    public void registerOnFunDevCheckUpGradeListener(OnFunDevCheckUpGrade l) {
        mUpgradeListeners.addIfAbsent(l);
    }

    public void removeOnFunDevCheckUpGradeListener(OnFunDevCheckUpGrade l) {
        mUpgradeListeners.remove(l);
    }

    public void linkOnFunChangeLinkListener(OnFunChangeLinkListener l) {
        mLinkListeners.addIfAbsent(l);
    }

    public void unlinkOnFunChangeLinkListener(OnFunChangeLinkListener l) {
        mLinkListeners.remove(l);
    }

    public void registerOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        mWifiListeners.addIfAbsent(l);
    }

    public void removeOnFunDeviceWiFiConfigListener(OnFunDeviceWiFiConfigListener l) {
        mWifiListeners.remove(l);
    }

    // ---- requests ----

    private int send(Kind kind, FunDevice device, String name, Object extra, int seq) {
        int id = ++mNextSeq;
        mPending.put(id, new Request(kind, device, name, extra, seq));
        return id;
    }

    private static String user(FunDevice device) {
        return device.loginName == null ? "admin" : device.loginName;
    }

    public void requestDeviceLogin(FunDevice device) {
        FunSDK.DevLogin(mUser, device.getDevSn(), user(device), device.loginPsw == null ? "" : device.loginPsw,
                send(Kind.LOGIN, device, null, null, 0));
    }

    public void requestDeviceLogout(FunDevice device) {
        FunSDK.DevLogout(mUser, device.getDevSn(), 0);
        device.setHasLogin(false);
    }

    public void requestDeviceStatus(FunDevice device) {
        if (device != null) {
            FunSDK.DevGetConnectType(mUser, device.getDevSn(), send(Kind.STATUS, device, null, null, 0));
        }
    }

    /** Each device's status; a device that is online is also logged in to (again, unless a login is under way). */
    public void requestAllDeviceStatus() {
        for (FunDevice device : mDevices) {
            FunSDK.DevGetConnectType(mUser, device.getDevSn(), send(Kind.ALL_STATUS, device, null, null, 0));
        }
    }

    public void requestDeviceConfig(FunDevice device, String cfgName) {
        requestDeviceConfig(device, cfgName, -1);
    }

    public void requestDeviceConfig(FunDevice device, String cfgName, int channel) {
        FunSDK.DevGetConfigByJson(mUser, device.getDevSn(), cfgName, 4096, channel, TIMEOUT_MS,
                send(Kind.GET_CONFIG, device, cfgName, null, 0));
    }

    public void requestDeviceSetConfig(FunDevice device, BaseConfig config) {
        FunSDK.DevSetConfigByJson(mUser, device.getDevSn(), config.getConfigName(), config.getSendMsg(), -1,
                TIMEOUT_MS, send(Kind.SET_CONFIG, device, config.getConfigName(), config, 0));
    }

    /** The calendar: which days of the requested year have recordings. */
    public void requestDeviceCmdGeneral(FunDevice device, DevCmdOPSCalendar calendar, int seq) {
        device.setConfig(calendar);
        command(device, calendar.getConfigName(), calendar.getSendMsg(),
                send(Kind.CALENDAR, device, calendar.getConfigName(), calendar, seq));
    }

    public void requestDeviceFileListByTime(FunDevice device, SDK_SearchByTime search) {
        SDK_SYSTEM_TIME day = search.st_3_stBeginTime;
        int midnight = FunSDK.ToTimeType(new int[]{day.st_0_year, day.st_1_month, day.st_2_day, 0, 0, 0});
        queryFiles(device, search.st_3_stBeginTime.toString(), search.st_4_stEndTime.toString(),
                send(Kind.RECORDS_BY_TIME, device, null, midnight, 0));
    }

    public void requestDeviceFileList(FunDevice device, H264_DVR_FINDINFO find) {
        queryFiles(device, text(find.st_2_startTime), text(find.st_3_endTime),
                send(Kind.FILE_LIST, device, null, null, 0));
    }

    private static String text(SDK_TIME t) {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", t.st_0_dwYear, t.st_1_dwMonth, t.st_2_dwDay,
                t.st_3_dwHour, t.st_4_dwMinute, t.st_5_dwSecond);
    }

    private void queryFiles(FunDevice device, String begin, String end, int id) {
        try {
            command(device, "OPFileQuery", new JSONObject().put("Name", "OPFileQuery").put("OPFileQuery",
                    new JSONObject().put("BeginTime", begin).put("EndTime", end).put("Channel", 0)).toString(), id);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void command(FunDevice device, String name, String data, int id) {
        FunSDK.DevCmdGeneral(mUser, device.getDevSn(), 0, name, 0, TIMEOUT_MS,
                data.getBytes(StandardCharsets.UTF_8), -1, id);
    }

    /** Gives the camera the phone's time zone (minutes east of UTC). */
    public void requestDeviceTimeZone(FunDevice device) {
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        try {
            String json = new JSONObject().put("Name", "System.TimeZone")
                    .put("System.TimeZone", new JSONObject().put("timeMin", minutes)).toString();
            FunSDK.DevSetConfigByJson(mUser, device.getDevSn(), "System.TimeZone", json, -1, TIMEOUT_MS, 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void requestDeviceUpdateCheck(String devSn, int type) {
        FunSDK.DevCheckUpgrade(mUser, devSn, send(Kind.UPDATE_CHECK, null, null, null, type));
    }

    public void rebootDevice(FunDevice device) {
        FunSDK.DevCmdGeneral(mUser, device.getDevSn(), 1450, "OPMachine", 1024, TIMEOUT_MS,
                "{\"Name\":\"OPMachine\",\"OPMachine\":{\"Action\":\"Reboot\"}}".getBytes(StandardCharsets.UTF_8),
                -1, 0);
    }

    public void transportSerialOpen(FunDevice device) {
        command(device, "OPSerialOpen", "", send(Kind.SERIAL_OPEN, device, null, null, 0));
    }

    /** Writes one lamp frame; the camera answers with its whole lamp state. */
    public void transportSerialWrite(FunDevice device, String cmd) {
        FunSDK.DevCmdGeneral(mUser, device.getDevSn(), 0, "OPSerialWrite", 0, TIMEOUT_MS,
                cmd.getBytes(StandardCharsets.US_ASCII), -1, send(Kind.SERIAL_WRITE, device, null, null, 0));
    }

    /** The stand-in push service needs no setup. */
    public void mpsInit(boolean enable) {
    }

    /** Alarm push: the link holds for a camera that answers. */
    public void mpsLinkDevice(FunDevice device) {
        FunSDK.DevGetConnectType(mUser, device.getDevSn(), send(Kind.LINK, device, null, null, 0));
    }

    public void mpsUnLinkDevice(String devSn) {
        FunSDK.DevGetConnectType(mUser, devSn, send(Kind.LINK, findDeviceBySn(devSn), null, null, 0));
    }

    public void startWiFiQuickConfig(String ssid, String staData, String netInfo, String gatewayIp, int encType,
                                     int a6, String mac, int timeout) {
        // Only ssid and staData reach FunSDK in this stub; netInfo, gatewayIp, encType, a6, mac
        // and timeout are ignored, unlike the SDK's FunSupport, which passes them on with the
        // Wi-Fi quick-configuration request.
        FunSDK.DevStartWifiConfig(mUser, ssid, staData);
    }

    public void stopWiFiQuickConfig() {
        FunSDK.DevStopWifiConfig();
    }

    // ---- answers ----

    private void onResult(Message msg, MsgContent ex) {
        if (msg.what == FunSDK.MSG_WIFI_JOINED) {
            for (OnFunDeviceWiFiConfigListener l : mWifiListeners) {
                l.onDeviceWiFiConfigSetted(new FunDevice(ex.str));
            }
            return;
        }
        Request r = mPending.remove(ex.seq);
        if (r == null) {
            return;
        }
        FunDevice device = r.device;
        boolean ok = msg.arg1 >= 0;
        switch (r.kind) {
            case LOGIN:
                mLoggingIn.remove(device.getDevSn());
                device.setHasLogin(ok);
                for (OnFunDeviceOptListener l : mOptListeners) {
                    if (ok) {
                        l.onDeviceLoginSuccess(device);
                    } else {
                        l.onDeviceLoginFailed(device, msg.arg1);
                    }
                }
                break;
            case STATUS:
            case ALL_STATUS:
                device.devStatus = ok ? FunDevStatus.STATUS_ONLINE : FunDevStatus.STATUS_OFFLINE;
                device.devisOnline = ok;
                for (OnFunDeviceListener l : mDeviceListeners) {
                    if (r.kind == Kind.STATUS) {
                        l.onDeviceStatusResult(device, ok);
                    } else {
                        l.onDeviceStatusChanged(device);
                    }
                }
                if (r.kind == Kind.ALL_STATUS && ok && mLoggingIn.add(device.getDevSn())) {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> requestDeviceLogin(device),
                            FIRST_LOGIN_DELAY_MS);
                }
                break;
            case GET_CONFIG:
                if (msg.arg1 > 0) {
                    BaseConfig config = newConfig(r.name);
                    config.onParse(G.ToString(ex.pData));
                    device.setConfig(config);
                    getConfigSuccess(device, r.name, ex.seq);
                } else {
                    getConfigFailed(device, r.name, msg.arg1);
                }
                break;
            case SET_CONFIG:
                if (ok) {
                    device.setConfig((BaseConfig) r.extra);
                }
                for (OnFunDeviceOptListener l : mOptListeners) {
                    if (ok) {
                        l.onDeviceSetConfigSuccess(device, r.name);
                    } else {
                        l.onDeviceSetConfigFailed(device, r.name, msg.arg1);
                    }
                }
                break;
            case CALENDAR: {
                DevCmdOPSCalendar calendar = (DevCmdOPSCalendar) r.extra;
                if (ok) {
                    calendar.onParse(G.ToString(ex.pData));
                    getConfigSuccess(device, r.name, r.seq);
                } else {
                    calendar.setIsRequesting(false);
                    getConfigFailed(device, r.name, msg.arg1);
                }
                break;
            }
            case RECORDS_BY_TIME:
                onRecordsByTime(ok ? files(ex) : null, (Integer) r.extra, msg.arg1);
                break;
            case FILE_LIST:
                onFileList(device, ok ? files(ex) : null);
                break;
            case UPDATE_CHECK:
                for (OnFunDevCheckUpGrade l : mUpgradeListeners) {
                    if (ok) {
                        l.onFunDevCheckUpGradeSuccess(r.seq, msg.arg1);
                    } else {
                        l.onFunDevCheckUpGradeFaile(r.seq);
                    }
                }
                break;
            case SERIAL_OPEN:
                for (OnFunDeviceSerialListener l : mSerialListeners) {
                    if (ok) {
                        l.onDeviceSerialOpenSuccess(device);
                    } else {
                        l.onDeviceSerialOpenFailed(device, msg.arg1);
                    }
                }
                break;
            case SERIAL_WRITE:
                if (ok) {
                    applyLampState(device, ex.pData);
                }
                for (OnFunDeviceSerialListener l : mSerialListeners) {
                    if (ok) {
                        l.onDeviceSerialWriteSuccess(device);
                        l.onDeviceSerialTransmitData(device, ex.pData);
                    } else {
                        l.onDeviceSerialWriteFailed(device, msg.arg1);
                    }
                }
                break;
            case LINK:
                for (OnFunChangeLinkListener l : mLinkListeners) {
                    if (ok) {
                        l.DeviceLinkSuccess();
                    } else {
                        l.DeviceLinkFaile(device == null ? 0 : device.getId());
                    }
                }
                break;
        }
    }

    /** The bean class the app casts each config to. */
    private static BaseConfig newConfig(String name) {
        switch (name) {
            case "Detect.MotionDetect":
                return new DetectMotion();
            case "Detect.HumanDetection":
                return new HumanDetection();
            case "Alarm.LocalAlarm":
                return new LocalAlarm();
            case "SystemFunction":
                return new SystemFunction();
            case "NetWork.RTSP":
                return new NetWorkRTSP();
            case "ExtRecord.[0]":
                return new RecordParamEx();
            case "Record.[0]":
                return new RecordParam();
            case "Camera.Param":
                return new CameraParam();
            case "General.Location":
                return new LocationBean();
            case "Simplify.Encode":
                return new SimplifyEncode();
            default:
                throw new IllegalArgumentException("no bean for " + name);
        }
    }

    private void getConfigSuccess(FunDevice device, String name, int seq) {
        for (OnFunDeviceOptListener l : mOptListeners) {
            l.onDeviceGetConfigSuccess(device, name, seq);
        }
    }

    private void getConfigFailed(FunDevice device, String name, int err) {
        for (OnFunDeviceOptListener l : mOptListeners) {
            l.onDeviceGetConfigFailed(device, name, err);
        }
    }

    /** The files of an OPFileQuery answer, oldest first: {begin, end, length} each. */
    private static List<String[]> files(MsgContent ex) {
        List<String[]> files = new ArrayList<>();
        try {
            JSONArray list = new JSONObject(G.ToString(ex.pData)).getJSONArray("OPFileQuery");
            for (int i = 0; i < list.length(); i++) {
                JSONObject file = list.getJSONObject(i);
                files.add(new String[]{file.getString("BeginTime"), file.getString("EndTime"),
                        file.getString("FileLength")});
            }
        } catch (JSONException e) {
            return null;
        }
        return files;
    }

    private void onRecordsByTime(List<String[]> files, int midnight, int err) {
        List<FunDevRecordFile> records = new ArrayList<>();
        for (int i = 0; files != null && i < files.size(); i++) {
            FunDevRecordFile record = new FunDevRecordFile();
            record.recStartTime = FunSDK.ToTimeType(fields(files.get(i)[0])) - midnight;
            record.recEndTime = FunSDK.ToTimeType(fields(files.get(i)[1])) - midnight;
            records.add(record);
        }
        for (OnFunDeviceRecordListener l : mRecordListeners) {
            if (files != null) {
                l.onRequestRecordListSuccess(records);
            } else {
                l.onRequestRecordListFailed(err);
            }
        }
    }

    /** Fills the device's file list, newest first, then tells the listeners. */
    private void onFileList(FunDevice device, List<String[]> files) {
        if (files == null) {
            return;
        }
        List<H264_DVR_FILE_DATA> list = device.getFileData();
        list.clear();
        for (String[] file : files) {
            H264_DVR_FILE_DATA data = new H264_DVR_FILE_DATA();
            setTime(data.st_3_beginTime, fields(file[0]));
            setTime(data.st_4_endTime, fields(file[1]));
            data.st_1_size = Integer.parseInt(file[2]) / 1024;
            list.add(0, data);
        }
        for (OnFunDeviceOptListener l : mOptListeners) {
            l.onDeviceFileListChanged(device);
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" as {year, month, day, hour, minute, second}. */
    private static int[] fields(String time) {
        String[] parts = time.split("[- :]");
        int[] fields = new int[6];
        for (int i = 0; i < 6; i++) {
            fields[i] = Integer.parseInt(parts[i]);
        }
        return fields;
    }

    private static void setTime(SDK_SYSTEM_TIME t, int[] f) {
        t.st_0_year = f[0];
        t.st_1_month = f[1];
        t.st_2_day = f[2];
        t.st_4_hour = f[3];
        t.st_5_minute = f[4];
        t.st_6_second = f[5];
    }

    /**
     * The camera's lamp state, frames 'B' command value 'U' (value LETTER[i] = 'a' + i), into
     * the device's fields: the inverse of how the app encodes each setting.
     */
    private static void applyLampState(FunDevice device, byte[] state) {
        for (int i = 0; i + 4 <= state.length; i += 4) {
            char cmd = (char) state[i + 1];
            char letter = (char) state[i + 2];
            int value = letter - 'a';
            switch (cmd) {
                case 'M':
                    device.mode = "ebd".indexOf(letter);
                    break;
                case 'X':
                    device.lux = value * 4;
                    break;
                case 'D':
                    device.sdd = (value * 100 + 15) / 16;
                    break;
                case 'L':
                    device.lll = ((value * 40 + 6) / 7 * 6 + 9) / 10;
                    break;
                case 'S':
                    device.llt = value * 4;
                    break;
                case 'H':
                    device.hll = value >= 25 ? 100 : 30 + ((value - 7) * 70 + 18) / 19;
                    break;
                case 'T':
                    device.hlt = value * 4;
                    break;
                case 'A':
                    device.alertLevel = value;
                    break;
                default:
                    device.level = String.valueOf(cmd);
                    break;
            }
        }
    }
}
