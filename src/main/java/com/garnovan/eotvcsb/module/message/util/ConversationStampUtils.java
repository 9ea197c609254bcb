package com.garnovan.eotvcsb.module.message.util;

import android.text.TextUtils;

import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * The stamp gate of a private conversation: with stamps enabled, each message to another user costs one stamp when
 * the stamp mode applies to the current user (0: everyone, 1: actual VIPs, 2: everyone).
 */
public class ConversationStampUtils {

    public static boolean needsStamp(String targetId) {
        if (TextUtils.isEmpty(targetId) || ConversationUtils.isSystemAccount(targetId)) {
            return false;
        }
        if (MyApplication.dataConfig == null || !MyApplication.dataConfig.isStampEnabled()) {
            return false;
        }
        int mode = MyApplication.dataConfig.getStampMode();
        return mode == 0 || mode == 2 || (mode == 1 && MyApplication.isActualVip());
    }
}
