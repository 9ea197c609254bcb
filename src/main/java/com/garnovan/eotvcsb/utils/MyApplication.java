package com.garnovan.eotvcsb.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.bean.Goods;
import com.garnovan.eotvcsb.bean.PhoneInfo;
import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.cache.ImUserInfoCache;
import com.garnovan.eotvcsb.config.AppConfig;
import com.garnovan.eotvcsb.config.VersionConfig;
import com.garnovan.eotvcsb.event.ChatEventManager;
import com.garnovan.eotvcsb.module.agoracall.service.SignalingService;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.garnovan.eotvcsb.module.message.message.OptionsMessage;
import com.garnovan.eotvcsb.module.message.provider.OptionsMessageProvider;
import com.garnovan.eotvcsb.module.message.util.RongCommandDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import frame.net.http.HttpCallback;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

/**
 * The app. At start: Fresco (Java decoding only), the request layer, the device's screen, the stored
 * user (save() keeps it in a file, the next start reads it back), the IM (connected with the stored
 * user's IM token; received messages go to the plugin's handlers, the unread counts and the command
 * dispatcher). Holds the app-wide state the screens share.
 */
public class MyApplication extends Application {

    /** File (in the app's files dir) that save() writes the logged-in user to. */
    public static final String USER_FILE = "current_user.ser";
    /** Pref that keeps the last data config reply (ResponseParser.parseDataConfig). */
    public static final String DATA_CONFIG_CACHE = "data_config_cache";

    // ---- shared state ----

    public static User user;
    public static User editUser;
    public static User giveUser;
    public static Vector<Goods> giveGoods = new Vector<>();
    public static DataConfig dataConfig;
    public static PhoneInfo phoneInfo = new PhoneInfo();
    public static RedPointNews redPointNews = new RedPointNews();

    /** The whole app went to the background (set in BaseActivity.onStop, cleared on return). */
    public static boolean isBackstage;
    /** A return to the foreground must restart the background work. */
    public static boolean isReset;
    /** Like isBackstage, consumed separately for the host library's report. */
    public static boolean isAppBackstage;
    /** The user registered today. */
    public static boolean isNewUser;

    /** IM id of the partner of the chat screen that is open. */
    public static String curPrivateUserId;
    /** City or province name -> {longitude, latitude} (getLngAndLatOfCityMap fills it). */
    public static Map<String, String[]> lngAndLatMap = new HashMap<>();
    /** The screen to return to after a purchase. */
    public static Class returnClassAfterPay;
    /** IM users met in this run, by IM id. */
    public static Map<String, UserInfo> userMap = new ConcurrentHashMap<>();
    /** Temperament labels, indexed by the profile's temperament number (0 = none). */
    public static String[] temperament = {"", "温柔体贴", "活泼开朗", "成熟稳重", "知性优雅", "阳光帅气",
            "幽默风趣", "可爱俏皮", "独立自信", "浪漫感性"};
    /** Date type -> icon drawable id. */
    public static Map<Integer, Integer> dateTypeMap = new HashMap<>();

    static {
        // No type (0) and every server date type (DateListActivity.typeIds) show the one date-type icon.
        dateTypeMap.put(0, com.garnovan.eotvcsb.R.drawable.date_type_default);
        for (int type : com.garnovan.eotvcsb.module.date.activity.DateListActivity.typeIds) {
            dateTypeMap.put(type, com.garnovan.eotvcsb.R.drawable.date_type_default);
        }
    }

