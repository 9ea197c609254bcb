package com.boblive.host.utils;

import org.json.JSONObject;

/**
 * A WeChat payment order handed to HostCallback.doPay: either an H5 page (url, referer) or an app
 * payment (WeChat's keys appid, partnerid, prepayid, package, noncestr, timestamp, sign).
 */
public class WeChatPayData {

    private String type = "";
    private String url = "";
    private String referer = "";
    private String appId = "";
    private String partnerId = "";
    private String prepayId = "";
    private String packageValue = "";
    private String nonceStr = "";
    private String timeStamp = "";
    private String sign = "";

    public void setDataByJson(JSONObject json) {
        type = json.optString("type");
        url = json.optString("url");
        referer = json.optString("referer");
        appId = json.optString("appid");
        partnerId = json.optString("partnerid");
        prepayId = json.optString("prepayid");
        packageValue = json.optString("package");
        nonceStr = json.optString("noncestr");
        timeStamp = json.optString("timestamp");
        sign = json.optString("sign");
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getReferer() {
        return referer;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
