package com.boblive.host.utils.mode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.boblive.host.utils.HostCommUtils;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the host library's models: sends a request to the host server on a worker thread
 * (HTTP POST, form-urlencoded UTF-8) and answers through IModelCallback on the Handler's thread
 * (the main thread when the model has no Handler). Requests with useSession carry the host session
 * as "session". Reply envelope: {"ret":int, "msg":String, ...};
 * ret 0 -> callbackOk, ret != 0 -> callbackError(ret), unreadable reply -> callbackResolveError,
 * I/O error or HTTP error status -> callbackHttpSystemError.
 */
public class BaseModel {

    private static final String TAG = "BaseModel";

    private final Handler mHandler;
    private final Set<String> mActiveRequests = Collections.synchronizedSet(new HashSet<String>());

    public BaseModel() {
        this(null);
    }

    public BaseModel(Handler handler) {
        mHandler = handler;
    }

    /**
     * Starts the request and returns its id (for cancelRequest).
     */
    public <T extends BaseApiParams> String request(final T params, final IModelCallback<T> callback) {
        final String requestId = UUID.randomUUID().toString();
        mActiveRequests.add(requestId);
        final String url = params.getUrl();
        final Map<String, String> form = new LinkedHashMap<>(params.getParamsMap());
        if (params.isUseSession()) {
            String session = HostCommUtils.getInstance().getSession();
            if (session != null && session.length() > 0 && !form.containsKey("session")) {
                form.put("session", session);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(requestId, url, form, params, callback);
            }
        }, "host-request").start();
        return requestId;
    }

    /** The callback of a cancelled request is not called. "" and unknown ids are ignored. */
    public void cancelRequest(String requestId) {
        if (requestId != null) {
            mActiveRequests.remove(requestId);
        }
    }

    public void sendMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    private <T extends BaseApiParams> void execute(String requestId, String url, Map<String, String> form,
                                                   final T params, final IModelCallback<T> callback) {
        int status;
        String body;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                byte[] out = encodeForm(form).getBytes("UTF-8");
                conn.setFixedLengthStreamingMode(out.length);
                OutputStream os = conn.getOutputStream();
                os.write(out);
                os.close();
                status = conn.getResponseCode();
                InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                body = in == null ? "" : readAll(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "request failed: " + url, e);
            deliver(requestId, new Runnable() {
                @Override
                public void run() {
                    callback.callbackHttpSystemError(params, -1);
                }
            });
            return;
        }
        final int httpStatus = status;
        if (status < 200 || status >= 300) {
            deliver(requestId, new Runnable() {
                @Override
                public void run() {
                    callback.callbackHttpSystemError(params, httpStatus);
                }
            });
            return;
        }
        JSONObject parsed = null;
        try {
            parsed = new JSONObject(body);
        } catch (JSONException e) {
            Log.w(TAG, "reply is not JSON: " + url);
        }
        final JSONObject json = parsed;
        deliver(requestId, new Runnable() {
            @Override
            public void run() {
                if (json == null || !json.has("ret")) {
                    callback.callbackResolveError(params, httpStatus);
                    return;
                }
                int ret = json.optInt("ret", -1);
                if (ret != 0) {
                    callback.callbackError(params, ret);
                    return;
                }
                try {
                    callback.callbackOk(params, ret, json);
                } catch (JSONException e) {
                    Log.w(TAG, "reply not understood: " + url, e);
                    callback.callbackResolveError(params, ret);
                }
            }
        });
    }

    private void deliver(final String requestId, final Runnable answer) {
        Handler handler = mHandler != null ? mHandler : new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mActiveRequests.remove(requestId)) {
                    answer.run();
                }
            }
        });
    }

    private static String encodeForm(Map<String, String> form) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            return bos.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
