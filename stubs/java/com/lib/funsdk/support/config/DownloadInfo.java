// Stand-in for the camera SDK's DownloadInfo: one queued download of a camera's file, carried
// in Intents.
package com.lib.funsdk.support.config;

import java.io.Serializable;

public class DownloadInfo<T> implements Serializable {

    private final String mSn;
    private final T mObj;
    private String mFileName;

    public DownloadInfo(int position, String devSn, T obj) {
        mSn = devSn;
        mObj = obj;
    }

    public String GetStrSign() {
        return mSn + "_" + mObj;
    }

    public T getObj() {
        return mObj;
    }

    public String getSn() {
        return mSn;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public String getFileName() {
        return mFileName;
    }
}
