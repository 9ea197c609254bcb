// Stand-in for RePlugin's file helper, under the scrambled name the app calls
// (com.qihoo360.replugin.utils.c): h(File) deletes a file, or a folder with what it holds.
package com.qihoo360.replugin.utils;

import java.io.File;

public class c {

    public static boolean h(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                h(child);
            }
        }
        return file.delete();
    }
}
