package com.garnovan.eotvcsb.event;

import android.os.Handler;
import android.os.Looper;

import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.listener.ChatEventListener;

/**
 * Hands chat events (a cached message extra, a title, a call target, IM connection changes) to the
 * chat screen that is open, on the main thread. One listener at a time: the screen sets itself in
 * onResume and clears itself (null) when it goes.
 */
public class ChatEventManager {

    private static final ChatEventManager INSTANCE = new ChatEventManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ChatEventListener listener;

    private ChatEventManager() {
    }

    public static ChatEventManager getInstance() {
        return INSTANCE;
    }

    public void setListener(ChatEventListener listener) {
        this.listener = listener;
    }

    public void notifyNoticeReceived(final String cacheKey) {
        post(new Event() {
            @Override
            public void deliver(ChatEventListener l) {
                l.onNoticeReceived(cacheKey);
            }
        });
    }

    public void notifyTitle(final String title) {
        post(new Event() {
            @Override
            public void deliver(ChatEventListener l) {
                l.updateTitle(title);
            }
        });
    }

    public void notifyCallUserReady(final User user) {
        post(new Event() {
            @Override
            public void deliver(ChatEventListener l) {
                l.onCallUserReady(user);
            }
        });
    }

    public void notifyConnected() {
        post(new Event() {
            @Override
            public void deliver(ChatEventListener l) {
                l.resendPendingRequests();
            }
        });
    }

    public void notifyConnectionChanged() {
        post(new Event() {
            @Override
            public void deliver(ChatEventListener l) {
                l.setUpBottomBar();
            }
        });
    }

    private interface Event {
        void deliver(ChatEventListener l);
    }

    private void post(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatEventListener l = listener;
                if (l != null) {
                    event.deliver(l);
                }
            }
        });
    }
}