    private static MyApplication instance;
    private static final List<Activity> activities = new ArrayList<>();
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    // ---- start ----

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpRequest.init(this);
        PrefUtils.init(this);
        AppConstants.EXIT_CLEAN_TARGET = getCacheDir().getAbsolutePath();
        readChannelAndVersion();
        readScreen();
        initFresco();
        registerActivityLifecycleCallbacks(new TopActivityTracker());
        user = loadUser(this);
        restoreDataConfig();
        if (user != null) {
            sendBroadcast(new Intent(this, Receiver.class).setAction(Receiver.ACTION_START_DATA_CONFIG));
        }
        initIm();
        PluginHostManager.getInstance().init2(this);
        connectIm();
    }

    private void initFresco() {
        try {
            ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(this)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .setDownsampleEnabled(true);
            builder.experiment().setNativeCodeDisabled(true);
            Fresco.initialize(this, builder.build(), null, false);
        } catch (Throwable t) {
            LogUtils.d("MyApplication", "Fresco init failed: " + t);
        }
    }

    private void readChannelAndVersion() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                AppConfig.setChannel(String.valueOf(info.metaData.get("UMENG_CHANNEL")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d("MyApplication", e.toString());
        }
        VersionConfig.versionCode = String.valueOf(getVersionCode());
    }

    private void readScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        phoneInfo.width = dm.widthPixels;
        phoneInfo.height = dm.heightPixels;
        phoneInfo.screenWidth = dm.widthPixels;
        phoneInfo.screenHeight = dm.heightPixels;
        phoneInfo.maxBitmapSize = Math.max(2048, Math.max(dm.widthPixels, dm.heightPixels));
    }

    private void initIm() {
        RongIMClient.init(this);
        RongIMClient.registerMessageType(OptionsMessage.class);
        RongIM.registerMessageTemplate(new OptionsMessageProvider());
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
            @Override
            public boolean onReceived(Message message, int left) {
                onImMessage(message);
                return false;
            }
        });
        RongIMClient.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
            @Override
            public void onChanged(ConnectionStatus status) {
                LogUtils.d("MyApplication", "IM " + status);
                if (status == ConnectionStatus.CONNECTED) {
                    ChatEventManager.getInstance().notifyConnected();
                }
                Activity top = topActivity.get();
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT && top instanceof BaseActivity) {
                    ((BaseActivity) top).notifySessionConflict();
                }
                ChatEventManager.getInstance().notifyConnectionChanged();
            }
        });
    }

    /** A message received over the IM. */
    static void onImMessage(Message message) {
        if (message == null) {
            return;
        }
        RongClientManager.INSTANCE.dispatch(message);
        if (message.getContent() instanceof CommandMessage) {
            RongCommandDispatcher.dispatchCommand(message, (CommandMessage) message.getContent());
            return;
        }
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            String from = message.getTargetId();
            boolean chatOpen = from != null && from.equals(curPrivateUserId) && topActivity.get() != null
                    && "ChatFragmentActivity".equals(topActivity.get().getClass().getSimpleName());
            if (!chatOpen) {
                ChatCacheUtils.onMessageReceived(from);
            }
            if (message.getContent() instanceof TextMessage) {
                TextMessage text = (TextMessage) message.getContent();
                ChatCacheUtils.onExtraReceived(from, text.getContent(), text.getExtra());
            } else if (message.getContent() instanceof RichContentMessage) {
                RichContentMessage rich = (RichContentMessage) message.getContent();
                ChatCacheUtils.onExtraReceived(from, rich.getContent(), rich.getExtra());
            }
        }
    }

    // ---- the logged-in user ----

    /** Keeps the user in USER_FILE; the next start reads it back. No user: the file is removed. */
    public static synchronized void save() {
        if (instance == null) {
            return;
        }
        File file = new File(instance.getFilesDir(), USER_FILE);
        if (user == null) {
            file.delete();
            return;
        }
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(user);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtils.d("MyApplication", "save failed: " + e);
        }
    }

    /** The user save() kept, or null. */
    static synchronized User loadUser(Context context) {
        File file = new File(context.getFilesDir(), USER_FILE);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return (User) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtils.d("MyApplication", "load failed: " + e);
            return null;
        }
    }

    /** Connects the IM with the user's IM token (nothing without a user or token). */
    public static void connectIm() {
        User u = user;
        if (u == null || TextUtils.isEmpty(u.getRcToken())) {
            return;
        }
        RongIMClient.connect(u.getRcToken(), new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                LogUtils.d("MyApplication", "IM connected as " + userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtils.d("MyApplication", "IM connect failed: " + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                LogUtils.d("MyApplication", "IM token rejected");
            }
        });
    }

    /** Logs the user out: IM and signalling off, the news polling stopped, the user and caches forgotten. */
    public static void loginOut() {
        SignalingService.logout();
        RongIMClient.getInstance().logout();
        user = null;
        editUser = null;
        giveUser = null;
        giveGoods = new Vector<>();
        dataConfig = null;
        PrefUtils.remove(DATA_CONFIG_CACHE);
        restoreDataConfig();
        isNewUser = false;
        curPrivateUserId = null;
        redPointNews = new RedPointNews();
        userMap.clear();
        ChatCacheUtils.clear();
        ImUserInfoCache.clear();
        save();
        if (instance != null) {
            instance.sendBroadcast(new Intent(instance, Receiver.class).setAction(Receiver.ACTION_STOP_NEWS));
        }
    }

    public static Long getCurrentUserId() {
        User u = user;
        return u == null ? null : u.getUserId();
    }

    public static Long getUserIdLong() {
        return getCurrentUserId();
    }

    public static Long getLoginUserId() {
        return getCurrentUserId();
    }

    public static String getToken() {
        User u = user;
        return u == null ? null : u.getToken();
    }

    /** The user bought VIP (vip above 0) and it has not ended (no end time, or one still ahead). */
    public static boolean isActualVip() {
        User u = user;
        if (u == null || u.getVip() == null || u.getVip() <= 0) {
            return false;
        }
        Long end = u.getVipEndTime();
        return end == null || end > System.currentTimeMillis();
    }

    /** The user has the VIP privileges (the chat gates); the same as being VIP now. */
    public static boolean isPrivilegeVip() {
        return isActualVip();
    }

    /** New balances after a purchase or spend; a null (or NaN) value leaves that balance as it is. */
    public static void refreshCurrentBalance(Double coin, Double fcoin) {
        refreshCurrentBalance(coin, fcoin, null);
    }

    public static void refreshCurrentBalance(Double coin, Double fcoin, Double stamp) {
        User u = user;
        if (u == null) {
            return;
        }
        if (known(coin)) {
            u.setCoin(coin);
        }
        if (known(fcoin)) {
            u.setFcoin(fcoin);
        }
        if (known(stamp)) {
            u.setStamp((int) Math.round(stamp));
        }
        save();
    }

    /** The user's new stamp count (null leaves it). */
    public static void refreshCurrentStamp(Integer stamp) {
        refreshCurrentBalance(null, null, stamp == null ? null : Double.valueOf(stamp));
    }

    private static boolean known(Double value) {
        return value != null && !value.isNaN();
    }

    // ---- data config ----

    /** The last data config reply kept, or the defaults where none was kept. */
    static void restoreDataConfig() {
        try {
            ResponseParser.parseDataConfig(new JSONObject(PrefUtils.getString(DATA_CONFIG_CACHE, "{}")), true);
        } catch (JSONException e) {
            LogUtils.d("MyApplication", "data config cache unreadable: " + e);
        }
        if (dataConfig == null) {
            dataConfig = new DataConfig();
        }
    }

    /** Presents can be given in chats: a data config from the server has been loaded (and kept). */
    public static boolean isOpenPresentConfig() {
        return PrefUtils.contains(DATA_CONFIG_CACHE);
    }

    /** The mini-program diversion is on (the data config has a mini-program state). */
    public static boolean isOpenMiniDiversionConfig() {
        DataConfig config = dataConfig;
        return config != null && config.getMiniProgramState() != 0;
    }

    // ---- location ----

    public static String getCity() {
        return PrefUtils.getString("jm_city");
    }

    public static String getFilterCity() {
        return PrefUtils.getString("jm_filter_city");
    }

    public static String getLatitude() {
        return PrefUtils.getString("jm_latitude");
    }

    public static String getLongitude() {
        return PrefUtils.getString("jm_longitude");
    }

    /** Fills lngAndLatMap: province and city names (with and without 省/市) -> {longitude, latitude}. */
    public static void getLngAndLatOfCityMap() {
        if (!lngAndLatMap.isEmpty()) {
            return;
        }
        Map<String, String[]> map = new HashMap<>();
        for (String[] row : CityCoordinates.ROWS) {
            String[] lngLat = {row[1], row[2]};
            map.put(row[0], lngLat);
            map.put(row[0] + "市", lngLat);
            map.put(row[0] + "省", lngLat);
        }
        lngAndLatMap = map;
    }

    // ---- app ----

    public static MyApplication getInstance() {
        return instance;
    }

    public static String getUMENG_CHANNEL() {
        return AppConfig.channel;
    }

    public int getVersionCode() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Reports this install (device ids, channel, version) once: uploadActivateData.do. */
    public void uploadActivateData() {
        uploadOnce("uploadActivateData.do", "activate_data_uploaded");
    }

    /** Reports this install once for the ad-conversion (OCPA) count: uploadOCPAActivateData.do. */
    public void uploadOCPAActivateData() {
        uploadOnce("uploadOCPAActivateData.do", "ocpa_activate_data_uploaded");
    }

    private void uploadOnce(String path, final String doneKey) {
        final SharedPreferences sp = getSharedPreferences("activation", MODE_PRIVATE);
        if (sp.getBoolean(doneKey, false)) {
            return;
        }
        new HttpRequest(path)
                .put("imei", phoneInfo.imei)
                .put("imsi", phoneInfo.imsi)
                .put("serial", phoneInfo.serial)
                .put("channel", AppConfig.channel)
                .put("versionCode", getVersionCode())
                .send(new HttpCallback() {
                    @Override
                    public void onDataResult(HttpResponse response, int apiId) {
                        JSONObject json = response == null ? null : response.getJson();
                        if (json != null && json.optInt("ret", -1) == 0) {
                            sp.edit().putBoolean(doneKey, true).apply();
                        }
                    }

                    @Override
                    public void onRequestFailed(int apiId) {
                        LogUtils.d("MyApplication", doneKey + " not sent");
                    }
                }, 0);
    }

    // ---- screens ----

    public static void add(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public static void remove(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
        }
    }

    /** The activity resumed last (null when none). */
    public static Activity getTopActivity() {
        return topActivity.get();
    }

    /** Closes the app: every open screen is finished and the news polling stops. */
    public static void doClose(Context context) {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        Context c = context != null ? context : instance;
        if (c != null) {
            c.sendBroadcast(new Intent(c, Receiver.class).setAction(Receiver.ACTION_STOP_NEWS));
        }
    }

    /** Closes the app after a forced exit; the stored "doClose" request is thereby done. */
    public static void close(Context context) {
        PrefUtils.putBoolean("doClose", false);
        doClose(context);
    }

    private static class TopActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
            remove(activity);
        }
    }
}
