/*
 * Base activity for the app's screens: it tracks the current activity in static fields, records
 * when the app leaves and returns to the foreground, and attaches a floating view to each
 * activity. onStop sets MyApplication's background flags when no process of this package is at
 * foreground importance. The next onResume reads and clears those flags, rebroadcasts the
 * service-start and relocation requests, and tells the host when a session exists. The floating
 * view helper is created in onCreate, shown in onResume, hidden in onPause and released in
 * onDestroy. HTTP results are unwrapped into JSON plus a ret code for subclasses, and shared
 * recharge, VIP and session-conflict prompts are offered here.
 */
package com.garnovan.eotvcsb.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.applog.debug.DebugLog;
import com.boblive.host.utils.DidBecomeModel;
import com.boblive.host.utils.HostCommUtils;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.base.view.floating.helper.FloatingViewHelper;
import com.garnovan.eotvcsb.module.base.view.floating.manager.FloatingViewManager;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.garnovan.eotvcsb.view.CommonDialog;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.UserAnalytics;
import frame.base.FrameActivity;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BaseActivity extends FrameActivity
{
    /**
     * Holds the last activity that ran onCreate or onResume. It is not cleared on pause or
     * destroy, and the session-conflict toast uses it as its context.
     */
    public static Context currentActivity; // 当前界面


    // VIP弹框是否已经弹出，避免重复弹出
    private boolean vipPopupShowing = false;

    public boolean isVipPopupShowing() {
        return vipPopupShowing;
    }

    /**
     * showVipDialog sets the flag to true and nothing in this class clears it, so callers reset it
     * through this setter.
     */
    public void setVipPopupShowing(boolean showing) {
        this.vipPopupShowing = showing;
    }

    /**
     * Runtime class name of the concrete subclass, taken in the constructor and used as the tag
     * for lifecycle log lines.
     */
    private final String tag;
    /**
     * Created on the first showRechargeDialog call and reused for every later one.
     */
    private CommonDialog rechargeDialog;
    /**
     * Created in onCreate, shown in onResume, hidden in onPause, then released and nulled in
     * onDestroy.
     */
    private FloatingViewHelper floatingViewHelper;

    public BaseActivity()
    {
        this.tag = getClass().getName();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Set again on every resume, so after returning from another screen it points at the
        // visible one.
        currentActivity = this;
        PluginHostManager.getInstance().setCurrentActivity(this);
        MobclickAgent.onResume(this);

        // onStop sets isBackstage when the app leaves the foreground; isReset is honored here too.
        // Both are cleared before broadcasting, so the start-service and relocation broadcasts go
        // out once per return to the foreground.
        if ((MyApplication.isBackstage) || (MyApplication.isReset)) {
            LogUtils.d("resetreset", "" + MyApplication.isReset);
            MyApplication.isReset = false;
            MyApplication.isBackstage = false;
            LogUtils.d("见面", "从后台进入前台");
            Intent mIntent = new Intent(this, Receiver.class);
            mIntent.setAction("startNewsService");
            sendBroadcast(mIntent);
            sendBroadcast(new Intent("reLocation"));
        }

        // This flag is separate from isBackstage so the host notice is handled on its own path. It
        // is cleared even when there is no session, so a login made later does not trigger the
        // notice for an earlier return.
        if (MyApplication.isAppBackstage) {
            MyApplication.isAppBackstage = false;
            // 从后台进入前台且已登录时通知宿主
            if(!TextUtils.isEmpty(HostCommUtils.getInstance().getSession())){
                new DidBecomeModel().getDidBecomeActivity(DidBecomeModel.APP_BACKSTAGE_ENTRY,"4","1");
                DebugLog.print(" ......宿主app 从后台进入前台 ...................策略getDidBecomeActivity................. ");
            }
        }

        // Runs on every resume, so the new-user flag and the daily reset are re-evaluated when the
        // app is brought back after the date has changed.
        checkDailyLogin();

        LogUtils.d(this.tag, "onResume");
        // 记录当前浮层并显示
        FloatingViewManager.show(FloatingViewManager.current = floatingViewHelper);

        // 同步通话配置
        if (AgoraCallConfig.isEnabled()) {
            // Init happens in onCreate; here the config is reapplied on every resume so changes to
            // dataConfig since then take effect. Expects MyApplication.dataConfig to be non-null
            // whenever calls are enabled.
            AgoraCallConfig.update(this, MyApplication.dataConfig.getCallConfig());
        }
    }

    /**
     * Formats today's date as yyyy-MM-dd in the default time zone and compares it with the stored
     * registration and last-login strings. isNewUser is true only when the registration string
     * equals today's. The login date is written and the chat limiter reset only on a day's first
     * check with a logged-in user. With no user nothing is stored, so the reset still happens once
     * the user logs in that day.
     */
    private void checkDailyLogin() {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateStr = format.format(now);

        // 注册日期为今天即为新用户
        String savedRegisterDate = PrefUtils.getString("userRegistDate");
        MyApplication.isNewUser = dateStr.equals(savedRegisterDate);

        // 已登录用户每天首次进入时记录登录日期
        String savedLoginDate = PrefUtils.getString("userLoginDate");
        boolean isFirstLoginToday = !dateStr.equals(savedLoginDate);
        if (isFirstLoginToday && MyApplication.user != null) {
            PrefUtils.putString("userLoginDate", dateStr);
            ChatLimiter.reset();
        }
    }

    /**
     * No-op hook that subclasses override to handle parsed responses; retCode is the response's
     * ret field.
     */
    public void onJsonResult(JSONObject json, int retCode, int method) {
    }


    @Override
    public void onDataResult(HttpResponse response, int method)
    {
        // Responses without JSON are dropped silently, and a missing ret field reads as 0 through
        // optInt.
        JSONObject json = response.getJson();
        if (json != null)
        {
            int ret = json.optInt("ret");
            onJsonResult(json, ret, method);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Pairs with setCurrentActivity in onResume so the plugin host keeps no reference to a
        // paused screen.
        PluginHostManager.getInstance().clearActivity();
        MobclickAgent.onPause(this);
        LogUtils.d(this.tag, "onPause");

        FloatingViewManager.hide(floatingViewHelper);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate so code that runs during the framework's creation already
        // sees this activity as current.
        currentActivity = this;
        super.onCreate(savedInstanceState);

        // Added to the application's activity list; onDestroy removes it again before
        // super.onDestroy.
        MyApplication.add(this);

        // FLAG_SECURE makes the system block screenshots and screen recording on every screen that
        // extends this class.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);

        LogUtils.d(this.tag, "onCreate");
        // The helper must exist before onResume runs, because onResume shows it.
        floatingViewHelper = FloatingViewManager.create(this);

        // 初始化通话配置
        if (AgoraCallConfig.isEnabled()) {
            AgoraCallConfig.init(this, MyApplication.dataConfig.getCallConfig());
        }

    }

    @Override
    protected void onDestroy()
    {
        MyApplication.remove(this);
        super.onDestroy();
        LogUtils.d(this.tag, "onDestroy");

        // Released after super.onDestroy and then nulled, so the destroyed activity no longer
        // holds the helper.
        FloatingViewManager.release(floatingViewHelper);
        floatingViewHelper = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Only the back key is rerouted; every other key goes to the framework's own handling.
            case KeyEvent.KEYCODE_BACK:
                return handleBackKey(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The default just performs the framework's back handling. It calls super.onKeyDown directly
     * and skips this class's switch, so an override that calls it cannot loop back through
     * onKeyDown.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private long lastBackPressTime = 0L;

    /**
     * Double-press exit. A press more than 3000 ms after the last recorded one only stores the
     * time and shows a toast, while a press within 3000 ms closes the app. With presses at 0 and
     * 2500 ms the second one closes the app; with presses at 0 and 3500 ms it toasts again.
     * Because lastBackPressTime starts at 0, the first press always toasts.
     */
    public void handleBackPress()
    {
        long now = System.currentTimeMillis();
        if (now - this.lastBackPressTime > 3000L)
        {
            this.lastBackPressTime = now;
            showToast("再按一次退出程序");
            return;
        }
        MyApplication.doClose(getActivity());
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // onStop also runs when moving between the app's own screens, so the app counts as
        // backgrounded only when none of its processes is at foreground importance.
        if (!isAppInForeground()) {
            MyApplication.isBackstage = true;
            MyApplication.isAppBackstage=true;
            LogUtils.d("见面", "从前台进入后台");
            Intent mIntent = new Intent(this, Receiver.class);
            mIntent.setAction("stopNewsService");
            sendBroadcast(mIntent);
            if (MyApplication.user != null) {
                // Reports the user together with the new-user flag from the last checkDailyLogin.
                UserAnalytics.reportUser(MyApplication.user,MyApplication.isNewUser);
            }
        }
    }

    /**
     * Scans the running processes for one named like the package with IMPORTANCE_FOREGROUND; a
     * null process list counts as not foreground.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Resources getResources() {
        // Overwrites the configuration with defaults on every call, which pins values such as font
        // scale to 1.0 whatever the system settings are. The shared Resources object is updated in
        // place.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Confirm opens the host's recharge screen, passing 0 as the second argument; cancel only
     * dismisses.
     */
    public void showRechargeDialog() {
        if (this.rechargeDialog == null)
        {
            this.rechargeDialog = new CommonDialog(this);
            this.rechargeDialog.setContent("你的银币不足，请充值");
            this.rechargeDialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener()
            {
                @Override
                public void onConfirm()
                {

                    PluginHostManager.getInstance().openRechargeActivity(getActivity(),0);
                }

                @Override
                public void onCancel()
                {
                }
            });
        }
        this.rechargeDialog.show();
    }

    /**
     * Static, and it uses currentActivity rather than this, so the toast appears on whichever
     * activity last became current.
     */
    private static void showSessionConflictToast() {
        Toast.makeText(BaseActivity.currentActivity,
                "该账户在别的地方登陆，请重新登录",
                Toast.LENGTH_SHORT)
                .show();
    }

    public void notifySessionConflict() {
        // Posted to the UI thread because a Toast needs a thread with a Looper, and callers may be
        // on background threads.
        runOnUiThread(() -> showSessionConflictToast());
    }

    /**
     * 显示开通VIP会员弹窗
     *
     * @param content         弹窗内容，为空时使用默认文案
     * @param cancelText      取消按钮文案
     * @param confirmTxt      确认按钮文案
     */
    public void showVipDialog(String content, String cancelText, String confirmTxt) {
        // Set before the dialog is built. It stays true after dismissal unless a caller uses
        // setVipPopupShowing.
        vipPopupShowing = true;
        CommonDialog  dialog = new CommonDialog(this);
        dialog.setBackgroundRes(R.drawable.pop_vip_bg);
        // 0 equals View.VISIBLE, and the -1 below is the ARGB int for opaque white.
        dialog.setIconVisibility(0);
        dialog.setIconRes(R.drawable.pop_vip_icon_crown);
        dialog.setContent(TextUtils.isEmpty(content) ? "开通VIP，看她所有内容" : content);
        dialog.setContentColor(-1);
        dialog.setCancelText(cancelText);
        dialog.setConfirmText(confirmTxt);
        dialog.setConfirmTextColorRes(R.color.subject_color);
        dialog.setConfirmBackgroundRes(R.drawable.vip_dialog_right_radius_shape);
        dialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // Confirm opens VipActivity; cancel only dismisses.
                openActivity(VipActivity.class);
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }
}
