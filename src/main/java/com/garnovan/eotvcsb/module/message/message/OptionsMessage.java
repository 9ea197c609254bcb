/*
 * Defines a persisted, counted chat message that carries a list of option strings. The list can be
 * built in three ways: the no-argument constructor fills three default texts, the byte-array
 * constructor decodes the JSON that encode produces, and the Parcel constructor reads what
 * writeToParcel wrote. The list is the only state, so both round trips carry just the options.
 */
package com.garnovan.eotvcsb.module.message.message;

import android.os.Parcel;
import android.os.Parcelable;

import frame.util.LogUtils;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择类型消息
 */

@MessageTag(value = "YH:OptionsMessage", flag = MessageTag.ISPERSISTED | MessageTag.ISCOUNTED)
public class OptionsMessage extends MessageContent {
    public static final Creator<OptionsMessage> CREATOR = new Creator<OptionsMessage>() {
        @Override
        public OptionsMessage createFromParcel(Parcel source) {
            return new OptionsMessage(source);
        }

        @Override
        public OptionsMessage[] newArray(int size) {
            return new OptionsMessage[size];
        }
    };

    /**
     * Initialized here so the Parcel and byte-array constructors can append to it directly.
     */
    private List<String> options = new ArrayList<>();

    public OptionsMessage() {
        options.add("我想根据年龄和职业匹配理想中的另一半");
        options.add("我想根据地域选择合适的另一半");
        options.add("我想让红娘帮我看看");
    }

    public OptionsMessage(Parcel source) {
        // Reads the single-list layout that writeToParcel writes, so changing one side means
        // changing the other.
        source.readStringList(options);
    }

    public OptionsMessage(byte[] data) {
        try {
            String jsonStr = new String(data, "UTF-8");
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optJSONArray yields null when the key is absent. The loop then throws, the catch
            // logs it, and the message keeps an empty list.
            JSONArray optionsArr = jsonObject.optJSONArray("options");
            for (int i = 0; i < optionsArr.length(); i++) {
                String option = optionsArr.optString(i);
                options.add(option);
            }
        } catch (Exception e) {
            LogUtils.log("Exception", e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray optionsArr = new JSONArray();
            for (String option : options) {
                optionsArr.put(option);
            }
            jsonObject.put("options", optionsArr);

            // The result has the form {"options":["a","b"]} for two options. If anything fails,
            // the method returns null instead of bytes.
            return jsonObject.toString().getBytes("UTF-8");
        } catch (Exception e) {
            LogUtils.log("Exception", e.getMessage());
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(options);
    }

    public List<String> getOptions() {
        return options;
    }

    public void setOptions(List<String> options) {
        // Replaces the list reference itself, so later encode and writeToParcel calls use whatever
        // list was passed.
        this.options = options;
    }

}
