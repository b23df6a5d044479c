// Stand-in for the camera SDK's OnFunDeviceWiFiConfigListener: a camera joined through Wi-Fi
// quick config.
package com.lib.funsdk.support;

import com.lib.funsdk.support.models.FunDevice;

public interface OnFunDeviceWiFiConfigListener {
    void onDeviceWiFiConfigSetted(FunDevice funDevice);
}
