/*
 * Handles the app's own background broadcasts through one static Work object that outlives each
 * receiver call. Each action except stopping the news first stores the application context in
 * Work, so timers and HTTP answers can send broadcasts later. Timers run on a Handler bound to the
 * main looper, and HTTP answers come back through Work's HttpCallback methods, told apart by the
 * API_* ids passed with each request. News polling is a self-rescheduling tick gated by the
 * newsRunning flag.
 */
package com.garnovan.eotvcsb.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.AlarmScheduler;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONObject;

import frame.net.http.HttpCallback;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

/**
 * Starts the app's background work by action:
 * - "startNewsService": polls the red-point news (getRedPointNews.do) now and every NEWS_INTERVAL_MS
 *   while a user is logged in; each answer fills MyApplication.redPointNews and sends "redPointNews".
 * - "stopNewsService": stops that polling.
 * - "dailyNewsCheck" (AlarmScheduler): fetches the news once.
 * - "startDataConfigService": fetches the data config (refreshMyDataConfig.do) into
 *   MyApplication.dataConfig and sends "refreshDataConfigSuccess".
 * - "startShowDialogTimer": after DIALOG_DELAY_MS sets pref "show_publish_dialog" and sends
 *   "showPublishDialog" (the tab screens show the publish guide).
 * - "reLocation": sends the stored location to the server again (reportLocation.do).
 * The broadcasts it sends are limited to this app's package.
 */
public class Receiver extends BroadcastReceiver {

    public static final String ACTION_START_NEWS = "startNewsService";
    public static final String ACTION_STOP_NEWS = "stopNewsService";
    public static final String ACTION_START_DATA_CONFIG = "startDataConfigService";
    public static final String ACTION_START_SHOW_DIALOG_TIMER = "startShowDialogTimer";
    public static final String ACTION_RELOCATION = "reLocation";

    public static final String BROADCAST_RED_POINT_NEWS = "redPointNews";
    public static final String BROADCAST_DATA_CONFIG_REFRESHED = "refreshDataConfigSuccess";
    public static final String BROADCAST_SHOW_PUBLISH_DIALOG = "showPublishDialog";

    /**
     * 60 * 1000 ms is one minute between news fetches; DIALOG_DELAY_MS below is 3 * 60 * 1000 =
     * 180,000 ms, three minutes.
     */
    public static final long NEWS_INTERVAL_MS = 60 * 1000L;
    public static final long DIALOG_DELAY_MS = 3 * 60 * 1000L;

    /**
     * Request ids handed to send() and returned to onDataResult to tell the answers apart;
     * API_REPORT_LOCATION has no branch there, so its answers are ignored.
     */
    static final int API_NEWS = 0x5301;
    static final int API_DATA_CONFIG = 0x5302;
    static final int API_REPORT_LOCATION = 0x5303;

    /**
     * Bound to the main looper, so the news tick and the dialog timer run on the main thread;
     * being static, their pending runnables outlive onReceive.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Work WORK = new Work();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        LogUtils.d("Receiver", action);
        // The application context is passed on because Work keeps it after onReceive returns.
        Context app = context.getApplicationContext();
        switch (action) {
            case ACTION_START_NEWS:
                WORK.startNews(app);
                break;
            case ACTION_STOP_NEWS:
                WORK.stopNews();
                break;
            // The daily alarm fetches once and neither starts nor stops the polling loop.
            case AlarmScheduler.ACTION_DAILY_CHECK:
                WORK.fetchNews(app);
                break;
            case ACTION_START_DATA_CONFIG:
                WORK.fetchDataConfig(app);
                break;
            case ACTION_START_SHOW_DIALOG_TIMER:
                WORK.startDialogTimer(app);
                break;
            case ACTION_RELOCATION:
                WORK.reportLocation(app);
                break;
            default:
                break;
        }
    }

    /** Whether the news polling runs. */
    public static boolean isNewsRunning() {
        return WORK.newsRunning;
    }

