// Stand-in for RongCloud Push's RongPushClient (io.rong.push): only its ConversationType, which a push
// notification (PushNotificationMessage) carries.
package io.rong.push;

public class RongPushClient {

    public enum ConversationType {
        NONE(0, "none"),
        PRIVATE(1, "private"),
        GROUP(3, "group"),
        SYSTEM(6, "system");

        private final int value;
        private final String name;

        ConversationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
