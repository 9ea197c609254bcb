/*
 * Base for the bottom-tab screens: it keeps the tab bar's red dots and unread-message badge in
 * sync, and reacts to app broadcasts while the screen is resumed. A receiver registered in
 * onResume and unregistered in onPause routes the red-point, publish-guide, config-refresh and
 * phone-binding broadcasts to their handlers. On resume it may also show a one-time publish guide,
 * which leads through a theme picker to date creation. handleBackPress can offer a notification
 * guide before falling back to the double-press exit.
 */
package com.garnovan.eotvcsb.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.module.base.activity.HomeActivity;
import com.garnovan.eotvcsb.module.base.view.BottomBar;
import com.garnovan.eotvcsb.module.base.view.NotificationGuideDialog;
import com.garnovan.eotvcsb.module.base.view.NotificationSettingDialog;
import com.garnovan.eotvcsb.module.base.view.PhoneBoundGuideDialog;
import com.garnovan.eotvcsb.module.date.activity.CreateDateActivity;
import com.garnovan.eotvcsb.module.date.activity.DateListActivity;
import com.garnovan.eotvcsb.module.date.view.TypePickerDialog;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;
import com.garnovan.eotvcsb.module.message.activity.NewsActivity;
import com.garnovan.eotvcsb.module.user.activity.MineActivity;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundActivity;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.NotificationUtils;
import com.garnovan.eotvcsb.view.PublishGuideDialog;

