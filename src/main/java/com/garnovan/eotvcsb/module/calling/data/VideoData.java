/*
 * Holds one short video of an anchor (id, address, first-frame image and type). It can be read
 * from either of two JSON formats or from a Parcel.
 */
package com.garnovan.eotvcsb.module.calling.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 短视频数据
 */

public class VideoData implements Parcelable{
    //短视频ID
    private String id = "";
    //短视频地址
    private String url = "";
    //第一帧图片
    private String firstFrame = "";
    //类型
    private String type = "0";

    public VideoData(){

    }

    /**
     * Reads the camelCase format used inside list responses. Missing keys become empty strings,
     * including type, which then loses its "0" default.
     */
    public VideoData(JSONObject jsonObject){
        parseFromJson(jsonObject);
    }

    public String getUrl() {
        return url;
    }

    public String getFirstFrame() {
        return firstFrame;
    }

    public String getType() {
        return type;
    }

    private void parseFromJson(JSONObject jsonObject){
        id = jsonObject.optString("id");
        url = jsonObject.optString("url");
        firstFrame = jsonObject.optString("firstFrame");
        type = jsonObject.optString("type");
    }

    /**
     * Reads the personal-info format, which differs only in using the "first_frame" key.
     */
    public void updateFromJson(JSONObject jsonObject){
        id = jsonObject.optString("id");
        url = jsonObject.optString("url");
        firstFrame = jsonObject.optString("first_frame");
        type = jsonObject.optString("type");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the Parcel constructor: id, url, firstFrame, then type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(firstFrame);
        dest.writeString(type);
    }

    protected VideoData(Parcel in) {
        id = in.readString();
        url = in.readString();
        firstFrame = in.readString();
        type = in.readString();
    }

    /**
     * Rebuilds instances when CallingData's readTypedList reads its video list.
     */
    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
