package com.boblive.host.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.SharedPreferencesUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mode.CommonParams;
import com.boblive.host.utils.mode.HttpType;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State shared by the host app and the plugin: the host server setting, the logged-in host user,
 * the host's callback, the settings store, the call gate; and the host requests made outside a
 * model (auto login, gift, policy call end).
 * <p>
 * Server setting: SharedPreferences "netconfig": srv_ip (host[:port]), srv_path (path prefix, may be
 * empty), srv_sdk. Every request goes to "http://" + srv_ip + "/" + (srv_path + "/") + its path.
 */
public class HostCommUtils {

    private static final String TAG = "HostCommUtils";
    private static final String NET_CONFIG = "netconfig";
    private static final String KEY_IP = "srv_ip";
    private static final String KEY_PATH = "srv_path";
    private static final String KEY_SDK = "srv_sdk";
    private static final String KEY_SESSION = "session";
    /** sendGift: the server's ret when the balance is too low. */
    private static final int RET_NO_MONEY = 1001;

    private static final HostCommUtils INSTANCE = new HostCommUtils();

    private Context mContext;
    private Config mConfig;
    private HostCallback mHostCallback;
    private UserMode mUserMode;
    private boolean mEnable = true;
    private String mLastCallingUserId = "";
    private UserInfo mCurChatUserInfo;

    private HostCommUtils() {
    }

    public static HostCommUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application context; host and version become the server setting only when no server
     * is stored yet.
     */
    public void init(Application application, String host, String version, String key) {
        mContext = application;
        mConfig = new Config(application);
        if (CheckUtils.stringIsEmpty(SharedPreferencesUtils.getString(NET_CONFIG, KEY_IP, ""))) {
            SharedPreferencesUtils.putString(NET_CONFIG, KEY_IP, host);
            SharedPreferencesUtils.putString(NET_CONFIG, KEY_SDK, version);
        }
    }

    /** Points all following requests at ip (host[:port]) and path. */
    public void initServerInfo(String ip, String sdk, String path) {
        SharedPreferencesUtils.putString(NET_CONFIG, KEY_IP, ip);
        SharedPreferencesUtils.putString(NET_CONFIG, KEY_SDK, sdk);
        SharedPreferencesUtils.putString(NET_CONFIG, KEY_PATH, path);
    }

    public String getmServerHost() {
        return SharedPreferencesUtils.getString(NET_CONFIG, KEY_IP, "");
    }

    /** "http://" + srv_ip + "/" + (srv_path empty ? "" : srv_path + "/"). */
    public String getBaseUrl() {
        String path = SharedPreferencesUtils.getString(NET_CONFIG, KEY_PATH, "");
        return "http://" + getmServerHost() + "/" + (CheckUtils.stringIsEmpty(path) ? "" : path + "/");
    }

    public Context getContext() {
        return mContext;
    }

    public Config getSpConfig() {
        return mConfig;
    }

    public void setHostCallback(HostCallback hostCallback) {
        mHostCallback = hostCallback;
    }

    public HostCallback getHostCallback() {
        return mHostCallback;
    }

    /** The logged-in host user; its session is kept (also across restarts) until the user is cleared. */
    public void setmUserMode(UserMode userMode) {
        mUserMode = userMode;
        if (mConfig != null) {
            mConfig.put(KEY_SESSION, userMode == null || userMode.getSession() == null ? "" : userMode.getSession());
        }
    }

    public UserMode getmUserMode() {
        return mUserMode;
    }

    /** The host session ("" when nobody is logged in to the host server). */
    public String getSession() {
        return mConfig == null ? "" : mConfig.getString(KEY_SESSION, "");
    }

    public void setEnable() {
        mEnable = true;
    }

    public void setDisable() {
        mEnable = false;
    }

    /** false while a call is being started or held: no other call is offered then. */
    public boolean getEnable() {
        return mEnable;
    }

