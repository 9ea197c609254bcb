package com.garnovan.eotvcsb.module.message.util;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * Which private conversations are with the app's own account (the matchmaker of the guide conversation) and what
 * follows from it: no VIP gate, no tips, no calls, gifts or block menu.
 */
public class ConversationUtils {

    /** The app's own account: the guide (matchmaker) user of the data config. */
    public static boolean isSystemAccount(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return false;
        }
        return MyApplication.dataConfig != null
                && TextUtils.equals(targetId, MyApplication.dataConfig.getGuideUserId() + "");
    }

    /** The safety tips are shown in conversations with other users. */
    public static boolean showsTips(String targetId) {
        return !TextUtils.isEmpty(targetId) && !isSystemAccount(targetId);
    }

    /** Chatting with the app's own account is free: the wait-reply and buy-VIP states do not apply. */
    public static boolean isFreeChatTarget(String targetId) {
        return isSystemAccount(targetId);
    }

    public static void showFreeChatTip(Activity activity) {
        Toast.makeText(activity, R.string.widgets_free_chat_tip, Toast.LENGTH_SHORT).show();
    }
}
