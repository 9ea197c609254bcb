package com.garnovan.eotvcsb.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.PayTag;

import java.text.DecimalFormat;
import java.util.Vector;

/**
 * The coin packages of the coin recharge screen. Tapping one posts message 33 with its PayTag to the screen's handler.
 */
public class SilverAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    private Vector<PayTag> tags;

    public SilverAdapter(Context context, Vector<PayTag> tags, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.tags = tags == null ? new Vector<PayTag>() : tags;
    }

    public void setData(Vector<PayTag> tags) {
        this.tags = tags == null ? new Vector<PayTag>() : tags;
        notifyDataSetChanged();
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
            view = LayoutInflater.from(context).inflate(R.layout.item_silver, parent, false);
        }
        final PayTag tag = getItem(position);
        ((TextView) view.findViewById(R.id.item_silver_name_tx)).setText(tag.getName());
        ((TextView) view.findViewById(R.id.item_silver_price_tx)).setText(
                context.getString(R.string.widgets_price, new DecimalFormat("#,##0.##").format(tag.getPrice())));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(33, tag).sendToTarget();
            }
        });
        return view;
    }
}
