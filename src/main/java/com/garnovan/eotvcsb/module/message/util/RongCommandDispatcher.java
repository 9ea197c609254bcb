/*
 * Takes incoming Rong IM command messages and turns each one, by its name, into a call screen, a
 * notification, a chat insert, a recall prompt or a coupon screen. dispatchCommand parses the
 * command's JSON data per branch and passes it to a private handler. Most handlers read the name
 * of the top activity and do nothing when it is one of a fixed set of screens or when
 * PopupView.isShowing is set. To start screens they use BaseActivity.currentActivity when it is
 * non-null, otherwise the application instance with FLAG_ACTIVITY_NEW_TASK. Several handlers are
 * static synchronized, so they hold the class lock and do not overlap each other. JSON parse
 * failures are caught and printed, and that command is then dropped.
 */
package com.garnovan.eotvcsb.module.message.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.alipay.sdk.app.H5PayActivity;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.plugin.body.ui.pay.RechargeActivity;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.base.activity.LaunchMiniProActivity;
import com.garnovan.eotvcsb.module.base.activity.LoadingActivity;
import com.garnovan.eotvcsb.module.base.settings.NotificationSettings;
import com.garnovan.eotvcsb.module.base.view.PopupView;
import com.garnovan.eotvcsb.module.boblive.ui.pay.VideoPayActivity;
import com.garnovan.eotvcsb.module.message.activity.ChatFragmentActivity;
import com.garnovan.eotvcsb.module.message.activity.RecallActivity;
import com.garnovan.eotvcsb.module.message.activity.VideoCallActivity;
import com.garnovan.eotvcsb.module.pay.activity.EventDetailsActivity;
import com.garnovan.eotvcsb.module.pay.activity.GainCouponActivity;
import com.garnovan.eotvcsb.module.pay.activity.PayActivity1;
import com.garnovan.eotvcsb.module.pay.activity.QuickPayFcoinActivity;
import com.garnovan.eotvcsb.module.pay.activity.QuickPayFcoinPpActivity;
import com.garnovan.eotvcsb.module.pay.activity.TermsServiceActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipRenewActivity;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundActivity;
import com.garnovan.eotvcsb.recevier.RongIMNotificationReceiver;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import frame.analytics.Analytics;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * 分发融云命令消息
 */

