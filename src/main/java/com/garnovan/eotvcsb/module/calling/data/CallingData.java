/*
 * Holds one anchor's profile for the calling screens and moves it between JSON, a Parcel and
 * getters. Two JSON readers fill it. The JSON constructor reads the camelCase keys of list
 * responses. updateFromJson, called on an empty instance, reads the snake_case keys of the
 * personal-info response and also fills the profile extras. The picture and video lists are
 * created with the object and are only ever appended to. writeToParcel and the Parcel constructor
 * must list fields in the same order and types, or every later field is read from the wrong slot.
 */
package com.garnovan.eotvcsb.module.calling.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.boblive.host.utils.ImageData;
import com.garnovan.eotvcsb.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播信息
 */

public class CallingData implements Parcelable {
    //主播昵称
    private String nickname = "";
    //主播年龄
    private String age = "";
    //主播情趣
    private String temperament = "";
    //主播性别 0-女
    private int sex = 0;
    //主播签名
    private String signature = "";
    //直播间id
    private String liveId = "";
    //主播id
    private String id = "";
    //主播单聊价格
    private String singleChatPrice = "";
    //主播头像
    private String avatar = "";
    //主播头像压缩url
    private String miniAvatar = "";
    //主播在线状态
    private int liveStatus = 0;
    //主播是否正在直播
    private int isLive = 0;
    //主播ry id
    private String ryId = "";
    //主播写真照片
    private List<ImageData> pictures = new ArrayList<>();
    /**
     * Short videos of the anchor. There is one list object per instance and it is never
     * reassigned, so both JSON readers and the Parcel constructor add into it directly.
     */
    private List<VideoData> videos = new ArrayList<>();
    //保留字段
    private String reserved = "";
    //随机数，用于排序
    private int randomKey = 0;
    /**
     * Video address, exposed through getVideoUrl rather than a getter named after the field.
     */
    private String url = "";
    //距离
    private String distance = "0";
    //是否VIP
    private String isVip = "0";
    //身高
    private String height = "0";
    //体重
    private String weight = "0";
    /**
     * Set only by updateFromJson, from the same "temperament" key as temperament, so the two hold
     * equal text after that path.
     */
    private String temperamentTag="";
    //星座
    private String constellation = "";
    //是否关注
    private String isFollow="0";
    //是否认证
    private String authenticate1="0";
    /**
     * authenticate1 to authenticate4 are set only by updateFromJson, as are height, weight,
     * constellation, emotionalState and job. The JSON constructor leaves their defaults.
     */
    private String authenticate2="0";
    private String authenticate3="0";
    private String authenticate4="0";
    //感情状态
    private String emotionalState = "";
    //工作
    private String job = "";

    /**
     * Empty profile. loadPersonalInfo creates one this way and then fills it through
     * updateFromJson.
     */
    public CallingData() {
    }

    /**
     * Builds a profile from a list entry. Throws JSONException when an element of "pic" or "video"
     * is not an object.
     */
    public CallingData(JSONObject jsonObject) throws JSONException {
        parseFromJson(jsonObject);
    }

    public String getNickname() {
        return nickname;
    }

    public String getAge() {
        return age;
    }

    public String getTemperament() {
        return temperament;
    }

    public int getSex() {
        return sex;
    }

    public String getSignature() {
        return signature;
    }

