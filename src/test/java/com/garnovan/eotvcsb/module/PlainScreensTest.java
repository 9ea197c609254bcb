/*
 * Opens every listed simple screen with the intent extras its caller would send, then checks that
 * each displays its title and echoes each extra. Each row holds the activity class, the expected
 * title and a flat key/value list of extras. The loop turns each row into an Intent, builds the
 * activity through a full lifecycle setup, and reads two shared TextViews. EmbedHtmlActivity is
 * checked only by its own title view, and two screens get one added check each. No user is
 * registered, so every screen opens logged out.
 */
package com.garnovan.eotvcsb.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garnovan.eotvcsb.AppTest;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.base.activity.EmbedHtmlActivity;
import com.garnovan.eotvcsb.module.base.activity.LaunchMiniProActivity;
import com.garnovan.eotvcsb.module.boblive.ui.GiftActivity;
import com.garnovan.eotvcsb.module.boblive.ui.pay.VideoPayActivity;
import com.garnovan.eotvcsb.module.date.activity.*;
import com.garnovan.eotvcsb.module.dynamic.activity.*;
import com.garnovan.eotvcsb.module.exchange.activity.CashSetActivity;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.mall.activity.MallActivity;
import com.garnovan.eotvcsb.module.message.activity.NewsActivity;
import com.garnovan.eotvcsb.module.message.activity.RecallActivity;
import com.garnovan.eotvcsb.module.message.activity.VideoCallActivity;
import com.garnovan.eotvcsb.module.pay.activity.*;
import com.garnovan.eotvcsb.module.user.activity.*;

import frame.prefs.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 2 of issue 8: every screen the code only starts opens from its caller's intent and shows title and extras. */
public class PlainScreensTest extends AppTest {

    /**
     * Varargs let a row without extras pass just screen and title, leaving extras an empty array.
     */
    private static Object[] row(Class<? extends Activity> screen, String title, Object... extras) {
        return new Object[]{screen, title, extras};
    }

