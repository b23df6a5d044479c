// Stand-in for the camera SDK's StringUtils.
package com.lib.funsdk.support.utils;

public class StringUtils {

    public static boolean isStringNULL(String s) {
        return s == null || s.length() == 0;
    }
}
