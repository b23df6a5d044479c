// Stand-in for the camera SDK's FileUtils: deleting, emptying and writing files, and storage
// sizes as text.
package com.lib.funsdk.support.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes the files in a folder, keeping the folder. */
    public static void cleanFolder(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static boolean byteToFile(byte[] data, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** A storage size given in MB, as MB or GB text with the given decimals. */
    public static String FormetFileSize(long sizeMb, int decimals) {
        if (sizeMb >= 1024) {
            return String.format(Locale.US, "%." + decimals + "fGB", sizeMb / 1024d);
        }
        return String.format(Locale.US, "%." + decimals + "fMB", (double) sizeMb);
    }
}
