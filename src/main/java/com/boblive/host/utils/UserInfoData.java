package com.boblive.host.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's editable profile as the plugin's profile page keeps it (read with Gson; the same keys
 * are written by getJsonObjctFromData).
 */
public class UserInfoData {

    private String nickName = "";
    private long birth;
    private String sign = "";
    private int relationship;
    private String personality = "";
    private int height;
    private int weight;
    private String hobby = "";
    private String place = "";
    private ImageData avatar = new ImageData();

    public String getNickName() {
        return nickName;
    }

    public long getBirth() {
        return birth;
    }

    public String getSign() {
        return sign;
    }

    public int getRelationship() {
        return relationship;
    }

    public String getPersonality() {
        return personality;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getHobby() {
        return hobby;
    }

    public String getPlace() {
        return place;
    }

    public ImageData getAvatar() {
        return avatar;
    }

    public JSONObject getJsonObjctFromData() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("nickName", nickName);
        json.put("birth", birth);
        json.put("sign", sign);
        json.put("relationship", relationship);
        json.put("personality", personality);
        json.put("height", height);
        json.put("weight", weight);
        json.put("hobby", hobby);
        json.put("place", place);
        JSONObject img = new JSONObject();
        if (avatar != null) {
            img.put("mImgType", avatar.getmImgType());
            img.put("mSmallImg", avatar.getmSmallImg());
            img.put("mBigImg", avatar.getmBigImg());
        }
        json.put("avatar", img);
        return json;
    }
}