    @Test
    public void eachOnlyStartedScreenOpensWithItsCallersExtras() {
        // Rows passing this User expect its toString text after the key, because the loop builds
        // each expected line by string concatenation.
        User user = new User();
        List<Object[]> rows = Arrays.asList(
                row(LoginActivity.class, "登录"),
                row(LoginEnterActivity.class, "登录"),
                row(RegistActivity.class, "注册", "sex", 1),
                row(AlterPortraitActivity.class, "上传头像"),
                row(FindPassActivity.class, "找回密码"),
                row(BindInvitationCodeActivity.class, "绑定邀请码", "isFromGirlRegist", true),
                row(MeHomeActivity.class, "我的主页"),
                row(MineActivity.class, "我的"),
                row(BlackListActivity.class, "黑名单"),
                row(WantGoActivity.class, "想去", "wantgo_person_id", 12L, "wantgo_sex", 0),
                row(VideoAndPhotoActivity.class, "视频和照片"),
                row(EmbedHtmlActivity.class, "用户注册协议", "html", "http://dl.app.example/agreement.html", "title", "用户注册协议"),
                row(LaunchMiniProActivity.class, "小程序", "ShowUserInfo", user),
                row(NewsActivity.class, "消息"),
                row(RecallActivity.class, "来电提醒", "user_id", "88", "content", "在吗", "inKeyguardRestricted", false),
                row(VideoCallActivity.class, "视频通话", "user_id", "88", "nick_name", "Ann", "head_img_url", "h.png",
                        "call_time", 30, "call_type", 2, "video_url", 0, "localVideoPath", "/v.mp4"),
                row(ChatSingleCallActivity.class, "语音通话", "showCallUserInfo", user, "bool_audio_talk_delay", true,
                        "key_signaling", 1002),
                row(VipActivity.class, "开通VIP", "is_show_free_desc", "no", "jump_class_after_openvip_success", PrepaidActivity.class),
                row(VipRenewActivity.class, "续费VIP"),
                row(QuickPayFcoinActivity.class, "快捷充值"),
                row(QuickPayFcoinPpActivity.class, "快捷充值", "jump_class_after_openvip_success", 1, "type", "gift_recharge"),
                row(EventDetailsActivity.class, "活动详情"),
                row(GainCouponActivity.class, "领取优惠券"),
                row(GainFcionActivity.class, "获取金币", "page_tag", "nearby"),
                row(CashSetActivity.class, "提现设置", "newBindPhone", "13800000000"),
                row(MallActivity.class, "商城"),
                row(CreateDateActivity.class, "发布约会", "topicType", "吃饭", "topicTypeId", 3),
                row(ChargeCreateDateActivity.class, "付费发布约会"),
                row(ChargeReplyDateActivity.class, "付费回复约会"),
                row(FreeReplyDateActivity.class, "回复约会"),
                row(ReplyListActivity.class, "回复列表"),
                row(PublishDateActivity.class, "发布约会"),
                row(DateThemeDetailActivity.class, "约会主题", "theme_id", "12"),
                row(DetailTestActivitiy.class, "约会详情"),
                row(HeadImageDetailActivity.class, "头像详情", "goBackOnlyFinish", true),
                row(DynamicDetailActivity.class, "动态详情", "dynamic", new ArrayList<>()),
                row(DynamicVideoPicDetailActivity.class, "动态详情", "dynamic", new ArrayList<>(), "p", 0),
                row(DynamicMyselfActivity.class, "我的动态"),
                row(PublishDynamicActivity.class, "发布动态", "PublishDynamic", "Dynamic"),
                row(GiftActivity.class, "礼物", "anchorId", "88"),
                row(VideoPayActivity.class, "视频付费"));
        // DetailTestActivitiy is expected to show this preference as "pageTag: MeetList", so it is
        // stored before any screen is built.
        PrefUtils.put("pageTag", "MeetList");
        for (Object[] r : rows) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) r[0];
            // Every row lists an even number of items, keys at even indexes and each value right
            // after its key, so both loops step by two.
            Object[] extras = (Object[]) r[2];
            Intent intent = new Intent(app, screen);
            for (int i = 0; i < extras.length; i += 2) {
                // putExtra(String, Serializable) is a single overload that accepts every value
                // type in the table, including Class objects and ArrayLists.
                intent.putExtra((String) extras[i], (Serializable) extras[i + 1]);
            }
            // setup runs create, start, resume and makes the window visible, so the screen's views
            // are filled in before they are read.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // EmbedHtmlActivity is checked only through its own title view, and the remaining
            // checks are skipped for it.
            if (screen == EmbedHtmlActivity.class) {
                assertEquals(r[1], ((TextView) activity.findViewById(R.id.embed_html_title)).getText().toString());
                continue;
            }
            // The simple class name is the assertion message, naming the failing screen, since all
            // rows run inside one test.
            assertEquals(screen.getSimpleName(), r[1], ((TextView) activity.findViewById(R.id.plain_screen_title)).getText().toString());
            String shown = ((TextView) activity.findViewById(R.id.plain_screen_content)).getText().toString();
            for (int i = 0; i < extras.length; i += 2) {
                // Example: the WantGoActivity row with wantgo_person_id 12L and wantgo_sex 0
                // requires the content to contain "wantgo_person_id: 12" and "wantgo_sex: 0".
                assertTrue(screen.getSimpleName() + " shows " + extras[i], shown.contains(extras[i] + ": " + extras[i + 1]));
            }
            if (screen == DetailTestActivitiy.class) {
                assertTrue(shown.contains("pageTag: MeetList"));
            } else if (screen == DynamicVideoPicDetailActivity.class) {
                // DynamicVideoPicDetailActivity must already have set RESULT_OK for its caller by
                // the end of setup.
                assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            }
        }
    }
}
