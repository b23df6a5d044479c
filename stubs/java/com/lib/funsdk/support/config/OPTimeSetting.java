// Stand-in for the camera SDK's OPTimeSetting: sets the camera's clock to the phone's local
// time, sent as {"Name":"OPTimeSetting", "OPTimeSetting":"yyyy-MM-dd HH:mm:ss"}.
package com.lib.funsdk.support.config;

import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OPTimeSetting extends BaseConfig {

    @Override
    public String getConfigName() {
        return "OPTimeSetting";
    }

    @Override
    public String getSendMsg() {
        try {
            mJsonObj.put("Name", getConfigName());
            mJsonObj.put(getConfigName(),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObj.toString();
    }
}
