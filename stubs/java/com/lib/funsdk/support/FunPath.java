// Stand-in for the camera SDK's FunPath: the folders under the app's storage where logs,
// firmware and files are kept.
package com.lib.funsdk.support;

import android.content.Context;

import java.io.File;

public class FunPath {

    /** The log folder (no trailing separator). */
    public static String PATH_LOG;

    private static String sDefaultPath;

    /** Called once with the application context before any path is used. */
    public static void init(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        sDefaultPath = base.getAbsolutePath() + File.separator;
        File log = new File(base, "log");
        log.mkdirs();
        PATH_LOG = log.getAbsolutePath();
    }

    /** The app's data folder, ending with a separator. */
    public static String getDefaultPath() {
        return sDefaultPath;
    }

    /** The firmware cache folder, ending with a separator. */
    public static String getDeviceUpdatePath() {
        return folder("update");
    }

    /** A sub-folder of the data folder, created if needed, ending with a separator. */
    public static String folder(String name) {
        File dir = new File(sDefaultPath, name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
