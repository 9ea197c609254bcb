/*
 * Exercises behaviour shared by the app's screens through two concrete subclasses: a failing reply
 * and an IM kick on the feedback screen, and the recharge and VIP dialogs on the embedded-HTML
 * screen. Each test relies on AppTest, which resets the stub server and points the app at it
 * before the test, then clears the logged-in user and IM state after it. The feedback reply
 * arrives off the main thread, so the first test polls with waitUntil. The dialog clicks are
 * asserted right away, without idling.
 */
package com.garnovan.eotvcsb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.pay.activity.RechargeVoiceActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.setting.FeedBackActivity;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.ImServer;

public class BaseActivityTest extends AppTest {

    /** A reply with ret != 0 reaches the screen's hook, which shows its msg; a session conflict toasts. */
    @Test
    public void replyHookAndSessionConflict() throws Exception {
        // register logs in a fresh stub-server user, so the screen starts with a valid session
        // that the next lines then break.
        register(1);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.setting_feedback_suggestion_et)).setText("很好");
        // Replacing the token after registration makes the server reject the feedback request, so
        // the reply carries a non-zero ret and its msg is what the toast must show.
        MyApplication.user.setToken("expired");
        activity.findViewById(R.id.setting_feedback_submit_ly).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        // Kicking the client from the fake IM server stands for a login elsewhere; idle lets the
        // main looper deliver the resulting callback before the toast is read.
        ImServer.kickClient();
        idle();
        assertEquals("该账户在别的地方登陆，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** The recharge and VIP dialogs open their screens. */
    @Test
    public void rechargeAndVipDialogsOpenTheirScreens() {
        // No user is registered here, and the test asserts right after each click without idling,
        // so both dialogs and their confirm actions must work synchronously on the main thread.
        BaseActivity activity = Robolectric.buildActivity(EmbedHtmlActivity.class).setup().get();
        activity.showRechargeDialog();
        Dialog recharge = ShadowDialog.getLatestDialog();
        assertEquals("你的银币不足，请充值",
                ((TextView) recharge.findViewById(R.id.common_dialog_content)).getText().toString());
        recharge.findViewById(R.id.common_dialog_confirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RechargeVoiceActivity.class.getName(), intent.getComponent().getClassName());
        // The test pins the value 3 that showRechargeDialog puts into this extra of the started
        // RechargeVoiceActivity.
        assertEquals(3, intent.getIntExtra("int_jump_class_after_buy_coin_success", 0));

        // Even with a null first argument, the content view still shows the prompt text asserted
        // below.
        activity.showVipDialog(null, "取消", "开通");
        assertTrue(activity.isVipPopupShowing());
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals("开通VIP，看她所有内容",
                ((TextView) vip.findViewById(R.id.common_dialog_content)).getText().toString());
        vip.findViewById(R.id.common_dialog_confirm).performClick();
        assertEquals(VipActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
