/*
 * Writes a zip archive of a file or a whole directory tree. zipFolder opens the output and the
 * recursive zip adds an empty entry for each directory, then copies each file's bytes in 8 KB
 * chunks.
 */
package net.zennelia.lutec.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Zips a file, or a folder with everything under it, into zipFile.
     */
    public static void zipFolder(String src, String zipFile) throws Exception {
        File file = new File(src);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            // With no parent, the prefix is empty and the whole path becomes the entry name.
            zip(file.getParent() == null ? "" : file.getParent() + File.separator, file, out);
        }
    }

    // Entry names are paths relative to the source's parent folder.
    private static void zip(String root, File file, ZipOutputStream out) throws IOException {
        // Strips the root prefix. For example, root "/a/" and file "/a/b/c.txt" give the entry
        // "b/c.txt".
        String name = file.getPath().substring(root.length());
        if (file.isDirectory()) {
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            // listFiles returns null when the directory cannot be read, which leaves it as an
            // empty folder entry.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    zip(root, child, out);
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
