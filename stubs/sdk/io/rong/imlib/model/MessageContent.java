// Stand-in for RongCloud IMLib's MessageContent (io.rong.imlib.model): the base of every message body.
// A body is sent through the in-memory IM server (io.rong.imlib.ImServer) as the bytes of encode() and
// rebuilt on the receiving side through the registered class's (byte[]) constructor.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

    @Override
    public int describeContents() {
        return 0;
    }

    /** A body is parcelled as the bytes of encode() (a CREATOR reads them back through the byte[] constructor). */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(encode());
    }

    /** encode()'s bytes: a JSON object of the given keys and values, a null value leaving its key out. */
    protected static byte[] jsonBytes(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                if (keysAndValues[i + 1] != null) {
                    json.put((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The JSON object of encode()'s bytes; an unreadable body gives an empty one. */
    protected static JSONObject jsonOf(byte[] data) {
        try {
            return new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** The type name from the class's @MessageTag, or null when the class has none. */
    public static String objectNameOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? null : tag.value();
    }

    /** The storage flag from the class's @MessageTag (MessageTag.NONE when it has none). */
    public static int flagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.NONE : tag.flag();
    }
}
