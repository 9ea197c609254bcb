package com.garnovan.eotvcsb.utils;

import android.content.Context;
import android.text.TextUtils;

/** Profile labels: emotional state and temperament, as codes or as text. */
public class LabelFormatter {

    static final String[] EMOTIONS = {"", "单身", "恋爱中", "已婚", "离异", "保密"};

    /** A numeric code gives its label ("1" -> 单身); any other text is shown as it is. */
    public static CharSequence formatEmotion(Context context, String emotionalState) {
        return label(EMOTIONS, emotionalState);
    }

    /**
     * A numeric tag indexes MyApplication.temperament; any other text is shown as it is. sex is
     * unused by the label itself (both sexes share the list).
     */
    public static CharSequence formatTemperament(Context context, int sex, String tag) {
        return label(MyApplication.temperament, tag);
    }

    public static CharSequence getTemperamentLabel(Context context, int sex, String tag) {
        return formatTemperament(context, sex, tag);
    }

    private static String label(String[] labels, String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        String v = value.trim();
        try {
            int index = Integer.parseInt(v);
            return index > 0 && index < labels.length ? labels[index] : "";
        } catch (NumberFormatException e) {
            return v;
        }
    }
}
