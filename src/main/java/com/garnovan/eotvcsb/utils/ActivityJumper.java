package com.garnovan.eotvcsb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Screen starts. The login guard (jump, goTo, jumpTo, jumpToLogin, toLogin, restart), used by a screen
 * that finds no user, opens the login screen and hands it the screen to return to after login
 * (extra EXTRA_RETURN_CLASS, the class name).
 */
public class ActivityJumper {

    public static final String LOGIN_ACTIVITY = "com.garnovan.eotvcsb.module.user.activity.LoginActivity";
    public static final String EXTRA_RETURN_CLASS = "returnClass";

    // ---- login, then return to cls ----

    public static void jump(Context context, Class<?> returnTo) {
        Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
        if (returnTo != null) {
            intent.putExtra(EXTRA_RETURN_CLASS, returnTo.getName());
        }
        launch(context, intent);
    }

    public static void goTo(Context context, Class<?> returnTo) {
        jump(context, returnTo);
    }

    public static void jumpTo(Activity activity, Class<?> returnTo) {
        jump(activity, returnTo);
    }

    public static void jumpToLogin(Activity activity, Class<?> returnTo) {
        jump(activity, returnTo);
    }

    public static void toLogin(Context context, Class<?> returnTo) {
        jump(context, returnTo);
    }

    public static void restart(Context context, Class<?> returnTo) {
        jump(context, returnTo);
    }

    // ---- plain starts ----

    public static void start(Context context, Class<?> cls) {
        launch(context, new Intent(context, cls));
    }

    public static void startActivity(Context context, Class<?> cls) {
        start(context, cls);
    }

    public static void startActivityWithBoolean(Context context, Class<?> cls, String key, boolean value) {
        launch(context, new Intent(context, cls).putExtra(key, value));
    }

    /** Starts cls on top of the task, closing the screens above an existing one. */
    public static void jumpClearTop(Context context, Class<?> cls) {
        launch(context, new Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    private static void launch(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
