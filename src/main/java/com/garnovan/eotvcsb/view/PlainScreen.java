package com.garnovan.eotvcsb.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The content of the plain screens (screens the code only starts): a title and, below it, what the
 * screen's intent carries, one "key: value" line per extra.
 */
public final class PlainScreen {

    private PlainScreen() {
    }

    public static void show(Activity activity, String title) {
        show(activity, R.layout.plain_screen, title);
    }

    /** The same in a layout of the screen's own that includes plain_screen. */
    public static void show(Activity activity, int layout, String title) {
        activity.setContentView(layout);
        ((TextView) activity.findViewById(R.id.plain_screen_title)).setText(title);
        setContent(activity, describe(activity.getIntent()));
    }

    public static void setContent(Activity activity, CharSequence content) {
        ((TextView) activity.findViewById(R.id.plain_screen_content)).setText(content);
    }

    /** One "key: value" line per extra of the intent, sorted by key. */
    public static String describe(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return "";
        }
        List<String> keys = new ArrayList<>(extras.keySet());
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(key).append(": ").append(String.valueOf(extras.get(key)));
        }
        return text.toString();
    }
}
