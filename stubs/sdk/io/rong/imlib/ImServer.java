// Part of the RongCloud IM stand-in (io.rong.*): the IM server, in memory, that RongIMClient talks to.
// It knows the IM tokens the app's backend issued (registerToken), keeps each user's messages as that
// user's client sees them, counts unread ones per conversation, hands a message sent by the connected
// user to the target (the app's client in this process, or a test's listener for another user), and
// lets a test or run send a message as another user (deliverAs). Bodies travel as the bytes of
// MessageContent.encode() and are rebuilt with the (byte[]) constructor of the registered type.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImServer {

    /** Told of every message stored for the client's user (sent, inserted or received). */
    public interface StoreListener {
        void onStored(Message message);
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, List<Message>> stores = new HashMap<>();
    private static final Map<String, List<Message>> pending = new HashMap<>();
    private static final Map<String, List<RongIMClient.OnReceiveMessageListener>> peerListeners = new HashMap<>();
    private static final Map<String, Set<String>> chatRooms = new HashMap<>();
    private static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    private static final List<StoreListener> storeListeners = new CopyOnWriteArrayList<>();
    private static String clientUserId;
    private static int nextMessageId = 1;

    static {
        registerBuiltInTypes();
    }

    private ImServer() {
    }

    private static void registerBuiltInTypes() {
        registerType(TextMessage.class);
        registerType(ImageMessage.class);
        registerType(CommandMessage.class);
        registerType(RichContentMessage.class);
    }

    // ---- hooks for the backend stand-in, tests and runs ----

    /** The app's backend issued this IM token to this user; connect(token) now succeeds. */
    public static synchronized void registerToken(String token, String userId) {
        tokens.put(token, userId);
    }

    /** Forgets tokens, messages, rooms, listeners and registered types (built-in types stay). */
    public static synchronized void reset() {
        tokens.clear();
        stores.clear();
        pending.clear();
        peerListeners.clear();
        chatRooms.clear();
        types.clear();
        storeListeners.clear();
        registerBuiltInTypes();
        clientUserId = null;
        nextMessageId = 1;
    }

    /** Plays another user: the listener gets what is sent to userId (pending ones at once). */
    public static void addPeerListener(String userId, RongIMClient.OnReceiveMessageListener listener) {
        List<Message> waiting;
        synchronized (ImServer.class) {
            List<RongIMClient.OnReceiveMessageListener> list = peerListeners.get(userId);
            if (list == null) {
                list = new ArrayList<>();
                peerListeners.put(userId, list);
            }
            list.add(listener);
            waiting = pending.remove(userId);
        }
        if (waiting != null) {
            for (int i = 0; i < waiting.size(); i++) {
                listener.onReceived(waiting.get(i), waiting.size() - 1 - i);
            }
        }
    }

    public static synchronized void removePeerListeners(String userId) {
        peerListeners.remove(userId);
    }

    /** A private message from fromUserId to toUserId, as if fromUserId's client had sent it. */
    public static Message deliverAs(String fromUserId, String toUserId, MessageContent content) {
        return deliverAs(fromUserId, Conversation.ConversationType.PRIVATE, toUserId, content);
    }

    /** A message from fromUserId into the conversation (type, targetId); returns the sender's copy. */
    public static Message deliverAs(String fromUserId, Conversation.ConversationType type, String targetId,
                                    MessageContent content) {
        return send(fromUserId, type, targetId, content, System.currentTimeMillis());
    }

    /** The messages userId's client holds in a conversation, oldest first. */
    public static synchronized List<Message> getMessages(String userId, Conversation.ConversationType type,
                                                         String targetId) {
        List<Message> out = new ArrayList<>();
        for (Message m : store(userId)) {
            if (m.getConversationType() == type && eq(m.getTargetId(), targetId)) {
                out.add(m);
            }
        }
        return out;
    }

    /** Every message userId has sent (any conversation), oldest first. */
    public static synchronized List<Message> getSentMessages(String userId) {
        List<Message> out = new ArrayList<>();
        for (Message m : store(userId)) {
            if (m.getMessageDirection() == Message.MessageDirection.SEND && eq(m.getSenderUserId(), userId)) {
                out.add(m);
            }
        }
        return out;
    }

    public static synchronized int getUnreadCount(String userId, Conversation.ConversationType type, String targetId) {
        int n = 0;
        for (Message m : store(userId)) {
            if (m.getConversationType() == type && eq(m.getTargetId(), targetId) && isUnread(m)) {
                n++;
            }
        }
        return n;
    }

    public static synchronized int getTotalUnreadCount(String userId) {
        int n = 0;
        for (Message m : store(userId)) {
            if (isUnread(m)) {
                n++;
            }
        }
        return n;
    }

    /** The user logged in elsewhere: the app's client is dropped (KICKED_OFFLINE_BY_OTHER_CLIENT). */
    public static void kickClient() {
        synchronized (ImServer.class) {
            if (clientUserId == null) {
                return;
            }
            clientUserId = null;
        }
        RongIMClient.getInstance().kicked();
    }

    /** The user the app's client is connected as, or null. */
    public static synchronized String getClientUserId() {
        return clientUserId;
    }

    public static synchronized Set<String> getChatRoomMembers(String chatRoomId) {
        Set<String> members = chatRooms.get(chatRoomId);
        return members == null ? new HashSet<String>() : new HashSet<>(members);
    }

    public static void addStoreListener(StoreListener listener) {
        storeListeners.add(listener);
    }

    public static void removeStoreListener(StoreListener listener) {
        storeListeners.remove(listener);
    }

    // ---- used by RongIMClient ----

    static synchronized void registerType(Class<? extends MessageContent> type) {
        String name = MessageContent.objectNameOf(type);
        if (name == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        types.put(name, type);
    }

    static synchronized boolean isRegistered(String objectName) {
        return types.containsKey(objectName);
    }

    /** The user id the token was issued to, or null. */
    static synchronized String userIdForToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The client connects as userId; returns what arrived for it while it was away, oldest first. */
    static synchronized List<Message> attachClient(String userId) {
        clientUserId = userId;
        List<Message> waiting = pending.remove(userId);
        return waiting == null ? new ArrayList<Message>() : waiting;
    }

    static synchronized void detachClient() {
        clientUserId = null;
    }

    /**
     * Sends from senderId: the sender's copy is stored (when the type is stored) and one copy goes to
     * every receiver. Returns the sender's copy.
     */
    static Message send(String senderId, Conversation.ConversationType type, String targetId,
                        MessageContent content, long sentTime) {
        List<Message> forClient = new ArrayList<>();
        Map<Message, List<RongIMClient.OnReceiveMessageListener>> forPeers = new HashMap<>();
        Message own;
        synchronized (ImServer.class) {
            own = newMessage(type, targetId, senderId, Message.MessageDirection.SEND, content, sentTime);
            own.setSentStatus(Message.SentStatus.SENT);
            storeIfKept(senderId, own);
            for (String receiver : receivers(senderId, type, targetId)) {
                String conversationId = type == Conversation.ConversationType.PRIVATE ? senderId : targetId;
                Message copy = newMessage(type, conversationId, senderId, Message.MessageDirection.RECEIVE,
                        wireCopy(content), sentTime);
                copy.setSentStatus(Message.SentStatus.SENT);
                copy.setReceivedTime(System.currentTimeMillis());
                storeIfKept(receiver, copy);
                List<RongIMClient.OnReceiveMessageListener> peers = peerListeners.get(receiver);
                if (receiver.equals(clientUserId)) {
                    forClient.add(copy);
                } else if (peers != null && !peers.isEmpty()) {
                    forPeers.put(copy, new ArrayList<>(peers));
                } else {
                    queue(receiver, copy);
                }
            }
        }
        announce(own, senderId);
        for (Message m : forClient) {
            announce(m, clientUserIdNow());
            RongIMClient.dispatchReceived(m, 0);
        }
        for (Map.Entry<Message, List<RongIMClient.OnReceiveMessageListener>> e : forPeers.entrySet()) {
            for (RongIMClient.OnReceiveMessageListener l : e.getValue()) {
                l.onReceived(e.getKey(), 0);
            }
        }
        return own;
    }

    /** Stores a message on ownerId's client only (nothing is sent). */
    static Message insert(String ownerId, Conversation.ConversationType type, String targetId, String senderId,
                          Message.MessageDirection direction, Message.SentStatus sentStatus,
                          Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime) {
        Message m;
        synchronized (ImServer.class) {
            m = newMessage(type, targetId, senderId, direction, content, sentTime);
            m.setSentStatus(sentStatus);
            m.setReceivedStatus(receivedStatus);
            if (direction == Message.MessageDirection.RECEIVE) {
                m.setReceivedTime(System.currentTimeMillis());
            }
            store(ownerId).add(m);
        }
        announce(m, ownerId);
        return m;
    }

    static synchronized Message find(String ownerId, int messageId) {
        for (Message m : store(ownerId)) {
            if (m.getMessageId() == messageId) {
                return m;
            }
        }
        return null;
    }

    static synchronized boolean delete(String ownerId, int[] messageIds) {
        boolean any = false;
        List<Message> list = store(ownerId);
        for (int id : messageIds) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getMessageId() == id) {
                    list.remove(i);
                    any = true;
                }
            }
        }
        return any;
    }

    static synchronized void clearUnread(String ownerId, Conversation.ConversationType type, String targetId) {
        for (Message m : store(ownerId)) {
            if (m.getConversationType() == type && eq(m.getTargetId(), targetId)
                    && m.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                m.getReceivedStatus().setRead();
            }
        }
    }

    static synchronized void joinChatRoom(String chatRoomId, String userId) {
        Set<String> members = chatRooms.get(chatRoomId);
        if (members == null) {
            members = new LinkedHashSet<>();
            chatRooms.put(chatRoomId, members);
        }
        members.add(userId);
    }

    static synchronized boolean quitChatRoom(String chatRoomId, String userId) {
        Set<String> members = chatRooms.get(chatRoomId);
        boolean was = members != null && members.remove(userId);
        List<Message> list = store(userId);
        for (int i = list.size() - 1; i >= 0; i--) {
            Message m = list.get(i);
            if (m.getConversationType() == Conversation.ConversationType.CHATROOM && eq(m.getTargetId(), chatRoomId)) {
                list.remove(i);
            }
        }
        return was;
    }

    static synchronized boolean isInChatRoom(String chatRoomId, String userId) {
        Set<String> members = chatRooms.get(chatRoomId);
        return members != null && members.contains(userId);
    }

    // ---- inside ----

    private static synchronized String clientUserIdNow() {
        return clientUserId;
    }

    private static List<String> receivers(String senderId, Conversation.ConversationType type, String targetId) {
        List<String> out = new ArrayList<>();
        if (type == Conversation.ConversationType.PRIVATE || type == Conversation.ConversationType.SYSTEM) {
            if (targetId != null && !targetId.equals(senderId)) {
                out.add(targetId);
            }
        } else {
            Set<String> members = chatRooms.get(targetId);
            if (members != null) {
                for (String member : members) {
                    if (!member.equals(senderId)) {
                        out.add(member);
                    }
                }
            }
        }
        return out;
    }

    private static Message newMessage(Conversation.ConversationType type, String targetId, String senderId,
                                      Message.MessageDirection direction, MessageContent content, long sentTime) {
        Message m = Message.obtain(targetId, type, content);
        m.setMessageId(nextMessageId++);
        m.setSenderUserId(senderId);
        m.setMessageDirection(direction);
        m.setSentTime(sentTime);
        return m;
    }

    /** The body as the receiver decodes it from the wire, through the registered type. */
    private static MessageContent wireCopy(MessageContent content) {
        if (content == null) {
            return null;
        }
        Class<? extends MessageContent> type = types.get(MessageContent.objectNameOf(content.getClass()));
        byte[] bytes = content.encode();
        if (type == null || bytes == null) {
            return content;
        }
        try {
            return type.getConstructor(byte[].class).newInstance((Object) bytes);
        } catch (ReflectiveOperationException e) {
            return content;
        }
    }

    private static void storeIfKept(String ownerId, Message m) {
        if (m.getContent() == null || MessageContent.flagOf(m.getContent().getClass()) != MessageTag.NONE) {
            store(ownerId).add(m);
        }
    }

    private static void queue(String userId, Message m) {
        List<Message> list = pending.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            pending.put(userId, list);
        }
        list.add(m);
    }

    private static List<Message> store(String userId) {
        List<Message> list = stores.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            stores.put(userId, list);
        }
        return list;
    }

    private static boolean isUnread(Message m) {
        return m.getMessageDirection() == Message.MessageDirection.RECEIVE
                && m.getConversationType() != Conversation.ConversationType.CHATROOM
                && !m.getReceivedStatus().isRead()
                && m.getContent() != null
                && (MessageContent.flagOf(m.getContent().getClass()) & MessageTag.ISCOUNTED) != 0;
    }

    /** Tells the store listeners (on the main thread) of a message kept for the client's user. */
    private static void announce(final Message m, String ownerId) {
        if (ownerId == null || !ownerId.equals(clientUserIdNow()) || storeListeners.isEmpty()) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StoreListener l : storeListeners) {
                    l.onStored(m);
                }
            }
        });
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
