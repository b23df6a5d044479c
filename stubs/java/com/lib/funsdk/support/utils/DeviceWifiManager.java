// Stand-in for the camera SDK's DeviceWifiManager: looks up Wi-Fi networks in the phone's
// latest scan.
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class DeviceWifiManager {

    private static DeviceWifiManager sInstance;

    private final Context mContext;
    private final WifiManager mWifiManager;

    private DeviceWifiManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    /** One per application: a new application (a new process) gets its own WifiManager. */
    public static synchronized DeviceWifiManager getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new DeviceWifiManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /** The scan entry of the named network, or null if the last scan did not see it. */
    public ScanResult getCurScanResult(String ssid) {
        if (ssid == null || mWifiManager == null) {
            return null;
        }
        String name = ssid.replace("\"", "");
        List<ScanResult> results = mWifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (name.equals(result.SSID)) {
                    return result;
                }
            }
        }
        return null;
    }
}
