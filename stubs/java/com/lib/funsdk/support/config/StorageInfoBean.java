// Stand-in for the camera SDK's StorageInfoBean: one "StorageInfo" disk and its partitions,
// sizes as "0x…" hex MB.
package com.lib.funsdk.support.config;

import java.util.List;

public class StorageInfoBean {

    public static class Partition {
        public int DirverType;
        public String RemainSpace;
        public String TotalSpace;
        public int Status;
    }

    public int PartNumber;
    public List<Partition> Partition;
}
