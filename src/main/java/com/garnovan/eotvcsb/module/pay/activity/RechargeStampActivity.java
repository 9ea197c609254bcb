/*
 * Shows the signed-in user's stamp balance and loads stamp packages from the server into two
 * lists, then opens the payment screen for whichever package an adapter reports. The list adapters
 * share payHandler, and a message with what 110 carries the chosen PayTag. onResume re-fetches the
 * balance when the "BuyStampSuccess" preference flag is set, and onDataResult routes each response
 * by its request id: 111 for the package list and 120 for the balance. The back key and the back
 * image both compare today's formatted balance with the text captured at creation, and they ask
 * for confirmation only when it hasn't changed.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.PayTag;
import com.garnovan.eotvcsb.bean.Stamp;
import com.garnovan.eotvcsb.module.pay.adapter.StampNumAdapter;
import com.garnovan.eotvcsb.module.pay.adapter.StampPriceAdapter;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog;
import com.garnovan.eotvcsb.module.pay.view.ConfirmDialog.ConfirmDialogListener;
import com.garnovan.eotvcsb.module.pay.view.VipTabBar;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.MyApplication;

import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;
import frame.analytics.Analytics;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class RechargeStampActivity extends BaseActivity implements View.OnClickListener {
    private TextView balanceNumView;
    private RelativeLayout stampNumContainer;
    private ListView stampNumList;
    private StampNumAdapter stampNumAdapter = null;
    private LinearLayout stampPriceContainer;
    private ListView stampPriceList;
    private Stamp stampInfo;
    private StampPriceAdapter stampPriceAdapter = null;
    private VipTabBar vipTopBar;
    private PayTag selectedPayTag;
    private String targetId;
    /**
     * Balance as "#,##0" text taken in onCreate. Because the comparison is on text, a change lost
     * in rounding counts as unchanged; for example, 1234.2 and 1234.4 both format as "1,234".
     */
    private String balanceSnapshot;
    /**
     * Both adapters post to this handler. Only what == 110 is acted on, and msg.obj must be a
     * PayTag.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==110){
                selectedPayTag = (PayTag) msg.obj;
                selectedPayTag.setSource("RechargeStamp");
                selectedPayTag.setChecked(true);
                // Clears the checked state of every other stamp-number tag, matched by id, so only
                // the selected one stays checked. Price items are not touched.
                for(int j=0;j<stampInfo.getStampNumTags().size();j++){
                    if(!stampInfo.getStampNumTags().get(j).getId().equals(selectedPayTag.getId())){
                        stampInfo.getStampNumTags().get(j).setChecked(false);
                    }
                }
                // Redraws the number list so the new checked states appear before the payment
                // screen opens.
                stampNumAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(RechargeStampActivity.this, PayActivity1.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("PayTag", selectedPayTag);
                bundle.putString("targetId", targetId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return class is stored globally only when the extra is present, so a value left by
        // an earlier screen survives otherwise.
        Class jumpClass = (Class) getIntent().getSerializableExtra("jump_class_after_openvip_success");
        targetId = getIntent().getStringExtra("targetId");
        balanceSnapshot = "" + new DecimalFormat("#,##0").format(MyApplication.user.getStampBalance().doubleValue());
        Analytics.logStampRechargeOpen();
        if (jumpClass != null) {
            MyApplication.returnClassAfterPay = jumpClass;
        }
        // Without a signed-in user, the screen sends the user to login and returns before
        // setContentView, so none of the view fields are set.
        if (MyApplication.getCurrentUserId() == null) {
            ActivityJumper.toLogin(getContext(), RechargeStampActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_pay_finance_stamp_recharge);
        initTabBar();
        this.balanceNumView = (TextView) findViewById(R.id.yh_pay_stamp_balance_num_tv);
        this.stampNumContainer = (RelativeLayout) findViewById(R.id.yh_pay_stamp_num_rl);
        this.stampNumList = (ListView) findViewById(R.id.yh_pay_stamp_num_lv);
        this.stampNumContainer = (RelativeLayout) findViewById(R.id.yh_pay_stamp_num_rl);
        this.stampPriceContainer = (LinearLayout) findViewById(R.id.yh_pay_stamp_price_ll);
        this.stampPriceList = (ListView) findViewById(R.id.yh_pay_stamp_price_lv);
        this.balanceNumView.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStampBalance().doubleValue()));
        // The loading indicator stays up until onDataResult receives the response with request id
        // 111.
        showLoading(null);
        ApiClient.getStampList().request(getContext(), 111);
    }

    void initTabBar(){
        vipTopBar = new VipTabBar(getContext(),this.findViewById(R.id.vip_top));
        vipTopBar.setBackListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the refresh starts, so each time it is set, it causes one
        // balance request.
        if (PrefUtils.getBoolean("BuyStampSuccess")) {
            PrefUtils.putBoolean("BuyStampSuccess", false);
            showLoading("refresh_balance");
            ApiClient.getBalance().requestWithTag(getContext(), 120,"refresh_balance");
        }
        // Re-selects the stamp tab on every resume.
        vipTopBar.selectTab(vipTopBar.stampButton);
    }

    @Override
    public void onDataResult(HttpResponse result, int requestId) {
        // Every response, failed or not, hides the loading indicator first. A non-zero ret shows
        // the server's msg and skips both branches below.
        hideLoading();
        JSONObject resultJson = result.getJson();
        int ret = resultJson.optInt("ret");
        if (ret != 0) {
            showToast(""+resultJson.optString("msg"));
        }
        if(ret==0&&requestId==111){
            stampInfo = ResponseParser.parseStamp(resultJson);
            // Each list becomes visible only when its part of the parsed Stamp is non-null, and it
            // stays hidden otherwise.
            if(null!=stampInfo&&null!=stampInfo.getStampNumTags()) {
                stampNumContainer.setVisibility(View.VISIBLE);
                stampNumAdapter = new StampNumAdapter(getContext(), stampInfo.getStampNumTags(), payHandler);
                stampNumList.setAdapter(stampNumAdapter);
            }
            if(null!=stampInfo&&null!=stampInfo.getPriceTags()) {
                stampPriceContainer.setVisibility(View.VISIBLE);
                stampPriceAdapter = new StampPriceAdapter(getContext(), stampInfo.getPriceItems(), payHandler);
                stampPriceList.setAdapter(stampPriceAdapter);
            }
        }
        if (ret == 0 && requestId == 120) {
            hideLoading();
            // The refreshed coin and stamp values go to MyApplication before redisplay.
            // balanceSnapshot is not updated, so the back checks still compare against the opening
            // balance.
            MyApplication.refreshCurrentBalance(null, Double.valueOf(resultJson.optDouble("fcoin")), Double.valueOf(resultJson.optDouble("stamp")));
            this.balanceNumView.setText("" + new DecimalFormat("#,##0").format(MyApplication.user.getStampBalance().doubleValue()));
        }
    }

    private void showExitDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setListener(new ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                vipTopBar.finishAll();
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
        if(balanceSnapshot.equals(""+new DecimalFormat("#,##0").format(MyApplication.user.getStampBalance().doubleValue()))){
            showExitDialog();
        }else {
            vipTopBar.finishAll();
        }
        // Always consumes the key, whichever path was taken.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the top back image is handled. Any other click on this listener does nothing.
        if(v.getId()==R.id.top_vip_back_img){
            if(balanceSnapshot.equals(""+new DecimalFormat("#,##0").format(MyApplication.user.getStampBalance().doubleValue()))){
                showExitDialog();
            }else {
                vipTopBar.finishAll();
            }
        }
    }
}
