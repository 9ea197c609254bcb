/*
 * Lists coin packages as rows of name and formatted price, and turns a row tap into a handler
 * message whose what is the adapter's code and whose obj is the tapped PayTag. The public
 * constructor uses code 33; subclasses in this package pass their own code through the
 * package-private constructor. The list is never null, so counts and lookups work on an empty
 * adapter.
 */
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
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The coin packages of the coin recharge screen. Tapping one posts message 33 with its PayTag to the screen's handler.
 * StampNumAdapter shows the stamp packages in the same rows.
 */
public class SilverAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    /**
     * Message code sent on each tap.
     */
    private final int what;
    private List<PayTag> tags;

    public SilverAdapter(Context context, Vector<PayTag> tags, Handler handler) {
        this(context, tags, handler, 33);
    }

    SilverAdapter(Context context, List<PayTag> tags, Handler handler, int what) {
        this.context = context;
        this.handler = handler;
        this.what = what;
        // A null list becomes an empty one, here and in setData.
        this.tags = tags == null ? new ArrayList<PayTag>() : tags;
    }

    public void setData(List<PayTag> tags) {
        this.tags = tags == null ? new ArrayList<PayTag>() : tags;
        // Redraws the rows for the new list.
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
        // Final so the click listener below can capture it; the price uses "#,##0.##", so 1234.5
        // shows as "1,234.5" and 6.0 as "6".
        final PayTag tag = getItem(position);
        ((TextView) view.findViewById(R.id.item_silver_name_tx)).setText(tag.getName());
        ((TextView) view.findViewById(R.id.item_silver_price_tx)).setText(
                context.getString(R.string.widgets_price, new DecimalFormat("#,##0.##").format(tag.getPrice())));
        // Set on every bind because a recycled row may now show a different package.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(what, tag).sendToTarget();
            }
        });
        return view;
    }
}
