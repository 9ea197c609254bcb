/*
 * Shows the coin balance and loads coin packages (request 111) into SilverAdapter. When an adapter
 * posts a message with what 33 and a PayTag, it counts the purchase against the screen the user
 * will return to and opens PayActivity1. returnJumpType comes from the intent and decides whether
 * the call-price row is shown. It is also passed on to the payment screen. onResume refreshes the
 * balance (request 120) when either buy-success preference flag is set. Leaving compares the
 * current formatted balance with the text captured at creation, and it asks for confirmation only
 * when the balance is unchanged.
 */
package com.garnovan.eotvcsb.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.PayTag;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.base.view.TitleBar;
import com.garnovan.eotvcsb.module.date.activity.ChargeCreateDateActivity;
import com.garnovan.eotvcsb.module.date.activity.ChargeReplyDateActivity;
import com.garnovan.eotvcsb.module.date.activity.FreeReplyDateActivity;
import com.garnovan.eotvcsb.module.date.activity.ReplyListActivity;
import com.garnovan.eotvcsb.module.message.activity.ChatFragmentActivity;
import com.garnovan.eotvcsb.module.pay.adapter.SilverAdapter;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog.ConfirmDialogListener;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.MyApplication;

import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;
import frame.analytics.Analytics;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.text.DecimalFormat;
import java.util.Vector;

import org.json.JSONObject;

