package com.garnovan.eotvcsb.utils;

/** App-wide constants. */
public class AppConstants {

    /**
     * What ExitCleaner.clean removes on a forced exit: the app's cache directory (absolute path),
     * set by MyApplication at start.
     */
    public static String EXIT_CLEAN_TARGET;
}
