// Stand-in for the camera SDK's BaseConfig: one named device config, kept as the whole JSON
// reply {"Name":name, name:value, ...} in mJsonObj.
package com.lib.funsdk.support.config;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseConfig {

    protected JSONObject mJsonObj = new JSONObject();

    public abstract String getConfigName();

    public boolean onParse(String json) {
        try {
            mJsonObj = new JSONObject(json);
            return true;
        } catch (JSONException | NullPointerException e) {
            return false;
        }
    }

    public String getSendMsg() {
        try {
            mJsonObj.put("Name", getConfigName());
            configObj();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObj.toString();
    }

    /** The config's value object, created when the reply had none. */
    protected JSONObject configObj() {
        JSONObject obj = mJsonObj.optJSONObject(getConfigName());
        if (obj == null) {
            obj = new JSONObject();
            try {
                mJsonObj.put(getConfigName(), obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
