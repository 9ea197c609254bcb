package frame.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;

import frame.net.http.HttpCallback;
import frame.net.http.HttpResponse;

/**
 * Base of every screen: the request callbacks, a loading dialog, toasts and the start-a-screen
 * helpers. Replies of requests sent with this screen as receiver arrive in {@link #onResponse},
 * which hands them to {@link #onDataResult}; failures arrive in {@link #onRequestFailed}.
 */
public class FrameActivity extends FragmentActivity implements HttpCallback {

    /** The screen in front (the last one resumed), null when none is alive. */
    public static Activity topActivity;

    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        topActivity = this;
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        if (topActivity == this) {
            topActivity = null;
        }
        super.onDestroy();
    }

    // ------------------------------------------------------------------ contexts

    public Activity getActivity() {
        return this;
    }

    public Context getActivityContext() {
        return this;
    }

    public Context activityContext() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void finishSelf() {
        finish();
    }

    // ------------------------------------------------------------------ request callbacks

    /** A reply to a request this screen sent; by default handed to {@link #onDataResult}. */
    public void onResponse(HttpResponse response, int apiId) {
        onDataResult(response, apiId);
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
    }

    /** A request that got no usable reply: the loading dialog goes and a toast says so. */
    @Override
    public void onRequestFailed(int apiId) {
        dismissLoading();
        showToast("网络连接出错");
        onRequestCancelled(apiId);
    }

    /** Called after {@link #onRequestFailed}: the request ended without a reply. */
    public void onRequestCancelled(int apiId) {
    }

    // ------------------------------------------------------------------ toasts and loading

    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoading(String msg) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg == null ? "" : msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showLoading(String msg, String tag) {
        showLoading(msg);
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void hideLoading() {
        dismissLoading();
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    public void showProgress(String msg) {
        showLoading(msg);
    }

    public void dismissProgress() {
        dismissLoading();
    }

    /** Loading ended without data: the dialog goes and the message is shown. */
    public void showLoadFailed(String msg) {
        dismissLoading();
        showToast(msg);
    }

    /** Asks the user to top up; screens of the app show their own dialog. */
    public void showRechargeDialog() {
        showToast("余额不足");
    }

    public String getInputText(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    // ------------------------------------------------------------------ starting screens

    /** Starts cls with the extras given as key, value, key, value ... */
    public void openActivity(Class<?> cls, Object... keyValuePairs) {
        startActivity(Extras.put(new Intent(this, cls), keyValuePairs));
    }

    public void openActivityAlt(Class<?> cls) {
        openActivity(cls);
    }

    public void openActivityWithExtra(Class<?> cls, String key, Object value) {
        openActivity(cls, key, value);
    }

    public void openActivityWithExtras(Class<?> cls, Object... keyValuePairs) {
        openActivity(cls, keyValuePairs);
    }

    public void gotoActivity(Class<?> cls) {
        openActivity(cls);
    }

    public void gotoActivityWithExtra(Class<?> cls, String key, Object value) {
        openActivity(cls, key, value);
    }

    public void gotoActivityWithExtras(Class<?> cls, Object... keyValuePairs) {
        openActivity(cls, keyValuePairs);
    }

    public void startPage(Class<?> cls, Object... keyValuePairs) {
        openActivity(cls, keyValuePairs);
    }

    public void openPage(Class<?> cls, String key, String value) {
        openActivity(cls, key, value);
    }

    public void jumpToActivity(Class<?> cls, String key, Serializable value) {
        openActivity(cls, key, value);
    }

    public void launchActivity(Class<?> cls, String key, Object value) {
        openActivity(cls, key, value);
    }
}
