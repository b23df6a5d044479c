// Stand-in for the camera SDK's RecordParamEx: "ExtRecord.[0]", the same shape as RecordParam.
package com.lib.funsdk.support.config;

import org.json.JSONArray;

public class RecordParamEx extends RecordParam {

    @Override
    public String getConfigName() {
        return "ExtRecord.[0]";
    }

    public String getRecordMode() {
        return configObj().optString("RecordMode");
    }

    public String[][] getMask() {
        JSONArray mask = configObj().optJSONArray("Mask");
        String[][] result = new String[mask == null ? 0 : mask.length()][];
        for (int day = 0; day < result.length; day++) {
            JSONArray sections = mask.optJSONArray(day);
            result[day] = new String[sections == null ? 0 : sections.length()];
            for (int i = 0; i < result[day].length; i++) {
                result[day][i] = sections.optString(i);
            }
        }
        return result;
    }
}
