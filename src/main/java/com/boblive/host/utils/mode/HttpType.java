package com.boblive.host.utils.mode;

/**
 * Request types of the host library's requests (BaseApiParams.setApiType).
 */
public class HttpType {
    public static final int MEET_LOGIN = 100;
    public static final int CHECK_UPDATE = 101;
    public static final int UPDATE_USER_INFO = 102;
}
