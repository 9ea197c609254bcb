/*
 * Shows the user's sign-in calendar and performs a daily sign-in. onCreate fills the header from
 * the current user and asks for the sign log (request 77). A grid tap reaches the handler as
 * message 442, which opens a result dialog and sends the sign-in request (88). A successful
 * sign-in then asks for the balance (99). onDataResult handles all three codes and, when it gets
 * through, recounts the sign-in streak. The logs vector is shared with the grid adapter, and
 * selectedLog and signDialog are set in the handler before the 88 reply uses them.
 */
package com.garnovan.eotvcsb.module.find.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Sign;
import com.garnovan.eotvcsb.bean.SignLog;
import com.garnovan.eotvcsb.module.find.adapter.SignListAdapter;
import com.garnovan.eotvcsb.module.find.dialog.SignDialog;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.view.MyGridView;

import frame.image.ImageLoader;
import frame.net.http.HttpResponse;
import frame.util.LogUtils;
import frame.prefs.PrefUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

public class SignActivity extends BaseActivity {


    private MyGridView gridView;
    private SignListAdapter adapter;
    /**
     * The same Vector is handed to the adapter and filled from each 77 reply, so the grid reads
     * what onDataResult adds.
     */
    private Vector<SignLog> logs = new Vector<>();
    private int signNum;                                //历史签到次数
    private ImageView backImage;
    private SignLog selectedLog;                        //用户点击的某签到按钮
    /**
     * Set from msg.arg2 on a tap; stays -1 until the first tap.
     */
    private int selectedPosition = -1;                  //用户点击的某签到按钮的索引
    private SignDialog signDialog;

