// Stand-in for the camera SDK's search time struct: a wall-clock time (month 1-12) used by
// H264_DVR_FINDINFO.
package com.lib.sdk.struct;

import java.io.Serializable;

public class SDK_TIME implements Serializable {
    public int st_0_dwYear;
    public int st_1_dwMonth;
    public int st_2_dwDay;
    public int st_3_dwHour;
    public int st_4_dwMinute;
    public int st_5_dwSecond;
}
