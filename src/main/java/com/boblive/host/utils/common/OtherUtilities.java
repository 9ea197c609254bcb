package com.boblive.host.utils.common;

import android.content.Context;
import android.widget.Toast;

public class OtherUtilities {

    public static void showToastText(Context context, String text) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
