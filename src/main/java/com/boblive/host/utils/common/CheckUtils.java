package com.boblive.host.utils.common;

public class CheckUtils {

    /** true for null and "". */
    public static boolean stringIsEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
