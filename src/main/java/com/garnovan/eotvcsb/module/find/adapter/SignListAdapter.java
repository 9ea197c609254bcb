/*
 * Feeds a list view one row per SignLog, labelled with a 1-based day number and a state text
 * chosen from the log's status and its today flag. The screen builds the adapter with its
 * Activity, a Handler and the logs, and later swaps the logs through setSignLogs, which redraws
 * the list. A click leaves the adapter only as a handler message, so the screen does the signing
 * and must push new logs back before a row can change.
 */
package com.garnovan.eotvcsb.module.find.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.bean.SignLog;

import java.util.Vector;

/**
 * The days of the sign calendar: each day is shown signed or not. Tapping today while it is not signed posts message
 * 442 with the SignLog (obj) and its position (arg2) to the screen's handler; other days do nothing.
 */
public class SignListAdapter extends BaseAdapter {

    private final Activity activity;
    private final Handler handler;
    private Vector<SignLog> signLogs;

    public SignListAdapter(Activity activity, Handler handler, Vector<SignLog> signLogs) {
        this.activity = activity;
        this.handler = handler;
        // A null vector becomes an empty one, so getCount and getItem never see null; a given
        // vector is held as it is, so later changes by the caller show after the next redraw.
        this.signLogs = signLogs == null ? new Vector<SignLog>() : signLogs;
    }

    public void setSignLogs(Vector<SignLog> signLogs) {
        this.signLogs = signLogs == null ? new Vector<SignLog>() : signLogs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return signLogs.size();
    }

    @Override
    public SignLog getItem(int position) {
        return signLogs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Rows are recycled: a reused convertView keeps its old texts and listener, so each
            // field below is set on every bind, which is why plain days get an empty state text.
            view = activity.getLayoutInflater().inflate(R.layout.item_sign_list, parent, false);
        }
        final SignLog log = getItem(position);
        TextView dayText = (TextView) view.findViewById(R.id.item_sign_list_day_tx);
        TextView stateText = (TextView) view.findViewById(R.id.item_sign_list_state_tx);
        // The label comes from the position, not from the log: position 0 reads as day 1 and
        // position 6 as day 7 through the format argument of widgets_sign_day.
        dayText.setText(activity.getString(R.string.widgets_sign_day, position + 1));
        // Status 1 means signed and is checked before the today flag, so a signed today shows as
        // signed.
        if (log.getStatus() == 1) {
            stateText.setText(R.string.widgets_signed);
        } else if (log.isToday()) {
            stateText.setText(R.string.widgets_sign_today);
        } else {
            stateText.setText("");
        }
        // A new listener on every bind captures this row's log and position and replaces whatever
        // listener the recycled view held.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same test as the label's today branch, so a signed today or any
                // other day sends nothing; arg1 stays 0.
                if (log.isToday() && log.getStatus() != 1) {
                    Message message = handler.obtainMessage(442, log);
                    message.arg2 = position;
                    message.sendToTarget();
                }
            }
        });
        return view;
    }
}
