/*
 * Downloads videos by URL into a "video_cache" folder under the app's cache dir and answers
 * whether one is already there. Each URL maps to one file named by the lowercase hex MD5 of its
 * UTF-8 bytes, so isCached, getCachedPath and download all agree on the path for the same URL.
 * download fills a ".part" sibling first and then renames it, so a file at the final name is a
 * finished download.
 */
package com.garnovan.eotvcsb.module.message.util;

import com.garnovan.eotvcsb.utils.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A file cache of videos (the incoming-call video of a command message), kept in the app's cache dir under
 * "video_cache", one file per URL named by the URL's MD5.
 */
public class VideoCache {

    private final File dir;

    public VideoCache() {
        dir = new File(MyApplication.getInstance().getCacheDir(), "video_cache");
    }

    public boolean isCached(String url) {
        File file = fileOf(url);
        // Only a non-empty regular file counts, so a zero-length file at the path is treated as
        // not cached.
        return file.isFile() && file.length() > 0;
    }

    /**
     * Returns the path whether or not the file exists; check isCached first.
     */
    public String getCachedPath(String url) {
        return fileOf(url).getAbsolutePath();
    }

    /**
     * Blocking GET of url into the cache. Returns the local path, or null when the download fails.
     */
    public String download(String url) {
        File file = fileOf(url);
        File part = new File(file.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            // The folder is created on the first download; if it is missing and cannot be made,
            // the method gives up with null.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            // This is network I/O, so callers must run download off the main thread, where Android
            // rejects it.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect, then 30 s of silence between reads before a read fails with an
            // IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status but 200 yields null and writes no file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // Renaming only after the copy has finished keeps isCached from seeing a half-written
            // video; a failed rename returns null.
            if (!part.renameTo(file)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // An I/O failure removes the partial ".part" file.
            part.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private File fileOf(String url) {
        return new File(dir, md5(url));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 gives each byte exactly two hex digits, so 16 bytes give 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Without MD5 the name falls back to the decimal hashCode, which may start with a
            // minus sign.
            return String.valueOf(text.hashCode());
        }
    }
}
