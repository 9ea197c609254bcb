/*
 * Lets a logged-in user send feedback, and redirects to login otherwise. While setting up, it
 * shows a default tips text that depends on MyApplication.isActualVip(). It then requests a notice
 * as cmd 110, and that notice replaces the tips when its content is non-empty. Submit sends the
 * trimmed text as cmd 111. onJsonResult handles both replies and closes the screen after a
 * successful submission.
 */
package com.garnovan.eotvcsb.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.NoticeBean;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONObject;

/**
 * 意见反馈
 *
 */
public class FeedBackActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * “返回”
     */
    private LinearLayout backLayout;
    /**
     * “提交”
     */
    private LinearLayout submitLayout;
    /**
     * 输入意见板
     */
    private EditText suggestionEt;

    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The early return skips both setContentView and requestNotice, so no notice request goes
        // out without a user.
        if (MyApplication.user == null) {
            ActivityJumper.jumpToLogin(getActivity(), FeedBackActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_setting_feedback);
        initViews();

        requestNotice();
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        backLayout = (LinearLayout) this
                .findViewById(R.id.setting_feedback_back_ly);
        submitLayout = (LinearLayout) this
                .findViewById(R.id.setting_feedback_submit_ly);
        suggestionEt = (EditText) this
                .findViewById(R.id.setting_feedback_suggestion_et);

        tipsText = (TextView) this
                .findViewById(R.id.setting_feedback_tips_tv);

        backLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);

        // Only the contact part of the sentence changes with VIP status. The rest stays the same.
        tipsText.setText("您的反馈我们将在两个工作日内以“系统消息”的形式回复您，"
                + "为保证尽快收到回复并解决您的问题，等待回复信息时请勿随意切换账号。"
                + "请密切关注系统消息哦~\n如您仍有疑问，请联系"
                + (MyApplication.isActualVip() ? "会员专属客服QQ100000001" : "客服QQ100000002")
                + "（客服工作时间：工作日10:00-17:00）");
    }

    /*
     * 点击事件
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.setting_feedback_back_ly:
                finish();
                break;
            case R.id.setting_feedback_submit_ly:
                // 提交意见
                if (TextUtils.isEmpty(suggestionEt.getText())) {
                    showToast("反馈意见不可为空");
                } else {
                    // The loading tag "feedback" matches the tag passed to send.
                    showLoading("feedback");
                    ApiClient
                            .feedback(suggestionEt.getText().toString()
                                    .trim()).send(getActivity(), 111,
                                    "feedback");
                }

                break;
        }
    }

    /**
     * 请求公告内容，用于替换提示文字
     */
    private void requestNotice() {
        // The second argument is 1 for an actual VIP and 2 otherwise, the same split used for the
        // default tips text.
        ApiClient
                .getAppNotice(10, MyApplication.isActualVip() ? 1 : 2).send(getActivity(), 110,
                        "appNotice");
    }

    @Override
    public void onJsonResult(JSONObject serverReponse, int ret, int cmd) {
        switch (cmd) {
            // No loading indicator was shown for the notice request, so this case does not dismiss
            // one. A failed notice request keeps the default tips.
            case 110:
                if (ret == 0) {
                    NoticeBean notice = ResponseParser.parseNotice(serverReponse);
                    // An empty notice content keeps the default tips text.
                    if (!TextUtils.isEmpty(notice.getContent())) {
                        tipsText.setText(notice.getContent());
                    }
                }
                break;
            case 111:
                // Dismisses the loading indicator opened in onClick before showing the result.
                dismissLoading();
                if (ret == 0) {
                    showToast("反馈成功");
                    finish();
                } else {
                    showToast(serverReponse.optString("msg"));
                }
                break;
        }
    }
}
