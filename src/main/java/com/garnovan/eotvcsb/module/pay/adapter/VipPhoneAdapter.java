/*
 * Shows VIP phone-credit records, one row each, whose text is the widgets_vip_phone_record string
 * filled with the record's time, phone and formatted amount. The list is held by reference as
 * given.
 */
package com.garnovan.eotvcsb.module.pay.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.Vip;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The phone-credit records of VIPs on the phone-credit screen: time, phone and amount, one row per record.
 */
public class VipPhoneAdapter extends BaseAdapter {

    private final Activity activity;
    private final List<Vip.Record> records;

    public VipPhoneAdapter(Activity activity, List<Vip.Record> records, Handler handler) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Vip.Record getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one and inflates item_vip_phone otherwise.
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.item_vip_phone, parent, false);
        }
        // The amount is formatted with "#,##0.##": 2000 prints as "2,000" and 9.5 as "9.5".
        Vip.Record record = getItem(position);
        ((TextView) view.findViewById(R.id.item_vip_phone_tx)).setText(activity.getString(R.string.widgets_vip_phone_record,
                record.getTime(), record.getPhone(), new DecimalFormat("#,##0.##").format(record.getAmount())));
        return view;
    }
}
