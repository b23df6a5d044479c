// Stand-in for one camera within the phone's reach (part of the FunSDK stand-in): what it keeps
// from its first contact on (password, configs, lamp, firmware, storage) and how it answers.
package com.lib;

import android.os.SystemClock;

import com.basic.G;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SimCamera {

    static final long FILE_MS = 10 * 60 * 1000L;
    static final long REBOOT_MS = 8000;
    static final long UPGRADE_REBOOT_MS = 5000;
    private static final long HOUR_MS = 60 * 60 * 1000L;
    private static final long MB = 1024 * 1024;

    final String serial;
    final String model;
    final String ip;
    final int port;
    final boolean lanFound;
    String version;
    String buildTime;
    String password;
    JSONObject offer;
    boolean online;
    boolean waitsForWifi;
    boolean serialOpen;
    long rebootUntil;

    private final JSONObject mFactory;
    private final String mFactoryLamp;

    // Kept from the first contact on.
    private JSONObject mDocs;
    private JSONArray mStorage;
    private long mRecordFrom;
    private long mFormattedAt;
    private long mClockOffset;
    private final List<long[]> mPaused = new ArrayList<>();
    private char mLevel;
    private char mMode;
    private int mAlertLevel;
    private final Map<Character, Character> mLamp = new LinkedHashMap<>();

    private SimCamera(JSONObject camera, JSONObject factory, String lamp) throws JSONException {
        serial = camera.getString("serial");
        model = camera.getString("model");
        ip = camera.optString("ip", null);
        port = factory.getJSONObject("NetWork.NetCommon").getInt("TCPPort");
        version = camera.getString("SoftWareVersion");
        buildTime = camera.getString("BuildTime");
        password = camera.getString("password");
        online = camera.getBoolean("online");
        waitsForWifi = camera.getBoolean("waitsForWifi");
        lanFound = camera.getBoolean("lanFound");
        offer = camera.optJSONObject("upgradeOffered");
        mFactory = factory;
        mFactoryLamp = lamp;
    }

    /** The cameras listed in the file, by serial, in the file's order. */
    static Map<String, SimCamera> load(String path) throws IOException, JSONException {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        Map<String, SimCamera> cameras = new LinkedHashMap<>();
        JSONArray list = root.getJSONArray("cameras");
        for (int i = 0; i < list.length(); i++) {
            SimCamera camera = new SimCamera(list.getJSONObject(i), root.getJSONObject("factory"), root.getString("lamp"));
            cameras.put(camera.serial, camera);
        }
        return cameras;
    }

    /** The first contact: the camera starts from the factory configuration and lamp. */
    void contact() throws JSONException {
        if (mDocs != null) {
            return;
        }
        resetConfig();
        mStorage = new JSONArray(mFactory.getJSONArray("StorageInfo").toString());
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now());
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        day.add(Calendar.DAY_OF_MONTH, -1);
        mRecordFrom = day.getTimeInMillis();
        mPaused.clear();
        if (!recording()) {
            mPaused.add(new long[]{mRecordFrom, Long.MAX_VALUE});
        }
        for (int i = 0; i + 4 <= mFactoryLamp.length(); i += 4) {
            apply(mFactoryLamp.substring(i, i + 4));
        }
    }

    private void resetConfig() throws JSONException {
        mDocs = new JSONObject(mFactory.toString());
        mDocs.remove("StorageInfo");
        identify();
    }

    /** Writes the camera's own model, serial, firmware and address into its configs. */
    private void identify() throws JSONException {
        mDocs.getJSONObject("SystemInfo").put("DeviceModel", model).put("SerialNo", serial)
                .put("SoftWareVersion", version).put("BuildTime", buildTime);
        if (ip != null) {
            String[] octets = ip.split("\\.");
            mDocs.getJSONObject("NetWork.NetCommon").put("HostIP", String.format(Locale.US, "0x%02X%02X%02X%02X",
                    Integer.parseInt(octets[3]), Integer.parseInt(octets[2]),
                    Integer.parseInt(octets[1]), Integer.parseInt(octets[0])));
        }
    }

    /** The camera's clock (set by OPTimeSetting). */
    long now() {
        return System.currentTimeMillis() + mClockOffset;
    }

    void reboot(long ms) {
        rebootUntil = SystemClock.uptimeMillis() + ms;
        serialOpen = false;
    }

    /** Takes the offered firmware (if any) and restarts with it. */
    void upgrade() throws JSONException {
        if (offer != null) {
            version = offer.getString("SoftWareVersion");
            buildTime = offer.getString("BuildTime");
            offer = null;
        }
        identify();
        reboot(UPGRADE_REBOOT_MS);
    }

    /** {"Name":name, name:value}, or null for a config the camera does not have. */
    String config(String name) throws JSONException {
        Object value = "StorageInfo".equals(name) ? storageInfo() : mDocs.opt(name);
        return value == null ? null : new JSONObject().put("Name", name).put(name, value).toString();
    }

    /** Applies a set-config or an OP* command sent the same way; 0 or an error code. */
    int set(String name, String json) throws JSONException {
        JSONObject sent = new JSONObject(json);
        Object value = sent.has(name) ? sent.get(name) : sent.opt(sent.optString("Name"));
        if (value == null) {
            return FunSDK.ERR_REFUSED;
        }
        switch (name) {
            case "ModifyPassword": {
                JSONObject change = (JSONObject) value;
                if (!password.equals(change.optString("PassWord"))) {
                    return FunSDK.ERR_PASSWORD;
                }
                password = change.optString("NewPassWord");
                return 0;
            }
            case "OPDefaultConfig":
                resetConfig();
                recordModeChanged();
                return 0;
            case "OPStorageManager": {
                JSONObject op = (JSONObject) value;
                if (!"Clear".equals(op.optString("Action"))) {
                    return FunSDK.ERR_REFUSED;
                }
                JSONObject part = mStorage.getJSONObject(0).getJSONArray("Partition").getJSONObject(op.getInt("PartNo"));
                if (part.getInt("DirverType") == 0) {
                    // Clearing partition type 0 deletes nothing. It only moves the start of the
                    // file list to the camera's current time, so files() yields nothing older.
                    // Clearing any other partition just sets its remaining space to its total. A
                    // real format erases the partition.
                    mFormattedAt = now();
                } else {
                    part.put("RemainSpace", part.getString("TotalSpace"));
                }
                return 0;
            }
            case "OPTimeSetting":
                try {
                    mClockOffset = time().parse(value.toString()).getTime() - System.currentTimeMillis();
                    return 0;
                } catch (ParseException e) {
                    return FunSDK.ERR_REFUSED;
                }
            default:
                boolean rtspWas = rtspServer(mDocs.opt("NetWork.RTSP"));
                mDocs.put(name, value);
                if ("Record.[0]".equals(name)) {
                    recordModeChanged();
                }
                // A changed RTSP server is stored and takes effect after a restart.
                if ("NetWork.RTSP".equals(name) && rtspServer(value) != rtspWas) {
                    return FunSDK.ERR_REBOOT;
                }
                return 0;
        }
    }

    private static boolean rtspServer(Object rtsp) {
        JSONObject server = rtsp instanceof JSONObject ? ((JSONObject) rtsp).optJSONObject("Server") : null;
        return server != null && server.optBoolean("Enable");
    }

    /** A named command (DevCmdGeneral): the answer's bytes or an error code. */
    Object command(String name, byte[] data) throws JSONException, IOException {
        switch (name) {
            case "OPMachine":
                if (!"Reboot".equals(new JSONObject(G.ToString(data)).getJSONObject(name).getString("Action"))) {
                    return FunSDK.ERR_REFUSED;
                }
                reboot(REBOOT_MS);
                return new byte[0];
            case "GetStorageHeadData":
                return storageHead();
            case "OPSCalendar":
                return calendar(new JSONObject(G.ToString(data)).getJSONObject(name));
            case "OPFileQuery":
                return fileQuery(new JSONObject(G.ToString(data)).getJSONObject(name));
            case "OPSerialOpen":
                serialOpen = true;
                return new byte[0];
            case "OPSerialWrite":
                if (!serialOpen) {
                    return FunSDK.ERR_SERIAL;
                }
                return apply(G.ToString(data)) ? lampState().getBytes(StandardCharsets.US_ASCII) : FunSDK.ERR_REFUSED;
            default:
                return FunSDK.ERR_REFUSED;
        }
    }

    // ---- lamp: frames 'B' command value 'U' ----

    private boolean apply(String frame) {
        if (frame.length() != 4 || frame.charAt(0) != 'B' || frame.charAt(3) != 'U') {
            return false;
        }
        char cmd = frame.charAt(1);
        char value = frame.charAt(2);
        if (cmd == 'F' && value == 'b' || cmd == 'P' && (value == 'b' || value == 'z')) {
            return true; // read the state / end of a mode change
        }
        if (cmd == 'M' && "ebd".indexOf(value) >= 0) {
            mMode = value;
            if (value == 'b') {
                mLevel = 'O';
            }
            return true;
        }
        if (cmd == value && "QYZO".indexOf(cmd) >= 0) {
            // A security level puts the lamp in mode 1; the presets imply their alert level.
            mLevel = cmd;
            mMode = 'b';
            if (cmd != 'O') {
                mAlertLevel = "QYZ".indexOf(cmd);
            }
            return true;
        }
        if ("XDLSHT".indexOf(cmd) >= 0 && value >= 'a' && value <= 'z') {
            mLamp.put(cmd, value);
            return true;
        }
        return false;
    }

    /** The whole lamp state as frames: level, mode, the six values, the alert level of a preset. */
    private String lampState() {
        StringBuilder state = new StringBuilder();
        state.append('B').append(mLevel).append(mLevel).append('U');
        state.append("BM").append(mMode).append('U');
        for (Map.Entry<Character, Character> value : mLamp.entrySet()) {
            state.append('B').append(value.getKey()).append(value.getValue()).append('U');
        }
        if (mLevel != 'O') {
            state.append("BA").append((char) ('a' + mAlertLevel)).append('U');
        }
        return state.toString();
    }

    // ---- recordings and storage ----

    private boolean recording() {
        return !"ClosedRecord".equals(mDocs.optJSONObject("Record.[0]").optString("RecordMode"));
    }

    private void recordModeChanged() {
        long[] last = mPaused.isEmpty() ? null : mPaused.get(mPaused.size() - 1);
        boolean paused = last != null && last[1] == Long.MAX_VALUE;
        if (recording() && paused) {
            last[1] = now();
        } else if (!recording() && !paused) {
            mPaused.add(new long[]{now(), Long.MAX_VALUE});
        }
    }

    /** Start times of the recorded files that start within [from, to], oldest first. */
    List<Long> files(long from, long to) {
        // No footage is stored here: the list is worked out from the clock, one file at the top of
        // each hour, starting with the first full hour after the later of the record start
        // (yesterday's midnight at first contact) and the last format, kept only if it has already
        // lasted FILE_MS by now and its start lies in no paused span. A real camera lists the
        // files it actually wrote.
        List<Long> found = new ArrayList<>();
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(Math.max(mRecordFrom, mFormattedAt) + HOUR_MS - 1);
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        long now = now();
        for (; hour.getTimeInMillis() + FILE_MS <= now && hour.getTimeInMillis() <= to; hour.add(Calendar.HOUR_OF_DAY, 1)) {
            long start = hour.getTimeInMillis();
            if (start >= from && !paused(start)) {
                found.add(start);
            }
        }
        return found;
    }

    private boolean paused(long time) {
        for (long[] period : mPaused) {
            if (time >= period[0] && time < period[1]) {
                return true;
            }
        }
        return false;
    }

    private static int length(long start) {
        Calendar hour = Calendar.getInstance();
        hour.setTimeInMillis(start);
        return (160 + hour.get(Calendar.HOUR_OF_DAY) % 6 * 32) * 1024;
    }

    /** The bytes of the file that starts at start, or null if there is none. */
    byte[] recording(long start) {
        if (!files(start, start).contains(start)) {
            return null;
        }
        // The bytes are made up rather than read from a card: a text line with the serial and the
        // file's time span, then a byte pattern computed from the start time. The length depends
        // only on the hour: hour % 6 gives 0 to 5, so 160 to 320 KiB. A 13:00 file has 13 % 6 = 1,
        // so it is (160 + 32) * 1024 = 196608 bytes. A real camera returns recorded video.
        byte[] data = new byte[length(start)];
        byte[] head = (serial + " " + time().format(new Date(start)) + " ~ "
                + time().format(new Date(start + FILE_MS)) + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] = i < head.length ? head[i] : (byte) (i * 31 + start / 1000);
        }
        return data;
    }

    private JSONArray storageInfo() throws JSONException {
        JSONArray info = new JSONArray(mStorage.toString());
        long used = 0;
        for (long start : files(0, Long.MAX_VALUE)) {
            used += length(start);
        }
        JSONArray parts = info.getJSONObject(0).getJSONArray("Partition");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject part = parts.getJSONObject(i);
            if (part.getInt("DirverType") == 0) {
                // The free space is derived from the file list and not from a card. Each file's
                // length is summed, the sum is rounded up to whole MB, that is subtracted from the
                // hex TotalSpace, and the result is floored at 0. For example, 5 files of 196608
                // bytes make 983040 bytes, which rounds up to 1 MB.
                long remain = Math.max(0, G.getLongFromHex(part.getString("TotalSpace")) - (used + MB - 1) / MB);
                part.put("RemainSpace", String.format(Locale.US, "0x%08X", remain));
            }
        }
        return info;
    }

    private byte[] calendar(JSONObject request) throws JSONException {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(request.getInt("Year"), request.getInt("Month") - 1, 1);
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(request.getInt("Year") + 1, Calendar.JANUARY, 1);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray days = new JSONArray();
        String last = null;
        for (long start : files(from.getTimeInMillis(), to.getTimeInMillis() - 1)) {
            String date = day.format(new Date(start));
            if (!date.equals(last)) {
                days.put(last = date);
            }
        }
        return answer("OPSCalendar", new JSONObject().put("Days", days));
    }

    private byte[] fileQuery(JSONObject request) throws JSONException {
        JSONArray list = new JSONArray();
        try {
            for (long start : files(time().parse(request.getString("BeginTime")).getTime(),
                    time().parse(request.getString("EndTime")).getTime())) {
                list.put(new JSONObject().put("BeginTime", time().format(new Date(start)))
                        .put("EndTime", time().format(new Date(start + FILE_MS)))
                        .put("FileLength", length(start)));
            }
        } catch (ParseException e) {
            throw new JSONException(e.toString());
        }
        return answer("OPFileQuery", list);
    }

    /** A zip of the camera's identity and the index of its recordings. */
    private byte[] storageHead() throws JSONException, IOException {
        StringBuilder text = new StringBuilder(mDocs.getJSONObject("SystemInfo").toString()).append('\n');
        for (long start : files(0, Long.MAX_VALUE)) {
            text.append(time().format(new Date(start))).append(' ').append(length(start)).append('\n');
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry(serial + ".txt"));
        zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    private static byte[] answer(String name, Object value) throws JSONException {
        return new JSONObject().put("Name", name).put(name, value).toString().getBytes(StandardCharsets.UTF_8);
    }

    private static SimpleDateFormat time() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
