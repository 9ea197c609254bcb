/*
 * Runs the launch screen: it either leaves at once, shows an animated splash and then goes on to
 * the nearby screen, jumps a phone-bound user to the portrait screen, or shows the registration
 * panel. After a 500 ms delay it checks four runtime permissions. Once they are granted, it
 * installs a bundled video plugin on a worker thread, reports device identifiers and starts
 * locating through the Tencent SDK, falling back to a server lookup. One-key registration goes
 * from the age dialog to request 0x6F, then handler message 4, then the data-config request 0x73,
 * which routes the user onward. The flags isLocationSuccess, isTimeout and isAnimationEnd are
 * shared between the countdown timer, the splash animation and the handler, and together they
 * decide when the nearby screen opens.
 */
package com.garnovan.eotvcsb.module.base.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applog.print.AppLog;
import com.boblive.host.utils.DidBecomeModel;
import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.SharedPreferencesUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.config.AppConfig;
import com.garnovan.eotvcsb.module.base.view.DeveloperModeDialog;
import com.garnovan.eotvcsb.module.calling.model.CallingListModel;
import com.garnovan.eotvcsb.module.calling.model.CallingModelImpl;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;
import com.garnovan.eotvcsb.module.user.activity.AlterPortraitActivity;
import com.garnovan.eotvcsb.module.user.activity.LoginActivity;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundCheckActivity;
import com.garnovan.eotvcsb.module.user.activity.RegistActivity;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.AlarmScheduler;
import com.garnovan.eotvcsb.utils.AppConstants;
import com.garnovan.eotvcsb.utils.AssetsFileOperateUtil;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.garnovan.eotvcsb.view.wheel.WheelAdapter;
import com.garnovan.eotvcsb.view.wheel.WheelView;
import com.qihoo360.replugin.RePlugin;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import frame.analytics.service.MyBackService;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.utils.ExitCleaner;
import frame.prefs.PrefUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements the Tencent location listener so that SDK fixes arrive in onLocationChanged; the same
 * prefs keys are also filled by parseLocationResult for the server fallback.
 */
public class LoadingActivity extends BaseActivity implements TencentLocationListener {

    private SimpleDraweeView loadingStartImage;
    private ImageView registImage, loginImage;
    private ReLocationReceiver reLocationReceiver;
    private TencentLocationManager mLocMgr;
    /**
     * True once either location path has stored a usable position. The countdown timer, the splash
     * animation end and gotoNearby all read it.
     */
    private boolean isLocationSuccess;
    /**
     * Number of quick taps that restarts the developer-mode countdown. It is static and not final,
     * and it is also the value restored whenever the tap chain breaks or the dialog closes.
     */
    private static int Max_Count = 10;
    /**
     * What codes 10101 and 10110 mean is decided by the plugin-install thread, which posts one of
     * them to the main-thread handler when it is done.
     */
    private final int msgPluginInstalled = 10101;
    private final int msgPluginFailed = 10110;
    /**
     * Created by startCountdown and cancelled by the animation end, by a new startCountdown call
     * and by onDestroy. The timer task runs on its own thread, so it only sets flags and posts
     * message 333.
     */
    private Timer timer = null;
    /**
     * Set to true by the timer thread once the countdown runs out or once a location arrives.
     * Message 333 and the animation-end callback both check it.
     */
    private Boolean isTimeout = false;
    /**
     * Set only in the splash scale animation's end callback, so message 333 can tell whether the
     * splash has finished.
     */
    private boolean isAnimationEnd = false;

    /**
     * 定位倒计时次数
     */
    private int countdown = 2;

    private LinearLayout mBottomLayout;

    /**
     * title View
     */
    private View mTitleView;

    private RelativeLayout mBottomRelativeLayout;

    private SimpleDraweeView mStartIDImage;

    private Button mGirlRegist, mBoyRegist;
    private TextView mLoginLink, mAgreementTextView, mPrivacyTextView;
    private WheelView mAgePickerWheelView;
    private Button mAgePickerConfirmButton;
    //切换服务器地址
    private LinearLayout mHostSwitchLayout;
    private ImageView mHostSwitchImage;
    private TextView mHostSwitchText;
    private AlertDialog mAlertDialog;