    private SimpleDraweeView headImage;
    private TextView nameText;                          //用户名
    private TextView moneyText;                         //银币数量
    private TextView dayNumText;
    private TextView signNumText;                       //历史签到次数

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.yh_find_sign_main);

        // This first dialog is only checked with isShowing; the handler builds a new one each time
        // it opens a dialog.
        signDialog = new SignDialog(R.style.Dialog, this);
        gridView = (MyGridView) findViewById(R.id.find_sign_gridview);
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new SignListAdapter(getActivity(), handler, logs);
        gridView.setAdapter(adapter);
        gridView.setFocusable(false);
        // dismissLoading runs at the top of onDataResult for every reply, so the spinner also
        // closes after 88 and 99.
        showLoading("signActivity");
        ApiClient.signLogRequest().send(getActivity(), 77);

        backImage = (ImageView) findViewById(R.id.find_sign_back_img);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        headImage = (SimpleDraweeView) findViewById(R.id.yh_find_sign_main_head_img);
        nameText = (TextView) findViewById(R.id.yh_find_sign_main_tv_name);
        moneyText = (TextView) findViewById(R.id.yh_find_sign_main_tv_money);
        dayNumText = (TextView) findViewById(R.id.yh_find_sign_main_tv_daynum);
        signNumText = (TextView) findViewById(R.id.yh_find_sign_main_sign_num);

        // Reads MyApplication.user directly, so a user must already be set when this screen opens.
        headImage.setImageURI(Uri.parse(ImageUrls.toFullUrl(MyApplication.user.getAvatar())));
        nameText.setText(MyApplication.user.getNickname());
        // "#,##0" groups thousands and drops decimals with rounding, e.g. 12345.6 becomes
        // "12,346".
        moneyText.setText("领取银币数：" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin()));


    }

    /**
     * 显示签到获得的具体物品
     */
    protected void showSignResult(Sign sign) {
        // Type -1 shows the amount in addedText plus the name; type 0 puts "奖励N银币" in the name
        // line with no added text; any other type loads a goods image from its URL. The (int) cast
        // truncates, so 5.9 shows as 5.
        if (sign.getType() == -1) {
            signDialog.addedText.setVisibility(View.VISIBLE);
            signDialog.addedText.setText((int) sign.getAmount() + "银币");
            signDialog.nameText.setText("" + sign.getName());
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.goodsIcon.setVisibility(View.GONE);
        } else if (sign.getType() == 0) {
            signDialog.addedText.setVisibility(View.GONE);
            signDialog.nameText.setText("奖励" + (int) sign.getAmount() + "银币");
            signDialog.coinIcon.setVisibility(View.VISIBLE);
            signDialog.goodsIcon.setVisibility(View.GONE);
        } else {
            signDialog.coinIcon.setVisibility(View.GONE);
            signDialog.goodsIcon.setVisibility(View.VISIBLE);
            new ImageLoader(sign.getImageUrl(), null).load(signDialog.goodsIcon, 300);
            signDialog.addedText.setVisibility(View.GONE);

            signDialog.nameText.setText("" + sign.getName());
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 442 is the tap message from the adapter: obj carries the tapped SignLog and arg2 its
            // position.
            if (msg.what == 442) {
                selectedLog = (SignLog) msg.obj;
                selectedPosition = msg.arg2;


                // A new dialog is built and the sign-in request sent only while none is showing, so
                // a second tap before the reply sends nothing. showSignResult then writes into it.
                if (!signDialog.isShowing()) {
                    signDialog = new SignDialog(R.style.Dialog, SignActivity.this);
                    signDialog.show();
                    ApiClient.signInRequest().send(getActivity(), 88);
                }


            }
        }


    };

    @Override
    public void onDataResult(HttpResponse response, int requestCode) {
        // A non-zero ret of 77 or 99 ends processing here, before the streak count at the end runs;
        // 88 handles its own ret values below.
        dismissLoading();
        // optInt gives 0 when ret is missing, so such a reply is treated as success.
        JSONObject object = response.getJson();
        int ret = object.optInt("ret");

        // 总体错误
        if (ret != 0 && requestCode != 88) {
            showToast("" + object.optString("msg"));
            return;
        }
        if (requestCode == 77 && ret == 0) {
            Vector<SignLog> signLogs = ResponseParser.parseSignLogs(object);
            // New entries are appended to the existing logs, not swapped in.
            logs.addAll(signLogs);
            adapter.setSignLogs(logs);
            signNum = object.optInt("sign_num");
            signNumText.setText("" + signNum);

        }

        if (requestCode == 88) {
            if (response.getJson().optInt("ret") == 0) {
                Sign sign = ResponseParser.parseSign(response.getJson());
                showSignResult(sign);
                // selectedLog is the day tapped in the handler; marking it signed locally lets the
                // grid redraw without asking for the log again.
                selectedLog.setStatus(1);
                adapter.notifyDataSetChanged();
                showToast("签到成功");
                signDialog.show();

                // Sets the app-wide signed flag so other screens see today's sign-in.
                if (!MyApplication.redPointNews.hasSigned()) {
                    MyApplication.redPointNews.setSigned(true);
                }
                // The stored value is the date as yyyy-MM-dd joined directly to the user id with
                // no separator.
                PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId());
                // The balance reply comes back as request 99 below and refreshes the coin count in
                // the header.
                ApiClient.balanceRequest().send(getActivity(), 99, "refresh_balance");


            } else if (response.getJson().optInt("ret") == 2) {
                PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + MyApplication.user.getUserId());

            } else {
                showToast(response.getJson().optString("msg"));
            }

        }
        if (requestCode == 99 && ret == 0) {
            // After the balance is updated the header is rewritten with the same format used in
            // onCreate.
            MyApplication.refreshCurrentBalance(object.optDouble("coin"), object.optDouble("fcoin"));
            moneyText.setText("领取银币数：" + new DecimalFormat("#,##0").format(MyApplication.user.getSilverCoin()));

        }

        // 统计截至当天的连续签到天数
        int todayIndex = 0;
        // todayIndex is the last index whose log is today, or 0 if none is. Signed entries are counted
        // from the start through that index, and any unsigned entry resets the count. Example:
        // statuses 1,0,1,1 with today at index 3 give 2.
        int signNumber = 0;
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i).isToday()) {
                todayIndex = i;
            }
        }
            // With no logs the loop does not run, the count stays 0 and the view shows "00".
            for (int i = 0; i < todayIndex + 1 && i < logs.size(); i++) {
                if (logs.get(i).getStatus() == 1) {
                    signNumber += 1;
                } else {
                    signNumber = 0;
                }
            }
        String dayCount = signNumber + "";
        LogUtils.log("SignActivity   ",dayCount);
        // Single digits get a leading zero, so 7 shows as "07" while 12 stays "12".
        if (dayCount.length() == 1) {
            dayNumText.setText("0" + dayCount);

        } else {

            dayNumText.setText(dayCount);
        }
    }
}
