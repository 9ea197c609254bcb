// Stand-in for RongCloud IMLib's RichContentMessage (io.rong.message): a card body (title, text, image
// URL, optional extra); encoded as JSON.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

/**
 * RongCloud's RichContentMessage also has a link url (JSON "url"); this stub has no url field, so
 * only title, content, imageUri and extra are kept.
 */
@MessageTag(value = "RC:ImgTextMsg", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class RichContentMessage extends MessageContent {
    private String title;
    private String content;
    private String imgUrl;
    private String extra;

    public static final Creator<RichContentMessage> CREATOR = new Creator<RichContentMessage>() {
        @Override
        public RichContentMessage createFromParcel(Parcel source) {
            return new RichContentMessage(source.createByteArray());
        }

        @Override
        public RichContentMessage[] newArray(int size) {
            return new RichContentMessage[size];
        }
    };

    private RichContentMessage(String title, String content, String imgUrl) {
        this.title = title;
        this.content = content;
        this.imgUrl = imgUrl;
    }

    public RichContentMessage(byte[] data) {
        JSONObject json = jsonOf(data);
        title = json.optString("title", null);
        content = json.optString("content", null);
        imgUrl = json.optString("imageUri", null);
        extra = json.optString("extra", null);
    }

    public static RichContentMessage obtain(String title, String content, String imgUrl) {
        return new RichContentMessage(title, content, imgUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public byte[] encode() {
        return jsonBytes("title", title == null ? "" : title, "content", content == null ? "" : content,
                "imageUri", imgUrl, "extra", extra);
    }
}
