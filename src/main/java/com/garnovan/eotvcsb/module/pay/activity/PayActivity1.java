package com.garnovan.eotvcsb.module.pay.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.PayTag;
import com.garnovan.eotvcsb.view.PlainScreen;

import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import org.json.JSONObject;

/**
 * The payment screen of RechargeVoiceActivity / RechargeStampActivity ("PayTag" and the return type). It orders the
 * package from the server, pays it with Alipay's PayTask and asks the server whether the order is paid. Only a paid
 * order sets the flag its caller refreshes on ("MineBuyCoinSuccess" for coins, "BuyStampSuccess" for stamps).
 */
public class PayActivity1 extends BaseActivity {

    private PayTag payTag;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlainScreen.show(this, "支付");
        payTag = (PayTag) getIntent().getSerializableExtra("PayTag");
        if (payTag != null) {
            showLoading("");
            ApiClient.createOrder(payTag.getId()).send(getActivity(), 1);
        }
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
        hideLoading();
        JSONObject json = response.getJson();
        if (json.optInt("ret") != 0) {
            showToast(json.optString("msg"));
        } else if (apiId == 1) {
            orderId = json.optString("orderId");
            final String orderInfo = "out_trade_no=" + orderId + "&total_amount=" + json.optString("price")
                    + "&subject=" + payTag.getName();
            final PayTask task = new PayTask(this);
            new Thread(() -> {
                task.pay(orderInfo, true);
                new Handler(Looper.getMainLooper()).post(() -> ApiClient.queryOrder(orderId).send(getActivity(), 2));
            }).start();
        } else if (apiId == 2) {
            if (json.optBoolean("paid")) {
                PrefUtils.putBoolean("RechargeStamp".equals(payTag.getSource()) ? "BuyStampSuccess" : "MineBuyCoinSuccess", true);
                showToast("支付成功");
                finish();
            } else {
                PlainScreen.setContent(this, PlainScreen.describe(getIntent()) + "\n未支付");
                showToast("支付未完成");
            }
        }
    }
}
