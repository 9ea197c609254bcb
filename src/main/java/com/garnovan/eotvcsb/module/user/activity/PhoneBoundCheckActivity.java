/*
 * Completes phone binding for the current account: the user enters a phone, a code and a password,
 * and a successful check opens AlterPortraitActivity. The code button sends request 111 and starts
 * a one-second Timer whose task posts 144 and 145 to uiHandler, which updates the button text and
 * colour on the main thread. A failed or cancelled code request or onDestroy cancels the timer.
 * onDataResult dispatches on the request code.
 */
package com.garnovan.eotvcsb.module.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.util.Timer;

import org.json.JSONObject;

/**
 * 完善手机号
 */
public class PhoneBoundCheckActivity extends BaseActivity {
    private LinearLayout backLayout;
    private EditText phoneEdit;
    private EditText verificationEdit;
    private EditText passwordEdit;
    private Button verificationButton;
    private Button completeButton;
    private LinearLayout verificationLayout;
    private String phoneNumber;
    /**
     * Set to 61 on the main thread and decremented by the timer task, which uses it to choose 144
     * or 145.
     */
    private int countdownSeconds;

    /**
     * From the mGuideType extra and read only by onKeyDown, where 2 swallows the back key.
     */
    private int guideType;
    /**
     * Null while idle; each stop path cancels it and clears it.
     */
    private Timer countdownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bound_check_main);
        Intent intent = getIntent();
        guideType = intent.getIntExtra("mGuideType", 0);

        initViews();
    }

    /**
     * Created on the main thread, so it is bound to the main looper and can safely change the
     * button for the timer task.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 144:// 倒计时刷新
                    // A 144 handled after the count reached 0 shows the idle label but leaves
                    // enabling the button to 145.
                    if (countdownSeconds > 0) {
                        verificationButton.setText("剩余" + countdownSeconds + "s");
                        // Grey text while counting; the idle state uses the subject_color
                        // resource.
                        verificationButton.setTextColor(Color.parseColor("#c5c4c5"));
                    } else {
                        verificationButton.setText("获取验证码");
                        verificationButton.setTextColor(getResources().getColor(R.color.subject_color));
                    }
                    break;
                case 145:// 倒计时结束
                    verificationButton.setEnabled(true);
                    verificationButton.setText("获取验证码");
                    verificationButton.setTextColor(getResources().getColor(R.color.subject_color));
                    break;

                default:
                    break;
            }
        };
    };

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.phone_bound_back_ly);
        backLayout.setOnClickListener(clickListener);
        phoneEdit = (EditText) findViewById(R.id.phone_bound_phone_edt);
        verificationEdit = (EditText) findViewById(R.id.phone_bound_verification_edt);
        passwordEdit = (EditText) findViewById(R.id.phone_bound_password_edt);
        verificationButton = (Button) findViewById(R.id.phone_bound_verification_btn);
        verificationButton.setOnClickListener(clickListener);
        completeButton = (Button) findViewById(R.id.phone_bound_complete_btn);
        completeButton.setOnClickListener(clickListener);
        verificationLayout = (LinearLayout) findViewById(R.id.phone_bound_verification_ll);
        // Account type 1 forces the code row visible, which makes an empty code fail validation;
        // otherwise the row keeps the layout's visibility.
        if (MyApplication.user != null) {
            if (MyApplication.user.getAccountType() == 1) {
                verificationLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.phone_bound_back_ly:
                    finish();
                    break;
                case R.id.phone_bound_verification_btn:
                    String phone = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        showToast("手机号不能为空");
                    } else if (!ImageUrls.isPhoneNumber(phone)) {
                        showToast("手机号格式不正确");
                    } else {
                        ApiClient.requestVerificationCode(
                                phone).send(getActivity(),
                                111);
                        // The first tick runs at once, so the button shows 剩余60s down to 1s, and
                        // the 61st tick hits 0 and sends 145 about 60 seconds later.
                        countdownSeconds = 61;
                        verificationButton.setEnabled(false);
                        startCountdown();
                    }

                    break;
                case R.id.phone_bound_complete_btn:
                    // Kept in a field so the 222 success branch stores the submitted number.
                    phoneNumber = phoneEdit.getText().toString();
                    String verificationCode = verificationEdit.getText()
                            .toString();
                    String pw = passwordEdit.getText().toString();
                    // The first failing check shows its toast and stops; a request goes out only
                    // when all pass.
                    if (phoneNumber.length() == 0) {
                        showToast("手机号不能为空");
                    } else if (!ImageUrls.isPhoneNumber(phoneNumber)) {
                        showToast("手机号格式不正确");
                    } else if (verificationLayout.getVisibility() == View.VISIBLE
                            && verificationCode.length() == 0) {
                        showToast("验证码不能为空");
                    } else if (pw.length() == 0) {
                        showToast("密码不能为空");
                    } else {
                        showLoading(null);
                        // The code may be empty when the row is hidden.
                        ApiClient.checkBindPhone(
                                phoneNumber, verificationCode, pw).send(getActivity(),
                                222);
                    }
                    break;
            }
        }
    };

    @Override
    public void onDataResult(HttpResponse response, int responseCode) {
        JSONObject json = response.getJson();
        switch (responseCode) {
            case 111:// 获取验证码
                showToast(response.getString("msg"));
                // A non-zero ret ends the countdown early and restores the idle button.
                if (json.optInt("ret") != 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    verificationButton.setEnabled(true);
                    verificationButton.setText("获取验证码");
                    verificationButton.setTextColor(getResources().getColor(R.color.subject_color));
                }
                break;
            case 222:// 绑定手机号
                hideLoading();
                if (json.optInt("ret") == 0) {
                    showToast("绑定手机号成功！");
                    // 记录下来当前绑定的手机号
                    PrefUtils.putString("bound_phone_number", phoneNumber);
                    // 跳转头像和昵称界面
                    openActivity(AlterPortraitActivity.class);
                    // The bind is done, so this screen closes behind the portrait screen.
                    finish();
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            case 444:// 补充信息
                hideLoading();
                // Copies the id and token from MyApplication.editUser, so that must be non-null
                // here; it is cleared after saving and reconnecting.
                if (json.optInt("ret") == 0) {
                    showToast("注册成功");
                    MyApplication.user = ResponseParser.parseUser(json);
                    MyApplication.user.setId(MyApplication.editUser.getId());
                    MyApplication.user.setToken(MyApplication.editUser.getToken());
                    MyApplication.user.setRcToken(json.optString("rctoken"));
                    MyApplication.save();
                    MyApplication.connectIm();
                    MyApplication.editUser = null;

                } else {
                    showToast(response.getString("msg"));
                }
                // Runs whatever ret was.
                openActivityWithExtra(BindInvitationCodeActivity.class, "isFromGirlRegist", true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestCancelled(int responseCode) {
        super.onRequestCancelled(responseCode);
        if (responseCode == 111) {
            verificationButton.setEnabled(true);
            verificationButton.setText("获取验证码");
            verificationButton.setTextColor(getResources().getColor(R.color.subject_color));
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    };

    /**
     * 倒计时使用
     */
    public void startCountdown() {
        // Cancels a previous countdown so repeated clicks do not stack tasks.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final Timer timer = new Timer();
        countdownTimer = timer;
        countdownTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread and leaves view changes to uiHandler.
                countdownSeconds = countdownSeconds - 1;
                if (countdownSeconds < 1) {
                    // Its own timer, as the main thread may have cleared the field meanwhile.
                    timer.cancel();
                    uiHandler
                            .sendEmptyMessage(145);
                } else {
                    uiHandler.sendEmptyMessage(144);
                }
            }
        }, 0, 1 * 1000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for back when guideType is 2 keeps the base class from finishing the
        // activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (guideType == 2) {// 引导类型 2 屏蔽back键
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
        }
        return super.onKeyDown(keyCode, event);
    }
}