    /** The user the host last started a call with (read by the plugin). */
    public void setLastCallingUserId(String userId) {
        mLastCallingUserId = userId;
    }

    public String getLastCallingUserId() {
        return mLastCallingUserId;
    }

    public void setCurChatUserInfo(UserInfo userInfo) {
        mCurChatUserInfo = userInfo;
    }

    /**
     * Logs in to the host server with the app user (extras userid, token, imei): the reply's result
     * becomes the UserMode, then IM is connected. A refused login is reported to the host callback.
     */
    public void autoLogin(Intent intent) {
        BaseApiParams params = new BaseApiParams()
                .setUrl("noss/meetLogin.do")
                .setApiType(HttpType.MEET_LOGIN)
                .setIsUseSession(false)
                .put("userId", intent.getStringExtra("userid"))
                .put("token", intent.getStringExtra("token"))
                .put("imei", intent.getStringExtra("imei"));
        new BaseModel().request(params, new IModelCallback<BaseApiParams>() {
            @Override
            public void callbackOk(BaseApiParams p, int code, JSONObject json) throws JSONException {
                String result = json.getJSONObject("result").toString();
                if (mConfig != null) {
                    mConfig.put("login_info_json", result);
                }
                setmUserMode(new Gson().fromJson(result, UserMode.class));
                connectRongIM(mContext);
            }

            @Override
            public void callbackError(BaseApiParams p, int code) {
                Log.w(TAG, "auto login refused: " + code);
                if (mHostCallback != null) {
                    mHostCallback.sendErrorMsg();
                }
            }

            @Override
            public void callbackResolveError(BaseApiParams p, int code) {
                Log.w(TAG, "auto login: unreadable reply");
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams p, int code) {
                Log.w(TAG, "auto login: server not reached");
            }
        });
    }

    /**
     * Connects IM with the host user's IM token; success is reported to the host callback's
     * connectRongIM, a refused token to its sendErrorMsg.
     */
    public void connectRongIM(final Context context) {
        if (mUserMode == null || CheckUtils.stringIsEmpty(mUserMode.getRcToken())) {
            Log.w(TAG, "connectRongIM: no host user or IM token");
            return;
        }
        RongIM.connect(mUserMode.getRcToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                if (mHostCallback != null) {
                    mHostCallback.connectRongIM(context);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.w(TAG, "IM connect failed: " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.w(TAG, "IM token refused");
                if (mHostCallback != null) {
                    mHostCallback.sendErrorMsg();
                }
            }
        });
    }

    /** Tells the server that the strategy call strategyId will not be taken. */
    public void closePolicyCall(String strategyId) {
        new BaseModel().request(new BaseApiParams()
                .setUrl("spectator/closePolicyCall.do")
                .put("strategyId", strategyId), new LogReplyCallback());
    }

    /**
     * Sends a gift; the outcome is broadcast as "send_gift_success" (extra "coins", the new
     * balance), "send_gift_no_money" or "send_gift_fail".
     */
    public void sendGift(CommonParams params) {
        params.setUrl("spectator/sendGift.do");
        new BaseModel().request(params, new IModelCallback<CommonParams>() {
            @Override
            public void callbackOk(CommonParams p, int code, JSONObject json) throws JSONException {
                Intent intent = new Intent("send_gift_success");
                intent.putExtra("coins", json.getJSONObject("result").getDouble("coins"));
                broadcast(intent);
            }

            @Override
            public void callbackError(CommonParams p, int code) {
                broadcast(new Intent(code == RET_NO_MONEY ? "send_gift_no_money" : "send_gift_fail"));
            }

            @Override
            public void callbackResolveError(CommonParams p, int code) {
                broadcast(new Intent("send_gift_fail"));
            }

            @Override
            public void callbackHttpSystemError(CommonParams p, int code) {
                broadcast(new Intent("send_gift_fail"));
            }
        });
    }

    private void broadcast(Intent intent) {
        if (mContext != null) {
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }
}