    static void send(Context context, String action) {
        context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()));
    }

    /** The work started by the actions, and the answers of its requests (on the main thread). */
    static class Work implements HttpCallback {

        /**
         * Last application context handed in; the runnables and onDataResult send their broadcasts
         * through it.
         */
        private Context context;
        /**
         * volatile so isNewsRunning sees the latest start or stop from any thread.
         */
        volatile boolean newsRunning;

        private final Runnable newsTick = new Runnable() {
            @Override
            public void run() {
                // Checking the flag first ends the chain without a fetch once polling has been
                // stopped.
                if (!newsRunning) {
                    return;
                }
                // fetchNews skips the request while no user is logged in, but the tick still
                // reschedules, so fetching resumes by itself after a login.
                fetchNews(context);
                MAIN.postDelayed(this, NEWS_INTERVAL_MS);
            }
        };

        private final Runnable dialogTimer = new Runnable() {
            @Override
            public void run() {
                // The pref is written before the broadcast, so a screen reading it on receipt
                // already sees true.
                PrefUtils.putBoolean("show_publish_dialog", true);
                send(context, BROADCAST_SHOW_PUBLISH_DIALOG);
            }
        };

        void startNews(Context app) {
            context = app;
            // Removing a pending tick first keeps a repeated start from running two chains; post()
            // then fetches at once rather than after a full interval.
            MAIN.removeCallbacks(newsTick);
            newsRunning = true;
            MAIN.post(newsTick);
        }

        void stopNews() {
            newsRunning = false;
            MAIN.removeCallbacks(newsTick);
        }

        void fetchNews(Context app) {
            context = app;
            if (MyApplication.user != null) {
                ApiClient.getRedPointNews().send(this, API_NEWS);
            }
        }

        void fetchDataConfig(Context app) {
            context = app;
            ApiClient.refreshMyDataConfig(null, 0).send(this, API_DATA_CONFIG);
        }

        void startDialogTimer(Context app) {
            context = app;
            // Each start cancels the pending timer and counts three minutes again, so repeated
            // starts push the dialog back.
            MAIN.removeCallbacks(dialogTimer);
            MAIN.postDelayed(dialogTimer, DIALOG_DELAY_MS);
        }

        void reportLocation(Context app) {
            context = app;
            if (MyApplication.user != null) {
                ApiClient.reportLocation().send(this, API_REPORT_LOCATION);
            }
        }

        @Override
        public void onDataResult(HttpResponse response, int apiId) {
            JSONObject json = response == null ? null : response.getJson();
            // A null response, a missing json, or a ret other than 0 (a missing ret reads as -1)
            // is dropped without any broadcast.
            if (json == null || json.optInt("ret", -1) != 0) {
                return;
            }
            if (apiId == API_NEWS) {
                RedPointNews news = ResponseParser.parseRedPointNews(json);
                RedPointNews current = MyApplication.redPointNews;
                // The first answer becomes the shared object; later answers copy into it, so
                // anything holding that reference sees the new counts.
                if (current == null) {
                    MyApplication.redPointNews = news;
                } else {
                    current.setCommentCount(news.getCommentCount());
                    current.setPraiseCount(news.getPraiseCount());
                    current.setNoticeCount(news.getNoticeCount());
                    current.setNewTip(news.hasNewTip());
                    current.setTipRead(news.isTipRead());
                    current.setStampNum(news.getStampNum());
                }
                send(context, BROADCAST_RED_POINT_NEWS);
            } else if (apiId == API_DATA_CONFIG) {
                // fromCache = false makes parseDataConfig cache the reply and replace
                // MyApplication.dataConfig; the broadcast is sent even when the reply had no
                // config object and nothing changed.
                ResponseParser.parseDataConfig(json, false);
                send(context, BROADCAST_DATA_CONFIG_REFRESHED);
            }
        }

        @Override
        public void onRequestFailed(int apiId) {
            // Failures are only logged; the news loop keeps ticking and tries again at the next
            // interval.
            LogUtils.d("Receiver", "request " + apiId + " failed");
        }
    }
}
