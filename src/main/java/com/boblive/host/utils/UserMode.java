package com.boblive.host.utils;

/**
 * The user logged in to the host server: the "result" of noss/meetLogin.do, read with Gson
 * (keys id, rcId, nickname, avatar, token, session, rcToken).
 */
public class UserMode {

    private String id;
    private String rcId;
    private String nickname;
    private String avatar;
    private String token;
    private String session;
    private String rcToken;

    public String getId() {
        return id;
    }

    public String getRcId() {
        return rcId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }

    /** The host server session, sent as "session" with later requests. */
    public String getSession() {
        return session;
    }

    /** The IM token HostCommUtils.connectRongIM connects with. */
    public String getRcToken() {
        return rcToken;
    }
}
