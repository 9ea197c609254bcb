/*
 * Shows a dialog with one icon and one line of tip text, set through setTip, and closes itself
 * five seconds after each call to show.
 */
package com.garnovan.eotvcsb.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

public class ExchangeBillTipsDialog extends Dialog {

    private ImageView icon;
    private TextView text;

    public ExchangeBillTipsDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_user_exchange_bill_tips_dialog);
        // The window spans the full width and its height fits the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    private void initViews() {
        icon = (ImageView) findViewById(R.id.user_exchange_bill_tips_icon_iv);
        text = (TextView) findViewById(R.id.user_exchange_bill_tips_tv);
    }

    /**
     * The views are bound in the constructor, so this works before or after show. It returns the
     * dialog so a caller can chain show() onto it.
     */
    public ExchangeBillTipsDialog setTip(int iconRes, CharSequence tip) {
        icon.setImageResource(iconRes);
        text.setText(tip);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // 5 秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 5000);
    }
}
