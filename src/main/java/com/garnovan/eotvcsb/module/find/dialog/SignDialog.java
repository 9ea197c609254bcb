/*
 * Builds a sign dialog from one inflated layout and exposes its text, icon and layout views as
 * public fields, which callers fill in after construction; touching outside the dialog cancels it.
 */
package com.garnovan.eotvcsb.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

public class SignDialog extends Dialog {
    public View contentView; // 填充的内容view
    private Window window = null;
    public TextView nameText, addedText, vipText, tipsText;
    public LinearLayout addedLayout;
    public Context context;
    public ImageView coinIcon, goodsIcon;

    /**
     * The theme comes first and the context second, the reverse of Dialog's own constructor.
     */
    public SignDialog(int theme, Context context) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        this.context = context;
        // Inflated with no parent, so the root's layout params from XML are dropped; the window
        // size is set explicitly below instead.
        contentView = LayoutInflater.from(context).inflate(
                R.layout.yh_find_sign_dialog, null);
        setContentView(contentView);
        window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
    }

    /**
     * Looks up every view in contentView, so it must run after contentView is inflated, as the
     * constructor does.
     */
    private void initViews() {
        nameText = (TextView) contentView
                .findViewById(R.id.find_signdialog_name_tx);
        coinIcon = (ImageView) contentView
                .findViewById(R.id.find_signdialog_cion_img);
        addedText = (TextView) contentView
                .findViewById(R.id.find_signdialog_added_tx);
        goodsIcon = (ImageView) contentView
                .findViewById(R.id.find_signdialog_goods_img);
        addedLayout = (LinearLayout) contentView
                .findViewById(R.id.find_signdialog_added_ll);
        vipText = (TextView) contentView
                .findViewById(R.id.find_signdialog_vip_tx);
        tipsText = (TextView) contentView
                .findViewById(R.id.find_signdialog_tips_tv);

    }
}
