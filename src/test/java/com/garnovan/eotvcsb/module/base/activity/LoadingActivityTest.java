/*
 * Drives LoadingActivity under Robolectric against the backend that AppTest provides. The tests
 * cover the first-run register panel, permission-gated one-tap registration with failure and
 * retry, the links, the returning-user path to NearbyActivity, location storage, the
 * developer-mode server switch and double-back exit. Most tests go through start(), which grants
 * the permissions and waits for the launch dialogs and the nickname before any tap. later()
 * advances the main looper's clock so that delayed work posted there runs. The server in use is
 * kept in the "netconfig" shared preferences: setServer writes them and netconfig reads them, and
 * each test that moves the server sets it back to StubServer.address().
 */
package com.garnovan.eotvcsb.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.view.DeveloperModeDialog;
import com.garnovan.eotvcsb.module.freshfeel.activity.NearbyActivity;
import com.garnovan.eotvcsb.module.user.activity.LoginActivity;
import com.garnovan.eotvcsb.module.user.activity.PhoneBoundCheckActivity;
import com.garnovan.eotvcsb.module.user.activity.RegistActivity;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import backend.Backend;
import backend.StubServer;
import frame.prefs.PrefUtils;
import io.rong.imlib.RongIMClient;

/**
 * Edits to backend.seed made before a request change what the server answers, as the phone-bind
 * retry and the phone-register links rely on.
 */
public class LoadingActivityTest extends AppTest {

    /**
     * The four runtime permissions start() grants; locationIsStored later denies fine location
     * alone to reach the server-location fallback.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /** The location stand-in keeps the first test's Context in a static field: each test gets a new one. */
    @Before
    public void forgetLocationManager() throws Exception {
        Field instance = com.tencent.map.geolocation.TencentLocationManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The receiver is null because the field is static.
        instance.set(null, null);
    }

