/*
 * Builds a URL-encoded form body from the fields added with put, looks up the server address in
 * the "netconfig" preferences of the receiver's context, and POSTs the body on a shared pool of
 * daemon threads. The reply text must parse as a JSON object, and it is wrapped in an HttpResponse
 * with the apiId and tag. A missing address, an I/O error, a non-2xx status or a reply that is not
 * a JSON object gives a failure instead. Either outcome is posted to the main looper, where
 * isAlive drops finished Activities and detached Fragments before the receiver is dispatched by
 * type.
 */
package frame.net.http;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import frame.base.AppContextHolder;
import frame.base.FrameActivity;

/**
 * A form POST to the app's server. The address is read at send time from SharedPreferences
 * "netconfig": "http://" + srv_ip + "/" + (srv_path, if any, + "/") + relative path. The request
 * runs on a background thread; the JSON reply (or the failure) is handed to the receiver on the
 * main thread with the apiId it was sent under.
 * <p>
 * The receiver is a {@link FrameActivity} (onResponse, then onDataResult / onRequestFailed), or any
 * {@link HttpCallback} (a BaseFragment, a service ...). A finished Activity or a Fragment no longer
 * attached gets nothing. Other receivers (or null) get nothing either: the request is still sent.
 */
public class HttpRequest {

    private static final String TAG = "HttpRequest";
    /**
     * Two separate limits: up to 15 s to open the connection, then up to 20 s of silence on each
     * read. A timeout surfaces as an IOException and so takes the failure path.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 20000;

    /**
     * The cached pool makes a new thread when none is idle and reuses idle ones. Its threads are
     * daemons, so a pending request does not keep a plain JVM, such as a unit test's, from
     * exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            // Synchronized because count is incremented here and nowhere else is locked; threads
            // are named http-1, http-2, and so on.
            Thread t = new Thread(r, "http-" + (++count));
            t.setDaemon(true);
            return t;
        }
    });

    private final String relativePath;
    /**
     * Insertion order is kept, so fields appear in the body in the order put was called. Putting
     * the same key again replaces its value but keeps its first position.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    /** Called by the Application at start: the context used when the receiver has none. */
    public static void init(Context appContext) {
        // Sets the same AppContextHolder that PrefUtils.init also sets and ObjectCache reads, so
        // any one of these calls provides the fallback context.
        AppContextHolder.set(appContext);
    }

    public HttpRequest(String relativePath) {
        this.relativePath = relativePath;
    }

