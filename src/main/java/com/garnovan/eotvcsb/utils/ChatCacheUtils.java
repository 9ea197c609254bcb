package com.garnovan.eotvcsb.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.garnovan.eotvcsb.bean.MessageExtra;
import com.garnovan.eotvcsb.event.ChatEventManager;
import com.garnovan.eotvcsb.parser.ResponseParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import frame.prefs.PrefUtils;
import frame.storage.ObjectCache;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * What the app knows about each chat partner (by IM target id) during this login: the contact state map
 * the chat screens read ("contact_state" "1" contacted / "2" accepted, "next_step", "is_active",
 * "other_user_online", "other_user_sex", "waitReply", "reply_statu", "agree_statu", "date_id",
 * "response_theme", "theme_id", "answered", "viewed", "message_state"), and the unread messages
 * received from each partner. Cleared at logout.
 */
public class ChatCacheUtils {

    public static final String ACTION_REFRESH_CONVERSATION = "refreshConversation";

    private static final ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> CONTACTS =
            new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Integer> UNREAD = new ConcurrentHashMap<>();

    // ---- the state map ----

    /** The partner's state map, or null when nothing is known yet. */
    public static ConcurrentHashMap<String, Object> getContactInfo(String targetId) {
        return targetId == null ? null : CONTACTS.get(targetId);
    }

    public static ConcurrentHashMap<String, Object> getChatState(String targetId) {
        return getContactInfo(targetId);
    }

    public static ConcurrentHashMap<String, Object> getChatInfo(String targetId) {
        return getContactInfo(targetId);
    }

    /** Replaces the partner's state map. */
    public static void saveChatState(String targetId, ConcurrentHashMap<String, Object> state) {
        if (targetId == null) {
            return;
        }
        if (state == null) {
            CONTACTS.remove(targetId);
        } else {
            CONTACTS.put(targetId, state);
        }
    }

    public static void putChatInfo(String targetId, ConcurrentHashMap<String, Object> state) {
        saveChatState(targetId, state);
    }

    /** Sets the given fields of the partner's state; a null argument leaves that field as it is. */
    public static void saveContactInfo(String targetId, String contactState, String nextStep, Boolean isActive,
                                       String online, String sex, Boolean replied, Boolean agreed, String dateId) {
        Map<String, Object> map = mapOf(targetId);
        if (map == null) {
            return;
        }
        set(map, "contact_state", contactState);
        set(map, "next_step", nextStep);
        set(map, "is_active", isActive);
        set(map, "other_user_online", online);
        set(map, "other_user_sex", sex);
        set(map, "reply_statu", replied);
        set(map, "agree_statu", agreed);
        set(map, "date_id", dateId);
    }

    public static void updateChatState(String targetId, String contactState, String nextStep, Boolean isActive,
                                       String online, String sex, Boolean replied, Boolean agreed, String dateId) {
        saveContactInfo(targetId, contactState, nextStep, isActive, online, sex, replied, agreed, dateId);
    }

    public static void updateChatInfo(String targetId, String contactState, String nextStep, Boolean isActive,
                                      String online, String sex, Boolean replied, Boolean agreed, String dateId) {
        saveContactInfo(targetId, contactState, nextStep, isActive, online, sex, replied, agreed, dateId);
    }

    /** The state of a theme invite: contact state, the theme, whether the user responded to it. */
    public static void saveThemeState(String targetId, String contactState, String themeId, Boolean responded) {
        Map<String, Object> map = mapOf(targetId);
        if (map == null) {
            return;
        }
        set(map, "contact_state", contactState);
        set(map, "theme_id", themeId);
        set(map, "response_theme", responded);
    }

    /** The state of a date: contact state, whether the user replied to it / agreed to it, the date. */
    public static void saveDateState(String targetId, String contactState, Boolean replied, Boolean agreed,
                                     String dateId) {
        saveContactInfo(targetId, contactState, null, null, null, null, replied, agreed, dateId);
    }

    /** The user is waiting for the partner's reply (or no longer). */
    public static void saveWaitReply(String targetId, boolean waiting) {
        Map<String, Object> map = mapOf(targetId);
        if (map != null) {
            map.put("waitReply", waiting);
        }
    }

