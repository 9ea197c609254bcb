package com.boblive.host.utils;

import com.google.gson.Gson;

/**
 * A live room the plugin asks the host to open (HostCallback.startLiveActivity); it travels as JSON.
 */
public class HotBean {

    public static String getJsonString(HotBean hotBean) {
        return new Gson().toJson(hotBean);
    }
}