    /** Adds a form field; a null value is left out. */
    public HttpRequest put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return this;
    }

    // ------------------------------------------------------------------ sending

    public void send(Object receiver, int apiId) {
        send(receiver, apiId, null);
    }

    public void send(final Object receiver, final int apiId, final String tag) {
        // Context, URL and body are all fixed here on the calling thread. A later put on this
        // object does not change a request already sent, and a change to netconfig affects only
        // later sends.
        final Context context = contextOf(receiver);
        final String url = buildUrl(context);
        final String body = encode(params);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                // With no address the network is skipped entirely; result stays null, so the
                // receiver still gets the failure path below.
                if (url == null) {
                    Log.w(TAG, "no server address (netconfig/srv_ip) for " + relativePath);
                } else {
                    try {
                        String text = post(url, body);
                        // new JSONObject throws JSONException for text that is not a JSON object,
                        // such as an HTML page or a top-level array, so such replies count as
                        // failures.
                        response = new HttpResponse(apiId, tag, text, new JSONObject(text));
                    } catch (IOException e) {
                        Log.w(TAG, relativePath + ": " + e);
                    } catch (JSONException e) {
                        Log.w(TAG, relativePath + ": reply is not JSON");
                    }
                }
                final HttpResponse result = response;
                // Delivery happens on the main looper whatever the outcome, so receivers may touch
                // views; a fresh Handler is made for each delivery.
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            deliverResult(receiver, result, apiId);
                        } else {
                            deliverFailure(receiver, apiId);
                        }
                    }
                });
            }
        });
    }

    /**
     * This method and the six below are aliases: each passes its arguments straight to
     * send(receiver, apiId, tag), with a null tag where it takes none.
     */
    public void sendWithTag(Object receiver, int apiId, String tag) {
        send(receiver, apiId, tag);
    }

    public void request(Object receiver, int apiId) {
        send(receiver, apiId, null);
    }

    public void request(Object receiver, int apiId, String tag) {
        send(receiver, apiId, tag);
    }

    public void requestWithTag(Object receiver, int apiId, String tag) {
        send(receiver, apiId, tag);
    }

    public void execute(Object receiver, int apiId) {
        send(receiver, apiId, null);
    }

    public void execute(Object receiver, int apiId, String tag) {
        send(receiver, apiId, tag);
    }

    public void executeWithTag(Object receiver, int apiId, String tag) {
        send(receiver, apiId, tag);
    }

    // ------------------------------------------------------------------ delivery (main thread)

    private static void deliverResult(Object receiver, HttpResponse response, int apiId) {
        if (!isAlive(receiver)) {
            return;
        }
        // FrameActivity is tested first, so one that also implements HttpCallback gets onResponse,
        // not onDataResult. A live receiver of neither type is dropped without notice.
        if (receiver instanceof FrameActivity) {
            ((FrameActivity) receiver).onResponse(response, apiId);
        } else if (receiver instanceof HttpCallback) {
            ((HttpCallback) receiver).onDataResult(response, apiId);
        }
    }

    private static void deliverFailure(Object receiver, int apiId) {
        if (!isAlive(receiver)) {
            return;
        }
        // Only an HttpCallback learns of a failure; a FrameActivity is reached on this path only
        // if it is also an HttpCallback.
        if (receiver instanceof HttpCallback) {
            ((HttpCallback) receiver).onRequestFailed(apiId);
        }
    }

    /**
     * An Activity is alive until it is finishing or destroyed, and a Fragment while it is attached
     * to an Activity. Anything else is alive when non-null, so a null receiver ends delivery here.
     */
    private static boolean isAlive(Object receiver) {
        if (receiver instanceof Activity) {
            Activity activity = (Activity) receiver;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        if (receiver instanceof Fragment) {
            return ((Fragment) receiver).getActivity() != null;
        }
        return receiver != null;
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    // ------------------------------------------------------------------ HTTP

    private static Context contextOf(Object receiver) {
        if (receiver instanceof Context) {
            return (Context) receiver;
        }
        // A detached Fragment falls through to the application context, so its request is still
        // sent even though isAlive will later drop the reply.
        if (receiver instanceof Fragment && ((Fragment) receiver).getActivity() != null) {
            return ((Fragment) receiver).getActivity();
        }
        return AppContextHolder.get();
    }

    /** The full URL from the "netconfig" prefs, or null when no server address is stored. */
    private String buildUrl(Context context) {
        // A null context (the receiver is neither a Context nor an attached Fragment, and init was
        // never called) gives no URL and so a failure.
        if (context == null) {
            return null;
        }
        SharedPreferences sp = context.getSharedPreferences("netconfig", Context.MODE_PRIVATE);
        String ip = sp.getString("srv_ip", "");
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        String path = sp.getString("srv_path", "");
        return "http://" + ip + "/" + (TextUtils.isEmpty(path) ? "" : path + "/") + relativePath;
    }

    /**
     * Values are turned to text with String.valueOf, and both keys and values are URL-encoded as
     * UTF-8. For example, userId=42 then name "a b" gives "userId=42&name=a+b"; an empty map gives
     * an empty body.
     */
    private static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
        } catch (IOException e) {
            // The JDK always supports UTF-8, so the UnsupportedEncodingException caught here is
            // rethrown unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Blocking, so it is called only from an executor thread. Returns the whole reply as text.
     */
    private static String post(String url, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] bytes = body.getBytes("UTF-8");
            // Content-Length is taken from the encoded byte count, not the character count, so
            // non-ASCII values are sized correctly.
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status outside 200-299, such as 404, becomes IOException("HTTP 404") and so a
            // logged failure; the error body is not read.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // The reply is buffered in full and decoded as UTF-8, whatever charset the server
                // declares.
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs even when writing or reading throws.
            conn.disconnect();
        }
    }
}
