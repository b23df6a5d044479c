// Stand-in for the camera SDK's DevVolumeBean: "fVideo.Volume" (speaker) or "fVideo.InVolume"
// (microphone), shaped [{"LeftVolume":n, "RightVolume":n}] per channel.
package com.lib.funsdk.support.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevVolumeBean {

    private final String mName;
    private int mLeftVolume;
    private int mRightVolume;

    public DevVolumeBean(String cfgName) {
        mName = cfgName;
    }

    public boolean onParse(String json, int channelIndex) {
        try {
            JSONObject volume = new JSONObject(json).getJSONArray(mName).getJSONObject(channelIndex);
            mLeftVolume = volume.getInt("LeftVolume");
            mRightVolume = volume.getInt("RightVolume");
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String getSendMsg() {
        try {
            JSONArray channels = new JSONArray().put(new JSONObject()
                    .put("LeftVolume", mLeftVolume).put("RightVolume", mRightVolume));
            return new JSONObject().put("Name", mName).put(mName, channels).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void setLeftVolume(int volume) {
        mLeftVolume = volume;
    }

    public void setRightVolume(int volume) {
        mRightVolume = volume;
    }

    public int getLeftVolume() {
        return mLeftVolume;
    }
}
