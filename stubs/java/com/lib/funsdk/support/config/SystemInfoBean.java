// Stand-in for the camera SDK's SystemInfoBean: "SystemInfo", the camera's model and firmware.
package com.lib.funsdk.support.config;

public class SystemInfoBean {
    public String DeviceModel;
    public String HardWare;
    public String SoftWareVersion;
    public String BuildTime;

    public String getDeviceModel() {
        return DeviceModel;
    }

    public String getHardWare() {
        return HardWare;
    }

    public String getSoftWareVersion() {
        return SoftWareVersion;
    }

    public String getBuildTime() {
        return BuildTime;
    }
}
