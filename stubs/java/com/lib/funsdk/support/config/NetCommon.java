// Stand-in for the camera SDK's NetCommon: "NetWork.NetCommon", the camera's address as
// {"HostIP":"0x…"} (hex, last octet first).
package com.lib.funsdk.support.config;

public class NetCommon {
    public String HostIP;

    public String getHostIp() {
        return HostIP;
    }
}
