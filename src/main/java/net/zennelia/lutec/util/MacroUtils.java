package net.zennelia.lutec.util;

import android.content.Context;

import net.zennelia.lutec.R;

/**
 * The app's feature switches, set in res/values/bools.xml.
 */
public class MacroUtils {

    // The bool resource named like the macro in lower case, e.g. SUPPORT_RTSP -> support_rtsp;
    // false when there is none.
    public static boolean checkSupport(Context context, String macro) {
        int id = context.getResources().getIdentifier(macro.toLowerCase(), "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    public static boolean openDeviceCheck(Context context) {
        return context.getResources().getBoolean(R.bool.open_device_check);
    }
}
