/*
 * Asks a server whether a newer video plugin exists and fetches it, using plain HttpURLConnection.
 * checkUpdate posts a form and turns the JSON reply into PluginUpdateData. download streams the
 * APK to the single path from getDownloadPath and reports progress after each chunk. That path
 * needs MyApplication.getInstance() to be set by onCreate first. Both methods share one timeout
 * and disconnect any opened connection in finally.
 */
package com.garnovan.eotvcsb.utils;

import android.content.Context;

import com.garnovan.eotvcsb.config.AppConfig;
import com.garnovan.eotvcsb.module.boblive.model.PluginUpdateData;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The video plugin's update: asks the server whether a newer plugin exists (noss/checkUpdate.do) and
 * downloads it. Both calls block; PluginHostManager runs them on its install thread.
 */
public class PluginUpdater {

    /** Download progress in bytes. */
    public interface DownloadProgressListener {
        void onProgress(int total, int loaded);
    }

    /**
     * Each phase (connecting, then waiting for data) may take up to 15 seconds before it fails
     * with a timeout, which the catch blocks log.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * POSTs hostVersion, pluginVersion, type and channel (form-encoded) to url and reads the reply's
     * "result" {purl, pver}. Null when the request fails or ret is not 0.
     */
    public static PluginUpdateData checkUpdate(Context context, String url, String hostVersion,
                                               String pluginVersion, String type) {
        HttpURLConnection conn = null;
        try {
            // Every value is URL-encoded, so a space or & in a version cannot split a field. Null
            // values are sent as empty fields.
            String body = "hostVersion=" + enc(hostVersion) + "&pluginVersion=" + enc(pluginVersion)
                    + "&type=" + enc(type) + "&channel=" + enc(AppConfig.channel);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body must be written and closed before getResponseCode, which sends the request
            // and reads the reply.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns null without reading the body, the same result as
            // a failed request.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            JSONObject json = new JSONObject(readAll(conn.getInputStream()));
            // A missing ret reads as -1, so a reply without it counts as a failure.
            if (json.optInt("ret", -1) != 0) {
                return null;
            }
            JSONObject result = json.optJSONObject("result");
            // With ret 0 but no result object, an empty PluginUpdateData is still returned, its
            // fields left at the class defaults.
            PluginUpdateData data = new PluginUpdateData();
            if (result != null) {
                // Missing keys become empty strings, not null.
                data.purl = result.optString("purl", "");
                data.pver = result.optString("pver", "");
            }
            return data;
        } catch (Exception e) {
            LogUtils.d("PluginUpdater", "checkUpdate failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GETs url into getDownloadPath(), telling listener the progress after each chunk. A failed
     * download leaves no file behind.
     */
    public static void download(String url, DownloadProgressListener listener) {
        File target = new File(getDownloadPath());
        File parent = target.getParentFile();
        // Creates the video-plugin directory when absent so the FileOutputStream can open the
        // target.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // A non-200 status is turned into an IOException so the catch below also deletes
                // any file already at the target.
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the server sends no length. Progress then uses loaded
            // as the total, e.g. after one 8192-byte chunk it calls onProgress(8192, 8192).
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int loaded = 0;
            int n;
            try {
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (listener != null) {
                        listener.onProgress(total > 0 ? total : loaded, loaded);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            // Any IOException, from the status check, the stream or the file, removes the target
            // so no partial APK stays.
            LogUtils.d("PluginUpdater", "download failed: " + e);
            target.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Where download() puts the plugin: <files>/video-plugin/boblive-update.apk. */
    public static String getDownloadPath() {
        // Lives in the app's private files dir, and each download overwrites this one path.
        File dir = new File(MyApplication.getInstance().getFilesDir(), "video-plugin");
        return new File(dir, "boblive-update.apk").getAbsolutePath();
    }

    private static String enc(String value) throws IOException {
        // UTF-8 is always supported, so the declared IOException never arises from the charset.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String readAll(InputStream in) throws IOException {
        // Collects the whole body and decodes it as UTF-8 only after the last chunk, so a
        // character split between reads still decodes. The stream is closed even on failure.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return bytes.toString("UTF-8");
    }
}
