package frame.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import frame.net.http.HttpCallback;
import frame.net.http.HttpResponse;

/**
 * Base of the app's fragments: requests sent with the fragment as receiver reply to
 * {@link #onDataResult} / {@link #onRequestFailed} (on the main thread, only while it is attached),
 * plus a loading dialog and toasts.
 */
public class BaseFragment extends Fragment implements HttpCallback {

    private ProgressDialog loadingDialog;

    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
    }

    /** No usable reply: the loading dialog goes, a toast says so, then {@link #onRequestError(int)}. */
    @Override
    public void onRequestFailed(int apiId) {
        dismissLoading();
        showToast("网络连接出错");
        onRequestError(apiId);
    }

    /** Called after {@link #onRequestFailed}: the request ended without a reply. */
    public void onRequestError(int apiId) {
    }

    @Override
    public void onDestroyView() {
        dismissLoading();
        super.onDestroyView();
    }

    // ------------------------------------------------------------------ toasts and loading

    public void showToast(String msg) {
        if (getActivity() != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showErrorTip(String msg) {
        showToast(msg);
    }

    public void showLoading(String msg) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(activity);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(msg == null ? "" : msg);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog(String msg) {
        showLoading(msg);
    }

    public void hideLoadingDialog() {
        dismissLoading();
    }

    /** The host screen's top-up dialog. */
    public void showRechargeDialog() {
        if (getActivity() instanceof FrameActivity) {
            ((FrameActivity) getActivity()).showRechargeDialog();
        }
    }

    public void showRechargeTip() {
        showRechargeDialog();
    }

    public void openActivity(Class<?> cls, Object... keyValuePairs) {
        if (getActivity() != null) {
            startActivity(Extras.put(new Intent(getActivity(), cls), keyValuePairs));
        }
    }
}
