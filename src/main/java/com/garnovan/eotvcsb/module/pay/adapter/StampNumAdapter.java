package com.garnovan.eotvcsb.module.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.garnovan.eotvcsb.bean.PayTag;

import java.util.List;

/**
 * The stamp packages of the stamp recharge screen, in SilverAdapter's rows, the checked one highlighted. Tapping one
 * posts message 110 with its PayTag to the screen's handler.
 */
public class StampNumAdapter extends SilverAdapter {

    public StampNumAdapter(Context context, List<PayTag> tags, Handler handler) {
        super(context, tags, handler, 110);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        view.setBackgroundColor(getItem(position).isChecked() ? Color.LTGRAY : Color.TRANSPARENT);
        return view;
    }
}
