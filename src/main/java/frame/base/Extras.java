/*
 * Copies key/value pairs into an Intent so that each value keeps a typed extra, which the started
 * screen reads back with the matching getter. put(Intent, Object...) walks the pairs, and
 * put(Intent, String, Object) picks the putExtra overload for each value.
 */
package frame.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/** Puts key/value pairs into an Intent, each value under its own type (Integer as int ...). */
final class Extras {

    private Extras() {
    }

    static Intent put(Intent intent, Object... keyValuePairs) {
        if (keyValuePairs == null) {
            return intent;
        }
        // Pairs are read two at a time and each key goes through String.valueOf. A trailing key
        // with no value is skipped, so ("id", 5, "x") puts only id, as an int.
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            put(intent, String.valueOf(keyValuePairs[i]), keyValuePairs[i + 1]);
        }
        return intent;
    }

    static void put(Intent intent, String key, Object value) {
        // A null value is stored as a null String extra, so the key is still present in the
        // Intent.
        if (value == null) {
            intent.putExtra(key, (String) null);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else if (value instanceof Integer) {
            intent.putExtra(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            intent.putExtra(key, ((Long) value).longValue());
        } else if (value instanceof Boolean) {
            intent.putExtra(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Double) {
            intent.putExtra(key, ((Double) value).doubleValue());
        } else if (value instanceof Float) {
            intent.putExtra(key, ((Float) value).floatValue());
        } else if (value instanceof Short) {
            intent.putExtra(key, ((Short) value).shortValue());
        } else if (value instanceof Byte) {
            intent.putExtra(key, ((Byte) value).byteValue());
        } else if (value instanceof Character) {
            intent.putExtra(key, ((Character) value).charValue());
        } else if (value instanceof CharSequence) {
            intent.putExtra(key, (CharSequence) value);
        } else if (value instanceof Bundle) {
            intent.putExtra(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        } else {
            intent.putExtra(key, String.valueOf(value));
        }
    }
}
