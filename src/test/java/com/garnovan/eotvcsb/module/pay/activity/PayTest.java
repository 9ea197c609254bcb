/*
 * Drives the recharge, stamp, VIP, phone-credit and terms screens under Robolectric against the
 * backend shared through AppTest. It checks what each screen starts, shows, stores in PrefUtils
 * and sends to the server. The purchase tests follow one path. A package row is clicked on a
 * recharge screen, and the Intent it starts is captured with shadowOf and handed to pay(), which
 * builds PayActivity1 from it. The outcome is then read from toasts, PayTask's recorded orders,
 * preference flags and the backend's user record. Results that do not exist yet when setup()
 * returns are polled with waitUntil.
 */
package com.garnovan.eotvcsb.module.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.PayTag;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.date.view.ConfirmDialog;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /**
     * Builds the payment screen from the exact Intent the recharge screen started, so it gets the
     * same PayTag and targetId extras. PayTask's order list is cleared first, so a later
     * getOrders() size counts only orders placed by this payment screen.
     */
    private PayActivity1 pay(Intent intent) {
        PayTask.clearOrders();
        return Robolectric.buildActivity(PayActivity1.class, intent).setup().get();
    }

    /** Packages from the server; a pick orders and pays through Alipay, which answers unpaid: no coins, no flag; leaving asks first. */
    @Test
    public void buyCoinsStaysUnpaid() throws Exception {
        User user = register(1);
        // Balance before paying. The last check compares against it with zero tolerance, so any
        // credit to fcoin from the unpaid order fails the test.
        double before = backend.user(user.getUserId()).fcoin;
        RechargeVoiceActivity activity = Robolectric.buildActivity(RechargeVoiceActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.yh_pay_voice_silver_lv);
        // Rows come from the server, so the list is still empty right after setup(). Clicking
        // child 0 before this wait would fail.
        waitUntil(() -> list.getChildCount() > 0);
        assertTrue(list.isShown());
        list.getChildAt(0).performClick();
        // Lets the click's queued work run before the started activity is read.
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The PayTag extra tells the payment screen where the purchase came from. A coin package
        // carries the source Recharge, while the stamp screen below sends RechargeStamp.
        assertEquals("Recharge", ((PayTag) next.getSerializableExtra("PayTag")).getSource());

        PayActivity1 payScreen = pay(next);
        // This toast is the unpaid answer, so the remaining checks run only after the payment
        // attempt has ended.
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one order reaches PayTask for a single pick.
        assertEquals(1, PayTask.getOrders().size());
        assertFalse(PrefUtils.getBoolean("MineBuyCoinSuccess"));
        // An unpaid result leaves the payment screen open instead of finishing it.
        assertFalse(payScreen.isFinishing());
        assertEquals(before, backend.user(user.getUserId()).fcoin, 0);

        // The back key does not close the recharge screen directly. It shows a confirm dialog, and
        // only that dialog's confirm button finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_confirm_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** An order the server reports paid (a test's own markPaid) sets the flag; the screen then refreshes the balance. */
    @Test
    public void paidOrderRefreshesBalanceOnReturn() throws Exception {
        User user = register(1);
        // Kept as a controller rather than just the activity, so the test can pause the screen
        // while paying and resume it later.
        ActivityController<RechargeVoiceActivity> controller = Robolectric.buildActivity(RechargeVoiceActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.yh_pay_voice_silver_lv);
        // Waits on the adapter count and builds row 0 with getView, so the click does not depend
        // on the ListView having laid out any children.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        // Pausing puts the recharge screen in the background while the payment screen is on top.
        // The resume() further down is the return that triggers the balance refresh.
        controller.pause();
        synchronized (backend) { // holds the server's answer until setup() (which runs the main looper) is done
            pay(next);
        }
        // the server is told the order was paid before the app asks it (the reply waits on the main looper)
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s for the backend to record the order. If none arrives, orders.get(0)
        // below throws and the test fails there.
        while (backend.orders.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Marks the order paid on the server, so the app's status query finds it paid and shows
        // the success toast.
        backend.markPaid(backend.orders.get(0).orderId);
        waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // The payment screen sets this flag on success, and the resumed recharge screen reacts to
        // it.
        assertTrue(PrefUtils.getBoolean("MineBuyCoinSuccess"));

        // Changes the server balance after paying, so the refresh is visible: 1234 must appear
        // with a grouping separator as "1,234".
        backend.user(user.getUserId()).fcoin = 1234;
        controller.resume();
        TextView balance = controller.get().findViewById(R.id.yh_pay_voice_balance_silver_tv);
        waitUntil(() -> "1,234".equals(balance.getText().toString()));
        // After the balance is shown, the flag is false again, so the refresh clears it.
        assertFalse(PrefUtils.getBoolean("MineBuyCoinSuccess"));
    }

    /** Stamp packages from the server; a pick opens the payment; the tab bar opens VIP; leaving asks, then closes the screens. */
    @Test
    public void buyStampsAndSwitchTabs() throws Exception {
        register(1);
        // The stamp screen copies targetId unchanged into the Intent for PayActivity1, as checked
        // below.
        Intent intent = new Intent().putExtra("targetId", "2001");
        RechargeStampActivity activity = Robolectric.buildActivity(RechargeStampActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.yh_pay_stamp_num_lv);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The tab bar is shared: the stamp tab is checked on this screen, and the VIP tab is
        // checked on VipActivity.
        assertTrue(((RadioButton) activity.findViewById(R.id.top_stamp_btn)).isChecked());
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity1.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("targetId"));
        assertEquals("RechargeStamp", ((PayTag) next.getSerializableExtra("PayTag")).getSource());
        pay(next);
        waitUntil(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(PrefUtils.getBoolean("BuyStampSuccess"));

        // The VIP tab starts VipActivity. The test builds it from the captured Intent and checks
        // that its stamp tab leads back to RechargeStampActivity.
        activity.findViewById(R.id.top_vip_btn).performClick();
        Intent vip = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        VipActivity vipScreen = Robolectric.buildActivity(VipActivity.class, vip).setup().get();
        assertTrue(((RadioButton) vipScreen.findViewById(R.id.top_vip_btn)).isChecked());
        vipScreen.findViewById(R.id.top_stamp_btn).performClick();
        assertEquals(RechargeStampActivity.class.getName(),
                shadowOf(vipScreen).getNextStartedActivity().getComponent().getClassName());
        // The top back image goes through the same confirm dialog as the back key.
        activity.findViewById(R.id.top_vip_back_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pay_confirm_confirm_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** A VIP's phone-credit status; empty and invalid numbers are refused; a valid one is claimed. */
    @Test
    public void claimPhoneCredit() throws Exception {
        User user = register(1);
        // Makes the user a VIP on the server before the screen loads, so the status line appears
        // and the claim button is enabled.
        backend.user(user.getUserId()).vip = 1;
        PrepaidActivity activity = Robolectric.buildActivity(PrepaidActivity.class).setup().get();
        Button bill = activity.findViewById(R.id.prepaid_bill_btn);
        TextView status = activity.findViewById(R.id.prepaid_status_tx);
        waitUntil(() -> "本次可领取话费：".equals(status.getText().toString()));
        assertTrue(bill.isEnabled());
        // Validation runs in order. An empty number is refused first. Then "12345", which is too
        // short, fails the format check.
        bill.performClick();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        EditText phone = activity.findViewById(R.id.prepaid_phone_et);
        phone.setText("12345");
        bill.performClick();
        assertEquals("手机号格式不对", ShadowToast.getTextOfLatestToast());
        phone.setText("13800138000");
        // A valid number opens a ConfirmDialog. Its right button submits the claim, and the screen
        // finishes after that.
        bill.performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        waitUntil(activity::isFinishing);
        // The local copy is keyed by "vip_phone_bill" followed by user.getId(). The server copy is
        // the first entry in backend.phoneBills.
        assertEquals("13800138000", PrefUtils.getString("vip_phone_bill" + user.getId()));
        assertEquals("13800138000", backend.phoneBills.get(0).get("phone"));
    }

    /** The terms page shows its title and content extras. */
    @Test
    public void termsPageShowsItsExtras() {
        Intent intent = new Intent().putExtra("title", "服务条款").putExtra("content", "第一条");
        // Title and content come only from the Intent extras, so no server wait is needed.
        TermsServiceActivity activity = Robolectric.buildActivity(TermsServiceActivity.class, intent).setup().get();
        assertEquals("服务条款", ((TextView) activity.findViewById(R.id.terms_service_title_tv)).getText().toString());
        assertEquals("第一条", ((TextView) activity.findViewById(R.id.terms_service_content_tv)).getText().toString());
        // The back layout finishes the terms screen without a confirm dialog.
        activity.findViewById(R.id.terms_service_back_ly).performClick();
        assertTrue(activity.isFinishing());
    }
}
