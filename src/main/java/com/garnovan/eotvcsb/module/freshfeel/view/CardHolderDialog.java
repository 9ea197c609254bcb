/*
 * A dialog that inflates the card layout, looks up its views once in the constructor and exposes
 * them as public fields, so the caller fills in texts, images and visibility after construction.
 * Three clicks are wired. The reply button only sends its message and leaves the dialog open. The
 * card body closes the dialog before it sends its message, and the close image only closes it. The
 * messages carry no data, so the caller's handler must already hold the appointment they refer to.
 */
package com.garnovan.eotvcsb.module.freshfeel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;

/**
 * The card of an appointment: its sponsor and details, filled by the caller through the public views. The reply
 * button posts message 789 and the card body message 456 (open the appointment's detail) to the caller's handler.
 */
public class CardHolderDialog extends Dialog {

    public TextView replyButton;
    public SimpleDraweeView avatarImage;
    public TextView nameText;
    public TextView ageText;
    public TextView distanceText;
    public TextView descriptionText;
    public TextView themeText;
    public TextView timeText;
    public TextView locationText;
    public View vipIcon;
    public View sexLayout;
    public ImageView sexIcon;

    public CardHolderDialog(Context context, int theme, final Handler handler) {
        super(context, theme);
        // setContentView must run before every findViewById below, or each lookup would return
        // null.
        setContentView(R.layout.dialog_card_holder);
        replyButton = (TextView) findViewById(R.id.card_holder_reply_btn);
        avatarImage = (SimpleDraweeView) findViewById(R.id.card_holder_avatar_img);
        nameText = (TextView) findViewById(R.id.card_holder_name_tx);
        ageText = (TextView) findViewById(R.id.card_holder_age_tx);
        distanceText = (TextView) findViewById(R.id.card_holder_distance_tx);
        descriptionText = (TextView) findViewById(R.id.card_holder_description_tx);
        themeText = (TextView) findViewById(R.id.card_holder_theme_tx);
        timeText = (TextView) findViewById(R.id.card_holder_time_tx);
        locationText = (TextView) findViewById(R.id.card_holder_location_tx);
        vipIcon = findViewById(R.id.card_holder_vip_img);
        sexLayout = findViewById(R.id.card_holder_sex_ll);
        sexIcon = (ImageView) findViewById(R.id.card_holder_sex_img);

        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open here; whether it closes is up to the handler.
                handler.sendEmptyMessage(789);
            }
        });
        findViewById(R.id.card_holder_content_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card is dismissed before the message is sent, so it is already closing when
                // the handler opens the detail.
                dismiss();
                handler.sendEmptyMessage(456);
            }
        });
        findViewById(R.id.card_holder_close_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain close sends nothing, so the handler never hears of it.
                dismiss();
            }
        });
    }
}
