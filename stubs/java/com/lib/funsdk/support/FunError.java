// Stand-in for the camera SDK's FunError: the text shown for an error code the SDK answered.
package com.lib.funsdk.support;

import android.util.SparseArray;

public class FunError {

    private static final SparseArray<String> TEXTS = new SparseArray<>();

    static {
        TEXTS.put(-10005, "The request timed out");
        TEXTS.put(-11301, "Wrong device password");
        TEXTS.put(-11303, "The device refused the login");
        TEXTS.put(-11401, "The device must restart to apply the change");
        TEXTS.put(-11502, "The device's serial channel is not open");
        TEXTS.put(-100003, "Enter the device password");
        TEXTS.put(-400102, "The device cannot be reached");
    }

    public static String getErrorStr(Integer code) {
        if (code == null) {
            return null;
        }
        String text = TEXTS.get(code);
        return text != null ? text : "Error " + code;
    }
}
