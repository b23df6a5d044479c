// Stand-in for the camera SDK's OnFunLoginListener: account login events.
package com.lib.funsdk.support;

public interface OnFunLoginListener {
    void onLoginSuccess();

    void onLoginFailed(Integer errCode);

    void onLogout();
}
