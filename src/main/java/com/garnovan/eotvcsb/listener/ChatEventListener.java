package com.garnovan.eotvcsb.listener;

import com.garnovan.eotvcsb.bean.User;

/** What the open chat screen is told by ChatEventManager. */
public interface ChatEventListener {

    /** A message extra for the chat target was cached under cacheKey (the key ends with the target id). */
    void onNoticeReceived(String cacheKey);

    /** The target's display name is known (or changed). */
    void updateTitle(String title);

    /** The call target's profile is ready for a call. */
    void onCallUserReady(User user);

    /** The IM connection is back: send what failed while offline. */
    void resendPendingRequests();

    /** The IM connection changed (connected, or lost to another login): the screen sets up its bottom bar. */
    void setUpBottomBar();
}
