package com.garnovan.eotvcsb.module.message.util;

import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * Marks a private conversation as read when it is shown, so the unread counts (badges) drop to 0 for it.
 */
public class ConversationTracker {

    public static void onConversationShown(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, null);
    }
}
