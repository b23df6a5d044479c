// Stand-in for the camera SDK's OnFunDeviceSerialListener: the transparent serial channel
// to the lamp.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceSerialListener {
    void onDeviceSerialOpenSuccess(FunDevice funDevice);

    void onDeviceSerialOpenFailed(FunDevice funDevice, Integer errCode);

    void onDeviceSerialWriteSuccess(FunDevice funDevice);

    void onDeviceSerialWriteFailed(FunDevice funDevice, Integer errCode);

    void onDeviceSerialTransmitData(FunDevice funDevice, byte[] data);
}
