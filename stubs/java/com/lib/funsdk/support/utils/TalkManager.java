// Stand-in for the camera SDK's TalkManager: push-to-talk to a camera. It only keeps its state
// (no audio is captured or sent).
package com.lib.funsdk.support.utils;

public class TalkManager {

    private static int sNextHandle = 1;

    /** Non-zero while talking. */
    public int hTalkHandle;

    private String mDevId;
    private boolean mThreadRunning;

    public TalkManager(String devSn) {
        mDevId = devSn;
    }

    public String getmDevId() {
        return mDevId;
    }

    public void setmDevId(String devId) {
        mDevId = devId;
    }

    public void onStartTalk() {
        if (hTalkHandle == 0) {
            hTalkHandle = sNextHandle++;
        }
    }

    public void onStartThread() {
        mThreadRunning = hTalkHandle != 0;
    }

    public void onStopTalk() {
        mThreadRunning = false;
        hTalkHandle = 0;
    }
}
