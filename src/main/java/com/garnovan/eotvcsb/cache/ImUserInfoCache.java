package com.garnovan.eotvcsb.cache;

import java.util.concurrent.ConcurrentHashMap;

import io.rong.imlib.model.UserInfo;

/**
 * The IM users' display info (name, portrait) by IM user id, as the app learned it from profiles and
 * user-info replies; the chat screens read it back instead of asking the server again.
 */
public class ImUserInfoCache {

    private static final ConcurrentHashMap<String, UserInfo> CACHE = new ConcurrentHashMap<>();

    public static void put(UserInfo userInfo) {
        if (userInfo == null || userInfo.getUserId() == null) {
            return;
        }
        CACHE.put(userInfo.getUserId(), userInfo);
    }

    public static void saveUserInfo(UserInfo userInfo) {
        put(userInfo);
    }

    public static UserInfo getUserInfo(String userId) {
        return userId == null ? null : CACHE.get(userId);
    }

    public static void clear() {
        CACHE.clear();
    }
}
