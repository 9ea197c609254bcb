/*
 * Runs the nearby screen. It first settles a location from the launch intent, the saved prefs, the
 * location client or a manual city picker, then posts message 50 to eventHandler, which reveals
 * the main layout and asks VideoChatModelImpl to check the city. The first "city_block_finish"
 * broadcast builds the pages: a ViewPager of up to four fragments kept in step with four radio
 * buttons and a sliding indicator, with the video and quick-call pages left out when the
 * broadcast's "isBlock" extra is true. eventHandler is the hub: the card dialog, delayed timers
 * and the plugin host manager share it, and its numbered messages open appointment cards, reply to
 * appointments, start paid voice calls, open chats and launch mini-program pages. Network replies
 * come back through onDataResult under the integer tag passed to send. selectedUser and
 * currentAppointment are set by handler messages and read by later replies, so each reply relies
 * on its message having run first.
 */
package com.garnovan.eotvcsb.module.freshfeel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.UserMode;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.FileUtil;
import com.boblive.host.utils.common.OtherUtilities;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseWithRedActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Agora;
import com.garnovan.eotvcsb.bean.AppointmentMessage;
import com.garnovan.eotvcsb.bean.Sign;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.base.activity.LaunchMiniProActivity;
import com.garnovan.eotvcsb.module.base.view.BottomBar;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.module.calling.view.ChoiceCallFragment;
import com.garnovan.eotvcsb.module.calling.view.VideoChatListFgt;
import com.garnovan.eotvcsb.module.date.activity.DetailTestActivitiy;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.find.dialog.SignDialog;
import com.garnovan.eotvcsb.module.freshfeel.nearby2.NearbyFragment;
import com.garnovan.eotvcsb.module.freshfeel.nearby2.RankingFragment;
import com.garnovan.eotvcsb.module.freshfeel.view.CardHolderDialog;
import com.garnovan.eotvcsb.module.pay.activity.GainCouponActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.pay.view.CallPayDialog;
import com.garnovan.eotvcsb.module.user.activity.LoginEnterActivity;
import com.garnovan.eotvcsb.module.user.view.CityPickerDialog;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ChatCacheUtils;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.DateUtils;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.garnovan.eotvcsb.utils.ReplyUtils;
import com.qihoo360.replugin.RePlugin;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import frame.analytics.Analytics;
import frame.base.bean.PageList;
import frame.image.ImageLoader;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.storage.ObjectCache;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The scroll callbacks let the video list hide or show the title and bottom bars, and the location
 * listener receives fixes from the location client started in startLocation.
 */
public class NearbyActivity extends BaseWithRedActivity implements VideoChatListFgt.ScrollListener, TencentLocationListener {

    private TextView locationSettingText;
    private RadioButton nearRadio;
    private RadioButton videoRadio;
    private RadioButton selectRadio;
    private RadioButton weekListRadio;
    private LinearLayout noLocationPermissionLayout;
    private RelativeLayout mainLayout;
    /**
     * Read from the launch intent's "isLocationSuccess" extra. When true,
     * checkBindPhoneAndLocation skips locating altogether.
     */
    private boolean isLocationSuccess;
    private NearbyFragment nearbyFragment;
    private VideoChatListFgt videoChatFragment;
    private ChoiceCallFragment callFragment;
    private RankingFragment weekListFragment;

    private LinearLayout titleLayout;
    private RelativeLayout bottomLayout;
    private View indicatorView;
    private ViewPager viewPager;

    /**
     * The list order is the ViewPager order, so an index here is a page position. setupViewPager
     * fills it only after createFragments has built the fragments.
     */
    private List<Fragment> pageFragments;
    /**
     * Pixel shift of the indicator per page, set in setupIndicator and multiplied by the page
     * position in moveIndicator.
     */
    private int indicatorStep;
    private BroadcastReceiver cityBlockReceiver;
    private CardHolderDialog cardHolder;
    PageList<User> userList = new PageList<>();
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Key under which a PageList of users is looked up in ObjectCache when message 51 picks a user
     * to show.
     */
    private String cityCacheKey = "nearby_city";

    private ObjectCache<ConcurrentHashMap<String, Object>> cityBlockCache = new ObjectCache<>();
    private CityPickerDialog cityPickerDialog;
    /**
     * Holds the last picked city's coordinates, longitude at index 0 and latitude at index 1, as
     * the picker callback stores them.
     */
    private String[] lngAndLat;

    /**
     * 选择的用户
     */
    private User selectedUser;
    /**
     * Set from msg.arg1 when message 41 starts a call.
     */
    private int selectedPosition = -1;
    private long lastRequestTime = 0;

    /**
     * 选择的约会
     */
    public AppointmentMessage currentAppointment;

    /**
     * Starts at 1 and is set to 0 whenever the manual city picker is shown.
     */
    private int locationState = 1;

    /**
     * Time of the last accepted click. isTooFrequent updates it only when a click passes.
     */
    private long lastClickTime = 0;

    /**
     * Kept in a field so that onLocationChanged and onDestroy can detach this activity from
     * location updates.
     */
    private TencentLocationManager locationClient;

    /**
     * 声网相关的变量
     */
    private Agora agoraInfo;
    /**
     * 每日签到
     */
    private Sign currentSign;
    private SignDialog signDialog;
    /**
     * Pref value read in showAddReplyFlow for the current appointment. Reply 401 checks it again
     * to decide whether to clear the paid-reply pass.
     */
    private String chargeFlag;

    /**
     * Built on the first call to showMatchmakerDialog and reused after that, so its listeners are
     * attached only once.
     */
    private Dialog matchmakerDialog;
    /**
     * Set on the first broadcast CityBlockReceiver gets, so pages and radios are built only once
     * for the life of the activity.
     */
    private boolean blockHandled = false;

