// Stand-in for the camera SDK's FunDevStatus: a camera's reachability.
package com.lib.funsdk.support.models;

public enum FunDevStatus {
    STATUS_UNKNOWN, STATUS_ONLINE, STATUS_OFFLINE
}
