// Stand-in for the camera SDK's H264_DVR_FILE_DATA: one recording on the camera's storage
// (size in KB, start and end time), plus the app's download state for its row.
package com.lib.sdk.struct;

import java.io.Serializable;

public class H264_DVR_FILE_DATA implements Serializable {
    public int st_1_size;
    public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
    public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

    public int downloadType;
    public boolean isChecked;
    public double currentPos;
    public boolean hasPlayed;

    public String getFormatYear() {
        return getStartTimeOfYear().substring(0, 10);
    }

    public String getStartTimeOfDay() {
        return getStartTimeOfYear().substring(11);
    }

    public String getStartTimeOfYear() {
        return st_3_beginTime.toString();
    }

    public String getEndTimeOfYear() {
        return st_4_endTime.toString();
    }

    @Override
    public String toString() {
        return st_3_beginTime + "~" + st_4_endTime + "," + st_1_size;
    }
}
