package com.garnovan.eotvcsb.module.user.activity;

import android.os.Bundle;

import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.view.PlainScreen;

/**
 * The user's own home page (OthersHomeActivity and the nearby list open it for the user's own id). It
 * shows its title and its extras.
 */
public class MeHomeActivity extends BaseActivity {
    private static final String[] CONSTELLATIONS = {"白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座",
            "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座"};

    /**
     * The name of a constellation: a number 1..12 (白羊座 .. 双鱼座) gives its name, anything else (a
     * name already) is returned as it is.
     */
    public static String getConstellationName(String constellation) {
        try {
            int index = Integer.parseInt(constellation.trim());
            if (index >= 1 && index <= CONSTELLATIONS.length) {
                return CONSTELLATIONS[index - 1];
            }
        } catch (NumberFormatException | NullPointerException e) {
            // not a number
        }
        return constellation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "我的主页");
    }
}
