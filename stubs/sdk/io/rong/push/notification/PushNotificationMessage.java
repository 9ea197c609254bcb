// Stand-in for RongCloud Push's PushNotificationMessage (io.rong.push.notification): the fields of one
// push notification the app shows.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

/**
 * Holds only five fields; RongCloud's PushNotificationMessage has more (sender id and portrait,
 * push title, object name, push id) and is Parcelable.
 */
public class PushNotificationMessage {
    private RongPushClient.ConversationType conversationType;
    private String pushContent;
    private String pushData;
    private String senderName;
    private String targetId;

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(RongPushClient.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getPushContent() {
        return pushContent;
    }

    public void setPushContent(String pushContent) {
        this.pushContent = pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public void setPushData(String pushData) {
        this.pushData = pushData;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }
}