public class RongCommandDispatcher {
    /**
     * 按命令名称分发命令消息
     *
     * @param message        融云消息体
     * @param commandMessage 命令消息
     */
    public static void dispatchCommand(Message message, CommandMessage commandMessage) {
        // TextUtils.equals tolerates a null name; a name that matches no branch is ignored without
        // any log.
        String commandName = commandMessage.getName();
        if (TextUtils.equals(commandName, "AtQAVideo")) {
            Analytics.onQAVideoCommand();
            // With both flags on, a QA video command is turned into a virtual audio invite;
            // otherwise its payload goes to the video call path in handleQAVideoCall.
            if (AgoraCallConfig.isEnabled() && MyApplication.dataConfig.isVirtualCallEnabled()) {
                try {
                    JSONObject virtualJsonObject = new JSONObject(commandMessage.getData());

                    // Rewrites the payload in place so that sendAudioTalkInvite and
                    // ResponseParser.parseCallUserInfo find the virtual_* keys. For example,
                    // {"user_id":5,"nickname":"A","headimg":"h"} gains virtual_id 5,
                    // virtual_nickname "A" and virtual_head_img "h", plus sex 0, age 22 and the
                    // app's city. A missing user_id gives 0, and missing strings give "".
                    virtualJsonObject.put("call_type", 1);
                    virtualJsonObject.put("virtual_id",virtualJsonObject.optLong("user_id"));
                    virtualJsonObject.put("virtual_nickname",virtualJsonObject.optString("nickname"));
                    virtualJsonObject.put("virtual_sex",0);
                    virtualJsonObject.put("virtual_age",22);
                    virtualJsonObject.put("virtual_head_img",virtualJsonObject.optString("headimg"));
                    virtualJsonObject.put("virtual_loc_city", MyApplication.getCity());

                    // The sender's user id becomes the conversation target under which the invite
                    // message is inserted.
                    sendAudioTalkInvite(virtualJsonObject, message.getSenderUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    // If the data is not parseable JSON, the exception is printed and no call
                    // screen appears.
                    JSONObject qaJsonObject = new JSONObject(commandMessage.getData());
                    handleQAVideoCall(qaJsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(commandName, "AtBaobaoPush")) {
            // The raw string is passed on unparsed; showPushNotification parses it and falls back
            // to default text on failure.
            showPushNotification(commandMessage.getData());
        } else if (TextUtils.equals(commandName, "AtMessageShake")) {
            try {
                // A parse failure here means no wake-up, no vibration and no chat is opened.
                JSONObject jsonObject = new JSONObject(commandMessage.getData());
                startShakeChat(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(commandName, "audio_talk_delay")) {
            // This command is acted on only when Agora calls are enabled; otherwise it is silently
            // dropped.
            if (AgoraCallConfig.isEnabled()) {
                try {
                    JSONObject audioTalkJsonObject = new JSONObject(commandMessage.getData());
                    sendAudioTalkInvite(audioTalkJsonObject, message.getSenderUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(commandName, "AtRecallMessage")) {
            // Null or empty data stops here with only a debug log, before any parsing is
            // attempted.
            if (TextUtils.isEmpty(commandMessage.getData())) {
                LogUtils.d("add", "isEmpty");
                return;
            }
            // Data that fails ImageUrls.isValidJson is dropped without logging, so the catch below
            // only sees data that passed that check.
            if (ImageUrls.isValidJson(commandMessage.getData())) {
                try {
                    JSONObject jsonObject = new JSONObject(commandMessage.getData());
                    insertTextMessage(message, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (TextUtils.equals(commandName, "PushUserCashCoupon")) {
            try {
                // A parse failure leaves the coupon unsaved and no screen opened.
                JSONObject jsonObject = new JSONObject(commandMessage.getData());
                handleCashCoupon(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals(commandName, "video_talk_delay")) {

            //判断消息发送时间，只接受3分钟以内的消息
            if (System.currentTimeMillis() - message.getSentTime() < TimeUnit.MINUTES.toMillis(3)) {
                // For example, a message sent 2 minutes ago gives 120000 ms, which is under 180000
                // ms, so it is shown; one sent 4 minutes ago is ignored without closing its
                // strategy.
                showPolicyCall(commandMessage);
            }
        }
    }

    /**
     * 显示策略来电，不能显示时关闭该策略来电
     *
     * @param messsage
     */
    private synchronized static void showPolicyCall(CommandMessage messsage) {

        try {
            // Every step below sits inside this try, so a JSON failure also skips the
            // closePolicyCall step.
            JSONObject object = new JSONObject(messsage.getData());
            String liveId = object.optString("liveId");
            String anchorId = object.optString("anchorId");

            // Canonical class names are compared with the top activity name. The WeChat pay entry
            // screen is matched by building its name from the package name, since its class is not
            // imported.
            String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
            // If the user lacks the is_regist_new preference, or a listed payment, call or loading
            // screen is on top, or a popup is showing, the strategy is closed through
            // HostCommUtils using strategyId and nothing is shown. PhoneBoundActivity blocks only
            // for an actual VIP.
            if (!PrefUtils.getBoolean("is_regist_new")
                    || TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
                    || TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, VideoCallActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, RechargeActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, VideoPayActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                    || TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                    || (TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                    || PopupView.isShowing) {
                HostCommUtils.getInstance().closePolicyCall(object.optString("strategyId"));
                return;
            }
            // This second gate returns without closing the strategy. It needs valid JSON, Agora
            // enabled, the plugin installed, and a plugin user mode whose id string equals the
            // current user id. For example, user id 1234L must match "1234".
            if (!(ImageUrls.isValidJson(messsage.getData()) && AgoraCallConfig.isEnabled() && PluginHostManager.getInstance().isPluginInstalled()
                    && HostCommUtils.getInstance().getmUserMode() != null
                    && HostCommUtils.getInstance().getmUserMode().getId().equals("" + MyApplication.user.getUserId().longValue()))) {
                return;

            }


            // Maps message keys onto the plugin's video chat keys: anchorId→user_id,
            // miniAvatar→head_url, ryId→rc_id and strategyId→policyId, with isServer fixed to "1".
            // Missing keys become empty strings.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", anchorId);
            jsonObject.put("nickname", object.optString("nickname"));
            jsonObject.put("head_url", object.optString("miniAvatar"));
            jsonObject.put("rc_id", object.optString("ryId"));
            jsonObject.put("isServer", "1");
            jsonObject.put("video", object.optString("video"));
            jsonObject.put("policyId", object.optString("strategyId"));
            // liveId goes as its own argument, and the application's base context is used, so this
            // does not depend on a foreground activity.
            PluginHostManager.getInstance().startVideoChat(MyApplication.getInstance().getBaseContext(), liveId, jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 处理语音视频Command消息
     *
     * @param jsonObject 消息内容
     */
    private synchronized static void handleQAVideoCall(final JSONObject jsonObject) {
        // The activity name and payload are final because the download thread below captures them.
        final String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
        // Proceeds only when no listed screen is on top, HostCommUtils reports enabled and no
        // popup is showing; otherwise it only logs the blocking activity name.
        if (!TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
                && !TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())

                && !TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, RechargeActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VideoPayActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                && !(TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                && HostCommUtils.getInstance().getEnable() && !PopupView.isShowing) {
            // Any call_type other than 2, including a missing one (optInt gives 0), opens the call
            // screen at once with no local video path.
            final int callType = jsonObject.optInt("call_type");
            if (callType != 2) {
                launchVideoCallActivity(currentActivity, jsonObject, null);
            } else {

                //保存来电视频到缓存
                Analytics.onVideoCallCommand();
                // For type 2, a local copy of video_url is sought so the call screen can play it.
                // An empty URL opens the screen with a null path.
                final String url = jsonObject.optString("video_url");
                if (TextUtils.isEmpty(url)) {
                    launchVideoCallActivity(currentActivity, jsonObject, null);
                } else {
                    final VideoCache cache = new VideoCache();
                    // A cached video is passed by its cached path, and the screen opens on the
                    // calling thread.
                    if (cache.isCached(url)) {
                        launchVideoCallActivity(currentActivity, jsonObject, cache.getCachedPath(url));
                    } else {
                        // An uncached video is downloaded on a new thread, and the screen is
                        // launched from that thread with whatever path download returns once it
                        // finishes.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String localPath = cache.download(url);
                                launchVideoCallActivity(currentActivity, jsonObject, localPath);
                            }
                        }).start();
                    }
                }
            }

        } else {
            LogUtils.d("AtQAVideo", "currentActivity=" + currentActivity);
        }

    }

    /**
     * Copies caller fields from the payload into extras; localPath may be null, meaning no local
     * video. It always opens the private chat first and the call screen second, so the call screen
     * is started last.
     */
    private static void launchVideoCallActivity(String currentActivity, JSONObject jsonObject, String localPath) {
        Intent intent = new Intent().putExtra("head_img_url", jsonObject.optString("headimg"))
                .putExtra("nick_name", jsonObject.optString("nickname"))
                .putExtra("user_id", jsonObject.optString("user_id"))
                .putExtra("call_time", jsonObject.optInt("call_time"))
                .putExtra("call_type", jsonObject.optInt("call_type"))
                .putExtra("video_url", jsonObject.optString("video_url"))
                .putExtra("localVideoPath", localPath);
        // With a tracked foreground activity, it wakes the screen without vibrating, opens the
        // private chat with the caller, then starts VideoCallActivity from that activity.
        if (BaseActivity.currentActivity != null) {
            wakeScreenAndVibrate(BaseActivity.currentActivity, false);
            RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                    jsonObject.optString("user_id"), jsonObject.optString("nickname"));
            intent.setClass(BaseActivity.currentActivity, VideoCallActivity.class);
            BaseActivity.currentActivity.startActivity(intent);
        } else {
            if (MyApplication.getInstance() != null) {
                wakeScreenAndVibrate(MyApplication.getInstance(), false);
                MyApplication.getInstance().startActivity(
                        new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(
                                Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
                                        .appendPath("conversation")
                                        .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                        .appendQueryParameter("targetId", jsonObject.optString("user_id"))
                                        .appendQueryParameter("title", jsonObject.optString("nickname")).build()));
                // setFlags replaces any earlier flags on this intent, leaving only NEW_TASK.
                intent.setClass(MyApplication.getInstance(), VideoCallActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getInstance().startActivity(intent);
            }
        }
    }

    /**
     * 显示Push
     *
     * @param data
     */
    private static void showPushNotification(String data) {

        // When notifications are disabled in app settings, the push is dropped entirely.
        if (!NotificationSettings.isEnabled()) {
            return;
        }
        PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
        pushNotificationMessage.setConversationType(RongPushClient.ConversationType.NONE);
        // The default text survives only when the data fails to parse. Parsed data without a
        // content key yields "", and that empty text is shown.
        String pushValue = "你有一条直播消息哦"; // 默认显示的内容
        try {
            pushValue = new JSONObject(data).optString("content");// Push内容
        } catch (JSONException e) {
            e.printStackTrace();
        }
        pushNotificationMessage.setPushContent(pushValue);
        // The full raw data is attached as push data, and the sender name is set to the command
        // name so the notification can be told apart.
        pushNotificationMessage.setPushData(data);
        pushNotificationMessage.setSenderName("AtBaobaoPush");

        // Prefers the tracked foreground activity as context, falling back to the application; if
        // both are null, nothing is shown.
        if (BaseActivity.currentActivity != null) {
            RongIMNotificationReceiver.CustomRongNotificationInterface.showNotification(BaseActivity.currentActivity, pushNotificationMessage);
        } else {
            if (MyApplication.getInstance() != null) {
                RongIMNotificationReceiver.CustomRongNotificationInterface.showNotification(MyApplication.getInstance(), pushNotificationMessage);
            }
        }
    }


    /**
     * 收到对方抖屏消息：唤醒屏幕并震动，
     * 当前不在私聊界面时打开私聊
     *
     * @param jsonObject
     */
    private synchronized static void startShakeChat(JSONObject jsonObject) {
        // The top activity name decides whether a chat is opened. Any ChatFragmentActivity on top
        // suppresses it, whichever user that chat is with.
        String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
        if (BaseActivity.currentActivity != null) {
            wakeScreenAndVibrate(BaseActivity.currentActivity, true);
            if (!TextUtils.equals(currentActivity, ChatFragmentActivity.class.getCanonicalName())) {
                RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                        jsonObject.optString("user_id"), jsonObject.optString("nickname"));
            }
        } else {
            if (MyApplication.getInstance() != null) {
                wakeScreenAndVibrate(MyApplication.getInstance(), true);
                if (!TextUtils.equals(currentActivity, ChatFragmentActivity.class.getCanonicalName())) {
                    MyApplication.getInstance().startActivity(
                            new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(
                                    Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
                                            .appendPath("conversation")
                                            .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                            .appendQueryParameter("targetId", jsonObject.optString("user_id"))
                                            .appendQueryParameter("title", jsonObject.optString("nickname")).build()));
                }
            }
        }

    }

    /**
     * 唤醒屏幕和震动管理
     */
    private static void wakeScreenAndVibrate(Context context, boolean shouldVibrate) {
        // The wake lock is built with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on.
        // It is acquired and released at once, and only when the screen is off.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        if (!pm.isScreenOn()) {
            wakeLock.acquire();
            wakeLock.release();
        }
        // Vibrates for 200 ms. From Honeycomb on, it first checks hasVibrator; older releases lack
        // that method, so they vibrate without the check.
        if (shouldVibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(200);
                }
            } else {
                vibrator.vibrate(200);
            }
        }
    }

    /**
     * 插入语音邀请消息，并打开语音通话界面
     *
     * @param jsonObject
     * @param senderUserId
     */
    private synchronized static void sendAudioTalkInvite(JSONObject jsonObject, String senderUserId) {
        try {
            // Tags the payload so the inserted message's extra identifies it as an audio invite.
            // This mutates the caller's JSONObject, and the tag is later read back by
            // parseCallUserInfo's input.
            jsonObject.put("extratype", "audio_talk_delay");

            RichContentMessage richContentMessage = RichContentMessage.obtain("发来一个语音邀请",
                    "我在等你哦~", null);
            richContentMessage.setExtra(jsonObject.toString());
            // The invite is inserted into the private conversation with the sender before the
            // screen check, so it lands in chat history even when the call screen is suppressed.
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE,
                    senderUserId, senderUserId, richContentMessage, null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
        // Uses the same screen gate as handleQAVideoCall, but also blocks when VideoCallActivity
        // is on top.
        if (!TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
                && !TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VideoCallActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, RechargeActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, VideoPayActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                && !(TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                && HostCommUtils.getInstance().getEnable() && !PopupView.isShowing) {
            if (BaseActivity.currentActivity != null) {
                // Reads virtual_id and virtual_nickname. The AtQAVideo branch fills these in,
                // while for audio_talk_delay they come from the payload as sent, and missing keys
                // give "".
                RongIM.getInstance().startPrivateChat(BaseActivity.currentActivity,
                        jsonObject.optString("virtual_id"), jsonObject.optString("virtual_nickname"));
                // The call screen is started after the chat, with the parsed caller info, the
                // audio_talk_delay flag and key_signaling 1002.
                BaseActivity.currentActivity.startActivity(
                        new Intent(BaseActivity.currentActivity, ChatSingleCallActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("showCallUserInfo", ResponseParser.parseCallUserInfo(jsonObject))
                                .putExtra("bool_audio_talk_delay", true)
                                .putExtra("key_signaling", 1002));
            } else {
                if (MyApplication.getInstance() != null) {
                    // The fallback starts the same pair, chat URI then call screen, from the
                    // application context with FLAG_ACTIVITY_NEW_TASK.
                    MyApplication.getInstance().startActivity(
                            new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(
                                    Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
                                            .appendPath("conversation")
                                            .appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
                                            .appendQueryParameter("targetId", jsonObject.optString("virtual_id"))
                                            .appendQueryParameter("title", jsonObject.optString("virtual_nickname")).build()));
                    MyApplication.getInstance().startActivity(
                            new Intent(MyApplication.getInstance(), ChatSingleCallActivity.class)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    .putExtra("showCallUserInfo", ResponseParser.parseCallUserInfo(jsonObject))
                                    .putExtra("bool_audio_talk_delay", true)
                                    .putExtra("key_signaling", 1002));
                }
            }
        } else {
            LogUtils.d("At_AudioTalkCall", "currentActivity=" + currentActivity);
        }
    }

    /**
     * 正在与该用户私聊时插入普通消息，否则作为收到的消息插入；
     * 然后打开撤销消息提示界面
     *
     * @param message
     * @param jsonObject
     */
    private static void insertTextMessage(Message message, JSONObject jsonObject) {
        final String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
        // When the chat with this message's target is open on top, the recalled text is inserted
        // as an ordinary message. Otherwise it is inserted as an incoming one. Both keep the
        // original sent time, so the text sorts where the recalled message was.
        if (TextUtils.equals(currentActivity, ChatFragmentActivity.class.getCanonicalName())
                && TextUtils.equals(message.getTargetId(), MyApplication.curPrivateUserId)) {
            RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), message.getTargetId(), TextMessage.obtain(jsonObject.optString("content")), message.getSentTime(), null);
        } else {
            // ReceivedStatus(0) inserts it with no received flags set. Insert errors are ignored.
            RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), message.getTargetId(), new Message.ReceivedStatus(0), TextMessage.obtain(jsonObject.optString("content")), message.getSentTime(), new RongIMClient.ResultCallback() {
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }

                @Override
                public void onSuccess(Object o) {
                    // On success, the inserted message has its sent status set to RECEIVED so it
                    // is stored in the received state.
                    markReceived((Message) o);
                }

                public void markReceived(Message insertedMessage) {
                    RongIM.getInstance().setMessageSentStatus(insertedMessage.getMessageId(), Message.SentStatus.RECEIVED, null);
                }
            });
        }

        // The recall prompt is requested right after the insert call without waiting for the
        // insert callback, using the payload's user_id rather than the message target.
        startRecallActivity(jsonObject.optString("user_id"), jsonObject.optString("content"));

    }

    /**
     * 打开撤销消息提示界面
     *
     * @param senderUserId
     * @param content
     */
    public static void startRecallActivity(String senderUserId, String content) {
        // Because && binds tighter than ||, this returns when (unlocked and in the foreground) or
        // when the sender id is empty. For example, locked=false with isBackstage=true proceeds,
        // and so does locked=true with isBackstage=false.
        boolean inKeyguardRestricted = ImageUrls.isInKeyguardRestricted(MyApplication.getInstance());
        if (!inKeyguardRestricted && !MyApplication.isBackstage || TextUtils.isEmpty(senderUserId)) {
            return;
        }
        // The lock state is forwarded so RecallActivity can react to a restricted keyguard. Only
        // the application-context start adds FLAG_ACTIVITY_NEW_TASK.
        if (BaseActivity.currentActivity != null) {
            BaseActivity.currentActivity.startActivity(new Intent(
                    BaseActivity.currentActivity, RecallActivity.class)
                    .putExtra("user_id", senderUserId)
                    .putExtra("content", content)
                    .putExtra("inKeyguardRestricted", inKeyguardRestricted));
        } else {
            if (MyApplication.getInstance() != null) {
                MyApplication.getInstance().startActivity(new Intent(
                        MyApplication.getInstance(), RecallActivity.class)
                        .putExtra("user_id", senderUserId)
                        .putExtra("content", content)
                        .putExtra("inKeyguardRestricted", inKeyguardRestricted)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }


    /**
     * 处理代金券Command消息
     *
     * @param jsonObject 消息内容
     */
    public static void handleCashCoupon(JSONObject jsonObject) {
        // A disabled HostCommUtils stops the command before anything is saved.
        if (!HostCommUtils.getInstance().getEnable()) {
            return;
        }
        // The coupon payload is saved before the screen check, so it is stored even when no screen
        // is opened.
        GainCouponActivity.saveCouponData(jsonObject.toString());
        String currentActivity = ImageUrls.getTopActivityName(MyApplication.getInstance());
        // This block list also covers QuickPayFcoinPpActivity, unlike the call handlers. A block
        // only produces a debug log.
        if (TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
                || TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, QuickPayFcoinPpActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
                || TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, VideoCallActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, RechargeActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, VideoPayActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                || TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                || (TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
                || !HostCommUtils.getInstance().getEnable() || PopupView.isShowing) {

            LogUtils.d("At_PushUserCashCoupon", "currentActivity=" + currentActivity);
        } else {
            // With a tracked activity, GainCouponActivity is opened directly. Without one, a
            // launcher ACTION_MAIN intent with no component is started instead of the coupon
            // screen.
            if (BaseActivity.currentActivity != null) {
                BaseActivity.currentActivity.startActivity(new Intent(BaseActivity.currentActivity, GainCouponActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else {
                if (MyApplication.getInstance() != null) {
                    MyApplication.getInstance().startActivity(new Intent().setAction(Intent.ACTION_MAIN)
                            .addCategory(Intent.CATEGORY_LAUNCHER)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }

            }

        }

    }
}
