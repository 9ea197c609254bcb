/*
 * Maps each app action to a fixed Umeng event id and sends it through event, which takes the
 * context from AppContextHolder. The static methods share no state and need no call order. Several
 * method names lead to one id, so the counts for call_start, call_busy, call_balance_low,
 * plugin_install_failed, say_hello_sent and date_replied add up all of their callers.
 */
package frame.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import frame.base.AppContextHolder;

/**
 * The app's analytics events, each handed to Umeng (MobclickAgent.onEvent) under its event id.
 * Callers that name one event differently (callStarted / onCallStart ...) send the same id.
 */
public class Analytics {

    /**
     * Package-private so the login events in LoginAnalytics report through the same path. When
     * AppContextHolder.get() yields no context the event is dropped quietly and nothing is thrown.
     */
    static void event(String eventId) {
        Context context = AppContextHolder.get();
        if (context != null) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    // ------------------------------------------------------------------ generic

    /** An event the video plugin reports by number ("event_<id>"). */
    public static void onEvent(int eventId, String... userId) {
        // Only the number shapes the id, so onEvent(12) is counted as event_12.
        event("event_" + eventId);
    }

    public static void logEvent(int eventId) {
        // Builds the same id as onEvent, so both methods add to one count per number.
        event("event_" + eventId);
    }

    // ------------------------------------------------------------------ notifications

    public static void onEventOpenNotificationSuccess() {
        event("notification_opened");
    }

    public static void onEventShowNotificationGuide() {
        event("notification_guide_shown");
    }

    // ------------------------------------------------------------------ video plugin

    public static void onPluginDownloadStart() {
        event("plugin_download_start");
    }

    public static void onPluginDownloaded() {
        event("plugin_downloaded");
    }

    public static void onPluginInstallStart() {
        event("plugin_install_start");
    }

    public static void onPluginInstalled() {
        event("plugin_installed");
    }

    public static void onPluginInstallFailed() {
        event("plugin_install_failed");
    }

    /**
     * Same id as onPluginInstallFailed, so calls to either method are counted as one event.
     */
    public static void onPluginInstallFail() {
        event("plugin_install_failed");
    }

    public static void onPluginInstallClick() {
        event("plugin_install_click");
    }

    public static void onPluginLoginSuccess() {
        event("plugin_login_success");
    }

    public static void onPluginLoginFail() {
        event("plugin_login_fail");
    }

    public static void onQAVideoCommand() {
        event("command_qa_video");
    }

    public static void onVideoCallCommand() {
        event("command_video_call");
    }

    // ------------------------------------------------------------------ calls

    public static void callStarted() {
        event("call_start");
    }

    public static void onCallStart() {
        // Same id as callStarted.
        event("call_start");
    }

    public static void callAccepted() {
        // An accepted call is also counted under call_start, so that figure mixes started and
        // accepted calls.
        event("call_start");
    }

    public static void callBusy() {
        event("call_busy");
    }

    public static void onCallBusy() {
        event("call_busy");
    }

    public static void callRefused() {
        // A refused call is counted under call_busy, so busy and refused calls share one figure.
        event("call_busy");
    }

    public static void callBalanceLow() {
        event("call_balance_low");
    }

    public static void onCallBalanceLow() {
        event("call_balance_low");
    }

    public static void callBalanceShort() {
        // Shares call_balance_low with callBalanceLow and onCallBalanceLow.
        event("call_balance_low");
    }

    public static void onVoiceCallNoBalance() {
        // Voice calls report under their own voice_call_ ids, so they are kept apart from the
        // call_ counts above.
        event("voice_call_balance_low");
    }

    public static void onVoiceCallConnected() {
        event("voice_call_start");
    }

    public static void onVoiceCallBusy() {
        event("voice_call_busy");
    }

    // ------------------------------------------------------------------ chat and greetings

    public static void chatOpened() {
        event("chat_opened");
    }

    public static void sayHelloViewed() {
        event("say_hello_viewed");
    }

    public static void sayHelloAnswered() {
        event("say_hello_answered");
    }

    public static void sayHelloSent() {
        event("say_hello_sent");
    }

    public static void onSayHelloSuccess() {
        // Same id as sayHelloSent.
        event("say_hello_sent");
    }

    public static void sayHelloVipClicked() {
        event("say_hello_vip_clicked");
    }

    public static void recommendViewed() {
        event("recommend_viewed");
    }

    public static void recommendVipClicked() {
        event("recommend_vip_clicked");
    }

    public static void inviteDateViewed() {
        event("invite_date_viewed");
    }

    public static void inviteDateVipClicked() {
        event("invite_date_vip_clicked");
    }

    public static void dateReplied() {
        event("date_replied");
    }

    public static void onReplySuccess() {
        // Same id as dateReplied.
        event("date_replied");
    }

    public static void vipDialogConfirmed() {
        event("vip_dialog_confirmed");
    }

    // ------------------------------------------------------------------ screens and stamps

    public static void onNearbyCreate() {
        event("nearby_opened");
    }

    public static void othersHomeOpened() {
        event("others_home_opened");
    }

    public static void logStampRechargeOpen() {
        // Each of these screen and stamp events adds one to its count per call, with no check for
        // repeats.
        event("stamp_recharge_opened");
    }

    public static void stampRechargeClicked() {
        event("stamp_recharge_clicked");
    }

    public static void stampDialogShown() {
        event("stamp_dialog_shown");
    }
}
