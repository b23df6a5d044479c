// Stand-in for the camera SDK's OPStorageManagerBean: "OPStorageManager", a storage command
// (e.g. clear a partition).
package com.lib.funsdk.support.config;

public class OPStorageManagerBean {
    public String Action;
    public int SerialNo;
    public String Type;
    public int PartNo;

    public void setAction(String action) {
        Action = action;
    }

    public void setSerialNo(int serialNo) {
        SerialNo = serialNo;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setPartNo(int partNo) {
        PartNo = partNo;
    }
}