    /**
     * One GMT+8 calendar with two uses. It holds the server date from request 0x79, and later the
     * computed birth date that doRegistAction formats.
     */
    private Calendar mCalendar;
    /**
     * Starts as the device's GMT+8 year. A successful server-time response replaces it, and the
     * age picker subtracts from it.
     */
    private int serverYear;
    /**
     * Filled from the first name in the random-name response. It stays null if that request fails
     * or returns no names, and doRegistAction then falls back to the local array.
     */
    private String randomNick;
    /**
     * Fallback nicknames. doRegistAction picks one uniformly at random when no server name
     * arrived.
     */
    private String[] nicks = new String[]{
            "结实的春天",
            "开朗的布莱恩",
            "留胡子的大地",
            "执着的宝石",
            "雪白的白子画",
            "坚强的肖恩",
            "单身的溪流",
            "开心的斑马",
            "缓慢的金毛",
            "开心的魔镜",
            "怕黑的信封",
            "快乐的蛋炒饭",
            "义气的乌龟",
            "高大的网络",
            "义气的夜猫子",
            "背后的枕头",
            "高高的玫瑰",
            "哭泣的芹菜"};
    /**
     * Shared pattern "yyyy-MM-dd". It parses the server's time4 field and formats the birth date
     * sent with one-key registration.
     */
    private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());


    /**
     * 是否开启手机号注册，默认false
     */
    private boolean isPhoneRegisterOpen = false;
    private boolean isFemaleRegisterOpen = false;
    /**
     * 控制开发者模式剩余次数
     */
    private int devModeClickRemaining = Max_Count;
    /**
     * 上次点击时间
     */
    private long lastClickTimestamp = 0;
    /**
     * 点击间隔超时时间(单位:毫秒)
     */
    private static long CLICK_TIMEOUT_MS = 1000;
    /**
     * 开发者模式是否已开启
     */
    private boolean isDeveloperMode;
    /**
     * 通话业务模型
     */
    private CallingListModel callingListModel;
    /**
     * 控制loading界面移除的handler
     */
    private Handler handler = new Handler() {
        // Runs on the main thread. It takes messages from the plugin-install thread (10101 and
        // 10110) and from the countdown timer (333). Codes 4 and 5 are handled here too, and the
        // handler is also given to callingListModel.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The ready flag is set before the loading view is dismissed, so a later
                // onPermissionsGranted skips reinstalling the plugin.
                case msgPluginInstalled:
                    PluginHostManager.getInstance().setPluginReady(true);
                    dismissLoading();
                    break;
                case msgPluginFailed:
                    dismissLoading();
                    break;
                // Runs the follow-up steps after a registration success: entry event, clearing the
                // user being edited, a one-time alarm, new-user marks, and the data-config
                // refresh.
                case 4:
                    new DidBecomeModel().getDidBecomeActivity(
                            DidBecomeModel.APP_DEAD_ENTRY, "4", "1");
                    AppLog.print(" ......注册用户成功，请求策略................. ");
                    MyApplication.editUser = null;
                    // The "isAlarmReceiver" flag makes the alarm be scheduled only once per
                    // install, no matter how many registrations pass through here.
                    if (!PrefUtils.getBoolean("isAlarmReceiver")) {
                        PrefUtils.putBoolean("isAlarmReceiver", true);
                        AlarmScheduler.schedule(getActivityContext(), System.currentTimeMillis());
                    }
                    markNewUser();
                    // 115 is 0x73 in hex, so the answer to this refresh is handled by the 0x73
                    // branches of onDataResult and onRequestFailed, which route the new user on.
                    ApiClient.refreshMyDataConfig(null, 0).sendWithTag(LoadingActivity.this, 115,
                            "refreshMyDataConfig");
                    break;
                case 5:
                    OtherUtilities.showToastText(LoadingActivity.this, "注册失败，请稍后重试！");
                    break;
                // Posted by the countdown timer. It navigates only when the countdown is over, the
                // splash animation has ended and the user is a returning registered one (the
                // splash branch of showStartImage). If the animation is still running, it is left
                // to the animation's end callback.
                case 333:
                    if (isTimeout && isAnimationEnd && PrefUtils.getBoolean("is_regist_new")) {
                        // mLocMgr is null when the server fallback was used instead of the SDK, so
                        // the removal is guarded.
                        if (mLocMgr != null) {
                            mLocMgr.removeUpdates(LoadingActivity.this);
                        }
                        gotoNearby();
                    }
                    break;
            }
        }
    };


    /**
     * 当前是否为正式服务器
     */
    private boolean isDefaultServer = true;


    public LoadingActivity() {
    }


    /**
     * Order matters here: the exit checks must run before setContentView, because they can finish
     * the activity. bindViews must run before showStartImage and the random-name request, which
     * touch the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台时直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // 判断是否有SD卡及是否需要退出
        if (checkExitConditions() || handleLoginOut()) {
            finish();
            return;
        }

        setContentView(R.layout.yh_base_loading);
        bindViews();
        // GMT+8 is fixed, so the year used for the age maths does not depend on the device's time
        // zone until the server time arrives.
        mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        serverYear = mCalendar.get(Calendar.YEAR);
        // Its response is handled as 0x79 in onDataResult, which replaces mCalendar and serverYear
        // with the server date.
        ApiClient.getServerTime().send(getActivityContext(), 0x79);
        // The model keeps this handler. onDestroy releases the model.
        callingListModel = new CallingModelImpl(handler);
        // A stored session means a user is already logged in, so the entry event is reported and
        // the app is marked as in the foreground.
        if (!TextUtils.isEmpty(HostCommUtils.getInstance().getSession())) {
            new DidBecomeModel().getDidBecomeActivity(
                    DidBecomeModel.APP_DEAD_ENTRY, "4", "1");
            MyApplication.isAppBackstage = false;
            AppLog.print(" ......宿主app 杀死后进入 ...................策略getDidBecomeActivity................. ");
        }
        // Shows the loading view; the 0x7a response dismisses it.
        getRandomNick();

        // Can finish the activity when a bound phone number is stored, after the requests above
        // have already been sent.
        showStartImage();

    }


    /**
     * The 500 ms delay lets the first layout and the start image show before any permission dialog
     * covers them.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        handler.postDelayed(this::onDelayedStart, 500);
    }

    /**
     * Guards against the activity having started finishing during the 500 ms delay, so no
     * permission prompt or plugin install starts for a closing screen.
     */
    private void onDelayedStart() {
        if (isFinishing()) {
            return;
        }
        // When some permissions are missing, nothing more happens here; the flow resumes in
        // onRequestPermissionsResult.
        if (checkPermissions()) {
            onPermissionsGranted();
        }
    }

    /**
     * Returns true only if all four permissions are already held. Otherwise it starts a request
     * with code 4 and returns false.
     */
    protected boolean checkPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION};
        return requestMissingPermissions(permissions, 4);
    }

    /**
     * Rebuilt on each call of requestMissingPermissions; only its size is used to decide whether
     * to prompt.
     */
    private List<String> deniedPermissions = new ArrayList<String>();

    /**
     * Returns true when every listed permission is already granted. Otherwise it asks the system
     * and returns false; the answer comes back asynchronously.
     */
    public boolean requestMissingPermissions(String[] requiredPermissions, int requestCode) {
        deniedPermissions.clear();
        for (String p : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(p);
            }
        }
        if (deniedPermissions.size() > 0) {
            // The whole required list is requested, not only the denied entries, so the system
            // dialog only prompts for the ones still missing.
            ActivityCompat.requestPermissions(this, requiredPermissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * The request code is not checked; a single denied entry finishes the activity. An empty
     * grantResults array leaves isAllGranted true, so that case continues as if granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isAllGranted = true;
        for (int grantResult : grantResults) {
            // Reassigned on each pass and the loop stops at the first denial, so the value after
            // the loop is true only if every entry was granted.
            isAllGranted = grantResult == PackageManager.PERMISSION_GRANTED;
            if (!isAllGranted) {
                break;
            }
        }
        if (isAllGranted) {
            onPermissionsGranted();
        } else {
            finish();
        }
    }

    /**
     * Static, so it only works through the application singleton. It fills the IMEI, IMSI and
     * serial into MyApplication.phoneInfo before the two upload calls, which follow it. It is
     * called only after permissions are granted, which is why the lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    public static void reportActivation() {
        TelephonyManager telephonyManager = (TelephonyManager) MyApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        MyApplication.phoneInfo.imei = telephonyManager.getDeviceId();
        MyApplication.phoneInfo.imsi = telephonyManager.getSubscriberId();
        // Build.getSerial is the accessor from Android O onward; older releases read the static
        // Build.SERIAL field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MyApplication.phoneInfo.serial = Build.getSerial();
        } else {
            MyApplication.phoneInfo.serial = Build.SERIAL;
        }
        MyApplication.getInstance().uploadActivateData();
        MyApplication.getInstance().uploadOCPAActivateData();
    }

    /**
     * Entry point once all permissions are held. The plugin install starts only if it is not
     * already ready, the register buttons disabled in bindViews are enabled, locating is scheduled
     * and device data is reported.
     */
    private void onPermissionsGranted() {
        if (!PluginHostManager.getInstance().getPluginReady()) {
            showLoading(null);
            installVideoPlugin();
        }
        mGirlRegist.setEnabled(true);
        mBoyRegist.setEnabled(true);
        scheduleLocationTask();
        reportActivation();
    }

    /**
     * Copying and installing run on a new thread to keep the main thread free. The outcome goes
     * back to the main thread only as message 10101 or 10110, which dismiss the loading view shown
     * by onPermissionsGranted.
     */
    private void installVideoPlugin() {
        // 将assets中的video-plugin复制到应用私有目录的 video-plugin 下
        new Thread(() -> {
            File file = new File(new File(getFilesDir(), "video-plugin"), "boblive.apk");
            try {
                copyPluginAsset("video-plugin/boblive.apk", file);
            } catch (IOException e) {
                LogUtils.d("ralph", "文件转移失败");
                handler.sendEmptyMessage(msgPluginFailed);
                return;
            }
            LogUtils.d("ralph", "文件转移成功");
            String apkPath = file.getAbsolutePath();
            AppLog.printTag("ralph", apkPath);
            if (file.exists()) {
                //APK存在
                if (RePlugin.install(apkPath) != null) {
                    LogUtils.d("ralph", "插件安装成功");
                    handler.sendEmptyMessage(msgPluginInstalled);
                } else {
                    handler.sendEmptyMessage(msgPluginFailed);
                    LogUtils.d("ralph", "插件安装失败");
                }
            } else {
                LogUtils.d("ralph", "插件文件不存在");
                handler.sendEmptyMessage(msgPluginFailed);
                return;
            }

            // Reached after either install outcome. The copied APK is removed once RePlugin has
            // processed it; only the missing-file branch returns before this.
            if (file.exists()) {
                file.delete();
            }
        }).start();
    }

    /**
     * Creates the target's parent directories if needed, then copies the asset in 8 KB chunks,
     * overwriting any existing target. Try-with-resources closes both streams even when an
     * IOException propagates to the caller.
     */
    private void copyPluginAsset(String assetPath, File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * Looks up every view and wires the listeners. Both register buttons start disabled, and
     * onPermissionsGranted enables them. The register buttons, the login link and the age confirm
     * button use the throttled wrapper, so rapid repeat taps do not start duplicate screens or
     * requests.
     */
    private void bindViews() {
        mStartIDImage = (SimpleDraweeView) findViewById(R.id.start_id_img);
        loadingStartImage = (SimpleDraweeView) findViewById(R.id.loading_start_id_img);
        mBottomLayout = (LinearLayout) findViewById(R.id.loading_bottom_ll);
        registImage = (ImageView) findViewById(R.id.loading_bottom_regist_img);
        loginImage = (ImageView) findViewById(R.id.loading_bottom_login_img);
        mHostSwitchLayout = (LinearLayout) findViewById(R.id.host_switch_ll);
        mHostSwitchImage = (ImageView) findViewById(R.id.btn_host_switch);
        mHostSwitchText = (TextView) findViewById(R.id.tv_host_switch);
        mBottomRelativeLayout = (RelativeLayout) findViewById(R.id.loading_bottom_rl);
        mGirlRegist = (Button) findViewById(R.id.yh_user_regist_btn_girl);
        mBoyRegist = (Button) findViewById(R.id.yh_user_regist_btn_boy);
        mLoginLink = (TextView) findViewById(R.id.yh_user_regist_login);
        mTitleView = findViewById(R.id.loading_Ttitle_ll);
        mAgreementTextView = (TextView) findViewById(R.id.yh_user_regist_agreement);
        mPrivacyTextView = (TextView) findViewById(R.id.yh_user_regist_privacy);

        mLoginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLoginLink.getPaint().setAntiAlias(true);//抗锯齿
        mGirlRegist.setOnClickListener(new ThrottledClickListener(clickListener));
        mBoyRegist.setOnClickListener(new ThrottledClickListener(clickListener));
        mGirlRegist.setEnabled(false);
        mBoyRegist.setEnabled(false);
        mLoginLink.setOnClickListener(new ThrottledClickListener(clickListener));
        registImage.setOnClickListener(clickListener);
        loginImage.setOnClickListener(clickListener);
        mHostSwitchImage.setOnClickListener(clickListener);
        // The start image's clicks feed the developer-mode tap counter.
        mStartIDImage.setOnClickListener(clickListener);
        mAgreementTextView.setOnClickListener(clickListener);
        mPrivacyTextView.setOnClickListener(clickListener);
        updateServerHostText();
    }


    /**
     * Reads the stored server host, with the formal host as the default. It labels the value
     * formal when it equals that default and test otherwise.
     */
    private void updateServerHostText() {
        String host = SharedPreferencesUtils.getString("netconfig", "srv_ip", "www.main-server.example");
        if (host.equals("www.main-server.example")) {
            mHostSwitchText.setText(host + "（正式）");
        } else {
            mHostSwitchText.setText(host + "（测试）");
        }
    }

    /**
     * Picks one of three start paths. A returning registered user gets an animated splash, and the
     * end of its scale animation may open the nearby screen. A stored bound phone number jumps
     * straight to the portrait screen and finishes. Everyone else sees the registration panel
     * slide up.
     */
    private void showStartImage() {
        if (PrefUtils.getBoolean("is_regist_new")) {
            Uri uri = Uri.parse("res://com.garnovan.eotvcsb/2131166459");
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setAutoPlayAnimations(true)
                    .build();
            loadingStartImage.setController(controller);
            Animation animation = createScaleAnimation();
            mStartIDImage.startAnimation(animation);
            // The title is hidden in splash mode; in the registration mode it stays visible.
            mTitleView.setVisibility(View.INVISIBLE);
            return;
        }
        if (!TextUtils.isEmpty(PrefUtils.getString("bound_phone_number"))) {
            gotoActivity(AlterPortraitActivity.class);
            finish();
        } else {
            Uri uri = Uri.parse("res://com.garnovan.eotvcsb/2131165855");
            mStartIDImage.setImageURI(uri);
            mBottomRelativeLayout.setVisibility(View.VISIBLE);
            Animation slideUpAnimation = createSlideUpAnimation();
            mBottomRelativeLayout.startAnimation(slideUpAnimation);
        }
    }

    /**
     * Posting with a zero delay runs the locating on the next loop turn instead of inside the
     * permission callback.
     */
    private void scheduleLocationTask() {
        handler.postDelayed(this::startLocating, 0);
    }

    /**
     * The stored timestamp is what ReLocationReceiver compares against to throttle relocation to
     * once every 10 minutes.
     */
    private void startLocating() {
        PrefUtils.putLong("locationTime", System.currentTimeMillis());
        requestLocation();
        // 发送5秒倒计时
        startCountdown();
    }

    /**
     * Counts how many of the two location permissions are granted. Only when both are (count == 2)
     * does it use the Tencent SDK; otherwise it asks the server for a location with id 0x12d,
     * which is 301.
     */
    private void requestLocation() {
        //添加权限控制
        String[] LOCATIONPERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest
                .permission.ACCESS_FINE_LOCATION};
        int count = 0;
        for (int i = 0; i < LOCATIONPERMISSIONS.length; i++) {
            if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this, LOCATIONPERMISSIONS[i])) {
                continue;
            }
            count++;
        }
        if (count == 2) {
            mLocMgr = TencentLocationManager.getInstance(LoadingActivity.this);
            TencentLocationRequest request = TencentLocationRequest.create();
            // Any exception from the SDK request is only printed. isLocationSuccess stays false,
            // so the countdown timer still ends the wait.
            request.setInterval(0L);
            request.setRequestLevel(3);
            try {
                LogUtils.d("开始定位", "开始定位");
                mLocMgr.requestLocationUpdates(request, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ApiClient.getServerLocation().send(this, 0x12d);
        }

    }

    /**
     * A single listener shared by every clickable view; handleClick dispatches on the view id.
     */
    View.OnClickListener clickListener = view -> handleClick(view);

    //点击事件处理
    private void handleClick(View view) {

        // The view id picks the action. The age-confirm id belongs to the dialog view built in
        // showAgeDialog, which uses this same listener.
        switch (view.getId()) {
            // The girl button always opens the registration form with sex 0 and ignores the
            // server's isOpenFemaleRegister flag.
            case R.id.yh_user_regist_btn_girl:
                gotoActivityWithExtra(RegistActivity.class, "sex", 0);
                break;
            // With phone registration open, the boy button opens the form with sex 1. Otherwise it
            // shows the age dialog for one-key registration with gender 1.
            case R.id.yh_user_regist_btn_boy:
                if (isPhoneRegisterOpen) {
                    gotoActivityWithExtra(RegistActivity.class, "sex", 1);
                } else {
                    showAgeDialog();
                }
                break;
            case R.id.yh_user_regist_agreement:
                gotoActivityWithExtras(EmbedHtmlActivity.class, "html", "http://dl.docs-server.example/app_privacypolicy/agreement.html", "title", "用户注册协议");
                break;
            case R.id.yh_user_regist_privacy:
                gotoActivityWithExtras(EmbedHtmlActivity.class, "html", "http://dl.docs-server.example/app_privacypolicy/privacy.html", "title", "用户隐私协议");
                break;
            case R.id.loading_bottom_regist_img:
                gotoActivityWithExtra(RegistActivity.class, "sex", 1);
                break;
            case R.id.loading_bottom_login_img:
                gotoActivity(LoginActivity.class);
                break;
            case R.id.yh_user_regist_login:
                gotoActivity(LoginActivity.class);
                break;
            case R.id.btn_host_switch:  //切换服务器地址
                switchHost();
                break;
            case R.id.start_id_img:
                handleDeveloperTap();
                break;
            case R.id.yh_user_age_picker_confirm:
                // Items look like "35岁", and dropping the last character leaves "35". The calendar
                // is set to the server year minus that many years and to January 1. From a date in
                // year Y, age 35 gives Y-35-01-01, on every retry.
                String item = mAgePickerWheelView.getAdapter().getItem(mAgePickerWheelView.getCurrentItem());
                item = item.substring(0, item.length() - 1);
                int age = Integer.valueOf(item);
                mCalendar.set(Calendar.YEAR, serverYear - age);
                mCalendar.set(Calendar.MONTH, Calendar.JANUARY);
                mCalendar.set(Calendar.DAY_OF_MONTH, 1);
                // doRegistAction formats mCalendar, so the birth date has to be set before it is
                // called. The dialog is dismissed only after the request has been sent.
                doRegistAction();
                mAlertDialog.dismiss();
                break;
        }
    }

    /**
     * 进行一键注册
     */
    private void doRegistAction() {
        // Reached when the random-name request failed or returned no names.
        if (TextUtils.isEmpty(randomNick)) {
            //如果没有获取到，注册动作时再本地取一个
            randomNick = nicks[new Random().nextInt(nicks.length)];
        }
        // The calendar was set to January 1 of the chosen birth year, so this yields that year
        // followed by "-01-01".
        String registDt = mSdf.format(mCalendar.getTime());
        showLoading(null);
        // The answer comes back as 0x6F (111) in onDataResult or onRequestFailed, and both paths
        // restore the confirm button on failure.
        ApiClient.oneKeyRegist(randomNick, 1, registDt, null).sendWithTag(getActivityContext(), 0x6F, "akeyRegist");
        // The button is locked with a gray background and a busy label until a response arrives,
        // which blocks a second registration request.
        mAgePickerConfirmButton.setEnabled(false);
        mAgePickerConfirmButton.setBackgroundResource(R.drawable.age_picker_gray_btn);
        mAgePickerConfirmButton.setText("正在注册");
    }

    /**
     * The loading view shown here is dismissed by the 0x7a response. Until that response arrives,
     * isPhoneRegisterOpen keeps its default of false.
     */
    private void getRandomNick() {
        showLoading(null);
        ApiClient.getRandomName().sendWithTag(getActivityContext(), 0x7a, "RandomName");
    }

    /**
     * Dispatches on the id given when each request was sent. Ids not listed fall to the default
     * branch and are ignored.
     */
    @Override
    public void onDataResult(HttpResponse response, int apiId) {
        JSONObject json = response.getJson();
        switch (apiId) {
            case 0x6F:
                //一键注册
                dismissLoading();
                // On success, the user with both tokens is stored in MyApplication and saved. Then
                // come three broadcasts to Receiver, the registration time, a conversion event and
                // the customer-service flag. callingListModel's meet-login request is made last.
                if (json.optInt("ret") == 0) {
                    showToast("注册成功");
                    String token = json.optString("token");
                    String chatToken = json.optString("rctoken");
                    // The parsed user object does not carry the tokens, so both are set on it
                    // before it is stored and saved.
                    User user = ResponseParser.parseUser(json);
                    user.setToken(token);
                    user.setRcToken(chatToken);
                    MyApplication.user = user;
                    MyApplication.save();
                    MyApplication.connectIm();

                    Intent intent = new Intent(LoadingActivity.this, Receiver.class);
                    intent.setAction("startNewsService");
                    sendBroadcast(intent);
                    Intent start = new Intent(LoadingActivity.this, Receiver.class);
                    start.setAction("startDataConfigService");
                    LogUtils.d("xxx", "登录成功开始发送请求运营配置数据广播");
                    sendBroadcast(start);
                    Intent dialogIntent = new Intent(LoadingActivity.this, Receiver.class);
                    dialogIntent.setAction("startShowDialogTimer");
                    sendBroadcast(dialogIntent);
                    PrefUtils.putLong("userRegisterTime", System.currentTimeMillis());
                    // 注册成功 OCPA事件上报
                    startService(new Intent(LoadingActivity.this, MyBackService.class)
                            .setAction("frame.analytics.service.MyBackService.OCPAConversion")
                            .putExtra("conversionType", "MOBILEAPP_REGISTER"));
                    // 是否开启客服功能标记
                    String[] array = AppConfig.CUSTOMER_SERVICE_CHANNELS;
                    List<String> channelList = Arrays.asList(array);
                    if (channelList.contains(AppConfig.CURRENT_CHANNEL)) {
                        PrefUtils.putInt("CUSTOMER_SERVICE_OPEN_TAG", 1);
                    }
                    // Sent after all the local state is stored.
                    callingListModel.meetLogin();
                } else {
                    // On a server-side rejection the server's message is shown and the confirm
                    // button is unlocked so the user can retry.
                    showToast(json.optString("msg"));
                    mAgePickerConfirmButton.setEnabled(true);
                    mAgePickerConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                    mAgePickerConfirmButton.setText("确定");
                }
                break;
            // Random-name response. The first name becomes the nickname, and the two registration
            // switches are read. optBoolean returns false when a key is absent, so a missing key
            // keeps that path closed.
            case 0x7a:
                dismissLoading();
                if (json.optInt("ret") == 0) {
                    LinkedList<String> names = ResponseParser.parseRandomNames(json);
                    // An empty list leaves randomNick untouched, and doRegistAction then picks a
                    // local name.
                    if (!names.isEmpty()) {
                        randomNick = names.get(0);
                    }
                    isPhoneRegisterOpen = json.optBoolean("isOpenPhoneRegister");
                    isFemaleRegisterOpen = json.optBoolean("isOpenFemaleRegister");
                }
                break;
            // Data-config answer to the 115 request from handler message 4. A bind-phone flag of 1
            // opens the phone check screen without finishing, and the confirm button is restored
            // for coming back. Any other flag, or a failed response, marks the user as registered
            // and opens the nearby screen, so the next launch takes the splash branch.
            case 0x73:
                if (json.optInt("ret") == 0) {
                    AppLog.printTag("xxx", "NewsService 请求服务器成功");
                    ResponseParser.parseDataConfig(json, false);
                    if (MyApplication.dataConfig != null && (MyApplication.dataConfig.getBindPhoneFlag() == 1)) {
                        mAgePickerConfirmButton.setEnabled(true);
                        mAgePickerConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                        mAgePickerConfirmButton.setText("确定");
                        openActivity(PhoneBoundCheckActivity.class);
                    } else {
                        PrefUtils.putBoolean("is_regist_new", true);
                        openActivity(NearbyActivity.class);
                        finish();
                    }
                } else {
                    AppLog.printTag("xxx", "NewsService 请求服务器    " + json.optString("msg"));
                    PrefUtils.putBoolean("is_regist_new", true);
                    openActivity(NearbyActivity.class);
                    finish();
                }
                break;
            // Server-time response. time4 is parsed with the yyyy-MM-dd pattern, so the calendar
            // moves to that server day and serverYear takes its year. A parse failure keeps the
            // device-derived year.
            case 0x79:
                if (json.optInt("ret") == 0) {
                    String time4 = json.optString("time4");
                    try {
                        Date date = mSdf.parse(time4);
                        mCalendar.setTime(date);
                        serverYear = mCalendar.get(Calendar.YEAR);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 0x12d:
                // 服务器定位
                parseLocationResult(json);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    /**
     * An SDK fix with ERROR_OK stores latitude and longitude first, and then the names once they
     * are normalized. If the province, city or district comes out unknown, the fix is treated as a
     * failure and returns before the location report. A blank city skips the name storage but
     * still counts as success.
     */
    @Override
    public void onLocationChanged(TencentLocation locationResult, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            LogUtils.d("定位成功", "定位成功");
            PrefUtils.putString("jm_latitude", "" + locationResult.getLatitude());
            PrefUtils.putString("jm_longitude", "" + locationResult.getLongitude());
            String cityName = locationResult.getCity();
            String zone = locationResult.getDistrict();
            String province = locationResult.getProvince();
            if (!TextUtils.isEmpty(cityName)) {
                // Normalizes the city to end with "市". For example, "广州" is stored as "广州市".
                if (!cityName.endsWith("市")) {
                    cityName += "市";
                }
                if (province.equalsIgnoreCase("Unknown")) {
                    province = "未知";
                }
                if (zone.equalsIgnoreCase("Unknown")) {
                    zone = "未知";
                }
                // The suffix was already appended, so an "Unknown" city has become "Unknown市".
                // That is why startsWith is used here rather than the equality test applied to the
                // province and district.
                if (cityName.startsWith("Unknown")) {
                    cityName = "未知";
                }
                if ("未知".equals(province) || "未知".equals(zone) || "未知".equals(cityName)) {
                    isLocationSuccess = false;
                    // Updates are stopped even on failure, so no later fix arrives. Only the
                    // countdown timer or a relocation broadcast moves things on from here.
                    mLocMgr.removeUpdates(this);
                    return;
                }
                PrefUtils.putString("jm_province", province);
                // 设置城市
                PrefUtils.putString("jm_city", cityName);
                PrefUtils.putString("jm_filter_city", cityName);
                PrefUtils.putString("jm_district", zone);
                LogUtils.d("", "province:" + province + "    city:" + cityName + "   district:" + zone + "  " + (new Date()).toString());
            }
            // Each request is single-shot: after the first usable fix no further updates are
            // delivered.
            mLocMgr.removeUpdates(this);
            // A stored TestLocationTag from 1 to 12 overwrites all six location keys with a fixed
            // city, replacing the real fix. A value of 0 or any other value leaves the real fix in
            // place.
            int locationTag = PrefUtils.getInt("TestLocationTag", 0);
            if (locationTag > 0) {
                switch (locationTag) {
                    case 1: {
                        //北京(116.44,39.92)
                        PrefUtils.putString("jm_latitude", "39.92");
                        PrefUtils.putString("jm_longitude", "116.44");
                        PrefUtils.putString("jm_province", "北京市");
                        PrefUtils.putString("jm_city", "北京市");
                        PrefUtils.putString("jm_filter_city", "北京市");
                        PrefUtils.putString("jm_district", "朝阳区");
                        break;
                    }
                    case 2: {
                        //上海(121.43, 31.18)
                        PrefUtils.putString("jm_latitude", "31.18");
                        PrefUtils.putString("jm_longitude", "121.43");
                        PrefUtils.putString("jm_province", "上海市");
                        PrefUtils.putString("jm_city", "上海市");
                        PrefUtils.putString("jm_filter_city", "上海市");
                        PrefUtils.putString("jm_district", "徐汇区");
                        break;
                    }
                    case 3: {
                        //广州(113.26，23.12)
                        PrefUtils.putString("jm_latitude", "23.12");
                        PrefUtils.putString("jm_longitude", "113.26");
                        PrefUtils.putString("jm_province", "广东省");
                        PrefUtils.putString("jm_city", "广州市");
                        PrefUtils.putString("jm_filter_city", "广州市");
                        PrefUtils.putString("jm_district", "越秀区");
                        break;
                    }
                    case 4: {
                        //深圳(114.13, 22.54)
                        PrefUtils.putString("jm_latitude", "22.54");
                        PrefUtils.putString("jm_longitude", "114.13");
                        PrefUtils.putString("jm_province", "广东省");
                        PrefUtils.putString("jm_city", "深圳市");
                        PrefUtils.putString("jm_filter_city", "深圳市");
                        PrefUtils.putString("jm_district", "罗湖区");
                        break;
                    }
                    case 5: {
                        //天津(117.21, 39.11)
                        PrefUtils.putString("jm_latitude", "39.11");
                        PrefUtils.putString("jm_longitude", "117.21");
                        PrefUtils.putString("jm_province", "天津市");
                        PrefUtils.putString("jm_city", "天津市");
                        PrefUtils.putString("jm_filter_city", "天津市");
                        PrefUtils.putString("jm_district", "和平区");
                        break;
                    }
                    case 6: {
                        //成都(104.04, 30.64)
                        PrefUtils.putString("jm_latitude", "30.64");
                        PrefUtils.putString("jm_longitude", "104.04");
                        PrefUtils.putString("jm_province", "四川省");
                        PrefUtils.putString("jm_city", "成都市");
                        PrefUtils.putString("jm_filter_city", "成都市");
                        PrefUtils.putString("jm_district", "武侯区");
                        break;
                    }
                    case 7: {
                        //杭州(120.15,30.27)
                        PrefUtils.putString("jm_latitude", "30.27");
                        PrefUtils.putString("jm_longitude", "120.15");
                        PrefUtils.putString("jm_province", "浙江省");
                        PrefUtils.putString("jm_city", "杭州市");
                        PrefUtils.putString("jm_filter_city", "杭州市");
                        PrefUtils.putString("jm_district", "拱墅区");
                        break;
                    }
                    case 8: {
                        //青岛(120.38,36.06)
                        PrefUtils.putString("jm_latitude", "36.06");
                        PrefUtils.putString("jm_longitude", "120.38");
                        PrefUtils.putString("jm_province", "山东省");
                        PrefUtils.putString("jm_city", "青岛市");
                        PrefUtils.putString("jm_filter_city", "青岛市");
                        PrefUtils.putString("jm_district", "市南区");
                        break;
                    }
                    case 9: {
                        //芜湖(118.43,31.35)
                        PrefUtils.putString("jm_latitude", "31.35");
                        PrefUtils.putString("jm_longitude", "118.43");
                        PrefUtils.putString("jm_province", "安徽省");
                        PrefUtils.putString("jm_city", "芜湖市");
                        PrefUtils.putString("jm_filter_city", "芜湖市");
                        PrefUtils.putString("jm_district", "鸠江区");
                        break;
                    }
                    case 10: {
                        //保定(115.46,38.87)
                        PrefUtils.putString("jm_latitude", "38.87");
                        PrefUtils.putString("jm_longitude", "115.46");
                        PrefUtils.putString("jm_province", "河北省");
                        PrefUtils.putString("jm_city", "保定市");
                        PrefUtils.putString("jm_filter_city", "保定市");
                        PrefUtils.putString("jm_district", "竞秀区");
                        break;
                    }
                    case 11: {
                        //开封(114.30,34.79)
                        PrefUtils.putString("jm_latitude", "34.79");
                        PrefUtils.putString("jm_longitude", "114.30");
                        PrefUtils.putString("jm_province", "河南省");
                        PrefUtils.putString("jm_city", "开封市");
                        PrefUtils.putString("jm_filter_city", "开封市");
                        PrefUtils.putString("jm_district", "鼓楼区");
                        break;
                    }
                    case 12: {
                        //大同(113.30,40.07)
                        PrefUtils.putString("jm_latitude", "40.07");
                        PrefUtils.putString("jm_longitude", "113.30");
                        PrefUtils.putString("jm_province", "山西省");
                        PrefUtils.putString("jm_city", "大同市");
                        PrefUtils.putString("jm_filter_city", "大同市");
                        PrefUtils.putString("jm_district", "城区");
                        break;
                    }
                    default:
                        break;
                }
            }
            // The location is reported to the server only when a user is logged in; id 666 has no
            // branch in onDataResult.
            if (MyApplication.getCurrentUserId() != null) {
                ApiClient.reportLocation().send(getActivityContext(), 666);
            }
            // Setting this lets the next countdown tick fire message 333 early, and lets the
            // splash animation's end navigate right away.
            isLocationSuccess = true;
        } else {
            LogUtils.d("定位失败", "定位失败");
            isLocationSuccess = false;
        }
    }

    /**
     * Transport failures. A failed registration unlocks the confirm button, a failed server
     * location marks locating as failed, and a failed data-config request still sends the new user
     * to the nearby screen so they are not stuck here.
     */
    @Override
    public void onRequestFailed(int apiId) {
        super.onRequestFailed(apiId);
        switch (apiId) {
            case 0x6F:
                mAgePickerConfirmButton.setEnabled(true);
                mAgePickerConfirmButton.setBackgroundResource(R.drawable.age_picker_btn);
                mAgePickerConfirmButton.setText("确定");
                break;
            case 0x12d:
                isLocationSuccess = false;
                break;
            case 0x73:
                // Same outcome as a non-zero 0x73 response, so a registered user always leaves
                // this screen.
                PrefUtils.putBoolean("is_regist_new", true);
                openActivity(NearbyActivity.class);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returning true tells the caller the back key has been consumed.
     */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        handleBackPress();
        return true;
    }

    /**
     * 更新注册日期和上次登录日期为当前日期，并标记为新用户
     */
    private void markNewUser() {
        // Both dates get the same device-local day. Together with the new-user flag and the reset
        // chat limits, this gives a just-registered user a fresh daily allowance.
        String today = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
        PrefUtils.putString("userRegistDate", today);
        PrefUtils.putString("userLoginDate", today);
        MyApplication.isNewUser = true;
        ChatLimiter.resetDailyCount();
        ChatLimiter.resetDailyTime();
    }

    /**
     * Runs the same exit checks as onCreate for a reused instance. Both checks have their own side
     * effects, and nothing else here depends on their result.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (checkExitConditions() || handleLoginOut()) {
            return;
        }
    }

    /**
     * 判断退出
     */
    private boolean checkExitConditions() {
        // 检测SD卡状态
        if (!ImageUrls.isSdCardAvailable()) {
            // Without external storage the app cannot run, so the screen finishes and the whole
            // application is closed. Returning true stops the caller.
            showToast("SD卡不可用");
            finish();
            MyApplication.close(getApplicationContext());
            return true;
        }
        // 是否需要关闭所有界面的标记
        LogUtils.d("doClose", "doClose");
        // The "doClose" flag asks for a full exit. The clean-up target is cleared before the app
        // is closed, and the flag itself is not reset here.
        if (PrefUtils.getBoolean("doClose")) {
            LogUtils.d("退出", "退出");
            ExitCleaner.clean(AppConstants.EXIT_CLEAN_TARGET);
            finish();
            MyApplication.close(getApplicationContext());
            return true;
        }

        return false;
    }

    /**
     * The "loginOut" flag is cleared first, so a logout is handled only once. Unread markers are
     * reset, the user is logged out, and the nearby screen is opened with the activities above it
     * cleared. onCreate then finishes this screen.
     */
    private boolean handleLoginOut() {
        if (PrefUtils.getBoolean("loginOut")) {
            LogUtils.d("结束", "结束所有界面");
            PrefUtils.putBoolean("loginOut", false);
            MyApplication.redPointNews = new RedPointNews();
            MyApplication.loginOut();
            ActivityJumper.jumpClearTop(getActivityContext(), NearbyActivity.class);
            return true;
        }
        return false;
    }


    /**
     * Each gap over 1000 ms resets the counter to 10 without counting down. Taps that are close
     * enough count it down, and hints start below 6. Worked trace: tap 1 resets to 10, taps 2 to 5
     * reach 6, tap 6 shows "5", and tap 11 reaches 0 and opens the dialog.
     */
    private void handleDeveloperTap() {
        //两次点击的时间差是否在指定范围内
        long currentTimestamp = System.currentTimeMillis();
        long timeElapsed = currentTimestamp - lastClickTimestamp;
        if (timeElapsed > CLICK_TIMEOUT_MS) {
            //时间差不在指定范围内，则恢复10次点击
            devModeClickRemaining = Max_Count;
        } else {
            //开发者模式已开启时不再提示
            if (isDeveloperMode) {
                // Once developer mode is on, a quick tap drives the counter to -1, and
                // showDeveloperHint shows nothing for negative values.
                devModeClickRemaining = 0;
            }
            --devModeClickRemaining;
            // 时间差在指定范围内，判断是否提示还需要点击的次数
            if (devModeClickRemaining < 6) {
                showDeveloperHint();
            }
        }
        // Updated on every tap, so each gap is measured from the previous tap and not from the
        // first one.
        lastClickTimestamp = currentTimestamp;
    }

    /**
     * A positive count shows how many taps remain, zero opens the dialog, and a negative count
     * does nothing.
     */
    private void showDeveloperHint() {
        if (devModeClickRemaining > 0) {
            // 提示继续点击
            OtherUtilities.showToastText(this, "还需点击" + devModeClickRemaining + "次，进入开发者模式");
        } else if (devModeClickRemaining == 0) {
            // 弹出开发者模式对话框
            showDeveloperDialog();
        }
    }

    /**
     * The dialog cannot be dismissed by an outside touch. Confirming enables developer mode, and
     * any dismissal resets the tap counter to 10.
     */
    private void showDeveloperDialog() {
        DeveloperModeDialog dialog = new DeveloperModeDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnConfirmListener(this::enableDeveloperMode);
        dialog.setOnDismissListener(this::onDeveloperDialogDismissed);
        dialog.show();
    }

    /**
     * 启用开发者模式
     */
    private void enableDeveloperMode() {
        //显示切换服务器地址
        mHostSwitchLayout.setVisibility(View.VISIBLE);
        // The host switch row was only made visible in the line above; the flag below then
        // silences further tap hints.
        OtherUtilities.showToastText(this, "您已处于开发者模式");
        isDeveloperMode = true;
    }

    /**
     * Resets the counter whether the dialog was confirmed or cancelled, so a new tap chain starts
     * from 10.
     */
    private void onDeveloperDialogDismissed(DialogInterface dialogInterface) {
        //对话框关闭时，重置点击次数
        devModeClickRemaining = Max_Count;
    }


    /**
     * 切换服务器的方法
     */
    private void switchHost() {
        // Cycles formal → test → pre-release → formal. From the formal host with isDefaultServer
        // true it moves to the test host. From the test host it goes to the formal host with the
        // pre-release path. Any other state, including the formal host after a pre-release step,
        // goes back to the formal host and path.
        String ip = HostCommUtils.getInstance().getmServerHost();
        String sdk = "1.1";
        String path = "yuehui";

        if (ip.equals("www.main-server.example") && isDefaultServer) {
            path = "yuehui";
            ip = "test.main-server.example";
            sdk = "1.1";
            isDefaultServer = false;
            // The label is the host and path joined directly, with no separator, plus the
            // environment name.
            mHostSwitchText.setText(ip + path + "（测试）");
        } else if (ip.equals("test.main-server.example")) {
            path = "yuehui/pre";
            ip = "www.main-server.example";
            sdk = "1.1";
            mHostSwitchText.setText(ip + path + "（预发布）");
            isDefaultServer = false;
        } else {
            path = "yuehui";
            ip = "www.main-server.example";
            sdk = "1.1";
            mHostSwitchText.setText(ip + path + "（正式）");
            isDefaultServer = true;
        }
        // Applies the chosen host, sdk and path. Until this call only the label and local flag
        // have changed.
        HostCommUtils.getInstance().initServerInfo(ip, sdk, path);
    }

    /**
     * 开屏动画
     */
    private ScaleAnimation createScaleAnimation() {
        //图片放大1.2倍
        ScaleAnimation bigAnimation = new ScaleAnimation(1.0f, 1.2f,
                1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // 2000 ms scaling from 1.0 to 1.2 around the image centre. With fillAfter the image stays
        // enlarged after the end.
        bigAnimation.setDuration(2000);//设置时间
        bigAnimation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        bigAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Records the end of the splash. If a location has already succeeded, the countdown is
            // cancelled (unless it has already fired) and the nearby screen opens. Otherwise
            // navigation waits for message 333 from the timer.
            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimationEnd = true;
                if (isLocationSuccess) {
                    //如果没超时则结束定时
                    if (!isTimeout) {
                        timer.cancel();
                        timer = null;
                    }
                    LogUtils.d("动画结束", "动画结束");
                    gotoNearby();
                }
            }
        });
        return bigAnimation;
    }

    /**
     * Slides the view up from one own height below its place to its resting position, linearly
     * over 800 ms, once.
     */
    private TranslateAnimation createSlideUpAnimation() {
        TranslateAnimation slideUpAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,    //X方向移动的起点和终点
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,    //Y方向移动的起点和终点
                Animation.RELATIVE_TO_SELF, 0.0f);
        slideUpAnim.setInterpolator(new LinearInterpolator());        //匀速移动
        slideUpAnim.setRepeatCount(0);//动画重复的次数
        slideUpAnim.setDuration(800);//移动的时间
        return slideUpAnim;
    }

    /**
     * The null check keeps repeated resumes from registering a second receiver; onDestroy
     * unregisters the one instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("注册广播", "注册广播");
        if (reLocationReceiver == null) {
            reLocationReceiver = new ReLocationReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("reLocation");
            registerReceiver(reLocationReceiver, intentFilter);
        }
    }

    /**
     * Copies the app's current city into the filter key when locating succeeded or a city is
     * known. The success flag is passed on as an extra, and this screen is finished after a
     * left-push transition.
     */
    private void gotoNearby() {
        if (isLocationSuccess || !TextUtils.isEmpty(MyApplication.getCity())) {
            PrefUtils.putString("jm_filter_city", MyApplication.getCity());
        }
        gotoActivityWithExtra(NearbyActivity.class, "isLocationSuccess", isLocationSuccess);
        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        finish();
    }

    /**
     * Stops the countdown, releases the calling model, removes SDK updates and unregisters the
     * relocation receiver, so none of them calls back into this finished activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消计时器
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (callingListModel != null) {
            callingListModel.release();
        }
        // 取消定位任务
        if (mLocMgr != null) {
            mLocMgr.removeUpdates(this);
        }
        // 取消注册 广播
        if (reLocationReceiver != null) {
            LogUtils.d("注销重新定位广播", "注销重新定位广播");
            unregisterReceiver(reLocationReceiver);
        }
    }

    /**
     * 重新定位广播接收器
     */
    class ReLocationReceiver extends BroadcastReceiver {

        /**
         * Relocates at most once per 600000 ms (10 minutes), measured against the stored
         * locationTime. Math.abs also lets a clock set backwards past that window trigger a new
         * request. The countdown is not restarted here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("接收重新定位广播", "接收重新定位广播");
            if (intent.getAction().equals("reLocation")) {
                long now = System.currentTimeMillis();
                long lastTime = PrefUtils.getLong("locationTime", 0L);
                if (Math.abs(now - lastTime) > 600000) {
                    PrefUtils.putLong("locationTime", now);
                    requestLocation();
                }
            }
        }
    }

    /**
     * Builds the age dialog once and reuses it; later calls only show it again, keeping the wheel
     * position and button state from before.
     */
    private void showAgeDialog() {
        if (mAlertDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.yh_age_picker_content_dialog, null);
            mAgePickerWheelView = (WheelView) view.findViewById(R.id.yh_user_age_picker);
            mAgePickerConfirmButton = (Button) view.findViewById(R.id.yh_user_age_picker_confirm);
            mAgePickerWheelView.setAdapter(new WheelAdapter() {//年龄选取从18-70岁
                // 53 entries, one for each age from 18 to 70 inclusive (70 − 18 + 1). Each is
                // written as the number followed by "岁", which the confirm handler strips off.
                private String[] items = new String[53];

                {
                    for (int i = 18, j = 0; i <= 70; i++, j++) {
                        items[j] = i + "岁";
                    }
                }

                @Override
                public int getItemsCount() {
                    return items.length;
                }

                @Override
                public String getItem(int index) {
                    return items[index];
                }

                @Override
                public int getMaxLength() {
                    return 194;
                }
            });
            mAgePickerWheelView.setCyclic(false);
            // Index 17 holds 18 + 17, so the wheel opens at "35岁".
            mAgePickerWheelView.setCurrentItem(17);
            mAgePickerWheelView.setItemColor(Color.parseColor("#606972"));
            mAgePickerWheelView.setValueColor(Color.parseColor("#1D2023"));
            mAgePickerWheelView.setItemSize(ImageUrls.sp2px(this, 17.0f));
            mAgePickerWheelView.setValueSize(ImageUrls.sp2px(this, 18.0f));
            mAgePickerConfirmButton.setOnClickListener(new ThrottledClickListener(clickListener));
            mAlertDialog = builder.create();
            mAlertDialog.setCanceledOnTouchOutside(true);
            mAlertDialog.setCancelable(true);
            Window window = mAlertDialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The custom view is set after show(), so it replaces the content of the dialog the
            // builder created. The window attributes are changed after that.
            mAlertDialog.show();
            mAlertDialog.setContentView(view);
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is fixed at 255 dp and the dialog is centred on a transparent background.
            lp.width = ImageUrls.dip2px(this, 255.0f);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            mAlertDialog.show();
        }
    }

    /**
     * 启动计时器
     */
    public void startCountdown() {
        // Any earlier timer is cancelled first, so only one countdown task runs at a time.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // The first run is after 5000 ms and it repeats every 1000 ms. Starting from 2, the
        // counter reaches -1 on the third run, at about 7 s, unless a location succeeds first; the
        // tick after a success fires at once, 5 s at the earliest. Firing sets isTimeout and posts
        // 333.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdown--;
                if (countdown < 0 || isLocationSuccess) {
                    timer.cancel();
                    isTimeout = true;
                    handler.sendEmptyMessage(333);
                }
            }
        }, 5000, 1000);
    }

    /**
     * Handles the server geolocation reply, where status 0 means success and a missing status
     * counts as failure. Latitude and longitude are stored before the other checks. A missing
     * result or ad_info, or a blank city, marks the attempt as failed. Unlike the SDK path, no "市"
     * suffix is added and no "Unknown" mapping is done before the names are stored.
     */
    private void parseLocationResult(JSONObject response) {
        if (response.optInt("status", 1) == 0) {
            LogUtils.d("定位成功", "定位成功");
            JSONObject result = response.optJSONObject("result");
            JSONObject location = result != null ? result.optJSONObject("location") : null;
            if (location != null) {
                PrefUtils.putString("jm_latitude", location.optString("lat"));
                PrefUtils.putString("jm_longitude", location.optString("lng"));
            }

            if (result == null) {
                LogUtils.d("定位失败", "定位失败");
                isLocationSuccess = false;
                return;
            }

            JSONObject adInfo = result.optJSONObject("ad_info");
            if (adInfo == null) {
                LogUtils.d("定位失败", "定位失败");
                isLocationSuccess = false;
                return;
            }

            String cityName = adInfo.optString("city");
            String zone = adInfo.optString("district");
            String province = adInfo.optString("province");

            if (TextUtils.isEmpty(cityName)) {
                LogUtils.d("定位失败", "定位失败");
                isLocationSuccess = false;
                return;
            }

            PrefUtils.putString("jm_province", province);
            // 设置城市
            PrefUtils.putString("jm_city", cityName);
            PrefUtils.putString("jm_filter_city", cityName);
            PrefUtils.putString("jm_district", zone);
            LogUtils.d("", "province:" + province + "    city:" + cityName + "   " +
                    "district:" + zone + "  " + (new Date()).toString());

            // The same TestLocationTag override as in the SDK path. Values 1 to 12 replace all six
            // stored keys with a fixed city.
            int locationTag = PrefUtils.getInt("TestLocationTag", 0);
            if (locationTag > 0) {
                switch (locationTag) {
                    case 1: {
                        //北京(116.44,39.92)
                        PrefUtils.putString("jm_latitude", "39.92");
                        PrefUtils.putString("jm_longitude", "116.44");
                        PrefUtils.putString("jm_province", "北京市");
                        PrefUtils.putString("jm_city", "北京市");
                        PrefUtils.putString("jm_filter_city", "北京市");
                        PrefUtils.putString("jm_district", "朝阳区");
                        break;
                    }
                    case 2: {
                        //上海(121.43, 31.18)
                        PrefUtils.putString("jm_latitude", "31.18");
                        PrefUtils.putString("jm_longitude", "121.43");
                        PrefUtils.putString("jm_province", "上海市");
                        PrefUtils.putString("jm_city", "上海市");
                        PrefUtils.putString("jm_filter_city", "上海市");
                        PrefUtils.putString("jm_district", "徐汇区");
                        break;
                    }
                    case 3: {
                        //广州(113.26，23.12)
                        PrefUtils.putString("jm_latitude", "23.12");
                        PrefUtils.putString("jm_longitude", "113.26");
                        PrefUtils.putString("jm_province", "广东省");
                        PrefUtils.putString("jm_city", "广州市");
                        PrefUtils.putString("jm_filter_city", "广州市");
                        PrefUtils.putString("jm_district", "越秀区");
                        break;
                    }
                    case 4: {
                        //深圳(114.13, 22.54)
                        PrefUtils.putString("jm_latitude", "22.54");
                        PrefUtils.putString("jm_longitude", "114.13");
                        PrefUtils.putString("jm_province", "广东省");
                        PrefUtils.putString("jm_city", "深圳市");
                        PrefUtils.putString("jm_filter_city", "深圳市");
                        PrefUtils.putString("jm_district", "罗湖区");
                        break;
                    }
                    case 5: {
                        //天津(117.21, 39.11)
                        PrefUtils.putString("jm_latitude", "39.11");
                        PrefUtils.putString("jm_longitude", "117.21");
                        PrefUtils.putString("jm_province", "天津市");
                        PrefUtils.putString("jm_city", "天津市");
                        PrefUtils.putString("jm_filter_city", "天津市");
                        PrefUtils.putString("jm_district", "和平区");
                        break;
                    }
                    case 6: {
                        //成都(104.04, 30.64)
                        PrefUtils.putString("jm_latitude", "30.64");
                        PrefUtils.putString("jm_longitude", "104.04");
                        PrefUtils.putString("jm_province", "四川省");
                        PrefUtils.putString("jm_city", "成都市");
                        PrefUtils.putString("jm_filter_city", "成都市");
                        PrefUtils.putString("jm_district", "武侯区");
                        break;
                    }
                    case 7: {
                        //杭州(120.15,30.27)
                        PrefUtils.putString("jm_latitude", "30.27");
                        PrefUtils.putString("jm_longitude", "120.15");
                        PrefUtils.putString("jm_province", "浙江省");
                        PrefUtils.putString("jm_city", "杭州市");
                        PrefUtils.putString("jm_filter_city", "杭州市");
                        PrefUtils.putString("jm_district", "拱墅区");
                        break;
                    }
                    case 8: {
                        //青岛(120.38,36.06)
                        PrefUtils.putString("jm_latitude", "36.06");
                        PrefUtils.putString("jm_longitude", "120.38");
                        PrefUtils.putString("jm_province", "山东省");
                        PrefUtils.putString("jm_city", "青岛市");
                        PrefUtils.putString("jm_filter_city", "青岛市");
                        PrefUtils.putString("jm_district", "市南区");
                        break;
                    }
                    case 9: {
                        //芜湖(118.43,31.35)
                        PrefUtils.putString("jm_latitude", "31.35");
                        PrefUtils.putString("jm_longitude", "118.43");
                        PrefUtils.putString("jm_province", "安徽省");
                        PrefUtils.putString("jm_city", "芜湖市");
                        PrefUtils.putString("jm_filter_city", "芜湖市");
                        PrefUtils.putString("jm_district", "鸠江区");
                        break;
                    }
                    case 10: {
                        //保定(115.46,38.87)
                        PrefUtils.putString("jm_latitude", "38.87");
                        PrefUtils.putString("jm_longitude", "115.46");
                        PrefUtils.putString("jm_province", "河北省");
                        PrefUtils.putString("jm_city", "保定市");
                        PrefUtils.putString("jm_filter_city", "保定市");
                        PrefUtils.putString("jm_district", "竞秀区");
                        break;
                    }
                    case 11: {
                        //开封(114.30,34.79)
                        PrefUtils.putString("jm_latitude", "34.79");
                        PrefUtils.putString("jm_longitude", "114.30");
                        PrefUtils.putString("jm_province", "河南省");
                        PrefUtils.putString("jm_city", "开封市");
                        PrefUtils.putString("jm_filter_city", "开封市");
                        PrefUtils.putString("jm_district", "鼓楼区");
                        break;
                    }
                    case 12: {
                        //大同(113.30,40.07)
                        PrefUtils.putString("jm_latitude", "40.07");
                        PrefUtils.putString("jm_longitude", "113.30");
                        PrefUtils.putString("jm_province", "山西省");
                        PrefUtils.putString("jm_city", "大同市");
                        PrefUtils.putString("jm_filter_city", "大同市");
                        PrefUtils.putString("jm_district", "城区");
                        break;
                    }
                    default:
                        break;
                }
            }
            if (MyApplication.getCurrentUserId() != null) {
                ApiClient.reportLocation().send(getActivityContext(), 666);
            }
            // Marks success so the countdown tick and the animation end can navigate. Any non-zero
            // status falls through to the failure branch below.
            isLocationSuccess = true;
        } else {
            LogUtils.d("定位失败", "定位失败");
            isLocationSuccess = false;
        }
    }
}
