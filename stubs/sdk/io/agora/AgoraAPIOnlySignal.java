// Stand-in for Agora's signalling SDK (io.agora.AgoraAPIOnlySignal): accounts log in to an in-memory
// switchboard; call invites, accepts, refusals, ends and instant messages are recorded and handed at
// once to the logged-in peer's CallBack (the sender's CallBack hears of failures). getInstance gives
// the app's client; a test or run plays the other side with its own `new AgoraAPIOnlySignal()`.
package io.agora;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgoraAPIOnlySignal extends AgoraAPI {
    public static final int ECODE_PEER_OFFLINE = 208;
    public static final int ECODE_NOT_LOGGED_IN = 102;

    /** One recorded call: type is invite, accept, refuse, end or message. */
    public static class Record {
        public final String type;
        public final String from;
        public final String to;
        public final String channel;
        public final int uid;
        public final String extra;
        public final boolean delivered;

        Record(String type, String from, String to, String channel, int uid, String extra, boolean delivered) {
            this.type = type;
            this.from = from;
            this.to = to;
            this.channel = channel;
            this.uid = uid;
            this.extra = extra;
            this.delivered = delivered;
        }

        @Override
        public String toString() {
            return type + " " + from + "->" + to + " ch=" + channel + " extra=" + extra + (delivered ? "" : " (undelivered)");
        }
    }

    private static final Map<String, AgoraAPIOnlySignal> online = new HashMap<>();
    private static final List<Record> records = Collections.synchronizedList(new ArrayList<Record>());
    private static AgoraAPIOnlySignal instance;

    private String appId;
    private String account;
    private int uid;
    private CallBack callback = new CallBack();

    public AgoraAPIOnlySignal() {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new AgoraAPIOnlySignal();
        }
        instance.appId = appId;
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void callbackSet(CallBack callback) {
        this.callback = callback == null ? new CallBack() : callback;
    }

    /** Logs account in (token, deviceId and the retry settings are not checked here). */
    public void login2(String appId, String account, String token, int uid, String deviceId, int retryTimeInSeconds,
                       int retryCount) {
        if (account == null || account.isEmpty()) {
            callback.onLoginFailed(ECODE_NOT_LOGGED_IN);
            return;
        }
        synchronized (online) {
            if (this.account != null) {
                online.remove(this.account);
            }
            this.account = account;
            this.uid = uid;
            online.put(account, this);
        }
        callback.onLoginSuccess(uid, 0);
    }

    public void logout() {
        synchronized (online) {
            if (account == null) {
                return;
            }
            if (online.get(account) == this) {
                online.remove(account);
            }
            account = null;
        }
        callback.onLogout(0);
    }

    /** 1 when logged in, else 0. */
    public int isOnline() {
        synchronized (online) {
            return account != null && online.get(account) == this ? 1 : 0;
        }
    }

    /** Same as isOnline(): 1 logged in, 0 not. */
    public int getStatus() {
        return isOnline();
    }

    public String getAccount() {
        return account;
    }

    // ---- calls ----

    public void channelInviteUser2(String channelID, String peerAccount, String extra) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        records.add(new Record("invite", account, peerAccount, channelID, uid, extra, peer != null));
        if (peer != null) {
            peer.callback.onInviteReceived(channelID, account, uid, extra);
        } else {
            callback.onInviteFailed(channelID, peerAccount, 0, isOnline() == 1 ? ECODE_PEER_OFFLINE : ECODE_NOT_LOGGED_IN, extra);
        }
    }

    public void channelInviteAccept(String channelID, String peerAccount, int peerUid, String extra) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        records.add(new Record("accept", account, peerAccount, channelID, peerUid, extra, peer != null));
        if (peer != null) {
            peer.callback.onInviteAcceptedByPeer(channelID, account, uid, extra);
        }
    }

    public void channelInviteRefuse(String channelID, String peerAccount, int peerUid, String extra) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        records.add(new Record("refuse", account, peerAccount, channelID, peerUid, extra, peer != null));
        if (peer != null) {
            peer.callback.onInviteRefusedByPeer(channelID, account, uid, extra);
        }
    }

    public void channelInviteEnd(String channelID, String peerAccount, int peerUid) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        records.add(new Record("end", account, peerAccount, channelID, peerUid, null, peer != null));
        if (peer != null) {
            peer.callback.onInviteEndByPeer(channelID, account, uid, "");
        }
    }

    public void messageInstantSend(String peerAccount, int peerUid, String msg, String msgID) {
        AgoraAPIOnlySignal peer = peer(peerAccount);
        records.add(new Record("message", account, peerAccount, null, peerUid, msg, peer != null));
        if (peer != null) {
            peer.callback.onMessageInstantReceive(account, uid, msg);
            callback.onMessageSendSuccess(msgID);
        } else {
            callback.onMessageSendError(msgID, isOnline() == 1 ? ECODE_PEER_OFFLINE : ECODE_NOT_LOGGED_IN);
        }
    }

    /** The logged-in client of peerAccount, when this client is logged in too; else null. */
    private AgoraAPIOnlySignal peer(String peerAccount) {
        synchronized (online) {
            if (isOnline() != 1 || peerAccount == null) {
                return null;
            }
            return online.get(peerAccount);
        }
    }

    // ---- test hooks ----

    /** Every recorded call, oldest first. */
    public static List<Record> getRecords() {
        synchronized (records) {
            return new ArrayList<>(records);
        }
    }

    /** Forgets records and logins (the app's instance stays, logged out). */
    public static void reset() {
        records.clear();
        synchronized (online) {
            for (AgoraAPIOnlySignal client : online.values()) {
                client.account = null;
            }
            online.clear();
        }
    }
}
