/*
 * Runs the phone-credit claim screen. Each resume sends two requests, one for the user's claim
 * status and one for VIP credit records, and onDataResult routes each reply by its request code.
 * The status reply picks among the claimable, not-yet-due, task-progress and no-claim layouts. The
 * records reply fills a non-interactive list that a Timer scrolls every two seconds. Submitting a
 * number goes through a ConfirmDialog whose confirm sends a third request; when that succeeds, the
 * number is stored for the user and the screen closes.
 */
package com.garnovan.eotvcsb.module.pay.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.bean.Vip;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.module.date.view.ConfirmDialog;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.pay.adapter.VipPhoneAdapter;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

//话费模块
public class PrepaidActivity extends BaseActivity {
    private LinearLayout returnLayout, aboveLayout, belowLayout;
    private TextView statusText, priceText, timeText, proportionText;
    private TextView detailsText, repeatText;
    private EditText phoneEdit;
    private Button billButton;
    private ImageView proportionImage,  backImage;
    /**
     * Taken from proportionImage in initViews. Its level, from 0 to 10000, sets how much of the
     * progress image is drawn in status 3.
     */
    ClipDrawable proportionDrawable;
    private RelativeLayout proportionLayout,titleLayout;
    private ListView vipPhoneList;
    private RelativeLayout noReceiveLayout;
    private Button vipButton;
    /**
     * Created at most once, on the first records reply that has entries, and cancelled in
     * onDestroy.
     */
    Timer scrollTimer;
    /**
     * Set from the input field when the bill button is clicked. It is read later by the confirm
     * listener and by the submit reply, which stores it.
     */
    private String phoneNumber;
    /**
     * Built on the first submit that passes validation and reused after that.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid_main);
        initViews();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // One loading indicator covers both requests, and whichever reply arrives first hides it
        // in onDataResult.
        showLoading("");
        // Request codes 111, 123 and 222 are matched by the switch in onDataResult, so any new
        // request needs its own code there.
        ApiClient.getPrepaidStatus().send(getActivity(), 111);

        // Fetched on every resume, so the adapter is rebuilt each time while the scroll timer is
        // kept.
        ApiClient.getVipBillRecords(1).send(getActivity(), 123);

        // Closes a confirm dialog that was still open when the user left the screen.
        if (confirmDialog!=null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    private void initViews() {

        returnLayout = (LinearLayout) findViewById(R.id.prepaid_return_ll);
        returnLayout.setOnClickListener(clickListener);

        aboveLayout = (LinearLayout)findViewById(R.id.prepaid_above_ll);
        belowLayout = (LinearLayout)findViewById(R.id.prepaid_below_ll);
        belowLayout.setOnClickListener(clickListener);

        noReceiveLayout = (RelativeLayout) findViewById(R.id.prepaid_noreceive_ll);
        titleLayout = (RelativeLayout) findViewById(R.id.prepaid_title_rl);
        backImage = (ImageView)findViewById(R.id.prepaid_back);

        vipPhoneList = (ListView)findViewById(R.id.vip_phone_lv);
        // Disabled so taps do nothing; the list only moves when the timer scrolls it.
        vipPhoneList.setEnabled(false);
        repeatText = (TextView)findViewById(R.id.prepaid_repeat_tx);

        phoneEdit = (EditText)findViewById(R.id.prepaid_phone_et);
        billButton = (Button) findViewById(R.id.prepaid_bill_btn);

        billButton.setOnClickListener(clickListener);

        vipButton = (Button)findViewById(R.id.prepaid_vip_btn);
        vipButton.setOnClickListener(clickListener);

        proportionImage = (ImageView) findViewById(R.id.prepaid_proportion_img);
        statusText = (TextView) findViewById(R.id.prepaid_status_tx);
        priceText = (TextView) findViewById(R.id.prepaid_price_tx);
        timeText = (TextView) findViewById(R.id.prepaid_time_tx);
        proportionLayout = (RelativeLayout) findViewById(R.id.prepaid_proportion_rl);
        proportionText = (TextView) findViewById(R.id.prepaid_proportion_tx);

        detailsText = (TextView) findViewById(R.id.prepaid_details_tx);
        detailsText.setOnClickListener(clickListener);

        // The cast requires the layout's image drawable to be a ClipDrawable; any other drawable
        // throws ClassCastException here.
        proportionDrawable = (ClipDrawable) proportionImage.getDrawable();

    }


    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prepaid_return_ll:
                    finish();
                    break;
                case R.id.prepaid_below_ll:
                    openActivity(GainFcionActivity.class);
                    break;
                case R.id.prepaid_bill_btn:
                    // The empty check runs first and the format check through
                    // ImageUrls.isPhoneNumber second. Only a number that passes both reaches the
                    // dialog.
                    phoneNumber = getInputText(phoneEdit);
                    if (TextUtils.isEmpty(phoneNumber)) {
                        showToast("手机号不能为空");
                    } else if (!ImageUrls.isPhoneNumber(phoneNumber)) {
                        showToast("手机号格式不对");
                    } else {

                        // The back button handler is attached only when the dialog is built, since
                        // it never changes.
                        if (confirmDialog == null) {
                            confirmDialog = new ConfirmDialog(PrepaidActivity.this, R.style.Dialog);

                            confirmDialog.leftButton.setText("返回");
                            confirmDialog.rightButton.setText("提交");
                            confirmDialog.leftButton.setOnClickListener(new View.OnClickListener() {
                                @Override
								public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                        confirmDialog.setMessage(phoneNumber + "\r\n" + "请确保您所填写的手机号是您自己或朋友的，否则就便宜别人了哦");
                        // Replaced on every submit. The listener reads the phoneNumber field when
                        // confirm is pressed, and that field holds the number validated on this
                        // click.
                        confirmDialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                            @Override
							public void onConfirm() {
                                showLoading("");
                                // The reply comes back to onDataResult with code 222.
                                ApiClient.submitPhoneBill(phoneNumber).send(getActivity(), 222);
                            }
                        });
                        confirmDialog.show();
                    }
                    break;
                case R.id.prepaid_vip_btn:
                     // Actual VIPs go to renewal. Others open VipActivity with extras that name
                     // this class as the screen to return to after a successful purchase.
                     if(MyApplication.isActualVip()){
                        openActivity(VipRenewActivity.class);
                    }else{
                        openActivityWithExtras(VipActivity.class, "is_show_free_desc", "no", "jump_class_after_openvip_success", PrepaidActivity.class);
                    }
                    break;
                case R.id.prepaid_details_tx:
                    openActivity(EventDetailsActivity.class);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDataResult(HttpResponse response,int requestCode) {
        super.onDataResult(response,requestCode);
        JSONObject content = response.getJson();
        hideLoading();
        // Any non-zero ret shows the server message and returns, so none of the request branches
        // below run for a failed reply.
        if (content.optInt("ret") != 0) {
            showToast(content.optString("msg"));
            return;
        }
        switch (requestCode) {
            case 111:
                // Status 1 enables the submit button. Statuses 2 and 3 show the same card with the
                // button disabled, and 4 and 5 show the no-claim layout. Any other value leaves
                // the views unchanged.
                if (content.optInt("status") == 1) {
                    // 可领取
                    aboveLayout.setVisibility(View.VISIBLE);
                    belowLayout.setVisibility(View.VISIBLE);
                    proportionLayout.setVisibility(View.GONE);

                    statusText.setText("本次可领取话费：");
                    priceText.setText("20元");
                    timeText.setText("领取时间 ：" + content.optString("start_date") + "-" + content.optString("end_date"));

                    billButton.setBackgroundResource(R.drawable.prepaid_bill_btn_pre_bg);
                    billButton.setEnabled(true);

                    // A value of "0" clears the field instead of showing a 0 in it.
                    if (content.optString("phone_num").equals("0")) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(content.optString("phone_num"));
                    }

                    detailsText.setVisibility(View.VISIBLE);
                } else if (content.optInt("status") == 2) {
                    // 不可领取
                    aboveLayout.setVisibility(View.VISIBLE);

                    statusText.setText("您还未到领取话费时间，不可领取！");
                    priceText.setVisibility(View.GONE);
                    timeText.setText("下次领取时间 ：" + content.optString("start_date") + "-" + content.optString("end_date"));

                    billButton.setBackgroundResource(R.drawable.prepaid_bill_btn_nor_bg);
                    billButton.setEnabled(false);

                    if (content.optString("phone_num").equals("0")) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(content.optString("phone_num"));
                    }

                    detailsText.setVisibility(View.VISIBLE);
                } else if (content.optInt("status") == 3) {
                    // 显示任务完成进度
                    aboveLayout.setVisibility(View.VISIBLE);
                    belowLayout.setVisibility(View.VISIBLE);

                    statusText.setText("本次可领取话费：");
                    priceText.setText("20元");
                    proportionText.setText(content.optInt("task_count") + "/" + content.optInt("all_task_count"));
                    timeText.setText("领取时间：" + content.optString("start_date") + "-" + content.optString("end_date"));
                    // Scales the progress to ClipDrawable's 0 to 10000 range. Multiplying before
                    // the integer division keeps small fractions: 3 of 5 tasks gives 30000 / 5 =
                    // 6000, so 60% of the image shows, whereas 3 / 5 alone would be 0. The
                    // division needs all_task_count to be non-zero, and optInt yields 0 when the
                    // key is missing.
                    proportionDrawable.setLevel((content.optInt("task_count") * 10000) / content.optInt("all_task_count"));

                    billButton.setBackgroundResource(R.drawable.prepaid_bill_btn_nor_bg);
                    billButton.setEnabled(false);

                    if (content.optString("phone_num").equals("0")) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(content.optString("phone_num"));
                    }

                    detailsText.setVisibility(View.VISIBLE);
                } else if (content.optInt("status") == 4) {
                    noReceiveLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    vipButton.setVisibility(View.VISIBLE);
                    detailsText.setVisibility(View.GONE);
                } else if (content.optInt("status") == 5) {
                    noReceiveLayout.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    vipButton.setVisibility(View.VISIBLE);
                    detailsText.setVisibility(View.GONE);
                }
                break;
            case 123:
                if (content.optInt("ret")==0) {
                    Vip vipUserBill=ResponseParser.parseVip(content);
                    // When the records are null or empty, the list gets no adapter and no timer
                    // starts.
                    if (vipUserBill.getRecords()!=null && vipUserBill.getRecords().size()>0) {
                        VipPhoneAdapter adapter=new VipPhoneAdapter(getActivity(),vipUserBill.getRecords(),null);
                        vipPhoneList.setAdapter(adapter);
                        // Defers the timer setup to a later pass of the main thread, after the
                        // adapter has been set.
                        vipPhoneList.post(new Runnable() {
                            @Override
                            public void run() {
                                // The null check keeps a single timer across resumes. Later
                                // replies only swap the adapter, and the running task keeps its
                                // position.
                                if (scrollTimer==null) {
                                    scrollTimer=new Timer();
                                    // 每两秒滚动到下一条记录，到末尾后从头开始
                                    scrollTimer.schedule(new TimerTask() {
                                        // The counter is only read and written inside the runnable
                                        // posted to the list, so only the main thread touches it.
                                        int position=0;

                                        @Override
                                        public void run() {
                                            // The timer thread only posts; the list is read and
                                            // scrolled on the main thread.
                                            vipPhoneList.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    position++;
                                                    // The wrap check uses the live item count, so a new
                                                    // adapter with fewer rows sends the list back to the
                                                    // top. With 3 rows, the first tick runs at delay 0
                                                    // and increments before scrolling, so positions go
                                                    // 1, 2, 0, 1 and so on.
                                                    if (position>=vipPhoneList.getCount()) {
                                                        position=0;
                                                    }
                                                    vipPhoneList.smoothScrollToPositionFromTop(position, 0);
                                                }
                                            });
                                        }
                                    }, 0, 2000);
                                }
                            }
                        });
                    }
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            case 222:
                showToast(content.optString("msg"));
                // Keyed with the user's id so each account keeps its own last submitted number.
                // This needs MyApplication.user to be set when the reply arrives.
                PrefUtils.putString("vip_phone_bill"+MyApplication.user.getId(), phoneNumber);
                // Closes the screen right after a successful submit, so the status is not reloaded
                // here.
                finish();
                break;
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel stops further ticks, but a scroll runnable already posted to the list can still
		// run once.
		if (scrollTimer!=null) {
			scrollTimer.cancel();
		}
	}
}
