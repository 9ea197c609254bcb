/*
 * Shows a centred modal with a message and two buttons that can each run a caller-supplied action.
 * create() fills in the text, the button labels and an optional DialogCallback. onClick sends each
 * button press to the matching callback method. The dialog then closes unless that method returns
 * true, and with no callback either button just closes it.
 */
package com.garnovan.eotvcsb.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;

/**
 * 自定义Dialog
 */
public class SimpleDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * May stay null. onClick then treats both buttons as plain close buttons.
     */
    private DialogCallback callback;

    /**
     * 定义Dialog回调事件，返回true时不自动关闭
     */
    public interface DialogCallback {

        boolean onLeftClick();

        boolean onRightClick();
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    private TextView leftButton;
    private TextView rightButton;
    private TextView contentText;

    public SimpleDialog(Context context) {
        this(context, 0);
    }

    public SimpleDialog(Context context, int defStyle) {
        super(context, R.style.Dialog);
        // The layout must be set before initViews(), because findViewById only finds views in the
        // content already set and would otherwise return null.
        setContentView(R.layout.yh_simple_dialog);
        initViews();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is MyApplication.phoneInfo.screenWidth minus dip2px(context, 70). For example,
        // if dip2px returns 210 on a 1080-pixel-wide screen, the window is 870 pixels wide.
        params.width = MyApplication.phoneInfo.screenWidth - ImageUrls.dip2px(context, 70.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    private void initViews() {
        leftButton = (TextView) findViewById(R.id.simple_dialog_left_btn);
        rightButton = (TextView) findViewById(R.id.simple_dialog_right_btn);
        contentText = (TextView) findViewById(R.id.simple_dialog_content);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons use the same rule. A callback that returns false closes the dialog, one
        // that returns true keeps it open, and a missing callback always closes it.
        switch (v.getId()) {
            case R.id.simple_dialog_left_btn:
                if (callback != null) {
                    if (!callback.onLeftClick()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                break;
            case R.id.simple_dialog_right_btn:
                if (callback != null) {
                    if (!callback.onRightClick()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
                break;
        }
    }

    public void setContentText(String msg) {
        contentText.setText(msg);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    /**
     * Builds the dialog but does not show it, so the caller still has to call show().
     */
    public static SimpleDialog create(Context context, String content, String left, String right,
                                      DialogCallback callback) {
        SimpleDialog dialog = new SimpleDialog(context);
        dialog.setContentText(content);
        dialog.setLeftText(left);
        dialog.setRightText(right);
        dialog.setCallback(callback);
        return dialog;
    }
}
