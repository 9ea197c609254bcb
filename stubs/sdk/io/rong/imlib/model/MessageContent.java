// Stand-in for RongCloud IMLib's MessageContent (io.rong.imlib.model): the base of every message body.
// A body is sent through the in-memory IM server (io.rong.imlib.ImServer) as the bytes of encode() and
// rebuilt on the receiving side through the registered class's (byte[]) constructor.
package io.rong.imlib.model;

import android.os.Parcelable;

import io.rong.imlib.MessageTag;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();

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
