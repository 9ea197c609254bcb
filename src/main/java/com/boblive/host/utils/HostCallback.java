package com.boblive.host.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.boblive.host.utils.common.ILiveCloseListener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.Map;

/**
 * What the plugin asks of the host app. The host registers its implementation with
 * HostCommUtils.setHostCallback; the plugin gets it through HostCommUtils.getHostCallback.
 */
public interface HostCallback {

    void startSearchActivity();

    void startLiveActivity(HotBean hotBean);

    void openConversationWindow(Bundle data);

    void openUserInfoActivity(Bundle data);

    String getString(int resId);

    void sendErrorMsg();

    void connectRongIM(Context context);

    void registerMessageType(Class<? extends MessageContent> type);

    void addEventHandler(Handler handler);

    void removeEventHandler(Handler handler);

    void joinChatRoom(String chatId, int defMessageCount, RongIMClient.OperationCallback callback);

    void quitChatRoom(RongIMClient.OperationCallback callback);

    void sendMessage(MessageContent content);

    void sendUserModel(UserMode userMode);

    String getAPKChannel();

    void doPay(String url, int type, Handler uiHandler, Activity activity);

    int getPayCode(int modeType);

    ILiveCloseListener getLiveCloseListener();

    void sendPluginLoginResult(int code, long endTimeMilis);

    void openRechargeActivity(Activity activity, int modeType);

    void openVideoPayActivity(Activity activity, Bundle data);

    void sendSignature(int type, Map<String, Object> params);

    void checkSignalingAlive(int type);

    boolean isRechargeSuccess();

    void openPresentDialog(Activity activity, Bundle dataBack);

    double getUserCoins();

    void setUserCoins(double coins);

    void onEvent(int eventId, String... userId);

    void LogOut();

    boolean isVip();

    String getToken();

    void openVipActivity(Activity activity);

    void insertRongMessage(String msgStr, TextMessage message, String targetId, String senderId);

    int getUnreadMsgCount();
}