    public String getLiveId() {
        return liveId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSingleChatPrice() {
        return singleChatPrice;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMiniAvatar() {
        return miniAvatar;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getRyId() {
        return ryId;
    }

    public List<ImageData> getPictures() {
        return pictures;
    }

    public List<VideoData> getVideos() {
        return videos;
    }

    public int getRandomKey() {
        return randomKey;
    }

    /**
     * Returns the url field, which both JSON readers take from the "url" key.
     */
    public String getVideoUrl() {
        return url;
    }

    public String getDistance() {
        return distance;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getTemperamentTag() { return temperamentTag; }

    public String getConstellation() {
        return constellation;
    }

    public String getIsFollow() {
        return isFollow;
    }

    /**
     * Changes only this local copy of the follow flag; nothing is sent to the server here.
     */
    public void setIsFollow(String isFollow) {
        this.isFollow = isFollow;
    }

    public String getAuthenticate1(){
        return authenticate1;
    }

    public String getAuthenticate2(){
        return authenticate2;
    }

    public String getAuthenticate3(){
        return authenticate3;
    }

    public String getAuthenticate4(){
        return authenticate4;
    }

    public String getEmotionalState(){
        return emotionalState;
    }

    public String getJob(){
        return job;
    }

    /**
     * Reads the camelCase keys of list responses. Missing string keys become empty strings and
     * missing int keys become 0 through optString and optInt. So an absent sex becomes 0, which
     * getSexIconRes treats as the woman-icon case.
     */
    private void parseFromJson(JSONObject jsonObject) throws JSONException {
        nickname = jsonObject.optString("nickname");
        age = jsonObject.optString("age");
        temperament = jsonObject.optString("temperament");
        sex = jsonObject.optInt("sex");
        signature = jsonObject.optString("signature");
        liveId = jsonObject.optString("liveId");
        id = jsonObject.optString("id");
        singleChatPrice = jsonObject.optString("single_chat_price");
        avatar = jsonObject.optString("avatar");
        miniAvatar = jsonObject.optString("miniAvatar");
        liveStatus = jsonObject.optInt("liveStatus");
        isLive = jsonObject.optInt("isLive");
        ryId = jsonObject.optString("ryId");
        randomKey = jsonObject.optInt("randomKey");
        url = jsonObject.optString("url");
        distance = jsonObject.optString("distance");
        isVip = jsonObject.optString("isVip");
        // Pictures come from "pic". A missing or empty array leaves the list unchanged, and each
        // element is passed whole to the ImageData JSON constructor.
        JSONArray picArray = jsonObject.optJSONArray("pic");
        if (picArray != null && picArray.length() > 0) {
            int length = picArray.length();
            for (int i = 0; i < length; i++) {
                pictures.add(new ImageData(picArray.getJSONObject(i)));
            }
        }
        // Same pattern for "video": each element becomes a VideoData through its camelCase reader.
        JSONArray videoArray = jsonObject.optJSONArray("video");
        if (videoArray != null && videoArray.length() > 0) {
            int length = videoArray.length();
            for (int i = 0; i < length; i++) {
                videos.add(new VideoData(videoArray.getJSONObject(i)));
            }
        }
    }

    /**
     * Reads the personal-info response, whose keys differ from the list format: live_id, silvers,
     * mini_avatar, ry_id and pics replace liveId, single_chat_price, miniAvatar, ryId and pic.
     * Pictures and videos are appended, so calling this twice on one instance lists every item
     * twice.
     */
    public void updateFromJson(JSONObject jsonObject) throws JSONException {
        nickname = jsonObject.optString("nickname");
        age = jsonObject.optString("age");
        temperament = jsonObject.optString("temperament");
        sex = jsonObject.optInt("sex");
        signature = jsonObject.optString("signature");
        liveId = jsonObject.optString("live_id");
        id = jsonObject.optString("id");
        // In this format the chat price comes from "silvers".
        singleChatPrice = jsonObject.optString("silvers");
        avatar = jsonObject.optString("avatar");
        miniAvatar = jsonObject.optString("mini_avatar");
        liveStatus = jsonObject.optInt("liveStatus");
        isLive = jsonObject.optInt("isLive");
        ryId = jsonObject.optString("ry_id");
        randomKey = jsonObject.optInt("randomKey");
        url = jsonObject.optString("url");
        distance = jsonObject.optString("distance");
        isVip = jsonObject.optString("isVip");
        isFollow = jsonObject.optString("isFollow");
        authenticate1 = jsonObject.optString("authenticate1");
        authenticate2 = jsonObject.optString("authenticate2");
        authenticate3 = jsonObject.optString("authenticate3");
        authenticate4 = jsonObject.optString("authenticate4");
        height = jsonObject.optString("height");
        weight = jsonObject.optString("weight");
        temperamentTag = jsonObject.optString("temperament");
        constellation = jsonObject.optString("constellation");
        emotionalState = jsonObject.optString("emotional_state");
        job = jsonObject.optString("job");

        // Here the key is plural "pics", versus "pic" in parseFromJson. Each ImageData is filled
        // through setDataFromJson rather than its JSON constructor.
        JSONArray picArray = jsonObject.optJSONArray("pics");
        if (picArray != null && picArray.length() > 0) {
            int length = picArray.length();
            for (int i = 0; i < length; i++) {
                ImageData imageData = new ImageData();
                imageData.setDataFromJson(picArray.getJSONObject(i));
                pictures.add(imageData);
            }
        }
        JSONArray videoArray = jsonObject.optJSONArray("video");
        if (videoArray != null && videoArray.length() > 0) {
            int length = videoArray.length();
            for (int i = 0; i < length; i++) {
                // Videos use VideoData.updateFromJson, which reads "first_frame" instead of
                // "firstFrame".
                VideoData videoData = new VideoData();
                videoData.updateFromJson(videoArray.getJSONObject(i));
                videos.add(videoData);
            }
        }
    }

    /**
     * Picks the sex icon. Sex 0 with label true gives lobby_label_icon_woman, and sex 0 with label
     * false gives uesr_icon_woman. Any other sex value, such as 1, returns 0, which is no drawable
     * id.
     */
    public int getSexIconRes(boolean label) {
        if (sex == 0) {
            return label ? R.drawable.lobby_label_icon_woman : R.drawable.uesr_icon_woman;
        } else {
            return 0;
        }
    }

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one to one. A new
     * field has to be added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(age);
        dest.writeString(temperament);
        dest.writeInt(sex);
        dest.writeString(signature);
        dest.writeString(liveId);
        dest.writeString(id);
        dest.writeString(singleChatPrice);
        dest.writeString(avatar);
        dest.writeString(miniAvatar);
        dest.writeInt(liveStatus);
        dest.writeInt(isLive);
        dest.writeString(ryId);
        // Typed lists write each ImageData and VideoData through their own writeToParcel, so those
        // classes must keep their own write and read order matched too.
        dest.writeTypedList(pictures);
        dest.writeTypedList(videos);
        dest.writeInt(randomKey);
        dest.writeString(url);
        dest.writeString(distance);
        dest.writeString(isVip);
        dest.writeString(height);
        dest.writeString(weight);
        dest.writeString(temperamentTag);
        dest.writeString(constellation);
        dest.writeString(isFollow);
        dest.writeString(authenticate1);
        dest.writeString(authenticate2);
        dest.writeString(authenticate3);
        dest.writeString(authenticate4);
        dest.writeString(emotionalState);
        dest.writeString(job);
    }

    /**
     * Field initializers run before this body, so pictures and videos already exist as empty lists
     * when readTypedList fills them.
     */
    protected CallingData(Parcel in) {
        nickname = in.readString();
        age = in.readString();
        temperament = in.readString();
        sex = in.readInt();
        signature = in.readString();
        liveId = in.readString();
        id = in.readString();
        singleChatPrice = in.readString();
        avatar = in.readString();
        miniAvatar = in.readString();
        liveStatus = in.readInt();
        isLive = in.readInt();
        ryId = in.readString();
        in.readTypedList(pictures, ImageData.CREATOR);
        in.readTypedList(videos, VideoData.CREATOR);
        randomKey = in.readInt();
        url = in.readString();
        distance = in.readString();
        isVip = in.readString();
        height = in.readString();
        weight = in.readString();
        temperamentTag = in.readString();
        constellation = in.readString();
        isFollow = in.readString();
        authenticate1 = in.readString();
        authenticate2 = in.readString();
        authenticate3 = in.readString();
        authenticate4 = in.readString();
        emotionalState = in.readString();
        job = in.readString();
    }

    /**
     * Required by the Parcelable contract so Android can rebuild instances, for example from
     * Intent extras or a Bundle.
     */
    public static final Creator<CallingData> CREATOR = new Creator<CallingData>() {
        @Override
        public CallingData createFromParcel(Parcel in) {
            return new CallingData(in);
        }

        @Override
        public CallingData[] newArray(int size) {
            return new CallingData[size];
        }
    };
}