    /** The user answered the partner's greeting or invite. */
    public static void markAnswered(String targetId) {
        Map<String, Object> map = mapOf(targetId);
        if (map != null) {
            map.put("answered", Boolean.TRUE);
        }
    }

    /** The user saw the partner's messages: no unread ones any more. */
    public static void markMessageViewed(String targetId) {
        Map<String, Object> map = mapOf(targetId);
        if (map == null) {
            return;
        }
        map.put("viewed", Boolean.TRUE);
        UNREAD.remove(targetId);
        RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, targetId, null);
    }

    /** The state of the conversation (1 = the user wrote first: greeting or reply sent). */
    public static void setMessageState(String targetId, int state) {
        Map<String, Object> map = mapOf(targetId);
        if (map != null) {
            map.put("message_state", state);
        }
    }

    public static void setConversationState(String targetId, Integer state) {
        if (state != null) {
            setMessageState(targetId, state.intValue());
        }
    }

    /** Tells the conversation list that this conversation changed (broadcast ACTION_REFRESH_CONVERSATION). */
    public static void refreshConversation(String targetId) {
        Context context = MyApplication.getInstance();
        if (context != null) {
            context.sendBroadcast(new Intent(ACTION_REFRESH_CONVERSATION).putExtra("targetId", targetId)
                    .setPackage(context.getPackageName()));
        }
    }

    // ---- unread ----

    /** Messages received from the partner since the user last viewed them. */
    public static int getUnreadCount(String targetId) {
        Integer n = targetId == null ? null : UNREAD.get(targetId);
        return n == null ? 0 : n.intValue();
    }

    /** One more message received from the partner (MyApplication's IM listener). */
    public static void onMessageReceived(String targetId) {
        if (targetId == null) {
            return;
        }
        synchronized (UNREAD) {
            UNREAD.put(targetId, getUnreadCount(targetId) + 1);
        }
    }

    /**
     * A received message's extra with an extratype (MyApplication's IM listener): kept as a MessageExtra under
     * "jm_message_extra_cache_" + my id + targetId, where the chat screen reads it, and the open chat told.
     */
    public static void onExtraReceived(String targetId, String text, String extraJson) {
        MessageExtra extra = ResponseParser.parseMessageExtra(extraJson, text);
        if (extra == null || MyApplication.user == null) {
            return;
        }
        String key = "jm_message_extra_cache_" + MyApplication.getUserIdLong() + targetId;
        ObjectCache.put(key, extra);
        PrefUtils.putString(key, key);
        ChatEventManager.getInstance().notifyNoticeReceived(key);
    }

    // ---- sending ----

    /**
     * Sends text to the partner as an IM text message carrying extraJson; when it is sent, handler gets
     * what (obj = the message id); when it fails, what with arg1 = -1.
     */
    public static void sendReplyMessage(String text, String targetId, String extraJson, final Handler handler,
                                        final int what) {
        TextMessage message = TextMessage.obtain(text == null ? "" : text);
        if (!TextUtils.isEmpty(extraJson)) {
            message.setExtra(extraJson);
        }
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, message, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        if (handler != null) {
                            handler.obtainMessage(what, messageId).sendToTarget();
                        }
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        if (handler != null) {
                            handler.obtainMessage(what, -1, 0, messageId).sendToTarget();
                        }
                    }
                }, (RongIMClient.ResultCallback<Message>) null);
    }

    /** Same as sendReplyMessage: the message is sent and kept in the conversation. */
    public static void saveMessage(String text, String targetId, String extraJson, Handler handler, int what) {
        sendReplyMessage(text, targetId, extraJson, handler, what);
    }

    /** Forgets everything (logout). */
    public static void clear() {
        CONTACTS.clear();
        UNREAD.clear();
    }

    private static Map<String, Object> mapOf(String targetId) {
        if (targetId == null) {
            return null;
        }
        ConcurrentHashMap<String, Object> map = CONTACTS.get(targetId);
        if (map == null) {
            ConcurrentHashMap<String, Object> fresh = new ConcurrentHashMap<>();
            map = CONTACTS.putIfAbsent(targetId, fresh);
            if (map == null) {
                map = fresh;
            }
        }
        return map;
    }

    private static void set(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
