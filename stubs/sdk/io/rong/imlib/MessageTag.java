// Stand-in for RongCloud IMLib's MessageTag annotation (io.rong.imlib): names a message content type
// ("RC:TxtMsg", "YH:OptionsMessage") and says whether the IM server stores and counts it.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** Not stored, not counted: delivered to the receive listeners only. */
    int NONE = 0;
    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Counted as unread while unread (stored as well). */
    int ISCOUNTED = 2;

    String value();

    int flag() default NONE;
}
