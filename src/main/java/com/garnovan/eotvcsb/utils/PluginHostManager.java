/*
 * Acts as the host-side bridge that the live-streaming plugin loaded through RePlugin calls back
 * into, and also keeps that plugin installed and current. Plugin UI requests become numbered
 * messages on a Handler supplied through setUiHandler, IM calls go to RongClientManager, payments
 * go to the WeChat SDK or to an Alipay PayTask on a worker thread, and call signaling goes to the
 * Agora signal service. installPlugin starts a worker thread that checks the server, downloads and
 * installs the plugin, and reports each stage to downloadHandler, which updates a progress dialog
 * and sends broadcasts. installState, installThread and downloading are written on the worker and
 * read on the handler thread. init2 must run first: getContext2 and getConfig both read from
 * HostCommUtils, which init2 sets up and links to this callback.
 */
package com.garnovan.eotvcsb.utils;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import app.common.InitManager;

import com.alipay.sdk.app.PayTask;
import com.boblive.host.utils.Config;
import com.boblive.host.utils.HostCallback;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.HotBean;
import com.boblive.host.utils.ImageData;
import com.boblive.host.utils.UpdateInfoModelImpl;
import com.boblive.host.utils.UserInfoData;
import com.boblive.host.utils.UserMode;
import com.boblive.host.utils.WeChatPayData;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.FileUtil;
import com.boblive.host.utils.common.ILiveCloseListener;
import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.mode.HttpType;
import com.google.gson.JsonObject;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.config.AppConfig;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.agoracall.service.SignalingService;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.base.activity.LoadingActivity;
import com.garnovan.eotvcsb.module.base.request.ApiRequest;
import com.garnovan.eotvcsb.module.boblive.model.PluginUpdateData;
import com.garnovan.eotvcsb.module.boblive.ui.GiftActivity;
import com.garnovan.eotvcsb.module.boblive.ui.pay.VideoPayActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.pay.activity.RechargeVoiceActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.Analytics;
import frame.analytics.LoginAnalytics;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is a single instance, reached through getInstance; the private constructor stops other
 * code from creating more.
 */
public final class PluginHostManager implements HostCallback {

    public static int currentType;
    public static int loginState = 1;

    /**
     * Called from connectRongIM when the plugin reports a successful automatic login; while it is
     * null, nothing is told.
     */
    private LoginListener loginListener;
    /**
     * Stays true from the moment sendErrorMsg queues its delayed message until connectRongIM
     * reports a login, so repeated errors queue only one message.
     */
    private boolean errorPending = false;
    /**
     * Created in installPlugin only when progress is requested, and set back to null by
     * dismissProgress or by cancelling the dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the flag from the most recent installPlugin call; the download handler reads it to
     * decide whether to show result toasts.
     */
    private boolean showProgress;

    public interface LoginListener {
        void onLoginSuccess();
    }

    public interface StateListener {
    }

    public StateListener stateListener = null;
    public boolean loadingPlugin = false;

    /**
     * Receives codes 101 to 106 from the plugin-facing callbacks; while it is null, those requests
     * are dropped without notice.
     */
    private Handler uiHandler;
    /**
     * Created lazily by the first installPlugin call with the no-argument Handler constructor, so
     * it runs on the looper of that calling thread; it receives install stage codes 1 to 5.
     */
    private Handler downloadHandler;
    /**
     * Set on the first download progress message, so the final stage broadcasts and shows a toast
     * only when a download really happened.
     */
    private boolean downloading = false;
    /**
     * A plain flag with a getter and setter; nothing in this class acts on it.
     */
    private boolean pluginReady = false;
    private long lastCheckTime = 0;
    private long lastLoginTime = 0;
    private int callingPosition = 0;

    private PluginHostManager() {
    }

    public boolean getPluginReady() {
        return pluginReady;
    }

    public void setPluginReady(boolean pluginReady) {
        this.pluginReady = pluginReady;
    }

    public void clearActivity() {
        this.currentActivity = null;
    }

