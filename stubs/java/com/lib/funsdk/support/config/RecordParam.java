// Stand-in for the camera SDK's RecordParam: "Record.[0]", shaped
// {"RecordMode":"ClosedRecord"|"ConfigRecord"|"ManualRecord", "Mask":[["0x…",…],…]}.
package com.lib.funsdk.support.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordParam extends BaseConfig {

    private static final String[] MODES = {"ClosedRecord", "ConfigRecord", "ManualRecord"};
    private static final String[] MASKS = {"0x00000000", "0x00000006", "0x00000007"};

    @Override
    public String getConfigName() {
        return "Record.[0]";
    }

    /** 0: no recording, 1: record on alarm, 2: record all the time. */
    public void setSavaMode(int mode) {
        JSONObject obj = configObj();
        try {
            obj.put("RecordMode", MODES[mode]);
            JSONArray mask = obj.optJSONArray("Mask");
            if (mask == null) {
                mask = new JSONArray();
                for (int day = 0; day < 7; day++) {
                    mask.put(new JSONArray());
                }
                obj.put("Mask", mask);
            }
            for (int day = 0; day < mask.length(); day++) {
                JSONArray sections = mask.getJSONArray(day);
                for (int i = 0; i < Math.max(sections.length(), 6); i++) {
                    sections.put(i, MASKS[mode]);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
