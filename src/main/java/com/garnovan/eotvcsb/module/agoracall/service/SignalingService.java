package com.garnovan.eotvcsb.module.agoracall.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;

import io.agora.AgoraAPIOnlySignal;

/**
 * The Agora signalling session of the logged-in user: agoraSignal sends call invites, accepts, refusals,
 * ends and instant messages; signalingClient (the same session) answers isOnline() (1 = logged in).
 */
public class SignalingService {

    /** Manifest meta-data naming the Agora app id. */
    public static final String META_APP_ID = "AGORA_APP_ID";

    public static AgoraAPIOnlySignal agoraSignal;
    public static AgoraAPIOnlySignal signalingClient;

    private static String account;

    /** Logs account in to signalling (once; a second call for the same account does nothing). */
    public static synchronized void login(Context context, String newAccount) {
        if (TextUtils.isEmpty(newAccount)) {
            return;
        }
        String appId = appId(context);
        if (agoraSignal == null) {
            agoraSignal = AgoraAPIOnlySignal.getInstance(context.getApplicationContext(), appId);
            signalingClient = agoraSignal;
        }
        if (newAccount.equals(account) && agoraSignal.isOnline() == 1) {
            return;
        }
        account = newAccount;
        LogUtils.d("SignalingService", "login " + newAccount);
        agoraSignal.login2(appId, newAccount, "_no_need_token", 0, "", 30, 3);
    }

    /** Logs out and logs in again with account. */
    public static synchronized void relogin(Context context, String newAccount) {
        logout();
        login(context, newAccount);
    }

    public static synchronized void logout() {
        if (agoraSignal != null && agoraSignal.isOnline() == 1) {
            agoraSignal.logout();
        }
        account = null;
    }

    public static boolean isOnline() {
        return signalingClient != null && signalingClient.isOnline() == 1;
    }

    public static String getAccount() {
        return account;
    }

    /** The call config's app id; without one, the manifest's AGORA_APP_ID meta-data. */
    private static String appId(Context context) {
        DataConfig dataConfig = MyApplication.dataConfig;
        if (dataConfig != null && dataConfig.getCallConfig() != null
                && !TextUtils.isEmpty(dataConfig.getCallConfig().getAppId())) {
            return dataConfig.getCallConfig().getAppId();
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            if (meta != null && meta.get(META_APP_ID) != null) {
                return String.valueOf(meta.get(META_APP_ID));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d("SignalingService", e.toString());
        }
        return "";
    }
}
