/*
 * Builds the JSON text carried as the extra of IM replies to date and theme invites. Every builder
 * starts from base, which sets "extratype", then adds its own keys and returns the object's
 * toString(). A JSONException from put is only logged, so the text still comes back with whatever
 * keys were put before the failure.
 */
package com.garnovan.eotvcsb.utils;

import org.json.JSONException;
import org.json.JSONObject;

/** The extra (JSON) carried by the IM messages that answer a date or a theme invite. */
public class ReplyUtils {

    /** {"extratype":type,"date_id":..,"reply_id":..,"user_id":..,"label":..} */
    public static String buildReplyContent(String type, long dateId, long replyId, long userId, String label) {
        JSONObject json = base(type);
        try {
            json.put("date_id", dateId);
            json.put("reply_id", replyId);
            json.put("user_id", userId);
            // A null label is written as an empty string, so the key is present in every reply
            // content.
            json.put("label", label == null ? "" : label);
        } catch (JSONException e) {
            LogUtils.d("ReplyUtils", e.toString());
        }
        return json.toString();
    }

    public static String buildReplyExtra(String type, long dateId, long replyId, Long userId, String label) {
        // A null userId is sent as 0, e.g. buildReplyExtra(t, 5, 9, null, l) yields "user_id":0.
        return buildReplyContent(type, dateId, replyId, userId == null ? 0L : userId.longValue(), label);
    }

    /** {"extratype":type,"date_id":..,"reply_id":..} */
    public static String buildAgreeExtra(String type, long dateId, long replyId) {
        JSONObject json = base(type);
        try {
            json.put("date_id", dateId);
            json.put("reply_id", replyId);
        } catch (JSONException e) {
            LogUtils.d("ReplyUtils", e.toString());
        }
        return json.toString();
    }

    /** {"extratype":type} */
    public static String buildTypeExtra(String type) {
        return base(type).toString();
    }

    private static JSONObject base(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("extratype", type);
        } catch (JSONException e) {
            LogUtils.d("ReplyUtils", e.toString());
        }
        return json;
    }
}
