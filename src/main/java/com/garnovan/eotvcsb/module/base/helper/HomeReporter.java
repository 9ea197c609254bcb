package com.garnovan.eotvcsb.module.base.helper;

import android.content.Context;

import com.garnovan.eotvcsb.utils.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import frame.net.http.HttpCallback;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

/**
 * Reports to the server that the user opened the home (discover) screen, once a day per install. The
 * day is kept in pref "home_report_date" only after the server has taken the report, so a failed one
 * is sent again next time.
 */
public class HomeReporter {
    private static final String PREF_DATE = "home_report_date";

    private HomeReporter() {
    }

    public static void report(Context context) {
        if (MyApplication.user == null) {
            return;
        }
        final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (today.equals(PrefUtils.getString(PREF_DATE))) {
            return;
        }
        new HttpRequest("reportHomeEntry.do")
                .put("userId", MyApplication.user.getUserId())
                .put("token", MyApplication.user.getToken())
                .put("date", today)
                .send(new HttpCallback() {
                    @Override
                    public void onDataResult(HttpResponse response, int apiId) {
                        if (response.getJson() != null && response.getJson().optInt("ret", -1) == 0) {
                            PrefUtils.putString(PREF_DATE, today);
                        }
                    }

                    @Override
                    public void onRequestFailed(int apiId) {
                    }
                }, 0);
    }
}
