package com.garnovan.eotvcsb.module.calling;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.model.CallingModelImpl;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.qihoo360.replugin.RePlugin;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** What the calling screens' tests share: the anchor list loaded as the app loads it, a fragment host, the plugin. */
public abstract class CallingTest extends AppTest {

    /** Loads the anchors through the app's model (videoTalk.do) into PluginHostManager's calling lists. */
    protected ArrayList<CallingData> loadAnchors() {
        PluginHostManager.getInstance().setCallingList(new ArrayList<>());
        new VideoChatModelImpl(new Handler(Looper.getMainLooper())).loadVideoTalkPage(1, "");
        waitUntil(() -> !PluginHostManager.getInstance().getCallingList(0).isEmpty());
        return PluginHostManager.getInstance().getCallingList(0);
    }

    /** The host library's login (noss/meetLogin.do) that LoadingActivity makes after registering; gives the session. */
    protected void meetLogin() {
        List<Integer> done = new ArrayList<>();
        new CallingModelImpl(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                done.add(msg.what);
            }
        }).meetLogin();
        waitUntil(() -> done.contains(4));
    }

    protected FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** Installs a video plugin file, as the plugin download would. */
    protected void installPlugin() throws Exception {
        File file = new File(app.getCacheDir(), "plugin.properties");
        try (FileWriter w = new FileWriter(file)) {
            w.write("name=com.boblive.plugin\nversion=1\n");
        }
        RePlugin.install(file.getPath());
        RePlugin.clearStartedActivities();
    }

    protected List<Backend.UserRec> anchors() {
        List<Backend.UserRec> list = new ArrayList<>();
        for (Backend.UserRec u : backend.users.values()) {
            if (u.isHost) {
                list.add(u);
            }
        }
        return list;
    }

    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
