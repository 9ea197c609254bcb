package com.boblive.host.utils;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One photo: type ("0" public, "1" cover, "2" private), small and big image URLs.
 * JSON keys: mImgType, mSmallImg, mBigImg.
 */
public class ImageData implements Parcelable {

    private String mImgType = "";
    private String mSmallImg = "";
    private String mBigImg = "";

    public ImageData() {
    }

    public ImageData(JSONObject json) throws JSONException {
        setDataFromJson(json);
    }

    public void setDataFromJson(JSONObject json) {
        mImgType = json.optString("mImgType");
        mSmallImg = json.optString("mSmallImg");
        mBigImg = json.optString("mBigImg");
    }

    public String getmImgType() {
        return mImgType;
    }

    public String getmSmallImg() {
        return mSmallImg;
    }

    public String getmBigImg() {
        return mBigImg;
    }

    protected ImageData(Parcel in) {
        mImgType = in.readString();
        mSmallImg = in.readString();
        mBigImg = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mImgType);
        dest.writeString(mSmallImg);
        dest.writeString(mBigImg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
