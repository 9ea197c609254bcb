// Stand-in for RongCloud IMLib's RongIMClient (io.rong.imlib): the IM client of this process, over the
// in-memory io.rong.imlib.ImServer. connect(token) succeeds only for a token the server was told of;
// sends, inserts, history, unread counts and chat rooms go to the server for the connected user;
// results come back on the main thread, as the real client's do.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongIMClient {

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        NOT_CONNECTED(30001, "not connected"),
        TOKEN_INCORRECT(31004, "token incorrect"),
        NOT_IN_CHATROOM(23406, "not in chat room"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String message;

        ErrorCode(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class OperationCallback {
        public abstract void onSuccess();

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class SendMessageCallback {
        public abstract void onSuccess(Integer messageId);

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        /** The token is not one the server issued. */
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** left: how many more messages of this batch follow. */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, TOKEN_INCORRECT, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static Context appContext;
    private static String appKey;
    private static OnReceiveMessageListener receiveListener;
    private static final List<OnReceiveMessageListener> addedListeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatusListener statusListener;

    private final Map<Message, ErrorCode> failedSends = Collections.synchronizedMap(new IdentityHashMap<Message, ErrorCode>());
    private String currentUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;

    protected RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Leaves the app key unset, so getAppKey gives null unless the two-argument init ran; the
     * SDK's one-argument init instead reads the key from the application's manifest meta-data.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void init(Context context, String key) {
        init(context);
        appKey = key;
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        ImServer.registerType(type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    /** Another receive listener, told after the one set by setOnReceiveMessageListener. */
    public static void addOnReceiveMessageListener(OnReceiveMessageListener listener) {
        if (listener != null && !addedListeners.contains(listener)) {
            addedListeners.add(listener);
        }
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageListener listener) {
        addedListeners.remove(listener);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    /** Connects with an IM token the backend issued; what arrived meanwhile is handed to the listener. */
    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        final String userId = ImServer.userIdForToken(token);
        if (userId == null) {
            INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onTokenIncorrect();
                    }
                }
            });
            return INSTANCE;
        }
        INSTANCE.currentUserId = userId;
        final List<Message> waiting = ImServer.attachClient(userId);
        // The status listener goes straight to CONNECTED here, with no CONNECTING step before it
        // as the SDK reports while a connection is being made.
        INSTANCE.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(userId);
                }
            }
        });
        for (int i = 0; i < waiting.size(); i++) {
            dispatchReceived(waiting.get(i), waiting.size() - 1 - i);
        }
        return INSTANCE;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void disconnect() {
        if (currentUserId != null) {
            ImServer.detachClient();
        }
        setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
    }

    /** The server dropped this client because the user logged in elsewhere (ImServer.kickClient). */
    void kicked() {
        setStatus(ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    public void logout() {
        disconnect();
        currentUserId = null;
    }

    private boolean connected() {
        return status == ConnectionStatusListener.ConnectionStatus.CONNECTED && currentUserId != null;
    }

    // ---- sending ----

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, final SendMessageCallback callback,
                            final ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback, resultCallback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final SendMessageCallback callback, final ResultCallback<Message> resultCallback) {
        // pushContent and pushData are ignored because no push notification is ever made; the SDK
        // uses them as the text and data of the offline push for the message.
        final Message sent = send(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (resultCallback != null) {
                    resultCallback.onSuccess(sent);
                }
                if (callback != null) {
                    if (sent.getSentStatus() == Message.SentStatus.SENT) {
                        callback.onSuccess(sent.getMessageId());
                    } else {
                        callback.onError(sent.getMessageId(), errorFor(sent));
                    }
                }
            }
        });
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            final IRongCallback.ISendMessageCallback callback) {
        // onAttached is posted in the same main-thread task as the result, after the send has
        // finished, whereas the SDK reports onAttached once the message is stored, before the send
        // completes.
        final Message sent = send(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                callback.onAttached(sent);
                if (sent.getSentStatus() == Message.SentStatus.SENT) {
                    callback.onSuccess(sent);
                } else {
                    callback.onError(sent, errorFor(sent));
                }
            }
        });
    }

    /** Sends through the server; a message the client cannot send comes back FAILED (kept when connected). */
    private Message send(Message message) {
        Conversation.ConversationType type = message.getConversationType();
        ErrorCode error = null;
        if (!connected()) {
            error = ErrorCode.NOT_CONNECTED;
        } else if (message.getTargetId() == null || type == null || message.getContent() == null) {
            error = ErrorCode.PARAMETER_ERROR;
        } else if (type == Conversation.ConversationType.CHATROOM
                && !ImServer.isInChatRoom(message.getTargetId(), currentUserId)) {
            error = ErrorCode.NOT_IN_CHATROOM;
        }
        if (error == null) {
            return ImServer.send(currentUserId, type, message.getTargetId(), message.getContent(),
                    System.currentTimeMillis());
        }
        Message failed;
        if (currentUserId != null && type != null && message.getTargetId() != null) {
            failed = ImServer.insert(currentUserId, type, message.getTargetId(), currentUserId,
                    Message.MessageDirection.SEND, Message.SentStatus.FAILED, new Message.ReceivedStatus(0),
                    message.getContent(), System.currentTimeMillis());
        } else {
            failed = message;
            failed.setMessageDirection(Message.MessageDirection.SEND);
            failed.setSentStatus(Message.SentStatus.FAILED);
        }
        failedSends.put(failed, error);
        return failed;
    }

    private ErrorCode errorFor(Message failed) {
        ErrorCode error = failedSends.remove(failed);
        return error == null ? ErrorCode.UNKNOWN : error;
    }

    // ---- local store ----

    /** Inserts into this client's conversation; the sender decides the direction. Null when not connected. */
    public Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                 MessageContent content) {
        return insertMessage(type, targetId, senderUserId, content, System.currentTimeMillis());
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, ResultCallback<Message> callback) {
        deliver(callback, insertMessage(type, targetId, senderUserId, content, System.currentTimeMillis()));
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                              MessageContent content, long sentTime, ResultCallback<Message> callback) {
        deliver(callback, insertMessage(type, targetId, senderUserId, content, sentTime));
    }

    private Message insertMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                  MessageContent content, long sentTime) {
        if (currentUserId == null || type == null || targetId == null || content == null) {
            return null;
        }
        boolean mine = senderUserId == null || senderUserId.equals(currentUserId);
        return ImServer.insert(currentUserId, type, targetId, mine ? currentUserId : senderUserId,
                mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE,
                mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED,
                new Message.ReceivedStatus(mine ? 0 : 1), content, sentTime);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        Message m = null;
        if (currentUserId != null && type != null && targetId != null && content != null) {
            m = ImServer.insert(currentUserId, type, targetId, senderUserId, Message.MessageDirection.RECEIVE,
                    Message.SentStatus.SENT, receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus,
                    content, sentTime);
        }
        deliver(callback, m);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId,
                                      Message.SentStatus sentStatus, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message m = null;
        if (currentUserId != null && type != null && targetId != null && content != null) {
            m = ImServer.insert(currentUserId, type, targetId, currentUserId, Message.MessageDirection.SEND,
                    sentStatus, new Message.ReceivedStatus(0), content, System.currentTimeMillis());
        }
        deliver(callback, m);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        Message m = currentUserId == null ? null : ImServer.find(currentUserId, messageId);
        if (m != null) {
            m.setSentStatus(sentStatus);
        }
        deliver(callback, m == null ? null : Boolean.TRUE);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean ok = currentUserId != null && messageIds != null && ImServer.delete(currentUserId, messageIds);
        deliver(callback, currentUserId == null ? null : Boolean.valueOf(ok));
    }

    /** Messages older than oldestMessageId (-1: the newest ones), newest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        if (currentUserId == null) {
            deliver(callback, null);
            return;
        }
        List<Message> all = ImServer.getMessages(currentUserId, type, targetId);
        List<Message> out = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0 && out.size() < count; i--) {
            Message m = all.get(i);
            if (oldestMessageId < 0 || m.getMessageId() < oldestMessageId) {
                out.add(m);
            }
        }
        deliver(callback, out);
    }

    /** The newest count messages, newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        getHistoryMessages(type, targetId, -1, count, callback);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        deliver(callback, currentUserId == null ? null : Integer.valueOf(ImServer.getTotalUnreadCount(currentUserId)));
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        deliver(callback, currentUserId == null ? null
                : Integer.valueOf(ImServer.getUnreadCount(currentUserId, type, targetId)));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        if (currentUserId != null) {
            ImServer.clearUnread(currentUserId, type, targetId);
        }
        deliver(callback, currentUserId == null ? null : Boolean.TRUE);
    }

    // ---- chat rooms ----

    public void joinChatRoom(String chatRoomId, int defMessageCount, final OperationCallback callback) {
        // defMessageCount is ignored and no earlier room messages are handed over on joining; the
        // SDK uses it to fetch that many of the room's recent messages when the user joins.
        final boolean ok = connected() && chatRoomId != null;
        if (ok) {
            ImServer.joinChatRoom(chatRoomId, currentUserId);
        }
        operationResult(callback, ok, ErrorCode.NOT_CONNECTED);
    }

    public void quitChatRoom(String chatRoomId, final OperationCallback callback) {
        boolean ok = currentUserId != null && chatRoomId != null && ImServer.quitChatRoom(chatRoomId, currentUserId);
        operationResult(callback, ok, ErrorCode.NOT_IN_CHATROOM);
    }

    // ---- inside ----

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        final ConnectionStatusListener listener = statusListener;
        if (listener != null) {
            final ConnectionStatusListener.ConnectionStatus s = newStatus;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged(s);
                }
            });
        }
    }

    /** Hands a received message to the receive listener, on the main thread. */
    static void dispatchReceived(final Message message, final int left) {
        post(new Runnable() {
            @Override
            public void run() {
                OnReceiveMessageListener listener = receiveListener;
                if (listener != null) {
                    listener.onReceived(message, left);
                }
                for (OnReceiveMessageListener added : addedListeners) {
                    added.onReceived(message, left);
                }
            }
        });
    }

    private static void operationResult(final OperationCallback callback, final boolean ok, final ErrorCode error) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess();
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    /** Success with the value, or NOT_CONNECTED / PARAMETER_ERROR when it is null. */
    private <T> void deliver(final ResultCallback<T> callback, final T value) {
        final ErrorCode error = currentUserId == null ? ErrorCode.NOT_CONNECTED : ErrorCode.PARAMETER_ERROR;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (value != null) {
                    callback.onSuccess(value);
                } else {
                    callback.onError(error);
                }
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
