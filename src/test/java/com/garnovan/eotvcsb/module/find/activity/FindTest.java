/*
 * Covers the user search and the daily sign-in screen, plus two standalone dialogs. Searchable
 * users are registered through oneKeyRegist.do before the search runs. Results come two at a time,
 * and laying the list out to its end asks for the next page. The sign tests read the balance
 * before and after tapping today's cell, which todayIndex finds, and compare the client value with
 * the backend. count counts only User items, so other adapter rows are ignored.
 */
package com.garnovan.eotvcsb.module.find.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.find.dialog.ExchangeBillTipsDialog;
import com.garnovan.eotvcsb.module.pay.view.SimpleDialog;
import com.garnovan.eotvcsb.view.MyGridView;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class FindTest extends AppTest {

    /** An empty keyword is refused; a keyword finds the matching users page by page (2 a page). */
    @Test
    public void searchPagesThroughMatchingUsers() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Three users are registered with sex 0, with the same nickname stem and the suffixes
            // 0, 1 and 2. These three are the expected search results.
            post("oneKeyRegist.do", "nickName=%E5%B0%8F%E9%BE%99" + i + "&sex=0&birthday=1995-01-01");
        }
        register(1);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.findViewById(R.id.find_search_search_ly).performClick();
        // Confirming while the keyword field is still empty has to be refused with a prompt toast.
        activity.findViewById(R.id.find_search_searchpage_confirm_ly).performClick();
        assertEquals("请输入要搜索内容！", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.find_search_searchpage_et)).setText("小龙");
        activity.findViewById(R.id.find_search_searchpage_confirm_ly).performClick();
        waitUntil(() -> {
            ListView list = activity.findViewById(R.id.nearby_lv);
            // The list view and its adapter are null-checked because the results list only appears
            // after the search confirm. The wait ends once exactly 2 users, one page, are shown.
            return list != null && list.getAdapter() != null && count(list.getAdapter()) == 2;
        });
        // scrolled to the end of the first page: the next page is asked after the last user's id
        ListView list = activity.findViewById(R.id.nearby_lv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // Measuring and laying the list out at 1080 by 1920 makes it show its last row, and that
        // is what asks for the next page.
        list.layout(0, 0, 1080, 1920);
        waitUntil(() -> count(list.getAdapter()) == 3);
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.nearby_lv)).getAdapter();
        // The third user lands at adapter position 2, after the first page's two users.
        assertEquals("小龙2", ((User) adapter.getItem(2)).getNickname());
    }

    private static int count(ListAdapter adapter) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Adds one only for User items, so rows of any other type, such as a footer, are left
            // out of the count.
            n += adapter.getItem(i) instanceof User ? 1 : 0;
        }
        return n;
    }

    /** The week's sign log is shown; tapping today signs in, shows the reward and refreshes the balance. */
    @Test
    public void tappingTodaySignsIn() throws Exception {
        User user = register(1);
        double before = backend.user(user.getUserId()).fcoin;
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        MyGridView grid = activity.findViewById(R.id.find_sign_gridview);
        // The grid is waited on until all 7 cells for the week are laid out, so getChildAt can
        // reach today's cell.
        waitUntil(() -> grid.getChildCount() == 7);
        grid.getChildAt(todayIndex(grid.getAdapter())).performClick();
        // The client silver-coin balance has to rise by exactly 10. The exact == comparison works
        // because both values are whole amounts.
        waitUntil(() -> MyApplication_fcoin() == before + 10);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("奖励10银币", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.find_signdialog_name_tx)).getText().toString());
        // The day counter reads 01 after the first sign-in, and the backend balance rises by the
        // same 10.
        assertEquals("01", ((TextView) activity.findViewById(R.id.yh_find_sign_main_tv_daynum)).getText().toString());
        assertEquals(before + 10, backend.user(user.getUserId()).fcoin, 0);
        assertTrue(PrefUtils.getString("sign_day", "").endsWith("" + user.getUserId()));
    }

    /** A day signed elsewhere answers ret 2: only the sign day is stored, no second reward. */
    @Test
    public void alreadySignedTodayOnlyStoresTheDay() throws Exception {
        User user = register(1);
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        MyGridView grid = activity.findViewById(R.id.find_sign_gridview);
        waitUntil(() -> grid.getChildCount() == 7);
        // signed meanwhile on another device
        post("signIn.do", "userId=" + user.getUserId() + "&token=" + user.getToken());
        double after = backend.user(user.getUserId()).fcoin;
        // The stored day and the toast history are cleared, so the checks that follow can only
        // pass because of the tap.
        PrefUtils.remove("sign_day");
        ShadowToast.reset();
        grid.getChildAt(todayIndex(grid.getAdapter())).performClick();
        waitUntil(() -> PrefUtils.contains("sign_day"));
        assertTrue(PrefUtils.getString("sign_day", "").endsWith("" + user.getUserId()));
        assertEquals(after, backend.user(user.getUserId()).fcoin, 0);
        // The balance is unchanged and no success toast appears, so an already-signed answer only
        // stores the day.
        assertFalse("签到成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static double MyApplication_fcoin() {
        // The client's silver-coin balance is the value compared with the backend's fcoin in
        // tappingTodaySignsIn.
        return com.garnovan.eotvcsb.utils.MyApplication.user.getSilverCoin();
    }

    private static int todayIndex(ListAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((com.garnovan.eotvcsb.bean.SignLog) adapter.getItem(i)).isToday()) {
                return i;
            }
        }
        // If no cell is marked as today, the test fails here instead of tapping the wrong cell.
        throw new AssertionError("no today");
    }

    /** The tips dialog closes itself after 5 s; SimpleDialog stays open while its callback says so. */
    @Test
    public void dialogsOffered() throws Exception {
        register(1);
        SignActivity activity = Robolectric.buildActivity(SignActivity.class).setup().get();
        ExchangeBillTipsDialog tips = new ExchangeBillTipsDialog(activity).setTip(R.drawable.setting_icon_account, "已兑换");
        tips.show();
        // At 4900 ms the tips dialog is still open, and 200 ms later, at 5100 ms in all, it has
        // closed itself.
        ShadowLooper.idleMainLooper(4900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(tips.isShowing());
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(tips.isShowing());

        SimpleDialog dialog = SimpleDialog.create(activity, "确定删除？", "取消", "确定", new SimpleDialog.DialogCallback() {
            @Override
            public boolean onLeftClick() {
                return false;
            }

            @Override
            public boolean onRightClick() {
                // Returning true from the right button keeps the dialog open, and returning false
                // from the left button closes it, as the clicks below check.
                return true;
            }
        });
        dialog.show();
        dialog.findViewById(R.id.simple_dialog_right_btn).performClick();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.simple_dialog_left_btn).performClick();
        assertFalse(dialog.isShowing());
        // The content text can still be read from the dismissed dialog's views.
        assertEquals("确定删除？", ((TextView) dialog.findViewById(R.id.simple_dialog_content)).getText().toString());
    }
}