import frame.analytics.Analytics;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class BaseWithRedActivity extends BaseActivity {
    /**
     * The subclass must set this before onResume, because refreshRedPoints reads its views there
     * without a null check.
     */
    public BottomBar tabBarViews;
    /**
     * Non-null only between registration in onResume and unregistration in onPause.
     */
    public MyReceiver redPointReceiver;
    private boolean receiverRegistered = false; // 标记接收器是否已注册
    /**
     * Set when a showPublishDialog broadcast arrives; once set, onResume no longer shows the
     * publish guide by itself.
     */
    private boolean publishDialogRequested;

    /**
     * Called on the main thread when a refreshDataConfigSuccess broadcast arrives.
     */
    protected abstract void onDataConfigRefreshed();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("morgan", "host---------------" + getApplication().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Zero animations, so switching between tab screens shows no transition.
        overridePendingTransition(0, 0);
        refreshRedPoints();

        // 只在真正缺失时才注册
        registerRedPointReceiver();
        // The publish guide shows only when: publishing is off or the config is missing, no
        // broadcast has already asked for it, the stored flag is true, and a city is known.
        // showPublishDialog clears the flag, so the guide appears once each time the flag is set.
        if ((MyApplication.dataConfig == null
                || MyApplication.dataConfig.getPublishSwitch() == 0)
                && !publishDialogRequested
                && PrefUtils.getBoolean("show_publish_dialog", false)
                && !TextUtils.isEmpty(MyApplication.getCity())) {
            showPublishDialog();
        }

        // 通知已开启时上报一次
        if (!PrefUtils.getBoolean("onEventOpenNotificationSuccess")
                && NotificationUtils.isNotificationEnabled(getActivity())) {
            PrefUtils.putBoolean("onEventOpenNotificationSuccess", true);
            Analytics.onEventOpenNotificationSuccess();
        }
    }

    // 注册接收器
    private void registerRedPointReceiver() {
        // The null check prevents a second registration when onResume runs again without an
        // onPause in between.
        if (redPointReceiver == null) {
            redPointReceiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("redPointNews");
            // The publish action is subscribed only when publishing is off at registration time; a
            // later config change applies from the next registration.
            if (MyApplication.dataConfig == null || MyApplication.dataConfig.getPublishSwitch() == 0) {
                filter.addAction("showPublishDialog");
            }
            filter.addAction("refreshDataConfigSuccess");
            filter.addAction("showPhoneBoundGuideDialog");
            registerReceiver(redPointReceiver, filter);
            receiverRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the guide only when the top activity is one of the five tab screens listed here,
     * compared by canonical class name. Otherwise nothing happens and the stored flag stays set.
     */
    private void showPublishDialog() {
        String nearbyActivity = NearbyActivity.class.getCanonicalName();

        String homeActivity = DateListActivity.class.getCanonicalName();

        String onLineActivity = HomeActivity.class.getCanonicalName();

        String messageActivity = NewsActivity.class.getCanonicalName();

        String mineActivity = MineActivity.class.getCanonicalName();

        List<String> activities = new ArrayList<>();
        activities.add(nearbyActivity);
        activities.add(homeActivity);
        activities.add(onLineActivity);
        activities.add(messageActivity);
        activities.add(mineActivity);
        if (activities.contains(ImageUrls.getTopActivityName(getActivity()))) {
            PublishGuideDialog dialog = new PublishGuideDialog(getActivity(), R.style.Dialog);
            dialog.publishButton.setOnClickListener(view -> onPublishDialogConfirm(dialog, view));
            if (!dialog.isShowing()) {
                // The flag is cleared before showing, so later resumes do not show the guide
                // again.
                PrefUtils.putBoolean("show_publish_dialog", false);
                dialog.show();
            }
            activities.clear();
        }
    }

    /**
     * Confirm replaces the guide with a theme picker, and the chosen theme's name and id go to
     * openCreateDate.
     */
    private void onPublishDialogConfirm(PublishGuideDialog dialog, View view) {
        dialog.dismiss();
        TypePickerDialog typeDialog = new TypePickerDialog(this, R.style.Dialog);
        typeDialog.setOnTypeSelectedListener((themeName, themeId) -> onDateThemeSelected(themeName, themeId));
        typeDialog.show();
    }

    private void onDateThemeSelected(String themeName, Integer themeId) {
        openCreateDate(themeName, themeId);
    }

    /**
     * Clears the stored theme address, coordinates, id and image URL so the date screen starts
     * without values from a previous use, then passes the theme name and id as extras.
     */
    private void openCreateDate(String text, int type) {
        PrefUtils.putString("date_theme_adress", null);
        PrefUtils.putString("date_theme_latitude", null);
        PrefUtils.putString("date_theme_longitude", null);
        PrefUtils.putString("date_theme_id", null);
        PrefUtils.putString("date_theme_img_url", null);
        Intent intent = new Intent(getActivity(), CreateDateActivity.class);
        intent.putExtra("topicType", text);
        intent.putExtra("topicTypeId", type);
        getActivity().startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 在onResume中注册，在onPause中注销
        if (redPointReceiver != null && receiverRegistered) {
            // Unregistering and nulling here keeps broadcasts from reaching a paused screen and
            // lets the next onResume register a fresh receiver.
            unregisterReceiver(redPointReceiver);
            redPointReceiver = null;    // 置空引用
            receiverRegistered = false; // 重置注册标志位
        }
    }


    /**
     * 广播 接收器
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared against each of the four names in turn; an intent with some
            // other action is ignored.
            if (intent.getAction().equals("redPointNews")) {
                LogUtils.d("收到小红点", "收到小红点");
                refreshRedPoints();
                onRedPointReceived();
            } else if (intent.getAction().equals("showPublishDialog")) {
                // Marked first so that onResume does not show the guide again by itself.
                publishDialogRequested = true;
                showPublishDialog();
            } else if (intent.getAction().equals("refreshDataConfigSuccess")) {
                onDataConfigRefreshed();
            } else if (intent.getAction().equals("showPhoneBoundGuideDialog")) {
                String retContent = intent.getStringExtra("bind_phone_content");
                int retGuide = intent.getIntExtra("bind_guide", 0);
                // The binding guide shows only for an actual VIP with a positive guide type; a
                // missing extra reads as 0 and is ignored.
                if (MyApplication.isActualVip()
                        && retGuide > 0) {
                    showPhoneBoundGuide(retContent, retGuide);
                }
            }
        }
    }

    /**
     * Empty hook, run after the dots are refreshed for a red-point broadcast.
     */
    public void onRedPointReceived() {
    }

    /**
     * The tab dot is always hidden here. The news dot shows when the comment, praise and notice
     * counts sum above zero, there is a new tip, or the tip is unread. The unread badge is hidden
     * first and shown only if the IM client is connected and its asynchronous total is positive.
     * Counts up to 99 are shown as is, so 42 shows 42 and 150 shows 99+.
     */
    public void refreshRedPoints() {
        RedPointNews mRedPointNews = MyApplication.redPointNews;
        tabBarViews.tabRedDot.setVisibility(View.GONE);
        if (((mRedPointNews.getCommentCount() + mRedPointNews.getPraiseCount() + mRedPointNews.getNoticeCount()) > 0) || mRedPointNews.hasNewTip() || !mRedPointNews
                .isTipRead()) {
            tabBarViews.newsRedDot.setVisibility(View.VISIBLE);
        } else {
            tabBarViews.newsRedDot.setVisibility(View.GONE);
        }
        tabBarViews.unreadCountView.setVisibility(View.GONE);
        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIM.getInstance().getTotalUnreadCount(new RongIMClient.ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    showUnreadCount((Integer) o);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }

                /**
                 * 有新消息  设置红点数量
                 */
                public void showUnreadCount(Integer count) {
                    if (count != null && count > 0) {
                        if (count <= 99) {
                            tabBarViews.unreadCountView.setText(count + "");
                        } else {
                            tabBarViews.unreadCountView.setText("99+");
                        }
                        tabBarViews.unreadCountView.setVisibility(View.VISIBLE);
                        return;
                    }
                }
            });
        }
    }

    /**
     * Logged-in users with notifications off may get a guide instead of the exit toast. The count
     * of guides already shown gates it: at 0 the guide always shows, at 1 or 2 it shows when
     * nextInt(100) is below 50 (about half of presses), and from 3 on it never shows. Each showing
     * raises the count, so at most three guides appear.
     */
    @Override
    public void handleBackPress() {
        if (MyApplication.user != null && !NotificationUtils.isNotificationEnabled(getActivity())
                && PrefUtils.getInt("isNotificationEnabled", 0) < 3
                && (PrefUtils.getInt("isNotificationEnabled", 0) == 0
                || PrefUtils.getInt("isNotificationEnabled", 0) > 0
                && (new Random().nextInt(100) < 50))) {
            showNotificationGuideDialog();
        } else {
            super.handleBackPress();
        }
    }

    /**
     * Confirm leads to the settings guide, while cancel closes the app directly without the
     * double-press toast. The analytics event and the count increment happen before the dialog
     * shows.
     */
    private void showNotificationGuideDialog() {
        NotificationGuideDialog dlg = new NotificationGuideDialog(getActivity());
        // The Html.fromHtml overload with flags exists from API 24, so older versions use the
        // single-argument form. The color goes into the font tag as the int that getColor returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dlg.setContent(Html.fromHtml("她跟你说了好多悄悄话哦，快去<font color ="
                    + getResources().getColor(R.color.subject_color)
                    + ">开启通知</font>呀！不要再错过她的消息哟~", Html.FROM_HTML_MODE_COMPACT), "可在“设置”中配置", null);
        } else {
            dlg.setContent(Html.fromHtml("她跟你说了好多悄悄话哦，快去<font color ="
                    + getResources().getColor(R.color.subject_color)
                    + ">开启通知</font>呀！不要再错过她的消息哟~"), "可在“设置”中配置", null);
        }
        dlg.setButtonTexts("取消", "开启通知");
        dlg.setOnButtonClickListener(new NotificationGuideDialog.OnButtonClickListener() {
            @Override
            public void onConfirm() {
                showNotificationSettingsGuide();
            }

            @Override
            public void onCancel() {
                MyApplication.doClose(getActivity());
            }
        });
        Analytics.onEventShowNotificationGuide();
        PrefUtils.putInt("isNotificationEnabled", PrefUtils.getInt("isNotificationEnabled", 0)+1);
        dlg.show();
    }

    private void showNotificationSettingsGuide() {
        NotificationSettingDialog dialog = new NotificationSettingDialog(getActivity());
        dialog.setOnConfirmListener(() -> {
            onOpenSettingsConfirmed();
        });
        dialog.show();
    }

    private void onOpenSettingsConfirmed() {
        openAppDetailSettings();
    }

    /**
     * From API 9 the intent opens this package's application details screen, and the other branch
     * targets the older settings class. FLAG_ACTIVITY_NEW_TASK is added in both cases.
     */
    private void openAppDetailSettings() {
        final Intent i = new Intent();
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            i.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            i.setAction(Intent.ACTION_VIEW);
            i.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            i.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(i);
    }

    /**
     * The bind button opens PhoneBoundActivity with the guide type as mGuideType. Type 2 also
     * turns off cancel, so back cannot dismiss the dialog.
     */
    private void showPhoneBoundGuide(String message, int guideType) {
        PhoneBoundGuideDialog guideDialog = new PhoneBoundGuideDialog(this);
        guideDialog.setContent(message);
        guideDialog.setOnBindClickListener(new PhoneBoundGuideDialog.OnBindClickListener() {
            @Override
            public void onBind() {
                openActivity(PhoneBoundActivity.class, "mGuideType", Integer.valueOf(guideType));
            }
        });
        guideDialog.show();
        // 类型2不可取消
        if (guideType == 2) {
            guideDialog.setCancelable(false);
        }
    }
}
