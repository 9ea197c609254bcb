package com.garnovan.eotvcsb.module.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.PayTag;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The stamp packages of the stamp recharge screen, the checked one highlighted. Tapping one posts message 110 with its PayTag to the
 * screen's handler.
 */
public class StampNumAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private final List<PayTag> tags;

    public StampNumAdapter(Context context, List<PayTag> tags, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.tags = tags == null ? new ArrayList<PayTag>() : tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public PayTag getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_stamp_num, parent, false);
        }
        final PayTag tag = getItem(position);
        ((TextView) view.findViewById(R.id.item_stamp_num_name_tx)).setText(tag.getName());
        ((TextView) view.findViewById(R.id.item_stamp_num_price_tx)).setText(
                context.getString(R.string.widgets_price, new DecimalFormat("#,##0.##").format(tag.getPrice())));
        view.setBackgroundColor(tag.isChecked() ? Color.LTGRAY : Color.TRANSPARENT);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(110, tag).sendToTarget();
            }
        });
        return view;
    }
}
