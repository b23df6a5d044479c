// Stand-in for the camera SDK's MyUtils: file names of downloaded recordings and thumbnails,
// sizes, units and Wi-Fi helpers.
package com.lib.funsdk.support.utils;

import android.content.Context;

import com.lib.funsdk.support.FunPath;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;

import java.io.File;
import java.util.Locale;

public class MyUtils {

    /** The local path of a downloaded recording, made from the prefix and the file's times. */
    public static String getDownloadFileNameByData(String prefix, H264_DVR_FILE_DATA data) {
        return FunPath.folder("download") + prefix + "-" + stamp(data.st_3_beginTime)
                + "-" + stamp(data.st_4_endTime) + ".mp4";
    }

    /** The local path of a recording's thumbnail. */
    public static String getDownloadFileTempPicName(String devSn, H264_DVR_FILE_DATA data) {
        return FunPath.folder("thumb") + devSn + "-" + stamp(data.st_3_beginTime) + ".png";
    }

    private static String stamp(SDK_SYSTEM_TIME t) {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d",
                t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour, t.st_5_minute, t.st_6_second);
    }

    /** The file's size in bytes, or -1 if there is no such file. */
    public static long isFileExists(String path) {
        File file = new File(path);
        return file.isFile() ? file.length() : -1;
    }

    /** A recording's size (given in KB) as text. */
    public static String getFileSize(int sizeKb) {
        if (sizeKb >= 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", sizeKb / 1024f / 1024f);
        }
        if (sizeKb >= 1024) {
            return String.format(Locale.US, "%.2fMB", sizeKb / 1024f);
        }
        return sizeKb + "KB";
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /** An address as DhcpInfo holds it (first octet lowest) to "a.b.c.d". */
    public static String formatIpAddress(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }

    /** 0: open network, 1: WEP, 2: WPA/WPA2/WPA3. */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WPA") || capabilities.contains("RSN") || capabilities.contains("SAE")) {
            return 2;
        }
        return capabilities.contains("WEP") ? 1 : 0;
    }

    public static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
