// Stand-in for the camera SDK's SimplifyEncode: "Simplify.Encode", shaped
// [{"MainFormat":{"AudioEnable":b,...}, "ExtraFormat":{"AudioEnable":b,...}}].
package com.lib.funsdk.support.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimplifyEncode extends BaseConfig {

    public static class Format {
        public boolean AudioEnable;
    }

    public Format mainFormat = new Format();
    public Format extraFormat = new Format();

    @Override
    public String getConfigName() {
        return "Simplify.Encode";
    }

    @Override
    public boolean onParse(String json) {
        if (!super.onParse(json)) {
            return false;
        }
        JSONObject channel = channel();
        mainFormat.AudioEnable = format(channel, "MainFormat").optBoolean("AudioEnable");
        extraFormat.AudioEnable = format(channel, "ExtraFormat").optBoolean("AudioEnable");
        return true;
    }

    @Override
    public String getSendMsg() {
        JSONObject channel = channel();
        try {
            format(channel, "MainFormat").put("AudioEnable", mainFormat.AudioEnable);
            format(channel, "ExtraFormat").put("AudioEnable", extraFormat.AudioEnable);
            mJsonObj.put("Name", getConfigName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObj.toString();
    }

    private JSONObject channel() {
        try {
            JSONArray channels = mJsonObj.optJSONArray(getConfigName());
            if (channels == null) {
                channels = new JSONArray();
                mJsonObj.put(getConfigName(), channels);
            }
            JSONObject channel = channels.optJSONObject(0);
            if (channel == null) {
                channel = new JSONObject();
                channels.put(0, channel);
            }
            return channel;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject format(JSONObject channel, String key) {
        JSONObject format = channel.optJSONObject(key);
        if (format == null) {
            format = new JSONObject();
            try {
                channel.put(key, format);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return format;
    }
}
