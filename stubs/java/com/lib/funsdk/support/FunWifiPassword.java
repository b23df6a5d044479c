// Stand-in for the camera SDK's FunWifiPassword: remembers the password given for each Wi-Fi
// network during device setup.
package com.lib.funsdk.support;

import java.util.HashMap;
import java.util.Map;

public class FunWifiPassword {

    private static final FunWifiPassword INSTANCE = new FunWifiPassword();

    private final Map<String, String> mPasswords = new HashMap<>();

    public static FunWifiPassword getInstance() {
        return INSTANCE;
    }

    public void saveWifiPassword(String ssid, String pwd) {
        mPasswords.put(ssid, pwd);
    }
}
