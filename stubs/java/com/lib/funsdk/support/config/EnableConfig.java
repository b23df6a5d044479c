// Stand-in for the camera SDK: the configs whose whole content is a switch, shaped {"Enable":b}
// (HumanDetection, LocalAlarm).
package com.lib.funsdk.support.config;

import org.json.JSONException;

public abstract class EnableConfig extends BaseConfig {

    public boolean Enable;

    @Override
    public boolean onParse(String json) {
        if (!super.onParse(json)) {
            return false;
        }
        Enable = configObj().optBoolean("Enable");
        return true;
    }

    @Override
    public String getSendMsg() {
        try {
            configObj().put("Enable", Enable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getSendMsg();
    }
}
