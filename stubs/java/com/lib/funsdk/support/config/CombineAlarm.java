// Stand-in for the camera SDK's CombineAlarm: "Alarm.CombineAlarm", the alert level, sent as
// {"Level":n}.
package com.lib.funsdk.support.config;

import org.json.JSONException;

public class CombineAlarm extends BaseConfig {

    private int mLevel;

    @Override
    public String getConfigName() {
        return "Alarm.CombineAlarm";
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    @Override
    public String getSendMsg() {
        try {
            configObj().put("Level", mLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getSendMsg();
    }
}
