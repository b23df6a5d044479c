// Stand-in for the camera SDK's OnFunChangeLinkListener: result of linking or unlinking a
// camera's alarm push.
package com.lib.funsdk.support;

public interface OnFunChangeLinkListener {
    void DeviceLinkSuccess();

    void DeviceLinkFaile(int deviceId);
}
