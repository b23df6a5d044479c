// Stand-in for the camera SDK's FunDevice: one camera in the app's list, with its login,
// lamp state and the configs read from it.
package com.lib.funsdk.support.models;

import com.lib.funsdk.support.config.BaseConfig;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunDevice {

    public static String[] LETTER = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m",
            "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    public static String[] LETTER_SDD = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l",
            "m", "n", "o", "p", "q"};

    private static int sNextId = 1;

    public String devSn;
    public String devName;
    public String loginName = "admin";
    public String loginPsw = "";
    public int alarm;
    public int mode;
    public String level = "Q";
    public int alertLevel;
    public int lux;
    public int sdd;
    public int lll;
    public int llt;
    public int hll = 30;
    public int hlt = 4;
    public boolean mIsPlayAuto;
    public boolean mIsPause;
    public boolean mIsPlay;
    public boolean mIscheck;
    public boolean mIsCanUpgrade;
    public boolean devisOnline;
    public FunDevStatus devStatus = FunDevStatus.STATUS_UNKNOWN;
    public int mPlayerHandler;
    public int CurrChannel;

    private final int mId;
    private final Map<String, BaseConfig> mConfigs = new HashMap<>();
    private final List<H264_DVR_FILE_DATA> mFileData = new ArrayList<>();
    private boolean mIsAdd;
    private int mIsfirst;
    private boolean mConnected;
    private boolean mHasLogin;

    public FunDevice(String devSn) {
        this.devSn = devSn;
        this.devName = devSn;
        synchronized (FunDevice.class) {
            mId = (sNextId++) << 16;
        }
    }

    public String getDevSn() {
        return devSn;
    }

    public String getDevName() {
        return devName;
    }

    public int getId() {
        return mId;
    }

    public BaseConfig getConfig(String cfgName) {
        return mConfigs.get(cfgName);
    }

    public void setConfig(BaseConfig config) {
        mConfigs.put(config.getConfigName(), config);
    }

    public List<H264_DVR_FILE_DATA> getFileData() {
        return mFileData;
    }

    public void setIsAdd(boolean isAdd) {
        mIsAdd = isAdd;
    }

    public boolean getIsAdd() {
        return mIsAdd;
    }

    public void setIsfirst(int isfirst) {
        mIsfirst = isfirst;
    }

    public int getIsfirst() {
        return mIsfirst;
    }

    public boolean hasConnected() {
        return mConnected;
    }

    public void setConnected(boolean connected) {
        mConnected = connected;
    }

    public void setHasLogin(boolean hasLogin) {
        mHasLogin = hasLogin;
    }

    public boolean hasLogin() {
        return mHasLogin;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FunDevice && devSn != null && devSn.equals(((FunDevice) o).devSn);
    }

    @Override
    public int hashCode() {
        return devSn == null ? 0 : devSn.hashCode();
    }
}
