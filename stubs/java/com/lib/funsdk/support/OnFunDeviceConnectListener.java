// Stand-in for the camera SDK's OnFunDeviceConnectListener: connection events.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceConnectListener {
    void onDeviceReconnected(FunDevice funDevice);

    void onDeviceDisconnected(FunDevice funDevice);

    void onRequestDevStatus(boolean status);
}
