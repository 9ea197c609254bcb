package com.boblive.host.utils;

import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;

/**
 * Tells the host server that the app came to the front, so that it runs its strategy for this user
 * (the strategy's calls and messages arrive later through IM).
 */
public class DidBecomeModel extends BaseModel {

    /** The app was started after its process had been killed. */
    public static final int APP_DEAD_ENTRY = 1;
    /** The app came back from the background. */
    public static final int APP_BACKSTAGE_ENTRY = 2;

    public void getDidBecomeActivity(int entry, String type, String status) {
        request(new BaseApiParams()
                .setUrl("noss/didBecomeActivity.do")
                .put("entry", String.valueOf(entry))
                .put("type", type)
                .put("status", status), new LogReplyCallback());
    }
}
