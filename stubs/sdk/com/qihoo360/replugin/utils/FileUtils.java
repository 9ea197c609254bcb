// Stand-in for RePlugin's file helper (com.qihoo360.replugin.utils.FileUtils): deleteQuietly(File)
// deletes a file, or a folder with what it holds.
package com.qihoo360.replugin.utils;

import java.io.File;

public class FileUtils {

    public static boolean deleteQuietly(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteQuietly(child);
            }
        }
        return file.delete();
    }
}
