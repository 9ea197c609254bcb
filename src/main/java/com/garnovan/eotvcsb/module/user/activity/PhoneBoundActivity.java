/*
 * Links a phone number and password to the account or, when an editUser extra arrives, registers a
 * new account by phone. The code button sends request 111 and starts a one-second Timer whose task
 * posts messages 144 and 145 to uiHandler, which repaints the button on the main thread. The
 * countdown stops when that request fails or is cancelled, or when the screen is destroyed. The
 * complete button validates the fields and sends 222 (bind) or 333 (register). onDataResult
 * handles each reply by its request code, and a successful 333 chains into 444 before
 * BindInvitationCodeActivity opens.
 */
package com.garnovan.eotvcsb.module.user.activity;

import android.content.Intent;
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
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.recevier.Receiver;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;

import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class PhoneBoundActivity extends BaseActivity {
    private LinearLayout backLayout;
    private EditText phoneEdit;
    private EditText verificationEdit;
    private EditText passwordEdit;
    private Button verificationButton;
    private Button completeButton;
    private LinearLayout verificationLayout;
    private String phoneNumber;
    /**
     * Set from the returnClassAfterPay extra and read only after a successful bind (222), to
     * choose between jumping to MyApplication.returnClassAfterPay and finishing.
     */
    private Boolean returnAfterPay;
    /**
     * Written on the main thread when a code is requested and decremented by the timer task, which
     * reads it back to choose message 144 or 145.
     */
    private int countdownSeconds;

    /**
     * From the mGuideType extra, default 0; the value 2 hides the back layout and swallows the
     * back key.
     */
    private int guideType;
    /**
     * A non-null value makes the complete button register (333) instead of bind, and it is later
     * sent with completeUserInfo in step 444.
     */
    private User editUser;
    /**
     * Null while no countdown runs; every path that stops the countdown cancels it and sets it
     * back to null.
     */
    private Timer countdownTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bound_main);
        Intent intent = getIntent();
        returnAfterPay = intent.getBooleanExtra("returnClassAfterPay", false);
        editUser = (User) intent.getSerializableExtra("editUser");
        guideType = intent.getIntExtra("mGuideType", 0);

        initViews();
    }

    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper and can touch the button for the timer task.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 144:// 倒计时刷新
                    // The else branch covers a 144 handled after the count already fell to 0; it
                    // draws the idle label but leaves enabling to 145.
                    if (countdownSeconds > 0) {
                        verificationButton.setText("剩余" + countdownSeconds + "s");
                        verificationButton.setBackgroundResource(R.drawable.verification_code_ash_bg);
                    } else {
                        verificationButton.setText("获取验证码");
                        verificationButton.setBackgroundResource(R.drawable.verification_code_green_bg);
                    }
                    break;
                case 145:// 倒计时结束
                    verificationButton.setEnabled(true);
                    verificationButton.setText("获取验证码");
                    verificationButton.setBackgroundResource(R.drawable.verification_code_green_bg);
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Must run after setContentView, because the view lookups depend on the inflated layout.
     */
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
        // A logged-in user with account type 1 gets no code row, which also skips the empty-code
        // check, since that check applies only while the row is VISIBLE.
        if (MyApplication.user != null) {
            if (MyApplication.user.getAccountType() == 1) {
                verificationLayout.setVisibility(View.GONE);
            }
        }
        if (guideType == 2) {// 引导类型 2 不显示返回按钮
            backLayout.setVisibility(View.GONE);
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
                        // The countdown starts as soon as the request is sent, not when it
                        // answers.
                        ApiClient.requestVerificationCode(
                                phone).send(getActivity(),
                                111);
                        // The task first runs at delay 0, so tick 1 makes this 60 and shows 剩余60s,
                        // tick 60 shows 1s, and tick 61 reaches 0, cancels the timer and sends
                        // 145, about 60 seconds after the click.
                        countdownSeconds = 61;
                        verificationButton.setEnabled(false);
                        startCountdown();
                    }

                    break;
                case R.id.phone_bound_complete_btn:
                    // Kept in a field so the 222 success branch can save the number that was
                    // actually submitted.
                    phoneNumber = phoneEdit.getText().toString();
                    String verificationCode = verificationEdit.getText()
                            .toString();
                    String pw = passwordEdit.getText().toString();
                    // The checks run in order and stop at the first failure with a toast; the
                    // loading view and a request come only when all of them pass.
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
                        // Registration sends 333, whose reply goes on to 444; otherwise 222 binds
                        // the phone to the current account.
                        if (editUser != null) {
                            ApiClient.registerByPhone(
                                    phoneNumber, pw,
                                    verificationCode).send(getActivity(),
                                    333);
                        } else {
                            ApiClient.bindPhone(
                                    phoneNumber, verificationCode, pw).send(getActivity(),
                                    222);
                        }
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
                // The server message is shown whether or not the code was sent.
                showToast(response.getString("msg"));
                // A non-zero ret ends the countdown early and restores the idle button.
                if (json.optInt("ret") != 0) {
                    if (countdownTimer != null) {
                        countdownTimer.cancel();
                        countdownTimer = null;
                    }
                    verificationButton.setEnabled(true);
                    verificationButton.setText("获取验证码");
                    verificationButton
                            .setBackgroundResource(R.drawable.verification_code_green_bg);
                }
                break;
            case 222:// 绑定手机号
                hideLoading();
                if (json.optInt("ret") == 0) {
                    showToast("绑定手机号成功！");
                    // 记录下来当前绑定的手机号
                    PrefUtils.putString("bound_phone_number", phoneNumber);
                    // If the stored class is already in the task, CLEAR_TOP closes the activities
                    // above it and SINGLE_TOP hands that instance this intent instead of creating
                    // a new one.
                    if (returnAfterPay && MyApplication.returnClassAfterPay != null) {
                        Intent intent = new Intent(getActivity(), MyApplication.returnClassAfterPay);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                        // Cleared so that a later bind does not redirect to the same screen.
                        MyApplication.returnClassAfterPay = null;
                    } else {
                        finish();
                    }
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            case 333:// 手机号注册
                hideLoading();
                if (json.optInt("ret") == 0) {
                    // The user built from the response gets both tokens and is stored and saved
                    // before connectIm() and the two broadcasts run.
                    String loginToken = json.optString("token");
                    String ryToken = json.optString("rctoken");
                    User user = ResponseParser.parseUser(json);
                    user.setToken(loginToken);
                    user.setRcToken(ryToken);
                    MyApplication.user = user;
                    MyApplication.save();

                    MyApplication.connectIm();

                    Intent rs = new Intent(this, Receiver.class);
                    rs.setAction("startNewsService");
                    sendBroadcast(rs);

                    // 开始请求运营配置数据广播
                    LogUtils.d("xxx", "登录成功开始发送请求运营配置数据广播");
                    Intent dataConfig = new Intent(this, Receiver.class);
                    dataConfig.setAction("startDataConfigService");
                    sendBroadcast(dataConfig);

                    // Kept so that case 444 can copy this user's id and login token onto the user
                    // it parses from the next reply.
                    MyApplication.editUser = user;
                    PrefUtils.putString("loginName", phoneNumber);
                    PrefUtils.putBoolean("is_regist_new", true);
                    recordRegistrationDates();
                    showLoading(null);
                    // Sends the new id and login token with the editUser extra; the 444 reply
                    // completes the registration.
                    ApiClient.completeUserInfo(
                            user.getId(), loginToken, editUser).send(getActivity(),
                            444);
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            case 444:// 补充信息
                hideLoading();
                if (json.optInt("ret") == 0) {
                    showToast("注册成功");
                    // Gets the id and login token saved from the 333 reply plus this reply's
                    // rctoken, so this branch needs MyApplication.editUser set by case 333.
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
                // Runs whether or not ret was 0, so any 444 reply opens the invitation-code
                // screen.
                openActivityWithExtra(BindInvitationCodeActivity.class, "isFromGirlRegist", true);
                break;
            default:
                break;
        }
    }

    /**
     * 保存注册人和登录人的时间
     */
    private void recordRegistrationDates() {
        // One yyyy-MM-dd string in the default locale is written to both the registration and the
        // login date keys.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        String format = formatter.format(new Date());
        PrefUtils.putString("userRegistDate", format);
        PrefUtils.putString("userLoginDate", format);
        MyApplication.isNewUser = true;
        ChatLimiter.reset();
        ChatLimiter.refresh();
    }

    /**
     * Only a cancelled code request (111) is undone here; other codes get just the base handling.
     */
    @Override
    public void onRequestCancelled(int responseCode) {
        super.onRequestCancelled(responseCode);
        if (responseCode == 111) {
            verificationButton.setEnabled(true);
            verificationButton.setText("获取验证码");
            verificationButton
                    .setBackgroundResource(R.drawable.verification_code_green_bg);
            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }
        }
    }

    /**
     * Without this the timer task would keep posting messages after the activity is gone.
     */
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
        // Cancels an earlier countdown so that a second click does not leave two tasks counting.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final Timer timer = new Timer();
        countdownTimer = timer;
        countdownTimer.schedule(new java.util.TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so it only posts messages and leaves the
                // views to uiHandler.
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
        // Returning true reports the back press as handled, so the base class never sees it and
        // the activity stays open.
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
