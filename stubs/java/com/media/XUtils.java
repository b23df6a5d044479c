// Stand-in for the XUtils helper library: dates, units, app identity and the device password
// rule.
package com.media;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XUtils {

    /** The text as a date in local time, or null if it does not match the pattern. */
    public static Date str2Date(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** A device password has 8 to 32 characters, only letters and digits, and both of them. */
    public static boolean isCorrectDevPassword(String pwd) {
        return pwd != null && pwd.matches("(?=.*[A-Za-z])(?=.*[0-9])[A-Za-z0-9]{8,32}");
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