    /**
     * The first call builds the dialog from a custom layout and shows it. Later calls only show it
     * again.
     */
    private void showMatchmakerDialog() {
        if (matchmakerDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = LayoutInflater.from(this).inflate(R.layout.yh_contact_matchmaker, null);
            TextView cancelTv = (TextView) view.findViewById(R.id.yh_contract_matchmaker_cancel);
            TextView confirmTv = (TextView) view.findViewById(R.id.yh_contract_matchmaker_ok);
            TextView promptTv = (TextView) view.findViewById(R.id.yh_contract_matchmaker_tv);
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }
                    // Confirm opens a private chat with the matchmaker id taken from dataConfig,
                    // titled "红娘". The id is joined to "" so it goes in as a string.
                    RongIM.getInstance()
                            .startPrivateChat(activityContext(), "" + MyApplication.dataConfig.getMatchmakerId(), "红娘");
                }
            });
            matchmakerDialog = builder.create();
            Window window = matchmakerDialog.getWindow();
            // The window is centred with a transparent background so that only the inflated card
            // is visible.
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            matchmakerDialog.show();

            // The custom view is set after show(). AlertDialog builds its own content on the first
            // show, so setting the view earlier would be replaced. The window is then sized to
            // wrap the card.
            matchmakerDialog.setContentView(view);
            matchmakerDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            matchmakerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        } else {
            // Shows the cached dialog again with the same view and listeners.
            matchmakerDialog.show();
        }
    }

    /**
     * type 1 means the balance covers a call, and confirm requests the call with operationType as
     * its flag. type 2 sends the user to GainFcionActivity to top up. Message 41, for example,
     * calls showPayDialog(1, 1), and confirm then runs requestCallTalk(1, 0). Any other type only
     * closes the dialog.
     */
    private void showPayDialog(final int type, int operationType) {
        final CallPayDialog payDialog = new CallPayDialog(activityContext(), type);
        payDialog.setListener(new CallPayDialog.CallPayListener() {

            @Override
            public void onCancel() {
                payDialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (type) {
                    case 1:
                        requestCallTalk(operationType, 0);
                        payDialog.dismiss();
                        break;
                    case 2:
                        startPage(GainFcionActivity.class);
                        payDialog.dismiss();
                        break;
                }
                payDialog.dismiss();
            }
        });
        payDialog.show();
    }

    /**
     * Returns without any feedback when AgoraCallConfig refuses a new call. Otherwise it shows a
     * loading indicator and asks the server for a call to selectedUser. Tag 331 in onDataResult
     * handles the reply, so selectedUser must already be set, as message 41 does.
     */
    private void requestCallTalk(int flag, int barEndTime) {
        if (!AgoraCallConfig.canStartCall()) {
            return;
        }
        showLoading("requestCallTalk");
        ApiClient.requestCallTalk(selectedUser.getUserId().longValue(), flag, barEndTime)
                .send(activityContext(), 331, "requestCallTalk");
    }

    /**
     * Returns true when fewer than diff milliseconds have passed since the last accepted click.
     * Example with diff 1000: lastClickTime 5000 and now 5600 gives 600, which is rejected, and
     * lastClickTime stays 5000. At 6100 the gap is 1100, so the click is accepted and
     * lastClickTime becomes 6100. abs measures a clock that moved backwards by its size.
     */
    private boolean isTooFrequent(int diff) {
        long current = System.currentTimeMillis();
        long elapsed = Math.abs(current - lastClickTime);
        if (elapsed < diff) {
            return true;//频繁操作
        } else {
            lastClickTime = current;
        }
        return false;//正常点击
    }

    /**
     * With no logged-in user it restarts through ActivityJumper and finishes before any view
     * exists. The receiver is registered before anything can trigger the city check. Views are
     * bound before checkBindPhoneAndLocation, because message 50 and the location callbacks it
     * leads to touch noLocationPermissionLayout and mainLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.user == null) {
            ActivityJumper.restart(activityContext(), NearbyActivity.class);
            finish();
            return;
        }
        registerCityReceiver();
        ImageUrls.attach(this);
        setContentView(R.layout.yh_nearby_main);
        // Gives the plugin host manager the same eventHandler this activity uses.
        PluginHostManager.getInstance().setUiHandler(eventHandler);
        Analytics.onNearbyCreate();
        UserMode mUserMode = HostCommUtils.getInstance().getmUserMode();
        // Logs the host helper in again whenever it has no user mode or holds a token that differs
        // from the app user's token. It passes the user id, token and IMEI as extras.
        if (mUserMode == null || !mUserMode.getToken().equals(MyApplication.user.getToken())) {
            Intent intent = new Intent();
            intent.putExtra("userid", MyApplication.getCurrentUserId().toString());
            intent.putExtra("token", MyApplication.getToken());
            intent.putExtra("imei", MyApplication.phoneInfo.imei);
            HostCommUtils.getInstance().autoLogin(intent);
        }
        PluginHostManager.getInstance().installPlugin(this, false);
        bindViews();
        bindTabViews();
        checkBindPhoneAndLocation();
        offerPluginReinstall();
    }


    /**
     * Opens the coupon page only when GainCouponActivity reports a coupon. It is called from the
     * city-block receiver.
     */
    private void showCoupon() {
        if (GainCouponActivity.hasCoupon()) {
            //领取优惠券接口
            startPage(GainCouponActivity.class);
        }
    }

    /**
     * Sends the bind-phone check, handled under tag 111, and then decides whether to locate.
     * Locating is skipped when the intent says location succeeded. It is also skipped when a
     * latitude or longitude and a city are already saved. Example: latitude "30.1", longitude
     * empty and city "杭州市" do not count as both coordinates empty, and the city is present, so
     * message 50 is posted at once.
     */
    private void checkBindPhoneAndLocation() {
        ApiClient.getBindPhoneState().send(activityContext(), 111);
        isLocationSuccess = getIntent().getBooleanExtra("isLocationSuccess", false);
        if (isLocationSuccess) {//定位成功
            eventHandler.obtainMessage(50).sendToTarget();
        } else {
            if ((TextUtils.isEmpty(MyApplication.getLatitude()) && TextUtils.isEmpty(MyApplication.getLongitude())) || TextUtils.isEmpty(MyApplication.getCity())) {
                requestLocationDelayed();      // 延迟定位
            } else {
                eventHandler.obtainMessage(50).sendToTarget();
            }
        }
    }

    /**
     * Opened when location fails or yields unknown names. It lets the user pick a province and
     * city, saves them as the current location and then continues with message 50 as if locating
     * had succeeded.
     */
    private void showCityPicker() {
        locationState = 0;
        MyApplication.getLngAndLatOfCityMap();
        cityPickerDialog = new CityPickerDialog(this, R.style.Dialog, "直辖市");
        cityPickerDialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is acted on only at ACTION_UP and then consumed, so the key-down
                // event does not trigger handleBackPress a second time. The picker itself is not
                // dismissed here.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    handleBackPress();
                    return true;
                }
                return false;
            }
        });
        cityPickerDialog.setCityPickerListener(new CityPickerDialog.CityPickerListener() {
            @Override
            public void onCitySelected(String province, String city) {

                // For municipalities and special regions the city name is the key into
                // lngAndLatMap and is saved as the province. For other provinces the province name
                // is the key, so coordinates are province-level.
                if (province.equals("直辖市") || province.equals("特别行政区")) {
                    lngAndLat = MyApplication.lngAndLatMap.get(city);
                    PrefUtils.put("jm_province", city);
                } else {
                    lngAndLat = MyApplication.lngAndLatMap.get(province);
                    PrefUtils.put("jm_province", province);
                }
                // Index 1 is saved as latitude and index 0 as longitude.
                PrefUtils.put("jm_latitude", lngAndLat[1]);
                PrefUtils.put("jm_longitude", lngAndLat[0]);

                // Adds the "市" suffix the location path also uses, so "上海" is saved as "上海市". The
                // district is cleared because a picked city has none.
                if (!city.endsWith("市"))
                    city = city + "市";
                PrefUtils.put("jm_city", city);
                PrefUtils.put("jm_district", "");

                PrefUtils.put("jm_filter_city", city);

                // The server is told the new location only when there is a current user id. Tag
                // 666 merely dismisses loading.
                if (MyApplication.getCurrentUserId() != null) {
                    ApiClient.updateLocation()
                            .send(activityContext(), 666);
                }

                eventHandler.obtainMessage(50).sendToTarget();
            }
        });
        cityPickerDialog.show();
    }

    /**
     * Signs in for the day only with a logged-in user. Tag 88 handles the reply.
     */
    private void requestSignIn() {
        if (MyApplication.user != null) {
            ApiClient.signIn()
                    .send(activityContext(), 88);
        }
    }

    /**
     * Reselects the nearby tab on each resume, signs in when needSignIn allows, then reruns the
     * mini-program scheduling in onDataConfigRefreshed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        tabBarViews.selectTab(tabBarViews.nearbyTab);
        if (needSignIn()) {
            requestSignIn();
        }
        onDataConfigRefreshed();
    }

    /**
     * True only for a logged-in user with sex 1 whose key, today's "yyyy-MM-dd" followed by the
     * user id, differs from the stored "sign_day". After a sign-in stores that key, every further
     * check that day returns false.
     */
    private Boolean needSignIn() {
        return MyApplication.user != null && MyApplication.user.getSex().intValue() == 1 && !(new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId()).equals(PrefUtils.getString("sign_day"));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dispatches each reply on the tag given to send. Cases that begin with dismissLoading match
     * requests that called showLoading first.
     */
    @Override
    public void onDataResult(HttpResponse response, int tag) {
        JSONObject jsonObject = response.getJson();
        switch (tag) {
            // ret 0 shows the reward, sets the red-point sign flag and stores today's sign key.
            // ret 2 stores the key too, so needSignIn stops asking today. Any other ret only shows
            // the server's message.
            case 88:
                dismissLoading();
                if (response.getJson().optInt("ret") == 0) {
                    currentSign = ResponseParser.parseSign(response.getJson());
                    showSignResult(currentSign);// 签到成功后就显示礼物
                    if (!MyApplication.redPointNews.isSigned())
                        MyApplication.redPointNews.setSigned(true);
                    PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId());
                } else if (response.getJson().optInt("ret") == 2) {
                    PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId());
                } else {
                    showToast(response.getJson().optString("msg"));
                }
                break;
            // Stores the call state returned by the state report that tag 331 sends on failure.
            case 110:
                if (jsonObject.optInt("ret") == 0) {
                    agoraInfo = ResponseParser.parseAgoraState(response.getJson());
                    LogUtils.d("add", "Service_state=" + agoraInfo.getServiceState().intValue());
                }
                break;
            // A returned number is saved as the bound phone. With none, a
            // "showPhoneBoundGuideDialog" broadcast carries the guide flag and a prompt text,
            // which falls back to a built-in sentence when the server sends none.
            case 111:
                if (response.getJson().optInt("ret") == 0) {
                    String bindPhoneNumber = response.getJson().optString("bind_phone_number");
                    int bindGuide = response.getJson().optInt("bind_guide");
                    String bindPhoneContent = response.getJson().optString("bind_phone_content");
                    if (TextUtils.isEmpty(bindPhoneContent))
                        bindPhoneContent = "为响应国家实名制政策，未绑定手机号的用户需进行绑定手机号操作";
                    if (!TextUtils.isEmpty(bindPhoneNumber)) {
                        PrefUtils.put("bound_phone_number", bindPhoneNumber);
                    } else {
                        Intent intent = new Intent("showPhoneBoundGuideDialog");
                        intent.putExtra("bind_phone_content", bindPhoneContent);
                        intent.putExtra("bind_guide", bindGuide);
                        sendBroadcast(intent);
                    }
                }
                break;
            // Fills the card dialog created by message 32 with the appointment detail. When the
            // logged-in user is the sponsor, it returns before binding and the card stays empty.
            case 222:// 约会详情
                dismissLoading();
                if (jsonObject.optInt("ret") == 0) {
                    currentAppointment = ResponseParser.parseAppointmentDetail(response.getJson());
                    currentAppointment.getRecordId().longValue();
                    if (isLoggedIn() && currentAppointment.getSponsor().getUserId().longValue() == MyApplication.getCurrentUserId().longValue()) {
                        return;
                    }
                    bindAppointment(currentAppointment);
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            // agora_operation 1 starts ChatSingleCallActivity with selectedUser and the parsed
            // call info, unless from and to ids are equal, in which case it returns before the
            // balance refresh. Any other operation value shows the busy message, defaulting when
            // the server gives none. A non-zero ret reports call state, and tag 110 handles that
            // reply.
            case 331:
                dismissLoading();
                if (response.getJson().optInt("ret") == 0) {

                    int agoraOperation = jsonObject.optInt("agora_operation");
                    if (agoraOperation == 1) {
                        Analytics.onCallStart();
                        agoraInfo = ResponseParser.parseAgoraCall(response.getJson());
                        if (TextUtils.equals(agoraInfo.getFromId(), agoraInfo.getToId())) {
                            showToast("不能呼叫自己");
                            return;
                        }
                        selectedUser.setCallType(1);
                        startPage(ChatSingleCallActivity.class, "showCallUserInfo", selectedUser, "showCallAgoraInfo", agoraInfo, "bool_audio_talk_delay",
                                false, "key_signaling", 1002);
                    } else {
                        Analytics.onCallBusy();
                        String msg = jsonObject.optString("msg");
                        msg = TextUtils.isEmpty(msg) ? "对方正忙，请稍后再拨!" : msg;
                        showToast(msg);
                    }
                    if (!jsonObject.isNull("fcoin")) {
                        MyApplication.refreshCurrentBalance(null, jsonObject.optDouble("fcoin"));
                    }

                } else {
                    showToast("当前通话出现异常,请稍后重试");
                    ApiClient.requestAgoraState(2, 4, System.currentTimeMillis(), 0, 0)
                            .send(activityContext(), 110, "requestAgoraState");
                }
                break;
            // Counts today's replies only for users who are not privilege VIPs. It refreshes both
            // balances, saves the fixed greeting into the sponsor's conversation with a reply
            // payload and marks that conversation. It uses currentAppointment, which must still be
            // the one the reply was sent for.
            case 401:
                dismissLoading();
                if (jsonObject.optInt("ret") == 0) {
                    /**
                     * 今天已应约次数
                     */
                    if (!MyApplication.isPrivilegeVip()) {
                        MyApplication.dataConfig.setTodayReplyCount(MyApplication.dataConfig.getTodayReplyCount() + 1);
                        LogUtils.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getTodayReplyCount());
                    }

                    MyApplication.refreshCurrentBalance(jsonObject.optDouble("coin"), jsonObject.optDouble("fcoin"));
                    ChatLimiter.setReplyResult(0);

                    String requestId = jsonObject.optString("reply_id");
                    String content = ReplyUtils.buildReplyContent("addreply",
                            currentAppointment.getAppointmentId().longValue(),
                            Long.parseLong(requestId),
                            MyApplication.user.getUserId().longValue(),
                            "查看约会");
                    ChatCacheUtils.saveMessage("我很有兴趣赴约，怎么联系你。", currentAppointment.getSponsor().getUserId().longValue() + "",
                            content, null, 0);
                    ChatCacheUtils.setConversationState(currentAppointment.getSponsor().getUserId().longValue() + "", Integer.valueOf(1));
                    ChatCacheUtils.refreshConversation(currentAppointment.getSponsor().getUserId().longValue() + "");
                    Analytics.onReplySuccess();
                    // When this reply used a paid pass ("yes"), the pass pref for that appointment
                    // is cleared, so the next reply to it goes through the charge check again.
                    if (TextUtils.equals(chargeFlag, "yes")) {
                        PrefUtils.put("charge_reply_date_success" + currentAppointment.getAppointmentId().longValue(), null);
                    }
                    showToast("应约成功，请耐心等待回复！");
                } else {
                    showToast(jsonObject.optString("msg"));
                }
                break;
            // Launches the release build of a mini program through the WeChat SDK only when both
            // the app id and the mini-program id are non-empty. The jump path may be empty.
            case 301:
                if (jsonObject.optInt("ret") == 0) {
                    String appId = jsonObject.optString("app_id");
                    String miniAppId = jsonObject.optString("mini_apps_id");
                    String path = jsonObject.optString("jump_url");
                    if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(miniAppId)) {
                        IWXAPI api = WXAPIFactory.createWXAPI(activityContext(), appId);
                        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                        req.userName = miniAppId;// 填小程序原始id
                        req.path = path;// 拉起小程序页面的可带参路径
                        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 正式版
                        api.sendReq(req);
                    }
                }
                break;
            case 666:
                dismissLoading();
                response.getJson().optInt("ret");
                break;
        }
    }

    /**
     * type -1 shows coins and a name, type 0 shows coins only, and any other type shows the named
     * goods with its image loaded. Coins are cast to int, so 5.8 is shown as "5银币".
     */
    protected void showSignResult(Sign currentSign) {
        signDialog = new SignDialog(R.style.Dialog, this);
        if (currentSign.getType() == -1) {
            signDialog.addedLayout.setVisibility(View.VISIBLE);
            signDialog.nameText.setVisibility(View.VISIBLE);
            signDialog.addedText.setText(((int) currentSign.getCoin()) + "银币");
            signDialog.nameText.setText(currentSign.getName() + "");
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.goodsIcon.setVisibility(View.GONE);
        } else if (currentSign.getType() == 0) {
            signDialog.addedLayout.setVisibility(View.VISIBLE);
            signDialog.nameText.setVisibility(View.GONE);
            signDialog.addedText.setText(((int) currentSign.getCoin()) + "银币");
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.goodsIcon.setVisibility(View.GONE);
        } else {
            signDialog.addedLayout.setVisibility(View.GONE);
            signDialog.nameText.setVisibility(View.VISIBLE);
            signDialog.nameText.setText(currentSign.getName() + "");
            signDialog.coinIcon.setVisibility(View.GONE);
            signDialog.goodsIcon.setVisibility(View.VISIBLE);
            ImageLoader imageLoader = new ImageLoader(currentSign.getImageUrl(), null);
            imageLoader.load(signDialog.goodsIcon, 300);
        }
        signDialog.show();
    }

    /**
     * Fills the card from the sponsor and the appointment. The distance is in metres and is shown
     * in km to one decimal, so 1234 becomes "1.2km". Time types 1 to 5 append a fixed phrase to
     * the date and type 0 adds the hour and minute. Other types leave the time text as it was. A
     * reply state of 1 disables the reply button.
     */
    private void bindAppointment(AppointmentMessage message) {
        cardHolder.replyButton.setTag("1");
        cardHolder.avatarImage.setImageURI(Uri.parse(ImageUrls.getFullUrl(message.getSponsor().getAvatar())));
        cardHolder.nameText.setText(message.getSponsor().getNickname());
        if (message.getSponsor().getVipLevel().intValue() > 0) {
            cardHolder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            cardHolder.vipIcon.setVisibility(View.GONE);
        }
        if (message.getSponsor().getSex().intValue() == 0) {
            cardHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            cardHolder.sexIcon.setImageResource(R.drawable.icon_sex_woman);
        } else {
            cardHolder.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            cardHolder.sexIcon.setImageResource(R.drawable.icon_sex_man);
        }
        cardHolder.ageText.setText(message.getSponsor().getAge() + "");
        DecimalFormat distanceFormat = new DecimalFormat("#0.0");
        String distance = distanceFormat.format(message.getSponsor().getDistance().doubleValue() / 1000.0);
        cardHolder.distanceText.setText(distance + "km");
        cardHolder.descriptionText.setText(message.getDescription() + "");
        cardHolder.themeText.setText(message.getTheme() + "");
        String openDate = DateUtils.format(message.getDate(), "MM月dd日", null);
        int time = message.getTimeType();
        if (time == 1) {
            cardHolder.timeText.setText(openDate + " 时间随意");
        } else if (time == 2) {
            cardHolder.timeText.setText(openDate + "前有效");
        } else if (time == 3) {
            cardHolder.timeText.setText(openDate + " 上午");
        } else if (time == 4) {
            cardHolder.timeText.setText(openDate + " 下午");
        } else if (time == 5) {
            cardHolder.timeText.setText(openDate + " 晚上");
        } else if (time == 0) {
            String settingDate = DateUtils.format(message.getDate(), "MM月dd日", "HH:mm");
            cardHolder.timeText.setText(settingDate);
        }
        cardHolder.locationText.setText(message.getLocation() + "");
        if (message.getReplyState().intValue() == 1) {
            cardHolder.replyButton.setBackgroundResource(R.drawable.nearby_btn_is_bg);
            cardHolder.replyButton.setClickable(false);
            cardHolder.replyButton.setText("已应约");
        } else {
            cardHolder.replyButton.setBackgroundResource(R.drawable.nearby_btn_bg);
            cardHolder.replyButton.setClickable(true);
            cardHolder.replyButton.setText("应约约会");
        }

    }

    /**
     * Clears the first-launch pref and unregisters the receiver. It removes every pending handler
     * message, including delayed 51s and the posted locate, so none of them run after destroy. It
     * then detaches from location updates.
     */
    @Override
    protected void onDestroy() {
        if (PrefUtils.get("fresh_isFirstLaunch", true)) {
            PrefUtils.put("fresh_isFirstLaunch", false);// 第一次进入标志
        }
        if (cityBlockReceiver != null) {
            unregisterReceiver(cityBlockReceiver);
        }
        eventHandler.removeCallbacksAndMessages(null);
        if (locationClient != null) {
            locationClient.removeUpdates(this);
        }
        super.onDestroy();
    }

    // bind views
    private void bindViews() {
        nearRadio = (RadioButton) findViewById(R.id.nearby_main_near_rb);
        videoRadio = (RadioButton) findViewById(R.id.nearby_main_video_rb);
        selectRadio = (RadioButton) findViewById(R.id.nearby_main_select_rb);
        weekListRadio = (RadioButton) findViewById(R.id.nearby_main_weeklist_rb);
        noLocationPermissionLayout = (LinearLayout) findViewById(R.id.no_location_permission_layout);
        locationSettingText = (TextView) findViewById(R.id.start_location_setting);
        mainLayout = (RelativeLayout) findViewById(R.id.yh_nearby_main_layout_Rl);

        // 点击视频聊tab项时，滚动到顶部
        videoRadio.setOnClickListener(v -> scrollVideoListToTop(v));
        nearRadio.setOnCheckedChangeListener(checkedChangeListener);
        videoRadio.setOnCheckedChangeListener(checkedChangeListener);
        selectRadio.setOnCheckedChangeListener(checkedChangeListener);
        weekListRadio.setOnCheckedChangeListener(checkedChangeListener);

        // add listeners
        locationSettingText.setOnClickListener(new ThrottledClickListener(v -> onSettingsClick(v)));
    }

    private void scrollVideoListToTop(View v) {
        if (videoChatFragment != null) {
            videoChatFragment.scrollToTop();
        }
    }

    /**
     * Opens this app's system details page, where the user can grant the location permission the
     * no-permission layout asks for.
     */
    private void onSettingsClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Binds the pager and title bar and builds the BottomBar over the bottom layout. onResume
     * later selects the nearby tab on it.
     */
    void bindTabViews() {
        viewPager = (ViewPager) findViewById(R.id.nearby_viewpager);
        titleLayout = (LinearLayout) findViewById(R.id.nearby_title_layout);
        bottomLayout = (RelativeLayout) findViewById(com.shangxxx.svhdly.R.id.yh_bottom);
        bottomLayout.setBackgroundResource(R.color.font_white_color);
        tabBarViews = new BottomBar(this, bottomLayout);
    }

    /**
     * Any indicator row already at child index 2 is removed first, so repeated calls do not stack
     * rows. The side margin centres the tab strip: at density 3 on a 1080 px screen, (1080 − 846)
     * / 2 + 66 = 183 px without the plugin flag, and (1080 − 390) / 2 + 66 = 411 px with it. The
     * marker is 10 by 3 dp.
     */
    private void setupIndicator() {
        if (titleLayout.getChildCount() >= 3) {
            titleLayout.removeViewAt(2);
        }
        LinearLayout indicator = new LinearLayout(this);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        int scrollLength = (MyApplication.phoneInfo.screenWidth - DpSpPxSwitch.dp2px(this,
                PluginHostManager.getInstance().loadingPlugin ? 130 : 282)) / 2 + DpSpPxSwitch.dp2px(this, 22);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DpSpPxSwitch.dp2px(this, 3));
        param.setMargins(scrollLength, 0, scrollLength, 0);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        titleLayout.addView(indicator, 2, param);

        titleLayout.setOnClickListener(null);

        indicatorView = new View(this);
        LinearLayout.LayoutParams markerParams = new LinearLayout.LayoutParams(DpSpPxSwitch.dp2px(this, 10), DpSpPxSwitch.dp2px(this, 3));
        indicatorView.setBackgroundResource(R.drawable.top_segment_mian_view);
        indicator.addView(indicatorView, markerParams);

        // Each step is 76 dp, which is 228 px at density 3.
        int fragmentTitleDistance = DpSpPxSwitch.dp2px(this, 38 + 38);
        indicatorStep = fragmentTitleDistance;
    }

    /**
     * Slides the marker without relayout. At density 3, position 2 moves it by 456 px.
     */
    private void moveIndicator(int position) {
        indicatorView.setTranslationX(indicatorStep * position);
    }

    /**
     * Must run before setupViewPager, which adds these instances. The video list reports pull
     * gestures to this activity.
     */
    private void createFragments() {
        pageFragments = new ArrayList<>();
        nearbyFragment = new NearbyFragment();
        videoChatFragment = new VideoChatListFgt();
        videoChatFragment.setScrollListener(this);
        callFragment = new ChoiceCallFragment();
        weekListFragment = new RankingFragment();
    }

    /**
     * Page order depends on loadingPlugin and on whether the ranking is hidden. With loadingPlugin
     * true and the ranking shown, the pages are [nearby, ranking], so position 1 is the ranking
     * page. Hiding the ranking radio with INVISIBLE keeps its space in the row.
     */
    private void setupViewPager() {
        pageFragments.add(nearbyFragment);
        if (!PluginHostManager.getInstance().loadingPlugin) {
            pageFragments.add(videoChatFragment);
            pageFragments.add(callFragment);// 秒约Fragment
        }
        if (!MyApplication.dataConfig.isRankingHidden()) {
            pageFragments.add(weekListFragment);
        } else {
            // 不显示周热播/排行榜
            weekListRadio.setVisibility(RadioButton.INVISIBLE);
        }
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pageFragments.get(position);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                moveIndicator(position);
                if (bottomLayout.getVisibility() == View.INVISIBLE) {
                    titleLayout.setVisibility(View.VISIBLE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                switch (position) {
                    case 0:
                        nearRadio.setChecked(true);
                        break;
                    case 1:
                        // When the listener runs setCurrentItem(3) on a two-page adapter,
                        // ViewPager clamps it to the last page, which keeps the ranking page
                        // selected.
                        if (PluginHostManager.getInstance().loadingPlugin) {
                            weekListRadio.setChecked(true);
                            return;
                        }
                        videoRadio.setChecked(true);
                        if (videoChatFragment != null) {
                            videoChatFragment.loadData();
                        }
                        break;
                    case 2:
                        selectRadio.setChecked(true);
                        if (callFragment != null) {
                            callFragment.showMask();
                        }
                        break;
                    case 3:
                        weekListRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Unchecks all four radios so that only the one chosen next stays checked.
     */
    private void clearRadioChecks() {
        nearRadio.setChecked(false);
        videoRadio.setChecked(false);
        selectRadio.setChecked(false);
        weekListRadio.setChecked(false);
    }

    /**
     * Keeps the four radios exclusive by hand and moves the pager to the fixed position of the
     * radio checked. CompoundButton does not notify a button again from inside its own listener,
     * so re-checking the tapped radio here does not loop.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            clearRadioChecks();
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.nearby_main_near_rb:
                        nearRadio.setChecked(true);
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.nearby_main_video_rb:
                        videoRadio.setChecked(true);
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.nearby_main_select_rb:
                        selectRadio.setChecked(true);
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.nearby_main_weeklist_rb:
                        weekListRadio.setChecked(true);
                        viewPager.setCurrentItem(3);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Every back key goes to handleBackPress and is reported as handled.
     */
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        handleBackPress();
        return true;
    }

    private boolean isLoggedIn() {
        return MyApplication.user != null;
    }

    private void goLogin() {
        ActivityJumper.start(activityContext(), LoginEnterActivity.class);
    }

    /**
     * 列表约会详情处理逻辑
     */
    private void handleAppointmentClick() {
        int status = currentAppointment.getStatus();
        int deleteFlag = currentAppointment.getDeleteFlag();
        if (currentAppointment.getSponsor().getUserId().longValue() == MyApplication.getCurrentUserId().longValue()) {
            showToast("不能应约自己");
            return;
        }
        if (deleteFlag == 1) {
            showToast("约会已删除,请刷新列表");
            return;
        }

        switch (status) {
            case 0:// 开放中
                if (currentAppointment.getReplyState() == 0) {
                    showAddReplyFlow();
                    break;
                } else if (currentAppointment.getReplyState() == 1) {
                    showToast("已应约过此次约会，不能再次应约");
                }
                break;
            case 1:// 进行中
                showToast("主人已成功应约");
                break;
            case 2:// 已完成
                showToast("约会已完成");
                break;
            case 3:// 已过期
                showToast("约会已过期");
                break;
            case 4:// 已取消
            case 5:
            case 6:
                showToast("抱歉，约会已取消");
                break;
        }
    }

    /**
     * 应约流程处理
     */
    protected void showAddReplyFlow() {
        Double charge = currentAppointment.getCharge();
        PrefUtils.put("ReplyDate_theme", currentAppointment.getTheme());
        PrefUtils.put("sponsor_user_id", currentAppointment.getSponsor().getUserId().longValue());
        PrefUtils.put("ReplyDate_dateId", currentAppointment.getAppointmentId().longValue());
        int addTime = MyApplication.dataConfig.getReplyLimit();
        LogUtils.d("xxx", "应约过次数  " + MyApplication.dataConfig.getTodayReplyCount() + "  应约限制" + addTime);

        chargeFlag = PrefUtils.getString("charge_reply_date_success" + currentAppointment.getAppointmentId());

        if (MyApplication.isPrivilegeVip()) {
            sendAddReply();
        } else {
            if (!(charge.doubleValue() == 0 || TextUtils.equals(chargeFlag, "yes"))) {
                startPage(VipActivity.class, "jump_class_after_openvip_success", NearbyActivity.class);
            } else {
                sendAddReply();
            }
        }
    }

    /**
     * Sends the reply with no optional fields. Tag 401 handles the result and reads
     * currentAppointment, which must not change in the meantime.
     */
    private void sendAddReply() {
        showLoading("addReply");
        ApiClient.addReply(currentAppointment.getAppointmentId(), null, null, null, 0L, 0)
                .send(activityContext(), 401, "addReply");
    }

    /**
     * Built on the main thread, so every message below runs on the UI thread and may touch views
     * directly.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Opens a fresh card dialog for the tapped user's appointment. The appointment id
                // is written to prefs and read back for the detail request, whose reply under tag
                // 222 fills the card.
                case 32: {
                    ChatLimiter.recordDetailView();
                    selectedUser = (User) msg.obj;
                    cardHolder = new CardHolderDialog(NearbyActivity.this, R.style.Dialog, eventHandler);
                    PrefUtils.put("appointmentID", selectedUser.getAppointmentId().longValue());
                    ApiClient.getAppointmentDetail(PrefUtils.getLong("appointmentID"), MyApplication.getLatitude(), MyApplication.getLongitude(), 5, true)
                            .send(activityContext(), 222, "detail");
                    cardHolder.show();
                    showLoading("detail");
                    break;
                }
                // Ignored until a detail reply has set currentAppointment. Without a login it
                // opens the login screen instead.
                case 789:// 应约
                    if (!isLoggedIn()) {
                        goLogin();
                    } else if (currentAppointment != null) {
                        ChatLimiter.setReplyStep(1);
                        handleAppointmentClick();
                    }
                    break;
                // Clicks within 1000 ms of the last accepted one are dropped, and logged-out users
                // go to login. Example: a balance of 8 against a call price of 10 opens the top-up
                // dialog (type 2). A balance of 10 opens the confirm dialog (type 1).
                case 41: {
                    // 处理通话逻辑
                    if (isTooFrequent(1000)) {// 防重复点击
                        return;
                    }
                    if (!isLoggedIn()) {
                        goLogin();
                        return;
                    }
                    selectedUser = (User) msg.obj;
                    selectedPosition = msg.arg1;
                    if (AgoraCallConfig.isVoiceAvailable()) {
                        if (MyApplication.user.getBalance() >= MyApplication.dataConfig.getCallPrice()) {
                            showPayDialog(1, 1);
                        } else {
                            Analytics.onCallBalanceLow();
                            showPayDialog(2, 1);
                        }
                    } else {
                        showToast("抱歉，语音功能正在维护");
                    }
                    break;
                }
                // The single point where a settled location continues. It shows the main layout in
                // place of the no-permission layout and starts the city check.
                case 50:
                    noLocationPermissionLayout.setVisibility(View.GONE);
                    mainLayout.setVisibility(View.VISIBLE);
                    final VideoChatModelImpl model = new VideoChatModelImpl();
                    model.checkBlackCity();
                    break;
                // Skipped when the matchmaker state is non-zero, when LaunchMiniProActivity is
                // already on top, or when a command launch flag is set. A cached user list chooses
                // a random user to show. An empty list launches nothing, and with no cached list
                // the page opens without a user.
                case 51: {
                    if ((MyApplication.dataConfig != null && MyApplication.dataConfig.getMatchmakerState() != 0)
                            || TextUtils.equals(ImageUrls.getTopActivityName(MyApplication.getInstance()), LaunchMiniProActivity.class.getCanonicalName())
                            || PrefUtils.getBoolean("is_command_launch_wx_miniprogram")) {
                        return;
                    }
                    ObjectCache cache = new ObjectCache();
                    PageList<User> userPageList = (PageList<User>) cache.get(cityCacheKey);
                    if (userPageList != null && userPageList.getList() != null) {
                        List<User> users = userPageList.getList();
                        if (users != null && !users.isEmpty()) {
                            Random rd = new Random();
                            startPage(LaunchMiniProActivity.class, "ShowUserInfo", users.get(rd.nextInt(users.size())));
                        }
                    } else {
                        startPage(LaunchMiniProActivity.class);
                    }
                    break;
                }
                // Passes the appointment and sponsor ids to the detail page through prefs, not
                // extras, and clears any activities above an existing instance of it.
                case 456:
                    if (currentAppointment != null) {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(NearbyActivity.this, DetailTestActivitiy.class);
                        PrefUtils.put("appointmentID", currentAppointment.getAppointmentId().longValue());
                        PrefUtils.put("issueID", currentAppointment.getSponsor().getUserId().longValue());
                        PrefUtils.put("pageTag", "MeetList");
                        startActivity(intent);
                    }
                    break;
                // Hands the message's bundle to the plugin host manager to open a private chat.
                case 102:
                    // 开启聊天
                    PluginHostManager.getInstance().startPrivateChat(NearbyActivity.this, msg.getData());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs only when the "showLaunchMiniProgram" pref is not yet set, mini-program diversion is
     * on, the state is non-zero and a list exists. It then sets the pref so later calls return
     * early. Each list entry gets one message 51, i minutes apart: three entries give delays of 0,
     * 60000 and 120000 ms.
     */
    @Override
    public void onDataConfigRefreshed() {
        // 配置时间间隔发消息
        if (PrefUtils.getBoolean("showLaunchMiniProgram")) {
            return;
        }
        // 是否开启小程序（必须的）
        if (!MyApplication.isOpenMiniDiversionConfig()) {
            return;
        }
        if (MyApplication.dataConfig.getMiniProgramState() == 0 || MyApplication.dataConfig.getMiniProgramList() == null) {
            return;
        }
        PrefUtils.put("showLaunchMiniProgram", true);
        for (int i = 0; i < MyApplication.dataConfig.getMiniProgramList().size(); i++) {
            // 单位是分钟
            eventHandler.sendEmptyMessageDelayed(51, (i * 1000 * 60));
        }

    }

    /**
     * Brings back the title and bottom bars hidden by onPullUp. INVISIBLE keeps their space, so
     * the layout does not jump.
     */
    @Override
    public void onPullDown() {
        if (bottomLayout.getVisibility() == View.INVISIBLE) {
            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullUp() {
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            titleLayout.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts as granted only when every result is granted, and an empty result array also passes.
     * Request 10001 then removes the quick-call mask after 100 ms.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        boolean flag = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                flag = false;
                break;
            }
        }
        if (flag) {
            if (requestCode == 10001) {
                new Handler().postDelayed(() -> {
                    refreshCallFragment();
                }, 100);
            }
        }
    }

    /**
     * 刷新callFragment界面
     */
    private void refreshCallFragment() {
        callFragment.hideMask();
    }

    /**
     * 通过Handler发起定位
     */
    private void requestLocationDelayed() {
        eventHandler.postDelayed(() -> doLocate(), 0);
    }

    /**
     * Records when locating started before asking for a fix.
     */
    private void doLocate() {
        PrefUtils.put("locationTime", System.currentTimeMillis());// 记录定位时间点
        startLocation();
    }

    // 使用腾讯定位
    private void startLocation() {
        locationClient = TencentLocationManager.getInstance(this);
        TencentLocationRequest request = TencentLocationRequest.create();
        request.setInterval(0L);
        request.setRequestLevel(3);
        try {
            LogUtils.d("开始定位", "开始定位");
            locationClient.requestLocationUpdates(request, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 腾讯定位结果回调
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        if (error == TencentLocation.ERROR_OK) {
            LogUtils.d("定位成功", "定位成功");
            PrefUtils.put("jm_latitude", location.getLatitude() + "");
            PrefUtils.put("jm_longitude", location.getLongitude() + "");
            String city = location.getCity();
            String district = location.getDistrict();
            String province = location.getProvince();
            if (!TextUtils.isEmpty(city)) {
                // The suffix is added before the unknown check, so "Unknown" becomes "Unknown市".
                // That is why the city test uses startsWith rather than equality.
                if (!city.endsWith("市"))
                    city = city + "市";

                if (province.equalsIgnoreCase("Unknown")) {
                    province = "未知";
                }
                if (district.equalsIgnoreCase("Unknown")) {
                    district = "未知";
                }
                if (city.startsWith("Unknown")) {
                    city = "未知";
                }
                if ("未知".equals(province) || "未知".equals(district) || "未知".equals(city)) {
                    locationClient.removeUpdates(NearbyActivity.this);
                    showCityPicker();
                    return;
                }
                PrefUtils.put("jm_province", province);
                PrefUtils.put("jm_city", city);

                PrefUtils.put("jm_filter_city", city);

                PrefUtils.put("jm_district", district);
                LogUtils.d("", "province:" + province + "    city:" + city + "   " + "district:" + district + "  " + new Date().toString());
            }
            locationClient.removeUpdates(NearbyActivity.this);

            // 在线定位模拟测试标记
            int locationTag = PrefUtils.get("TestLocationTag", 0);
            if (locationTag > 0) {
                setTestLocation(locationTag);
            }
            if (MyApplication.getCurrentUserId() != null) {
                ApiClient.updateLocation()
                        .send(activityContext(), 666);
            }

            eventHandler.obtainMessage(50).sendToTarget();
        } else {//定位失败
            LogUtils.d("定位失败", "定位失败");
            showCityPicker();
        }
    }

    // 在线定位模拟测试标记
    // TestLocationTag = 1;//北京（北京市）
    // TestLocationTag = 2;//上海（上海市）
    // TestLocationTag = 3;//广州（广东省）
    // TestLocationTag = 4;//深圳（广东省）
    // TestLocationTag = 5;//天津（天津市）
    // TestLocationTag = 6;//成都（四川省）
    // TestLocationTag = 7;//杭州（浙江省）
    // TestLocationTag = 8;//青岛（山东省）
    // TestLocationTag = 9;//芜湖（安徽省）
    // TestLocationTag = 10;//保定（河北省）
    // TestLocationTag = 11;//开封（河南省）
    // TestLocationTag = 12;//大同（山西省）
    private void setTestLocation(int tag) {
        switch (tag) {
            case 1:
                saveLocation("39.92", "116.44", "北京市", "北京市", "朝阳区");
                break;
            case 2:
                saveLocation("31.18", "121.43", "上海市", "上海市", "徐汇区");
                break;
            case 3:
                saveLocation("23.12", "113.26", "广东省", "广州市", "越秀区");
                break;
            case 4:
                saveLocation("22.54", "114.13", "广东省", "深圳市", "罗湖区");
                break;
            case 5:
                saveLocation("39.11", "117.21", "天津市", "天津市", "和平区");
                break;
            case 6:
                saveLocation("30.64", "104.04", "四川省", "成都市", "武侯区");
                break;
            case 7:
                saveLocation("30.27", "120.15", "浙江省", "杭州市", "拱墅区");
                break;
            case 8:
                saveLocation("36.06", "120.38", "山东省", "青岛市", "市南区");
                break;
            case 9:
                saveLocation("31.35", "118.43", "安徽省", "芜湖市", "鸠江区");
                break;
            case 10:
                saveLocation("38.87", "115.46", "河北省", "保定市", "竞秀区");
                break;
            case 11:
                saveLocation("34.79", "114.30", "河南省", "开封市", "鼓楼区");
                break;
            case 12:
                saveLocation("40.07", "113.30", "山西省", "大同市", "城区");
                break;
        }
    }

    /**
     * Writes the same pref keys as a real fix, with the filter city matching the city.
     */
    private void saveLocation(String latitude, String longitude, String province, String city, String district) {
        PrefUtils.put("jm_latitude", latitude + "");
        PrefUtils.put("jm_longitude", longitude + "");

        PrefUtils.put("jm_province", province);
        PrefUtils.put("jm_city", city);
        PrefUtils.put("jm_filter_city", city);
        PrefUtils.put("jm_district", district);
    }

    /**
     * Builds the pages on the first broadcast only. loadingPlugin is set from "isBlock" before
     * setupViewPager and setupIndicator, because both read it. The dialog is shown only when the
     * matchmaker state is 1.
     */
    class CityBlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            RadioGroup searchRadioGroup = (RadioGroup) findViewById(R.id.nearby_main_radiogroup);
            // blockHandled is set before the action is checked, so the first broadcast of any
            // action ends handling.
            if (blockHandled) {
                return;
            }
            blockHandled = true;
            if (TextUtils.equals(intent.getAction(), "city_block_finish")) {
                createFragments();
                showCoupon();

                if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMatchmakerState() == 1) {
                    showMatchmakerDialog();
                }
                PluginHostManager.getInstance().loadingPlugin = intent.getBooleanExtra("isBlock", false);
                setupViewPager();
                if (!MyApplication.dataConfig.isRankingHidden()) weekListRadio.setVisibility(RadioButton.VISIBLE);
                nearRadio.setVisibility(RadioButton.VISIBLE);
                setupIndicator();
                // Removing index 1 twice drops the children at positions 1 and 2, because the old
                // index 2 shifts down after the first removal. Pages then map from four to two: 1
                // or 2 becomes 0, and 3 becomes 1.
                if (PluginHostManager.getInstance().loadingPlugin) {
                    searchRadioGroup.removeViewAt(1);
                    searchRadioGroup.removeViewAt(1);
                    final int currentItem = viewPager.getCurrentItem();
                    if (currentItem == 1 || currentItem == 2) {
                        viewPager.setCurrentItem(0);
                    }
                    if (currentItem == 3) {
                        viewPager.setCurrentItem(1);
                    }
                } else {
                    videoRadio.setVisibility(RadioButton.VISIBLE);
                    selectRadio.setVisibility(RadioButton.VISIBLE);
                }

            }
        }
    }

    /**
     * Offers reinstall only when "boblive.apk" exists at the root of external storage. Confirm
     * installs from that file and reports success or failure. Close asks the plugin host manager
     * to ensure the plugin is installed.
     */
    public void offerPluginReinstall() {
        RePlugin.getPluginInfo("com.boblive.plugin");
        LogUtils.d("info", "getPluginInfo: $pi");
        final String filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + "boblive.apk";
        if (FileUtil.isHaveOfFile(filePath)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("发现新的直播插件");//标题
            builder.setMessage("检测到插件，是否重新安装插件？");//提示内容
            // 确定
            builder.setPositiveButton("确定", (dialog, which) -> {
                Analytics.onPluginInstallClick();
                if (PluginHostManager.getInstance().installFromFile(NearbyActivity.this, filePath, "boblive.apk") != null) {
                    OtherUtilities.showToastText(NearbyActivity.this, "安装直播插件成功");
                    MyApplication.getCurrentUserId();
                } else {
                    Analytics.onPluginInstallFail();
                    OtherUtilities.showToastText(NearbyActivity.this, "安装直播插件失败");
                }
            });
            // 关闭
            builder.setNegativeButton("关闭", (dialog, which) -> {
                PluginHostManager.getInstance().ensurePluginInstalled(NearbyActivity.this);
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }

    }

    /**
     * Listens only for "city_block_finish". onDestroy unregisters the receiver.
     */
    private void registerCityReceiver() {
        cityBlockReceiver = new CityBlockReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("city_block_finish");
        registerReceiver(cityBlockReceiver, filter);
    }

    /**
     * Location status changes are ignored. Only fixes in onLocationChanged are acted on.
     */
    @Override
    public void onStatusUpdate(String name, int status, String desc) {

    }

    public void checkDailyLogin() {

    }

    /**
     * Writes nothing to outState and skips super, so no fragment or view state is saved for
     * recreation.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
