/*
 * A small popup with two text options. A tap on either one passes the tapped view to the
 * registered OptionClickListener and then dismisses the popup. show opens or closes it against an
 * anchor view, and its width is fixed at 125 dp.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.view.View;
import android.widget.TextView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.boblive.wedgit.BasePopupWindow;

public class BlacklistReportPopup extends BasePopupWindow {
    private TextView titleView1;
    private TextView titleView2;
    private OptionClickListener optionListener;
    public BlacklistReportPopup(BaseActivity activity) {
        super(activity);
        setWidth(DpSpPxSwitch.dp2px(activity,125));
    }

    @Override
    public void initViews(View view) {
        titleView1 = view.findViewById(R.id.blacklist_report_pop_1);
        titleView2 = view.findViewById(R.id.blacklist_report_pop_2);

        // The listeners are bound here because the two text views exist only after initViews has
        // looked them up in the view it is given.
        bindClickListeners();
    }

    private void bindClickListeners() {
        titleView1.setOnClickListener(view -> onOption1Click(view));

        titleView2.setOnClickListener(view -> onOption2Click(view));
    }

    /**
     * setOptionListener must be called before the user taps, because the listener is called
     * without a null check. The popup is dismissed only after the callback returns.
     */
    private void onOption1Click(View view) {
       optionListener.onOption1Selected(view);
       dismiss();
    }

    private void onOption2Click(View v) {
       optionListener.onOption2Selected(v);
       dismiss();
    }


    /**
     * If the popup is already visible, this call closes it. Otherwise it opens with an x offset of
     * -100 dp and a y offset of 0 from the anchor.
     */
    public void show(View anchor) {
        if(!this.isShowing()){
            showAtAnchor(anchor,-DpSpPxSwitch.dp2px(getActivity(),100),0);
        } else {
            dismiss();
        }
    }

    /**
     * Only the first option's text changes, and initViews must have run first.
     */
    public void setTitleText(String s) {
        titleView1.setText(s);
    }

    public interface OptionClickListener{
        void onOption1Selected(View v);
        void onOption2Selected(View v);
    }

    public void setOptionListener(OptionClickListener listener){
        this.optionListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.blacklist_report_pop_layout;
    }
}
