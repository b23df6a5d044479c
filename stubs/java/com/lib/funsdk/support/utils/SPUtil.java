// Stand-in for the camera SDK's SPUtil: the app's settings, kept in SharedPreferences.
package com.lib.funsdk.support.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static SPUtil sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private SPUtil(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences("funsdk_settings", Context.MODE_PRIVATE);
    }

    public static synchronized SPUtil getInstance(Context context) {
        // One per application (a new application, as in each test, has its own preferences).
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SPUtil(context.getApplicationContext());
        }
        return sInstance;
    }

    public boolean getSettingParam(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public int getSettingParam(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void setSettingParam(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void setSettingParam(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }
}
