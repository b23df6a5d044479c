// Stand-in for the camera SDK's LocalAlarm: "Alarm.LocalAlarm", shaped {"Enable":b}.
package com.lib.funsdk.support.config;

import org.json.JSONException;

public class LocalAlarm extends BaseConfig {

    public boolean Enable;

    @Override
    public String getConfigName() {
        return "Alarm.LocalAlarm";
    }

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
