/*
 * A lookup goes first to a static in-memory map, then to a file named after a hash of the key, and
 * a value found on disk is kept in memory for later calls. A write goes to memory and, for a
 * Serializable value, to that file; a null value removes both copies. All instances share the same
 * map and files whatever their T, so the type parameter only sets the cast in get.
 */
package frame.storage;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.ConcurrentHashMap;

import frame.base.AppContextHolder;

/**
 * A key to object store shared by the whole app: kept in memory and, for Serializable objects,
 * written to a file in the app's cache directory ("object_cache") so it outlives the process.
 * A null key stores nothing and finds nothing.
 */
public class ObjectCache<T> {

    private static final ConcurrentHashMap<String, Object> MEMORY = new ConcurrentHashMap<String, Object>();

    public ObjectCache() {
    }

    @SuppressWarnings("unchecked")
    public T get(String key) {
        if (key == null) {
            return null;
        }
        Object value = MEMORY.get(key);
        if (value == null) {
            // A file from an earlier process is read back here. A missing or failed read returns
            // null and caches nothing.
            value = readFile(key);
            if (value != null) {
                MEMORY.put(key, value);
            }
        }
        // Unchecked cast: a stored value of another type passes here and then fails with
        // ClassCastException where the caller assigns it.
        return (T) value;
    }

    public T read(String key) {
        return get(key);
    }

    public static void put(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            remove(key);
            return;
        }
        MEMORY.put(key, value);
        // A value that is not Serializable lives in memory only and is gone when the process ends.
        if (value instanceof Serializable) {
            writeFile(key, value);
        }
    }

    public static void write(String key, Object value) {
        put(key, value);
    }

    public static void remove(String key) {
        if (key == null) {
            return;
        }
        MEMORY.remove(key);
        File file = fileOf(key);
        if (file != null) {
            file.delete();
        }
    }

    // ------------------------------------------------------------------ files

    private static File fileOf(String key) {
        Context context = AppContextHolder.get();
        if (context == null) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "object_cache");
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            // MD5 gives 16 bytes. %032x on a positive BigInteger pads them to exactly 32 hex
            // characters, so a digest with leading zero bytes keeps its full length.
            return new File(dir, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable.
            return new File(dir, Integer.toHexString(key.hashCode()));
        }
    }

    /**
     * The class-wide lock keeps file reads and writes in this process from interleaving, so
     * readFile never sees a half-written file.
     */
    private static synchronized void writeFile(String key, Object value) {
        File file = fileOf(key);
        if (file == null) {
            return;
        }
        // mkdirs is needed because the object_cache directory may not exist yet, or may have been
        // removed by CacheUtils.clearCache.
        file.getParentFile().mkdirs();
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(value);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // an object that does not serialise stays in memory only
            file.delete();
        }
    }

    private static synchronized Object readFile(String key) {
        File file = fileOf(key);
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A corrupt file, or one whose stored class no longer matches, reads as a miss.
            return null;
        }
    }
}