    /** Starts the screen with the permissions granted and waits until the nickname and the plugin try are done. */
    private LoadingActivity start() {
        // Granted before setup() so that the activity's permission checks during creation already
        // see them.
        shadowOf((Application) app).grantPermissions(PERMISSIONS);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The launch dialog must close first; the 500 ms step then lets delayed work run, which
        // can show another dialog, so the second wait also needs no dialog showing and the private
        // randomNick field, read by reflection, to be set.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        later(500);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()
                && ReflectionHelpers.getField(activity, "randomNick") != null);
        return activity;
    }

    /**
     * Runs every main-looper task due within ms of virtual time, without sleeping the test thread.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so successive calls yield one intent
     * per click; the waits use peekNextStartedActivity, which leaves the intent for this call.
     */
    private static Intent next(LoadingActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A new user sees the register panel. */
    @Test
    public void newUserSeesTheRegisterPanel() {
        // No permissions are granted here, unlike start(), so the bottom panel appears but the boy
        // button stays disabled.
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        waitUntil(() -> activity.findViewById(R.id.loading_bottom_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.yh_user_regist_btn_boy).getVisibility());
        assertFalse(activity.findViewById(R.id.yh_user_regist_btn_boy).isEnabled());
    }

    /** Granted permissions enable the buttons, try the plugin, start locating and report the activation. */
    @Test
    public void grantedPermissionsEnableRegistration() {
        LoadingActivity activity = start();
        assertTrue(activity.findViewById(R.id.yh_user_regist_btn_girl).isEnabled());
        assertTrue(activity.findViewById(R.id.yh_user_regist_btn_boy).isEnabled());
        // A positive locationTime shows a locate was started during launch.
        assertTrue(PrefUtils.getLong("locationTime", 0L) > 0);
        // The activation report is sent asynchronously, so the test polls the backend's record
        // instead of checking once.
        waitUntil(() -> !backend.activations.isEmpty());
    }

    /** A man registers in one tap (with the server time and nickname asked at launch) and lands on NearbyActivity. */
    @Test
    public void oneTapRegistrationOpensNearby() {
        LoadingActivity activity = start();
        activity.findViewById(R.id.yh_user_regist_btn_boy).performClick();
        // The boy button opens an age picker; confirming with its default choice registers.
        Dialog ages = ShadowDialog.getLatestDialog();
        ages.findViewById(R.id.yh_user_age_picker_confirm).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(NearbyActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
        Backend.UserRec u = backend.user(MyApplication.user.getUserId());
        assertEquals(MyApplication.user.getToken(), u.token);
        assertEquals(1, u.sex);
        // With the default choice the birthday is January 1 of the current GMT+8 year minus 35.
        assertEquals(serverYear() - 35 + "-01-01", u.birthday);
        // The generated nickname must end in three digits.
        assertTrue(u.nickname.matches(".*\\d{3}"));
        // Registration also connects the IM client, which the test checks through its connection
        // status.
        assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED,
                RongIMClient.getInstance().getCurrentConnectionStatus());
        assertNotNull(MyApplication.dataConfig);
        assertTrue(PrefUtils.getBoolean("is_regist_new"));
    }

    /** A failed registration: the button comes back; a retry keeps the birth year and goes to the phone check. */
    @Test
    public void failedRegistrationCanBeRetriedWithTheSameBirthYear() throws Exception {
        LoadingActivity activity = start();
        activity.findViewById(R.id.yh_user_regist_btn_boy).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        Button confirm = (Button) ages.findViewById(R.id.yh_user_age_picker_confirm);
        int closedPort;
        // Port 0 lets the system pick a free port; the try block closes the socket, so nothing
        // listens there and the registration request fails to connect, which gives the
        // network-error toast.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        setServer("127.0.0.1:" + closedPort);
        confirm.performClick();
        // On failure the confirm button is enabled again and its label goes back to "确定".
        waitUntil(() -> confirm.isEnabled());
        assertEquals("确定", confirm.getText().toString());
        assertEquals("网络连接出错", ShadowToast.getTextOfLatestToast());

        setServer(StubServer.address());
        // Setting phoneBindRequired in the seeded config before the retry routes the successful
        // registration to PhoneBoundCheckActivity.
        backend.seed.getAsJsonObject("config").addProperty("phoneBindRequired", true);
        later(1500);
        activity.findViewById(R.id.yh_user_regist_btn_boy).performClick();
        // The same confirm button from the first dialog is clicked, so the age chosen before the
        // failure is the one sent.
        confirm.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(PhoneBoundCheckActivity.class.getName(), next(activity).getComponent().getClassName());
        // The stored birthday equals the one-tap result, showing the birth year survived the
        // failed attempt.
        assertEquals(serverYear() - 35 + "-01-01", backend.user(MyApplication.user.getUserId()).birthday);
        assertTrue(confirm.isEnabled());
        // On the phone-check path the loading screen stays open, unlike the path to
        // NearbyActivity.
        assertFalse(activity.isFinishing());
    }

    /** The register, login, agreement and privacy links open their screens. */
    @Test
    public void linksOpenTheirScreens() {
        // Phone registration is enabled before launch, so the register buttons open RegistActivity
        // directly instead of the age picker.
        backend.seed.addProperty("isOpenPhoneRegister", true);
        LoadingActivity activity = start();
        activity.findViewById(R.id.yh_user_regist_btn_girl).performClick();
        // The -1 default tells a missing "sex" extra apart from girl (0) and boy (1).
        assertEquals(0, next(activity).getIntExtra("sex", -1));
        activity.findViewById(R.id.yh_user_regist_btn_boy).performClick();
        Intent boy = next(activity);
        assertEquals(RegistActivity.class.getName(), boy.getComponent().getClassName());
        assertEquals(1, boy.getIntExtra("sex", -1));
        // The bottom register image starts registration as a man, the same as the boy button.
        activity.findViewById(R.id.loading_bottom_regist_img).performClick();
        assertEquals(1, next(activity).getIntExtra("sex", -1));
        activity.findViewById(R.id.yh_user_regist_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.loading_bottom_login_img).performClick();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.yh_user_regist_agreement).performClick();
        Intent agreement = next(activity);
        assertEquals(EmbedHtmlActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户注册协议", agreement.getStringExtra("title"));
        assertTrue(agreement.getStringExtra("html").endsWith("/agreement.html"));
        activity.findViewById(R.id.yh_user_regist_privacy).performClick();
        Intent privacy = next(activity);
        assertEquals("用户隐私协议", privacy.getStringExtra("title"));
        assertTrue(privacy.getStringExtra("html").endsWith("/privacy.html"));
    }

    /** A returning user sees the animation, then NearbyActivity once located. */
    @Test
    public void returningUserGoesToNearby() {
        // is_regist_new marks a user who has already registered; the location SDK is given a fix
        // in Shanghai before launch.
        PrefUtils.putBoolean("is_regist_new", true);
        com.tencent.map.geolocation.TencentLocationManager.setLocation(app, 31.2, 121.4, "上海市", "上海", "徐汇区");
        LoadingActivity activity = start();
        // The title row stays invisible while the start animation runs.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.loading_Ttitle_ll).getVisibility());
        // 2.5 s of looper time lets the animation finish and NearbyActivity start.
        later(2500);
        Intent intent = next(activity);
        assertEquals(NearbyActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isLocationSuccess", false));
        // The city of the SDK fix becomes the filter city used by NearbyActivity.
        assertEquals("上海市", PrefUtils.getString("jm_filter_city"));
        assertTrue(activity.isFinishing());
    }

    /** A returning user after a new process: the saved user, no config in memory; NearbyActivity builds its tabs, the config fetched is kept for the next start. */
    @Test
    public void returningUserAfterRestartOpensNearbyWithTabs() throws Exception {
        // After register(1), clearing the in-memory user and config and re-running onCreate makes
        // the app rebuild its state from what it saved, as a fresh process would.
        register(1);
        MyApplication.user = null;
        MyApplication.dataConfig = null;
        ((Application) app).onCreate();
        PrefUtils.putBoolean("is_regist_new", true);
        com.tencent.map.geolocation.TencentLocationManager.setLocation(app, 31.2, 121.4, "上海市", "上海", "徐汇区");
        LoadingActivity activity = start();
        later(2500);
        // NearbyActivity is built from the intent LoadingActivity started, so it gets the same
        // extras.
        NearbyActivity nearby = Robolectric.buildActivity(NearbyActivity.class, next(activity)).setup().get();
        waitUntil(() -> ((ViewPager) nearby.findViewById(R.id.nearby_viewpager)).getAdapter() != null);

        // The config fetched during this start is written to preferences asynchronously, so the
        // test waits for the cache key.
        waitUntil(() -> PrefUtils.contains(MyApplication.DATA_CONFIG_CACHE));
        // Clearing the config again and re-running onCreate can only fill dataConfig from that
        // cache, and its publishSwitch of 1 shows what was cached.
        MyApplication.dataConfig = null;
        ((Application) app).onCreate();
        assertEquals(1, MyApplication.dataConfig.getPublishSwitch());
    }

    /** The location SDK's fix is stored; without location permission the server's is. */
    @Test
    public void locationIsStored() {
        com.tencent.map.geolocation.TencentLocationManager.setLocation(app, 39.9, 116.4, "北京市", "北京", "东城区");
        start();
        // Coordinates are stored as strings, so 39.9 is read back as "39.9".
        assertEquals("39.9", PrefUtils.getString("jm_latitude"));
        assertEquals("北京市", PrefUtils.getString("jm_city"));
        assertEquals("东城区", PrefUtils.getString("jm_district"));

        // With fine location denied and locationTime reset to 0, the reLocation broadcast has to
        // use the server's location, whose city is the seed's defaultLocation city.
        shadowOf((Application) app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PrefUtils.putLong("locationTime", 0L);
        app.sendBroadcast(new Intent("reLocation"));
        String city = backend.seed.getAsJsonObject("defaultLocation").get("city").getAsString();
        waitUntil(() -> city.equals(PrefUtils.getString("jm_city")));
    }

    /** Eleven quick taps open developer mode (a slow tap starts again); the switch cycles the servers. */
    @Test
    public void developerModeSwitchesServers() throws Exception {
        LoadingActivity activity = start();
        View logo = activity.findViewById(R.id.start_id_img);
        // Six quick taps leave five: the toast counts down to eleven.
        tap(logo, 6);
        assertEquals("还需点击5次，进入开发者模式", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // the screen times the taps with the wall clock
        // After the 1.1 s pause the count starts again, so six more taps reach only six and open
        // no dialog; five further taps make eleven.
        tap(logo, 6);
        assertFalse(ShadowDialog.getLatestDialog() instanceof DeveloperModeDialog);
        tap(logo, 5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeveloperModeDialog);
        // Confirming the developer dialog shows the server-switch row.
        dialog.findViewById(R.id.developer_mode_dialog_confirm).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.host_switch_ll).getVisibility());

        View hostSwitch = activity.findViewById(R.id.btn_host_switch);
        TextView label = (TextView) activity.findViewById(R.id.tv_host_switch);
        // Four clicks select production, test, pre-release and production again, so the switch
        // cycles through three settings; each row holds the expected srv_ip, srv_path and label
        // suffix.
        String[][] cycle = {{"www.main-server.example", "yuehui", "（正式）"},
                {"test.main-server.example", "yuehui", "（测试）"},
                {"www.main-server.example", "yuehui/pre", "（预发布）"},
                {"www.main-server.example", "yuehui", "（正式）"}};
        for (String[] server : cycle) {
            hostSwitch.performClick();
            assertEquals(server[0], netconfig("srv_ip"));
            assertEquals(server[1], netconfig("srv_path"));
            assertTrue(label.getText().toString().endsWith(server[2]));
        }
        // The switch left netconfig on a real host, so later requests would leave the test backend
        // without this reset.
        setServer(StubServer.address());
    }

    /** One back press warns, a second one within 3 s closes the app. */
    @Test
    public void backTwiceExits() {
        LoadingActivity activity = start();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // onKeyDown is called directly, and no looper time passes between the two presses, so the
        // second one falls within the 3 s window.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    /**
     * Clicks are synchronous, so the taps follow each other with no time advanced between them.
     */
    private static void tap(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    private int serverYear() {
        // The zone is fixed to GMT+8 because around New Year the year there can differ from the
        // year in the machine's default zone.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR);
    }

    private void setServer(String address) {
        // commit() writes synchronously, so the next request already reads the new host; the empty
        // srv_path drops any path prefix.
        app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).edit().putString("srv_ip", address)
                .putString("srv_path", "").commit();
    }

    private String netconfig(String key) {
        // Returns null when the key was never written.
        return app.getSharedPreferences("netconfig", Context.MODE_PRIVATE).getString(key, null);
    }
}
