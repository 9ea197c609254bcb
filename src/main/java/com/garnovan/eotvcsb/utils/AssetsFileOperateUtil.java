package com.garnovan.eotvcsb.utils;

/** Asset file helpers; LoadingActivity imports it and copies its asset inline, so it has no members yet. */
public final class AssetsFileOperateUtil {

    private AssetsFileOperateUtil() {
    }
}
