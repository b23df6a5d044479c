// Stand-in for the camera SDK's H264_DVR_DEVICEINFO: a camera's identity and firmware, as
// answered to an attribute request.
package com.lib.sdk.struct;

import java.io.Serializable;

public class H264_DVR_DEVICEINFO implements Serializable {
    public String st_0_sSerialNumber;
    public String st_1_sSoftWareVersion;
    public String st_2_sBuildTime;
}
