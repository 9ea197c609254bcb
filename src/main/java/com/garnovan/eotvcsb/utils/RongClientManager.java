package com.garnovan.eotvcsb.utils;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * The IM as the video plugin uses it (through PluginHostManager): it registers its message types, joins
 * one chat room at a time, sends into that room, and gets every received message on its event
 * handlers (Message what = EVENT_MESSAGE_RECEIVED, obj = the io.rong Message).
 */
public enum RongClientManager {
    INSTANCE;

    public static final int EVENT_MESSAGE_RECEIVED = 0x2001;
    public static final int EVENT_MESSAGE_SENT = 0x2002;
    public static final int EVENT_MESSAGE_SEND_FAILED = 0x2003;

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<>();
    private volatile String chatRoomId;

    public void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public void addEventHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeEventHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Hands a received message to every event handler (MyApplication's IM listener calls this). */
    public void dispatch(Message message) {
        post(EVENT_MESSAGE_RECEIVED, message);
    }

    public void joinChatRoom(final String roomId, int defMessageCount, final RongIMClient.OperationCallback callback) {
        RongIMClient.getInstance().joinChatRoom(roomId, defMessageCount, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                chatRoomId = roomId;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (callback != null) {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /** Leaves the chat room joined last. */
    public void quitChatRoom(final RongIMClient.OperationCallback callback) {
        String roomId = chatRoomId;
        chatRoomId = null;
        RongIMClient.getInstance().quitChatRoom(roomId, callback);
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    /** Sends content into the joined chat room; the event handlers hear whether it went out. */
    public void sendMessage(MessageContent content) {
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.CHATROOM, chatRoomId, content, null, null,
                new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onSuccess(Integer messageId) {
                        post(EVENT_MESSAGE_SENT, messageId);
                    }

                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                        post(EVENT_MESSAGE_SEND_FAILED, errorCode);
                    }
                }, (RongIMClient.ResultCallback<Message>) null);
    }

    private void post(int what, Object obj) {
        for (Handler handler : handlers) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }
}
