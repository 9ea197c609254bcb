package com.garnovan.eotvcsb.module.agoracall.config;

import android.content.Context;
import android.text.TextUtils;

import com.garnovan.eotvcsb.bean.CallConfig;
import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.module.agoracall.service.SignalingService;
import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * Whether voice/video calls are on, from the server's data config (dataConfig.getCallConfig()), and
 * the signalling login that calls need. Calls are on when the data config has a call config that says
 * enabled; a call can be started when, in addition, the user is logged in to signalling.
 */
public class AgoraCallConfig {

    private static CallConfig current;

    /** Calls are on (the data config says so). False while there is no data config. */
    public static boolean isEnabled() {
        DataConfig dataConfig = MyApplication.dataConfig;
        if (dataConfig == null) {
            return false;
        }
        CallConfig config = dataConfig.getCallConfig();
        return config != null && config.isEnabled();
    }

    public static boolean isCallEnabled() {
        return isEnabled();
    }

    /** Calls are on and the call config also allows voice calls. */
    public static boolean isVoiceCallEnabled() {
        if (!isEnabled()) {
            return false;
        }
        return MyApplication.dataConfig.getCallConfig().isVoiceEnabled();
    }

    public static boolean isVoiceAvailable() {
        return isVoiceCallEnabled();
    }

    /** Calls are on and the user is logged in to signalling. */
    public static boolean canRequestCall() {
        return isEnabled() && SignalingService.isOnline();
    }

    public static boolean canStartCall() {
        return canRequestCall();
    }

    public static boolean isCallAvailable() {
        return canRequestCall();
    }

    /** Takes the call config and logs its account in to signalling. */
    public static void init(Context context, CallConfig config) {
        current = config;
        if (config != null && config.isEnabled()) {
            login(context, config.getAccount());
        }
    }

    /** Takes a changed call config: logs out when calls went off, logs in again when the account changed. */
    public static void update(Context context, CallConfig config) {
        CallConfig old = current;
        current = config;
        if (config == null || !config.isEnabled()) {
            SignalingService.logout();
            return;
        }
        String account = config.getAccount();
        if (old == null || !TextUtils.equals(old.getAccount(), account) || !SignalingService.isOnline()) {
            relogin(context, account);
        }
    }

    public static void login(Context context, String account) {
        SignalingService.login(context, account);
    }

    public static void relogin(Context context, String account) {
        SignalingService.relogin(context, account);
    }
}
