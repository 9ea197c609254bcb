package com.garnovan.eotvcsb.module.date.fragment;

import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.module.date.activity.DateListActivity;

import frame.net.http.HttpRequest;
import frame.prefs.PrefUtils;

import org.json.JSONObject;

/**
 * The dates published in the user's city, of the type chosen in the tab's filter (pref "date_type_local", -1 = all).
 * The list's scrolling is also told to the screen's public scrollListener (it hides the publish button).
 */
public class DateFragment extends PagedListFragment {

    /** Told when a date is tapped, with the date's status (-1 when the reply has none). */
    public interface OnDateActionListener {
        void onViewClick(int date_status);
    }

    public static DateFragment newInstance(int index) {
        return withIndex(new DateFragment(), index);
    }

    @Override
    HttpRequest createRequest(int page) {
        return ApiClient.getDateList(page, PrefUtils.getInt("date_type_local", -1),
                PrefUtils.getString("jm_filter_city"));
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_date;
    }

    @Override
    int getRowLayoutId() {
        return R.layout.item_date;
    }

    @Override
    void bindRow(View view, JSONObject row) {
        ((TextView) view.findViewById(R.id.item_date_name_tx)).setText(row.optString("nickname"));
        ((TextView) view.findViewById(R.id.item_date_theme_tx)).setText(row.optString("theme"));
        ((TextView) view.findViewById(R.id.item_date_time_tx)).setText(row.optString("date"));
        ((TextView) view.findViewById(R.id.item_date_location_tx)).setText(row.optString("location"));
        ((TextView) view.findViewById(R.id.item_date_description_tx)).setText(row.optString("description"));
    }

    @Override
    void onRowClick(JSONObject row) {
        if (getActivity() instanceof OnDateActionListener) {
            ((OnDateActionListener) getActivity()).onViewClick(row.optInt("date_status", -1));
        }
    }

    /** The date tab's scrollListener (it hides the publish button while the list moves down). */
    @Override
    AbsListView.OnScrollListener getHostScrollListener() {
        if (getActivity() instanceof DateListActivity) {
            return ((DateListActivity) getActivity()).scrollListener;
        }
        return null;
    }
}
