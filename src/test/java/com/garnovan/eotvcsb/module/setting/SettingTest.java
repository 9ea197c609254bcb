/*
 * Checks the settings screens against the backend: the main settings list with its rows, version
 * check and log-out, the change-password form and the feedback form. Each test registers a user
 * and builds one activity with Robolectric. It then drives the screen by clicks and reads results
 * from toasts, started Intents, PrefUtils and the backend's records. Text supplied by the server
 * is polled with waitUntil.
 */
package com.garnovan.eotvcsb.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.view.UpdateDialog;
import com.garnovan.eotvcsb.module.exchange.activity.CashSetActivity;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTest {

    /** Rows open their screens (the account row with the bound number), version and plugin shown, update check, log out. */
    @Test
    public void settingsRowsUpdateCheckAndLogOut() throws Exception {
        register(1);
        // Seeded before setup(), so the account row can pass the number on and log-out can be seen
        // removing it.
        PrefUtils.putString("bound_phone_number", "13800138000");
        SettingMainActivity activity = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        // Even with a bound number, this row shows the fixed label asserted here. The number
        // itself travels in the Intent as newBindPhone.
        assertEquals("账号设置", ((TextView) activity.findViewById(R.id.setting_mian_phone_bound_tx)).getText().toString());
        // The plugin version and the app version both read "1.0.0" in this environment.
        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.setting_plugin_version_tx)).getText().toString());

        activity.findViewById(R.id.setting_mian_accountsettings_rl).performClick();
        Intent account = shadowOf(activity).getNextStartedActivity();
        assertEquals(CashSetActivity.class.getName(), account.getComponent().getClassName());
        assertEquals("13800138000", account.getStringExtra("newBindPhone"));
        activity.findViewById(R.id.setting_main_feedback_rl).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertEquals("1.0.0", ((TextView) activity.findViewById(R.id.setting_main_version_tx)).getText().toString());
        activity.findViewById(R.id.setting_main_version_rl).performClick();
        TextView versionInfo = activity.findViewById(R.id.setting_mian_versionp_tx);
        // The first check compares against the server's current version and reports up to date.
        waitUntil(() -> "已是最新版本".equals(versionInfo.getText().toString()));
        // Setting the server version to "2" makes the second check report a newer version and show
        // an UpdateDialog.
        backend.appVersion = "2";
        activity.findViewById(R.id.setting_main_version_rl).performClick();
        waitUntil(() -> "有最新版本".equals(versionInfo.getText().toString()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // Log-out asks through an AlertDialog. Confirming clears MyApplication.user, removes
        // bound_phone_number from PrefUtils and finishes the screen.
        activity.findViewById(R.id.setting_mian_out_login).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirm click run before the state is checked.
        idle();
        assertNull(MyApplication.user);
        assertTrue(activity.isFinishing());
        assertTrue(!PrefUtils.contains("bound_phone_number"));
    }

    /** Old and new passwords are checked; a valid change reaches the server. */
    @Test
    public void changePassword() throws Exception {
        User user = register(1);
        ChangePasswordActivity activity = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        EditText oldPsw = activity.findViewById(R.id.change_pass_old_et);
        EditText newPsw = activity.findViewById(R.id.change_pass_new_et);
        // The checks run in a fixed order: old password missing, then new password missing, then
        // format. Each click shows only the first failure.
        activity.findViewById(R.id.setting_changepassword_change_btn).performClick();
        assertEquals("输入旧密码", ShadowToast.getTextOfLatestToast());
        oldPsw.setText("old123");
        activity.findViewById(R.id.setting_changepassword_change_btn).performClick();
        assertEquals("输入新密码", ShadowToast.getTextOfLatestToast());
        // "a#1" breaks both the 6–16 length rule and the letters, digits and underscore rule.
        newPsw.setText("a#1");
        activity.findViewById(R.id.setting_changepassword_change_btn).performClick();
        assertEquals("密码长度6-16位，格式为数字字母下划线，不能有特殊字符", ShadowToast.getTextOfLatestToast());
        // "new_pass1" is 9 characters using only letters, digits and an underscore, so it passes
        // and is sent.
        newPsw.setText("new_pass1");
        activity.findViewById(R.id.setting_changepassword_change_btn).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The change only counts once the backend's record holds the new password, not just when
        // the success toast appears.
        assertEquals("new_pass1", backend.user(user.getUserId()).password);
    }

    /** The server's notice replaces the tips; empty feedback is refused; feedback is sent. */
    @Test
    public void feedback() throws Exception {
        User user = register(1);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TextView tips = activity.findViewById(R.id.setting_feedback_tips_tv);
        // The expected notice is read from the backend's seed data (element 1 of notices) instead
        // of being written into the test.
        String notice = backend.seedArray("notices").get(1).getAsJsonObject().get("content").getAsString();
        waitUntil(() -> notice.equals(tips.getText().toString()));
        activity.findViewById(R.id.setting_feedback_submit_ly).performClick();
        assertEquals("反馈意见不可为空", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.setting_feedback_suggestion_et)).setText(" 很好用 ");
        activity.findViewById(R.id.setting_feedback_submit_ly).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.getUserId() + ":很好用", backend.feedbacks.get(0));
    }
}
