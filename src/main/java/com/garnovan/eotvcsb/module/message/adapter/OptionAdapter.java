/*
 * Shows one text row per QuestionOption and turns each tap into a message to the given handler.
 * The adapter keeps no selection and never changes its list, so tapping the same option again
 * sends it again. A null list is treated as empty.
 */
package com.garnovan.eotvcsb.module.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.QuestionOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer options of a say-hello question. Tapping one posts message 10 with the QuestionOption to the screen's
 * handler.
 */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final Handler handler;
    /**
     * Held as given: the adapter has no setter and never notifies, so changes the caller makes to
     * this list show only when the list view redraws for some other reason.
     */
    private final List<QuestionOption> options;

    public OptionAdapter(Context context, Handler handler, List<QuestionOption> options) {
        this.context = context;
        this.handler = handler;
        this.options = options == null ? new ArrayList<QuestionOption>() : options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public QuestionOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_option, parent, false);
        }
        final QuestionOption option = getItem(position);
        TextView text = (TextView) view.findViewById(R.id.item_option_tx);
        text.setText(option.getOptionText());
        // A new listener on every bind, so a recycled row posts the option it shows now, not the
        // one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.obtainMessage(10, option).sendToTarget();
            }
        });
        return view;
    }
}
