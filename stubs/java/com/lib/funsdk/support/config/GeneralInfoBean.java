// Stand-in for the camera SDK's GeneralInfoBean: "General.General", what the camera does when
// its storage is full ("OverWrite" or "StopRecord").
package com.lib.funsdk.support.config;

public class GeneralInfoBean {
    public String OverWrite;
}