public class RechargeVoiceActivity extends BaseActivity {
    private TextView silverPriceView;
    private TextView silverBalanceView;
    private ListView silverList;
    private LinearLayout silverContainer;
    private TextView limitMoneyView;
    private String balanceSnapshot;
    private SilverAdapter silverAdapter = null;
    private PayTag selectedPayTag;
    /**
     * Taken from the intent, defaulting to 0. A value of 1 can show the call-price row, and 3 logs
     * an analytics event. It is also forwarded unchanged to PayActivity1.
     */
    private int returnJumpType;
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==33){
                selectedPayTag = (PayTag) msg.obj;
                selectedPayTag.setSource("Recharge");
                // The count happens before the payment screen starts. It uses whatever return
                // class MyApplication holds at that moment.
                countPayByReturnScreen();
                Intent intent = new Intent();
                intent.setClass(RechargeVoiceActivity.this, PayActivity1.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PayTag", selectedPayTag);
                bundle.putInt("int_jump_class_after_buy_coin_success", returnJumpType);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class jumpClass = (Class) getIntent().getSerializableExtra("jump_class_after_openvip_success");
        this.returnJumpType = getIntent().getIntExtra("int_jump_class_after_buy_coin_success", 0);
        balanceSnapshot = "" + new DecimalFormat("#,##0").format(MyApplication.user.getCoinBalance());
        // Both opens are counted before the login check, so they are also counted when the user is
        // redirected to login.
        ChatLimiter.countVoiceRechargeOpen();
        ChatLimiter.countCoinRechargeOpen();
        if (jumpClass != null) {
            MyApplication.returnClassAfterPay = jumpClass;
        }
        if (MyApplication.getCurrentUserId() == null) {
            ActivityJumper.toLogin(getContext(), RechargeVoiceActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_pay_finance_voice_recharge);
        this.silverPriceView = (TextView) findViewById(R.id.yh_pay_voice_silver_tv);
        this.silverList = (ListView) findViewById(R.id.yh_pay_voice_silver_lv);
        this.silverContainer = (LinearLayout) findViewById(R.id.yh_pay_voice_silver_ll);
        this.silverBalanceView = (TextView) findViewById(R.id.yh_pay_voice_balance_silver_tv);
        this.limitMoneyView = (TextView) findViewById(R.id.yh_pay_voice_limit_money_tv);
        // The call-price row appears only when calls are enabled and the caller passed type 1. In
        // every other case it is hidden.
        if (AgoraCallConfig.isEnabled() && this.returnJumpType == 1) {
            this.silverContainer.setVisibility(View.VISIBLE);
            this.silverPriceView.setText(new DecimalFormat("#,##0").format(MyApplication.dataConfig.getCallPrice()) + "银币/" + getCallUnitText());
        } else {
            this.silverContainer.setVisibility(View.GONE);
        }
        if (this.returnJumpType == 3) {
            Analytics.logEvent(8);
        }
        this.silverBalanceView.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getCoinBalance()));
        TitleBar titleBar = new TitleBar(getContext(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "购买银币");
        // The title-bar back button goes through the same balance comparison as the hardware back
        // key.
        titleBar.backView.setOnClickListener(v -> onBackClicked(v));
        // The adapter starts with no data. The package list is filled in by setData when the
        // response with request id 111 arrives.
        this.silverAdapter = new SilverAdapter(getContext(), null, this.payHandler);
        this.silverList.setAdapter(this.silverAdapter);
        showLoading(null);
        ApiClient.getCoinList(false).request(getContext(), 111);
    }

    /**
     * An unchanged balance opens the confirmation dialog. A changed one closes only this activity.
     */
    private void onBackClicked(View v) {
        if(balanceSnapshot.equals("" + new DecimalFormat("#,##0").format(MyApplication.user.getCoinBalance()))){
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Builds the time unit from the configured number of seconds. For 60 seconds it returns "分钟"
     * with the 1 left out, for 180 it returns "3分钟", and for 150 the minute digit "2" is dropped
     * and it returns "150秒". Any value that is not whole minutes ends up in seconds.
     */
    private String getCallUnitText() {
        String timeText = "";
        if (MyApplication.dataConfig.getCallUnitSeconds().intValue() / 60 > 1) {
            timeText = timeText + MyApplication.dataConfig.getCallUnitSeconds().intValue() / 60;
        }
        if (MyApplication.dataConfig.getCallUnitSeconds().intValue() % 60 == 0) {
            timeText = timeText + "分钟";
        } else {
            timeText = MyApplication.dataConfig.getCallUnitSeconds() + "秒";
        }
        return timeText;
    }

    /**
     * Compares the stored return class by identity against five screens and counts one pay event
     * for the match. With a null or any other class, nothing is counted.
     */
    private void countPayByReturnScreen() {
        if (null == MyApplication.returnClassAfterPay) {
            return;
        }
        if (MyApplication.returnClassAfterPay == ChargeCreateDateActivity.class) {
            ChatLimiter.countCreateDatePay();
        } else if (MyApplication.returnClassAfterPay == ReplyListActivity.class) {
            ChatLimiter.countReplyListPay();
        } else if (MyApplication.returnClassAfterPay == FreeReplyDateActivity.class) {
            ChatLimiter.countFreeReplyPay();
        } else if (MyApplication.returnClassAfterPay == ChargeReplyDateActivity.class) {
            ChatLimiter.countChargeReplyPay();
        } else if (MyApplication.returnClassAfterPay == ChatFragmentActivity.class) {
            ChatLimiter.countChatPay();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Either flag triggers the refresh, but only "MineBuyCoinSuccess" is reset here.
        if (PrefUtils.getBoolean("MineBuyCoinSuccess") || PrefUtils.getBoolean("TalkBuyCoinSuccess")) {
            PrefUtils.putBoolean("MineBuyCoinSuccess", false);
            showLoading("refresh_balance");
            ApiClient.getBalance().requestWithTag(getContext(), 120,"refresh_balance");
        }
    }

    @Override
    public void onDataResult(HttpResponse result, int requestId) {
        // A non-zero ret shows the server's msg, and neither branch below runs.
        hideLoading();
        JSONObject resultJson = result.getJson();
        int ret = resultJson.optInt("ret");
        if (ret != 0) {
            showToast(""+resultJson.optString("msg"));
        }
        if (ret == 0 && requestId == 111) {
            Vector<PayTag> tags = ResponseParser.parsePayTags(resultJson);
            this.silverAdapter.setData(tags);
            resultJson.optDouble("rechargemoney_limit");
            this.limitMoneyView.setVisibility(View.GONE);
        }
        if (ret == 0 && requestId == 120) {
            hideLoading();
            // The coin text is redrawn from MyApplication after the refresh. balanceSnapshot keeps
            // its opening value.
            MyApplication.refreshCurrentBalance(null, Double.valueOf(resultJson.optDouble("fcoin")), Double.valueOf(resultJson.optDouble("stamp")));
            this.silverBalanceView.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getCoinBalance()));
        }
    }

    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show();
    }

    // Ask before leaving while the balance is unchanged since the screen opened
    @Override
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        // With an unchanged balance, the key is consumed and the dialog is shown. Otherwise the
        // base class handles it.
        if(balanceSnapshot.equals(""+new DecimalFormat("#,##0").format(MyApplication.user.getCoinBalance()))){
            showExitDialog();
            return true;
        }
        return super.handleBackKey(keyCode, event);
    }
}
