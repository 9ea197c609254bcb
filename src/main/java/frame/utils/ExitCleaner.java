package frame.utils;

import java.io.File;

/** Clears data left behind when the app is forced to exit. */
public class ExitCleaner {

    /** Deletes everything inside the directory at path (or the file at path). */
    public static void clean(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File target = new File(path);
        if (target.isDirectory()) {
            deleteContents(target);
        } else {
            target.delete();
        }
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
