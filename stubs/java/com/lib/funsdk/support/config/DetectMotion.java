// Stand-in for the camera SDK's DetectMotion: "Detect.MotionDetect", shaped
// {"Enable":b, "Level":n, "Region":[n,...], "EventHandler":{"BeepEnable":b}}.
package com.lib.funsdk.support.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetectMotion extends BaseConfig {

    public static class EventHandler {
        public boolean BeepEnable;
    }

    public boolean Enable;
    public int Level;
    public int[] Region = new int[0];
    public EventHandler event = new EventHandler();

    @Override
    public String getConfigName() {
        return "Detect.MotionDetect";
    }

    @Override
    public boolean onParse(String json) {
        if (!super.onParse(json)) {
            return false;
        }
        JSONObject obj = configObj();
        Enable = obj.optBoolean("Enable");
        Level = obj.optInt("Level");
        JSONArray region = obj.optJSONArray("Region");
        Region = new int[region == null ? 0 : region.length()];
        for (int i = 0; i < Region.length; i++) {
            Region[i] = region.optInt(i);
        }
        JSONObject handler = obj.optJSONObject("EventHandler");
        event.BeepEnable = handler != null && handler.optBoolean("BeepEnable");
        return true;
    }

    @Override
    public String getSendMsg() {
        JSONObject obj = configObj();
        try {
            obj.put("Enable", Enable);
            obj.put("Level", Level);
            JSONArray region = new JSONArray();
            for (int r : Region) {
                region.put(r);
            }
            obj.put("Region", region);
            JSONObject handler = obj.optJSONObject("EventHandler");
            if (handler == null) {
                handler = new JSONObject();
                obj.put("EventHandler", handler);
            }
            handler.put("BeepEnable", event.BeepEnable);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.getSendMsg();
    }
}
