package com.boblive.host.utils.common;

import java.io.File;
import java.io.IOException;

public class FileUtil {

    public static boolean isHaveOfFile(String path) {
        return path != null && new File(path).exists();
    }

    /** Deletes the file (or directory tree); a missing file is no error. */
    public static void delFile(String path) throws IOException {
        if (path == null) {
            return;
        }
        delete(new File(path));
    }

    private static void delete(File f) throws IOException {
        if (!f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!f.delete()) {
            throw new IOException("cannot delete " + f.getAbsolutePath());
        }
    }
}