    /**
     * The stored activity is used by getLiveCloseListener and is finished by LogOut.
     */
    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @Override
    public void startSearchActivity() {
        // Each plugin UI request is posted as a message instead of being handled here, so it runs
        // on the handler's thread; code 103 carries no data.
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = 103;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void startLiveActivity(HotBean hotBean) {
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = 101;
            Bundle b = new Bundle();
            // HotBean is turned into a JSON string so it fits in the Bundle under the key hotBean.
            String jsonString = HotBean.getJsonString(hotBean);
            b.putString("hotBean", jsonString);
            msg.setData(b);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void openConversationWindow(Bundle data) {
        if (uiHandler != null) {
            Message msg = new Message();
            // Code 102 passes the plugin's Bundle through unchanged; openUserInfoActivity does the
            // same with code 105.
            msg.what = 102;
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public void openUserInfoActivity(Bundle data) {
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = 105;
            msg.setData(data);
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Only one activity is tracked at a time; a later setCurrentActivity replaces the earlier one.
     */
    private BaseActivity currentActivity;

    /**
     * Opens a Rong private conversation, reading the target and the title from the Bundle and
     * passing the whole Bundle on as extras.
     */
    public void startPrivateChat(Context context, Bundle data) {
        RongIM.getInstance().startConversation(context, Conversation.ConversationType.PRIVATE
                , data.getString(""), data.getString("title"), data);
    }

    @Override
    public String getString(int resId) {
        // Returns null when HostCommUtils has no context yet, that is, before init2 has run.
        if (getContext2() != null) {
            return getContext2().getResources().getString(resId);
        }

        return null;
    }

    @Override
    public void sendErrorMsg() {
        // The user mode is cleared at once, so isCallAvailable turns false straight away, even
        // though the 104 message is sent only 2000 ms later.
        HostCommUtils.getInstance().setmUserMode(null);
        if (uiHandler != null && !errorPending) {
            errorPending = true;
            uiHandler.sendEmptyMessageDelayed(104, 2000);
        }
    }

    @Override
    public void connectRongIM(Context context) {
        LogUtils.d("BaseManager", "自动登录成功");
        // Clearing the pending flag lets a later sendErrorMsg schedule a new delayed error.
        errorPending = false;
        if (null != loginListener) {
            loginListener.onLoginSuccess();
        }
    }

    @Override
    public void registerMessageType(Class<? extends MessageContent> type) {
        // The IM callbacks from here to sendMessage all pass straight through to the
        // RongClientManager singleton.
        RongClientManager.INSTANCE.registerMessageType(type);
    }

    @Override
    public void addEventHandler(Handler handler) {
        RongClientManager.INSTANCE.addEventHandler(handler);
    }

    @Override
    public void removeEventHandler(Handler handler) {
        RongClientManager.INSTANCE.removeEventHandler(handler);
    }

    @Override
    public void joinChatRoom(String chatId, int defMessageCount, RongIMClient.OperationCallback callback) {
        RongClientManager.INSTANCE.joinChatRoom(chatId, defMessageCount, callback);
    }

    @Override
    public void quitChatRoom(RongIMClient.OperationCallback callback) {
        RongClientManager.INSTANCE.quitChatRoom(callback);
    }

    @Override
    public void sendMessage(MessageContent content) {
        RongClientManager.INSTANCE.sendMessage(content);
    }

    @Override
    public void sendUserModel(UserMode userMode) {
        // The stored user mode is what isCallAvailable checks; sendErrorMsg and LogOut clear it
        // again.
        HostCommUtils.getInstance().setmUserMode(userMode);
    }

    @Override
    public String getAPKChannel() {
        return AppConfig.channel;
    }

    @Override
    public void doPay(String url, int type, Handler uiHandler, Activity activity) {
        // Type 2 is WeChat, and in that branch the url argument holds a JSON payload rather than
        // an address; every other type treats url as an Alipay order string.
        if (type == 2) {
            WeChatPayData payData = new WeChatPayData();
            try {
                payData.setDataByJson(new JSONObject(url));
            } catch (JSONException e) {
                // A parse failure is only logged, so the code goes on with whatever the unfilled
                // WeChatPayData returns.
                e.printStackTrace();
            }
            LogUtils.d("tag", "pay type : " + payData.getType());
            // The payment type picks the route: one value opens the payment page in
            // EmbedHtmlActivity with its referer, and any other builds a native PayReq from the
            // parsed fields.
            if (TextUtils.equals(payData.getType(), "")) {
                Intent intent = new Intent(getContext2(), EmbedHtmlActivity.class);
                intent.putExtra("html", payData.getUrl());
                intent.putExtra("referer", payData.getReferer());
                intent.putExtra("title", "正在发起微信支付...");
                activity.startActivity(intent);
            } else {
                IWXAPI api;

                api = WXAPIFactory.createWXAPI(activity, null);
                PayReq req = new PayReq();
                req.appId = payData.getAppId();
                req.partnerId = payData.getPartnerId();
                req.prepayId = payData.getPrepayId();
                req.packageValue = payData.getPackageValue();
                req.nonceStr = payData.getNonceStr();
                req.timeStamp = payData.getTimeStamp();
                req.sign = payData.getSign();
                // The app id is registered before sendReq so the WeChat API handles the request
                // for that app.
                api.registerApp(payData.getAppId());
                api.sendReq(req);
            }
        } else {
            final PayTask aliPayTask = new PayTask(activity);

            final String orderInfo = url;
            LogUtils.d("info", "orderInfo: $params");
            // PayTask.pay blocks until the user finishes, so it runs on a new thread and its
            // result comes back through the caller's handler.
            new Thread(() -> runPay(aliPayTask, orderInfo, uiHandler)).start();
        }
    }

    /**
     * The handler used here is the one passed in by the caller, not the manager's uiHandler field;
     * the raw result string goes out as obj with code 106.
     */
    private static void runPay(PayTask task, String payInfo, Handler uiHandler) {
        String result = task.pay(payInfo, true);
        LogUtils.print("", result);
        if (uiHandler != null) {
            Message msg = new Message();
            msg.what = 106;
            msg.obj = result;
            uiHandler.sendMessage(msg);
        }
    }

    @Override
    public int getPayCode(int modeType) {
        int mPayCode = 1;
        if ("".contains("skinPeeler")) {
            if (modeType == 2) {
                mPayCode = 5;
            }
        } else if ("".contains("cimob_offolive")) {
            if (modeType == 2) {
                mPayCode = 6;
            }
        } else if ("".contains("cimob_xmviolet")) {
            if (modeType == 2) {
                mPayCode = 7;
            }
        } else if ("".contains("legion_xmoptimus")) {
            if (modeType == 2) {
                mPayCode = 8;
            } else {
                mPayCode = 101;
            }
        } else if ("".contains("legion_cutleek")) {
            if (modeType == 2) {
                mPayCode = 9;
            } else {
                mPayCode = 102;
            }
        } else if ("".contains("bjmeet_pretty")) {
            if (modeType == 2) {
                mPayCode = 10;
            } else {
                mPayCode = 201;
            }
        } else if ("".contains("sgbrand_culture")) {
            if (modeType == 2) {
                mPayCode = 1211500;
            } else {
                mPayCode = 1111500;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 12;
            } else {
                mPayCode = 301;
            }
        } else if ("".contains("meimei_yulove")) {
            if (modeType == 2) {
                mPayCode = 13;
            } else {
                mPayCode = 302;
            }
        } else if ("".contains("lingai_gaybar")) {
            if (modeType == 2) {
                mPayCode = 14;
            } else {
                mPayCode = 303;
            }
        } else if ("".contains("kindsay_lovely")) {
            if (modeType == 2) {
                mPayCode = 1211400;
            } else {
                mPayCode = 1111400;
            }
        } else if ("".contains("heystone_cardpro")) {
            if (modeType == 2) {
                mPayCode = 1211600;
            } else {
                mPayCode = 1111600;
            }
        } else if ("".contains("juewo_nobody")) {
            if (modeType == 2) {
                mPayCode = 48;
            } else {
                mPayCode = 313;
            }
        } else if ("".contains("juewo_sakura")) {
            if (modeType == 2) {
                mPayCode = 1211200;
            } else {
                mPayCode = 1111200;
            }
        } else if ("".contains("jiuda_sunshine")) {
            if (modeType == 2) {
                mPayCode = 49;
            } else {
                mPayCode = 314;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 50;
            } else {
                mPayCode = 315;
            }
        } else if ("".contains("gaogu_butterfly")) {
            if (modeType == 2) {
                mPayCode = 1211300;
            } else {
                mPayCode = 1111300;
            }
        } else if ("".contains("yixiang_asshole")) {
            if (modeType == 2) {
                mPayCode = 1211100;
            } else {
                mPayCode = 1111100;
            }
        } else if ("".contains("infoflow_winter")) {
            if (modeType == 2) {
                mPayCode = 15;
            } else {
                mPayCode = 304;
            }
        } else if ("".contains("infoflow_summer")) {
            if (modeType == 2) {
                mPayCode = 19;
            } else {
                mPayCode = 309;
            }
        } else if ("".contains("infoflow_spring")) {
            if (modeType == 2) {
                mPayCode = 22;
            } else {
                mPayCode = 312;
            }
        } else if ("".contains("infoflow_autumn")) {
            if (modeType == 2) {
                mPayCode = 1220400;
            } else {
                mPayCode = 1120400;
            }
        } else if ("".contains("selfoperate_bdifeast")) {
            if (modeType == 2) {
                mPayCode = 1220500;
            } else {
                mPayCode = 1120500;
            }
        } else if ("".contains("selfoperate_bdifwest")) {
            if (modeType == 2) {
                mPayCode = 1220600;
            } else {
                mPayCode = 1120600;
            }
        } else if ("".contains("selfoperate_otherifin")) {
            if (modeType == 2) {
                mPayCode = 1220700;
            } else {
                mPayCode = 1120700;
            }
        } else if ("".contains("selfoperate_maybexx")) {
            if (modeType == 2) {
                mPayCode = 1221200;
            } else {
                mPayCode = 1121200;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1220800;
            } else {
                mPayCode = 1120800;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1221100;
            } else {
                mPayCode = 1121100;
            }
        } else if ("".contains("if_moreif_jungle")) {
            if (modeType == 2) {
                mPayCode = 1220900;
            } else {
                mPayCode = 1120900;
            }
        } else if ("".contains("if_moreif_nshape")) {
            if (modeType == 2) {
                mPayCode = 1221000;
            } else {
                mPayCode = 1121000;
            }
        } else if ("".contains("legion_highrisk")) {
            if (modeType == 2) {
                mPayCode = 17;
            } else {
                mPayCode = 307;
            }
        } else if ("".contains("legion_bumblebee")) {
            if (modeType == 2) {
                mPayCode = 18;
            } else {
                mPayCode = 308;
            }
        } else if ("".contains("legion_rodimus")) {
            if (modeType == 2) {
                mPayCode = 20;
            } else {
                mPayCode = 310;
            }
        } else if ("".contains("legion_optimus")) {
            if (modeType == 2) {
                mPayCode = 21;
            } else {
                mPayCode = 311;
            }
        } else if ("".contains("xx_maxxx_nitpick")) {
            if (modeType == 2) {
                mPayCode = 1230100;
            } else {
                mPayCode = 1130100;
            }
        } else if ("".contains("xx_maxxx_vagitus")) {
            if (modeType == 2) {
                mPayCode = 1230800;
            } else {
                mPayCode = 1130800;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230200;
            } else {
                mPayCode = 1130200;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230700;
            } else {
                mPayCode = 1130700;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230300;
            } else {
                mPayCode = 1130300;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230400;
            } else {
                mPayCode = 1130400;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230500;
            } else {
                mPayCode = 1130500;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1230600;
            } else {
                mPayCode = 1130600;
            }
        } else if ("".contains("xx_otherxx_forest")) {
            if (modeType == 2) {
                mPayCode = 1230900;
            } else {
                mPayCode = 1130900;
            }
        } else if ("".contains("xx_otherxx_infinite")) {
            if (modeType == 2) {
                mPayCode = 1231000;
            } else {
                mPayCode = 1131000;
            }
        } else if ("".contains("wisdom_lasbar")) {
            if (modeType == 2) {
                mPayCode = 16;
            } else {
                mPayCode = 306;
            }
        } else if ("".contains("wisdom_tuodbar")) {
            if (modeType == 2) {
                mPayCode = 40;
            } else {
                mPayCode = 306;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1250100;
            } else {
                mPayCode = 1150100;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1250200;
            } else {
                mPayCode = 1150200;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1250300;
            } else {
                mPayCode = 1150300;
            }
        } else if ("".contains("")) {
            if (modeType == 2) {
                mPayCode = 1250400;
            } else {
                mPayCode = 1150400;
            }
        } else {
            // When no channel matches, modeType 2 gives 2 and every other mode keeps the starting
            // value of 1.
            if (modeType == 2) {
                mPayCode = 2;
            }
        }
        return mPayCode;
    }

    @Override
    public ILiveCloseListener getLiveCloseListener() {
        // Only a VideoPayActivity or GiftActivity is returned, cast to ILiveCloseListener, so both
        // classes must implement that interface or the cast throws; any other activity gives null.
        if (currentActivity != null && (currentActivity instanceof VideoPayActivity
                || currentActivity instanceof GiftActivity)) {
            return (ILiveCloseListener) currentActivity;
        }

        return null;
    }

    @Override
    public void sendPluginLoginResult(int code, long endTimeMilis) {
        // Code 19 broadcasts pluginLoginSuccess with the end time, code 20 broadcasts
        // pluginLoginFail, and any other code is ignored.
        if (code == 19) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("pluginLoginSuccess");
            intent.putExtra("endTime", endTimeMilis);
            getContext2().sendBroadcast(intent);
            Analytics.onPluginLoginSuccess();
        } else if (code == 20) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("pluginLoginFail");
            getContext2().sendBroadcast(intent);
            Analytics.onPluginLoginFail();
        }
    }

    @Override
    public void openRechargeActivity(Activity activity, int modeType) {
        // modeType is not read; this method and openVideoPayActivity both open
        // RechargeVoiceActivity with jump code 3 and clear MyApplication.returnClassAfterPay
        // first.
        Intent intent1 = new Intent(activity, RechargeVoiceActivity.class);
        intent1.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        activity.startActivity(intent1);
    }

    @Override
    public void openVideoPayActivity(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, RechargeVoiceActivity.class);
        intent.putExtra("int_jump_class_after_buy_coin_success", 3);
        MyApplication.returnClassAfterPay = null;
        activity.startActivity(intent);
    }

    @Override
    public void sendSignature(int type, Map<String, Object> params) {
        // When Agora calling is enabled, a signaling login is attempted before every send, so a
        // dropped session is restored before the invite or reply goes out.
        if (AgoraCallConfig.isEnabled()) {
            AgoraCallConfig.login(getContext2(), MyApplication.dataConfig.getAgoraAccount());
        }

        // params must contain callId, channel and userId, because toString on a missing entry
        // throws a NullPointerException before any signal is sent.
        String callId = params.get("callId").toString();
        String channel = params.get("channel").toString();
        String sendUserId = params.get("userId").toString();

        // Type 0 invites, 1 accepts, 2 refuses, 3 ends the call and 4 sends an instant message;
        // any other type sends nothing, after the login above.
        switch (type) {
            case 0:
                // The invite payload carries the caller's id, nickname and avatar from
                // MyApplication.user plus call_id, strategyId, needWait and city, so params must
                // also hold strategyId and city.
                JsonObject obj = new JsonObject();
                User user = MyApplication.user;
                obj.addProperty("user_id", user.getUserId().toString());
                obj.addProperty("nickname", user.getNickname());
                obj.addProperty("head_url", user.getHeadUrl());
                obj.addProperty("call_id", callId);
                obj.addProperty("strategyId", params.get("strategyId").toString());
                obj.addProperty("needWait","1");
                String city = params.get("city").toString();
                city = CheckUtils.stringIsEmpty(city)?"":city;
                obj.addProperty("city", city);
                SignalingService.agoraSignal.channelInviteUser2(channel, sendUserId, obj.toString());
                break;
            case 1:
                SignalingService.agoraSignal.channelInviteAccept(channel, sendUserId, 0, "");
                break;
            case 2:
                String peerMsg = "";
                // A busy refusal sends {"isBusy":"1"} as the peer message; any other refusal sends
                // the empty initial value.
                if (params.get("isBusy") != null && TextUtils.equals(params.get("isBusy").toString(), "1")) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("isBusy", "1");
                        peerMsg = jsonObject.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                SignalingService.agoraSignal.channelInviteRefuse(channel, sendUserId, 0, peerMsg);
                break;
            case 3:
                LogUtils.d("signaling", "come here to send end signal");
                SignalingService.agoraSignal.channelInviteEnd(channel, sendUserId, 0);
                break;
            case 4:
                LogUtils.d("signaling", "come here to send message");
                // An instant message goes to the peer's user id rather than to the channel, and
                // params must hold message.
                SignalingService.agoraSignal.messageInstantSend(sendUserId, 0, params.get("message").toString(), "");
                break;
        }
    }

    @Override
    public void checkSignalingAlive(int type) {
        // Type 0 logs in, type 1 logs in again and any other type does nothing; nothing happens at
        // all when Agora calling is disabled.
        if (AgoraCallConfig.isEnabled()) {
            if (type == 0) {
                AgoraCallConfig.login(getContext2(), MyApplication.dataConfig.getAgoraAccount());
            } else if (type == 1) {
                AgoraCallConfig.relogin(getContext2(), MyApplication.dataConfig.getAgoraAccount());
            }
        }
    }

    @Override
    public boolean isRechargeSuccess() {
        // The flag is read and then cleared, so one recorded purchase makes this return true once,
        // and later calls return false until the flag is set again.
        boolean result = false;
        if (PrefUtils.getBoolean("TalkBuyCoinSuccess", false)) {
            PrefUtils.putBoolean("TalkBuyCoinSuccess", false);
            result = true;
        }
        return result;
    }

    @Override
    public void openPresentDialog(Activity activity, Bundle dataBack) {
        GiftActivity.start(activity, dataBack);
    }

    @Override
    public double getUserCoins() {
        return MyApplication.user.getCoins();
    }

    @Override
    public void setUserCoins(double coins) {
        MyApplication.refreshCurrentBalance(null, coins);
    }

    @Override
    public void onEvent(int eventId, String... userId) {
        Analytics.onEvent(eventId, userId);
    }

    @Override
    public void LogOut() {
        // Logout order is analytics, Rong disconnect, preference flags, then clearing the user
        // mode; screen navigation happens only when some BaseActivity is on top.
        LoginAnalytics.onLogout(MyApplication.user, MyApplication.isNewUser);
        // A failed disconnect is caught and logged so the rest of the logout still runs.
        try {
            LogUtils.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect();:");
            RongIM.getInstance().disconnect();
            LogUtils.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():成功");
        } catch (Exception e) {
            LogUtils.d("RongIM.getInstance().disconnect();", "RongIM.getInstance().disconnect():异常");
        }
        PrefUtils.putBoolean("loginOut", true);
        HostCommUtils.getInstance().setmUserMode(null);

        if (BaseActivity.topActivity != null) {
            // The tracked activity is finished and dropped so it cannot be returned or finished
            // again after logout.
            if (null != currentActivity){
                currentActivity.finishSelf();
                currentActivity = null;
            }

            PrefUtils.putBoolean("News_clear", true);
            Intent intent = new Intent(getContext2(), LoadingActivity.class);
            // CLEAR_TOP removes the activities above an existing LoadingActivity, so the user
            // lands back on the loading screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BaseActivity.topActivity.startActivity(intent);
            PrefUtils.putBoolean("is_regist_new", false);
        }
    }

    @Override
    public boolean isVip() {
        return MyApplication.isActualVip();
    }

    @Override
    public String getToken() {
        return MyApplication.user.getToken();
    }

    @Override
    public void openVipActivity(Activity activity) {
        activity.startActivity(new Intent(activity, VipActivity.class));
    }

    @Override
    public void insertRongMessage(String msgStr, TextMessage message, String targetId, String senderId) {
        // msgStr is wrapped as {"extracall": msgStr} and attached as the message extra; if
        // building the JSON fails, the extra stays null.
        JSONObject jsonObject = null;
        String extra = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("extracall", msgStr);
            extra = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        message.setExtra(extra);
        // The message is inserted into the local private conversation with the given sender; the
        // insert call takes no send step.
        RongIM.getInstance().insertMessage(
                Conversation.ConversationType.PRIVATE,
                targetId, senderId,
                message);
    }

    /**
     * Does nothing unless the plugin is installed; fields are copied with optString, so a missing
     * key becomes an empty string instead of an error.
     */
    public void startVideoChat(Context context, String roomId, JSONObject currentCallingData) {
        if (RePlugin.isPluginInstalled("com.boblive.plugin")) {
            Intent intent = RePlugin.createIntent("com.boblive.plugin",
                    "com.boblive.plugin.body.ui.video1to1.VideoChatViewActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("userId", currentCallingData.optString("user_id"));
            intent.putExtra("nickname", currentCallingData.optString("nickname"));
            intent.putExtra("imgUrl", currentCallingData.optString("head_url"));
            intent.putExtra("", currentCallingData.optString(""));
            intent.putExtra("roomId", roomId);
            intent.putExtra("callId", currentCallingData.optString("call_id"));
            intent.putExtra("video", currentCallingData.optString("video"));
            intent.putExtra("city", MyApplication.getCity());
            intent.putExtra("isVip", false);

            // isPlugin is checked first and gives type 1; isServer gives type 2 and also copies
            // policyId; otherwise the type stays 0.
            int type = 0;
            if (currentCallingData.has("isPlugin")) {
                type = 1;
            } else if (currentCallingData.has("isServer")) {
                type = 2;
                intent.putExtra("policyId", currentCallingData.optString("policyId"));
            }
            intent.putExtra("type", type);
            RePlugin.startActivity(context, intent);
        }
    }

    @Override
    public int getUnreadMsgCount() {
        // Always reports zero unread messages to the plugin.
        return 0;
    }

    /**
     * If the plugin is installed, opens its photo viewer with the parcelable image list; otherwise
     * only shows a toast.
     */
    public void openPhotoDetail(Activity activity, ArrayList<ImageData> list, int position) {
        if (RePlugin.isPluginInstalled("com.boblive.plugin")) {
            Intent intent = RePlugin.createIntent("com.boblive.plugin",
                    "com.boblive.plugin.body.ui.mine.PhotoDetailActivity");
            intent.putParcelableArrayListExtra("listphoto", list);
            intent.putExtra("", position);
            RePlugin.startActivity(activity, intent);
        } else {
            OtherUtilities.showToastText(activity, "com.boblive.plugin 未安装");
        }
    }

    /**
     * Joins the high and low interface API numbers with the plugin version, so 3, 2 and 105 give
     * "3.2.105"; "1.0.0" is returned when RePlugin has no info for the plugin.
     */
    public String getPluginVersion() {
        PluginInfo pluginInfo = RePlugin.getPluginInfo("com.boblive.plugin");
        if (pluginInfo != null) {
            return pluginInfo.getHighInterfaceApi() + "." + pluginInfo.getLowInterfaceApi()
                    + "." + pluginInfo.getVersion();
        }
        return "1.0.0";
    }

    /**
     * Returns null when the package lookup fails.
     */
    public String getAppVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * The holder class is loaded, and INSTANCE created, only on the first getInstance call, and
     * the class loader runs that initialization once.
     */
    private static class InstanceHolder {
        private static PluginHostManager INSTANCE = new PluginHostManager();
    }

    public static PluginHostManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the Rong app key from the manifest meta-data of the package reported by RePlugin's
     * IPC; it returns an empty string when that package cannot be found.
     */
    public static String getRongAppKey(Context context) {
        String appKey = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(com.qihoo360.replugin.base.IPC.getPackageName(),
                            PackageManager.GET_META_DATA);
            appKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appKey;
    }

    /**
     * The context comes from HostCommUtils, so it is null until init2 has run.
     */
    public Context getContext2() {
        return HostCommUtils.getInstance().getContext();
    }

    public Context getContext() {
        return getContext2();
    }

    public Config getConfig() {
        return HostCommUtils.getInstance().getSpConfig();
    }

    /**
     * Registers this object as the HostCallback, so plugin calls reach it, and then writes the
     * host version name and plugin protocol version 2 into the shared config.
     */
    public void init2(Application context) {
        HostCommUtils.getInstance().init(context, "www.server.example", "1.1", "");
        HostCommUtils.getInstance().setHostCallback(this);

        InitManager.getInstance().init(context);

        getConfig().put("host_version", getAppVersionName(context));

        getConfig().put("boblive_version", 2);
        getConfig().put("boblive_key", "");
        // The last calling user id is reset at startup, so no earlier call carries over into the
        // new session.
        HostCommUtils.getInstance().setLastCallingUserId("");
        HostCommUtils.getInstance().setEnable();
    }

    /**
     * Copies in 1 KB chunks into the app's private files, replacing any file of that name; errors
     * are only printed, so callers check whether the file exists afterwards.
     */
    private void copyToPrivateFiles(Context ctx, String path, String fileName) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(path);
            fos = ctx.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int readLen = 0;
            while ((readLen = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, readLen);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fis.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 安装流程：检查新版本，下载新版本插件，安装下载的插件文件
    Thread installThread = null;
    /**
     * installState is also used as the Message.what code in sendProgress: while a download runs it
     * is still 1, so progress messages reach the download branch.
     */
    private int installState = 0;// 0:无，1:检查，2:下载，3:安装 ，4：成功，5：失败


    /**
     * Does nothing when the dialog is missing or hidden, so stage messages can arrive after a
     * cancel without effect.
     */
    private void updateProgressMessage(String msg) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(msg);
        }
    }

    /**
     * The reference is cleared even when the dialog is already hidden, so the next installPlugin
     * builds a new one.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Shows or reuses the progress dialog, creates the stage handler once, then starts a worker
     * unless an install is already running.
     */
    public void installPlugin(final Context context, boolean showProgress) {
        final PluginHostManager instance = this;
        this.showProgress = showProgress;
        if (this.showProgress) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(context, "正在安装直播插件...", "", true, true, this::onDialogCancel);
            } else if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        if (null == downloadHandler) {
            // Stage codes: 1 is download progress, 2 is download done, 3 is installed, 4 is the
            // final success and 5 is the final failure.
            downloadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        if (!downloading) {
                            downloading = true;
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("beginDownload");
                            intent.putExtra("progress", 0);
                            getContext2().sendBroadcast(intent);
                            Analytics.onPluginDownloadStart();
                        }
                        // arg1 is bytes loaded and arg2 the total, as packed by sendProgress; for
                        // example, 512000 of 2048000 shows 25%. The 100L makes the multiplication
                        // long, so large sizes do not overflow int.
                        instance.updateProgressMessage("正在下载直播插件：" + (msg.arg1 * 100L / msg.arg2) + "%");

                    } else if (msg.what == 2) {
                        Analytics.onPluginDownloaded();
                        Analytics.onPluginInstallStart();
                        instance.updateProgressMessage("正在安装插件...");
                    } else if (msg.what == 3) {
                        Analytics.onPluginInstalled();
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("pluginInstalled");
                        getContext2().sendBroadcast(intent);
                        instance.updateProgressMessage("安装成功，正在启动...");
                    } else if (msg.what == 4) {
                        // The pluginInstalled broadcast and the version toast happen only after a
                        // real download; when no update was needed, the dialog is simply closed.
                        if (downloading) {
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction("pluginInstalled");
                            getContext2().sendBroadcast(intent);
                            if (instance.showProgress) {
                                OtherUtilities.showToastText(context, "插件版本已更新到：" + msg.obj);
                            }
                            downloading = false;
                        }
                        dismissProgress();
                        // installState goes back to 0 here, but a new install also needs
                        // installThread to be null, which the worker clears.
                        installState = 0;
                    } else if (msg.what == 5) {
                        if (instance.showProgress) {
                            OtherUtilities.showToastText(context, "");
                        }
                        dismissProgress();
                        installState = 0;
                    }
                }
            };
        }
        // A new worker starts only when the state is idle and no thread reference remains;
        // otherwise the caller just gets a toast if progress was requested.
        if (installState == 0 && installThread == null) {

            final InstallCallback mCallback = new InstallCallback() {
                @Override
                public void onInstalled(PluginInfo pluginInfo) {
                    // State 4 is sent with the current plugin version as obj, which the success
                    // toast shows.
                    installState = 4;
                    if (downloadHandler != null) {
                        downloadHandler.sendMessage(MessageUtils.getMessage(4, instance.getPluginVersion()));
                    }
                }

                @Override
                public void onFailed() {
                    // Failure is reported to the handler only when it exists; the analytics event
                    // is logged in the same case.
                    installState = 5;
                    if (downloadHandler != null) {
                        Analytics.onPluginInstallFailed();
                        downloadHandler.sendEmptyMessage(5);
                    }
                }
            };

            // Download progress goes through sendProgress, which tags it with the current
            // installState.
            final PluginUpdater.DownloadProgressListener listener = (total, loaded) -> instance.sendProgress(total, loaded);

            installThread = new Thread(() -> instance.checkAndInstallPlugin(context, listener, mCallback));
            installThread.start();
        } else {
            if (showProgress) {
                OtherUtilities.showToastText(context, "正在下载安装直播插件...");
            }
        }
    }

    /**
     * Cancelling only drops the dialog reference; the install thread keeps going.
     */
    private void onDialogCancel(DialogInterface dialog) {
        progressDialog = null;
    }

    /**
     * Message.obtain packs installState as what, loaded as arg1 and total as arg2.
     */
    private void sendProgress(int total, int loaded) {
        Message msg = Message.obtain(downloadHandler, installState, loaded, total);
        if (downloadHandler != null) {
            downloadHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the worker thread: it compares the app and plugin versions with the server, and on
     * an update downloads, installs and reports each stage to downloadHandler.
     */
    private void checkAndInstallPlugin(Context context, PluginUpdater.DownloadProgressListener listener, InstallCallback callback) {
        LogUtils.d("info", "come here to install plugin");
        installState = 1;
        String checkePluginVer = "";
        String baseVer = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            baseVer = packInfo.versionName;//主程序版本
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PluginInfo mPluginInfo = RePlugin.getPluginInfo("com.boblive.plugin");
        checkePluginVer = getPluginVersion();//插件版本
        LogUtils.d("info", "checkPluginNewVersion checkePluginVer v:" + baseVer + checkePluginVer);
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiType(HttpType.CHECK_UPDATE).setUrl("noss/checkUpdate.do");
        LogUtils.d("url", "this is check update url : " + apiRequest.getUrl());
        // The server gets the host version name, the dotted plugin version from getPluginVersion
        // and the fixed value "1".
        PluginUpdateData pluginUpdateData = PluginUpdater.checkUpdate(context, apiRequest.getUrl(), baseVer, checkePluginVer, "1");

        // With no update, or an empty download address, the current plugin info counts as
        // installed; it may be null when the plugin is absent.
        if (null == pluginUpdateData || TextUtils.isEmpty(pluginUpdateData.purl)) {
            LogUtils.d("info", "checkPluginNewVersion 没有新版本");
            installState = 0;
            callback.onInstalled(mPluginInfo);
            installThread = null;
        } else {
            LogUtils.d("info", "checkPluginNewVersion pluginUpdateData pver: " + pluginUpdateData.pver
                    + " purl: " + pluginUpdateData.purl);
            // The downloaded file is checked at getDownloadPath only after download returns, and
            // stage 2 is sent only then.
            PluginUpdater.download(pluginUpdateData.purl, listener);
            installState = 2;
            downloadHandler.sendEmptyMessage(installState);
            String downloadPath = PluginUpdater.getDownloadPath();
            File f = new File(downloadPath);
            if (f.exists()) {
                // RePlugin.install returning null is treated as failure.
                PluginInfo info = RePlugin.install(f.getAbsolutePath());
                if (info != null) {
                    // On success the state goes 3 here, then 4 in onInstalled, then back to 0 when
                    // the handler processes message 4.
                    installState = 3;
                    downloadHandler.sendEmptyMessage(installState);
                    if (callback != null) {
                        callback.onInstalled(info);
                    }
                    installThread = null;
                } else {
                    if (callback != null) {
                        try {
                            // The bad download is deleted so a later attempt does not reuse the
                            // same file.
                            FileUtil.delFile(PluginUpdater.getDownloadPath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        installState = 0;
                        callback.onFailed();
                        installThread = null;
                    }
                }
            } else {
                // A missing download file is reported as failure, with the state reset to 0 before
                // onFailed sets it to 5.
                installState = 0;
                callback.onFailed();
                installThread = null;
            }
        }
    }

    public void setUiHandler(Handler uiHandler) {
        this.uiHandler = uiHandler;
    }


    /**
     * Starts a silent install, without a dialog or toasts, through the shared instance.
     */
    public void ensurePluginInstalled(Context context) {
        PluginHostManager.getInstance().installPlugin(context, false);
    }

    public boolean isPluginInstalled() {
        return RePlugin.isPluginInstalled("com.boblive.plugin");
    }

    /**
     * When the plugin is missing, a toast is shown and a silent install starts, but only for a
     * user who is actually VIP.
     */
    public void openPluginWelcome(Activity activity) {
        if (isPluginInstalled()) {
            Intent intent = RePlugin.createIntent("com.boblive.plugin",
                    "com.boblive.plugin.body.ui.welcome.WelcomeActivity");
            RePlugin.startActivity(activity, intent);
        } else {
            Toast.makeText(activity, "com.boblive.plugin 未安装", Toast.LENGTH_LONG).show();
            if (MyApplication.isActualVip()) {
                installPlugin(activity, false);
            }
        }
    }

    /**
     * Deletes any old copy first, so the file-exists check below reflects only this copy; the
     * source file is removed only after a successful install, and null means failure.
     */
    public PluginInfo installFromFile(Context context, String filePath, String pluginName) {
        String installPath = context.getFilesDir().getAbsolutePath() + File.separator + pluginName;
        File installFile = new File(installPath);
        if (installFile.exists()) {
            com.qihoo360.replugin.utils.FileUtils.deleteQuietly(installFile);
        }
        copyToPrivateFiles(context, filePath, pluginName);

        PluginInfo installRet = null;
        if (installFile.exists()) {
            installRet = RePlugin.install(installPath);
        }

        if (installRet != null) {
            File tmpFile = new File(filePath);
            if (tmpFile.exists()) {
                com.qihoo360.replugin.utils.FileUtils.deleteQuietly(tmpFile);
            }
        }
        return installRet;
    }

    /**
     * These getters return the device's brand, model, SDK level and OS release straight from
     * Build.
     */
    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Maps the kind from getNetworkKind to a label: kind 1 gives "WIFI", and kind 5, the unknown
     * radio case, goes to default.
     */
    public String getNetworkName(Context context) {
        int networkKind = getNetworkKind(context);
        String networkName;
        switch (networkKind) {
            case 0:
                networkName = "";
                break;
            case 1:
                networkName = "WIFI";
                break;
            case 2:
                networkName = "";
                break;
            case 3:
                networkName = "";
                break;
            case 4:
                networkName = "";
                break;
            default:
                networkName = "";
                break;
        }
        return networkName;
    }

    /**
     * Returns 0 for no network, 1 for Wi-Fi, 2, 3 or 4 by cellular generation and 5 for an unknown
     * radio type.
     */
    private static int getNetworkKind(Context context) {
        //networkInfo有可能为null
        final ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivity) {
            return 0; // 无网络
        }

        final NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        //判断网络是否可用
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            // Wi-Fi is checked first, so a device with both Wi-Fi and cellular reports 1, and a
            // Wi-Fi link that is still connecting already counts.
            final NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            //判断wifi是否可用
            if (null != wifi) {
                final NetworkInfo.State state = wifi.getState();
                if (null != state) {
                    if (state == NetworkInfo.State.CONNECTED ||
                            state == NetworkInfo.State.CONNECTING) {
                        return 1; // wifi网络
                    }
                }
            }
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only reached when a network is active but Wi-Fi is not connected or connecting, so
            // the radio type decides the generation.
            int networkType = tm.getNetworkType();
            switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT: //网络类型为1xRTT
                case TelephonyManager.NETWORK_TYPE_CDMA: //网络类型为CDMA
                case TelephonyManager.NETWORK_TYPE_IDEN: //网络类型为iDen
                case TelephonyManager.NETWORK_TYPE_EDGE: //网络类型为EDGE
                case TelephonyManager.NETWORK_TYPE_GPRS: //网络类型为GPRS
                    return 2; //2G网络
                case TelephonyManager.NETWORK_TYPE_HSDPA://网络类型为HSDPA
                case TelephonyManager.NETWORK_TYPE_HSPA://网络类型为HSPA
                case TelephonyManager.NETWORK_TYPE_HSPAP://网络类型为HSPAP
                case TelephonyManager.NETWORK_TYPE_HSUPA://网络类型为HSUPA
                case TelephonyManager.NETWORK_TYPE_UMTS://网络类型为UMTS
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return 3;//3G网络
                case TelephonyManager.NETWORK_TYPE_LTE://网络类型为LTE
                    return 4; //4G网络
                default:
                    return 5; //未知网络
            }
        }
        return 0; // 无网络
    }

    public String getCpuAbis() {
        String[] abis;
        // Before Lollipop only the two legacy ABI fields exist, so the list is built from them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        } else {
            abis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        // Every ABI is followed by a comma, including the last, for example
        // "arm64-v8a,armeabi-v7a,armeabi,".
        StringBuilder sb = new StringBuilder();
        for (String abi : abis) {
            sb.append(abi).append(',');
        }

        return sb.toString();
    }

    public boolean isAddressValid(String url) {
        // Empty or null input is rejected by CheckUtils before the prefix is checked, so
        // startsWith is never called on null.
        return !CheckUtils.stringIsEmpty(url) && url.startsWith("");
    }

    /**
     * Adds only the changed fields to the request; string fields are compared with equals on the
     * new value, so its nickname, sign, hobby, place and avatar getters must not return null.
     */
    public void pushUserInfoChanges(UserInfoData currentUserInfo, UserInfoData tmpUserInfo) throws JSONException {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setUrl("spectator/updateSpectatorInfo.do");
        apiRequest.setApiType(HttpType.UPDATE_USER_INFO);
        boolean dataChanged = false;
        if (!tmpUserInfo.getNickName().equals(currentUserInfo.getNickName())) {
            dataChanged = true;
            apiRequest.put("nickName", tmpUserInfo.getNickName());
        }

        if (tmpUserInfo.getBirth() != currentUserInfo.getBirth()) {
            dataChanged = true;
            apiRequest.put("birthday", "" + tmpUserInfo.getBirth());
        }

        if (!tmpUserInfo.getSign().equals(currentUserInfo.getSign())) {
            dataChanged = true;
            apiRequest.put("signature", tmpUserInfo.getSign());
        }

        if (tmpUserInfo.getRelationship() != currentUserInfo.getRelationship()) {
            dataChanged = true;
            apiRequest.put("emotional_state", "" + tmpUserInfo.getRelationship());
        }

        if (tmpUserInfo.getPersonality() != currentUserInfo.getPersonality()) {
            dataChanged = true;
            apiRequest.put("temperament", tmpUserInfo.getPersonality());
        }

        if (tmpUserInfo.getHeight() != currentUserInfo.getHeight()) {
            dataChanged = true;
            apiRequest.put("height", "" + tmpUserInfo.getHeight());
        }

        if (tmpUserInfo.getWeight() != currentUserInfo.getWeight()) {
            dataChanged = true;
            apiRequest.put("weight", "" + tmpUserInfo.getWeight());
        }

        if (!tmpUserInfo.getHobby().equals(currentUserInfo.getHobby())) {
            dataChanged = true;
            apiRequest.put("hobby", tmpUserInfo.getHobby());
        }

        if (!tmpUserInfo.getPlace().equals(currentUserInfo.getPlace())) {
            dataChanged = true;
            apiRequest.put("places", tmpUserInfo.getPlace());
        }

        // A changed avatar sets dataChanged without adding a field, so an avatar change alone
        // still writes the cache and sends the request.
        if (!tmpUserInfo.getAvatar().getmBigImg().equals(currentUserInfo.getAvatar().getmBigImg())) {
            dataChanged = true;
        }

        // The new info is cached as JSON in the shared config before the request is sent, so local
        // readers see it even while the update is still in progress.
        if (dataChanged) {
            PluginHostManager.getInstance().getConfig().put("user_info_json", tmpUserInfo.getJsonObjctFromData().toString());
            UpdateInfoModelImpl updateInfoModel = new UpdateInfoModelImpl();
            updateInfoModel.updateUserInfo(apiRequest);
        }
    }

    public void uploadThumb(String path) {
        UpdateInfoModelImpl updateInfoModel = new UpdateInfoModelImpl();
        updateInfoModel.updateThumb(path);
    }

    /**
     * Two lists hold the same entries: one in the order received and one sorted by random key.
     */
    private ArrayList<CallingData> callingList = new ArrayList<>();
    private ArrayList<CallingData> sortedCallingList = new ArrayList<>();

    /**
     * Type 1 returns the sorted list and any other type the original order; both are the live
     * internal lists, not copies.
     */
    public ArrayList<CallingData> getCallingList(int mType) {
        if (mType == 1) {
            return sortedCallingList;
        } else {
            return callingList;
        }
    }

    /**
     * Both lists are cleared and refilled from tmpList, so earlier entries never remain.
     */
    public void setCallingList(ArrayList<CallingData> tmpList) {
        callingList.clear();
        callingList.addAll(tmpList);
        sortedCallingList.clear();
        sortedCallingList.addAll(tmpList);
        // Sorts in ascending order by randomKey; for example, keys 7, 2 and 5 become 2, 5 and 7.
        Collections.sort(sortedCallingList, (first, second) -> first.getRandomKey() - second.getRandomKey());
    }

    public boolean isCallAvailable() {
        // Calls need all three conditions: Agora calling enabled, the plugin installed and a user
        // mode stored by sendUserModel that sendErrorMsg or LogOut has not cleared.
        return AgoraCallConfig.isEnabled() && isPluginInstalled() && HostCommUtils.getInstance().getmUserMode() != null;
    }

}
