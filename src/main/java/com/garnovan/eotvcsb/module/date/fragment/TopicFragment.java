/*
 * Lists date topics page by page through PagedListFragment, and unlike the other pages its request
 * takes no city or type filter. Taps reach the hosting activity only if it implements
 * OnTopicActionListener.
 */
package com.garnovan.eotvcsb.module.date.fragment;

import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;

import frame.net.http.HttpRequest;

import org.json.JSONObject;

/**
 * The date topics (themes) page of the date tab.
 */
public class TopicFragment extends PagedListFragment {

    /** Told when a topic is tapped (-1: a topic row). */
    public interface OnTopicActionListener {
        void onThemeClick(int tag);
    }

    public static TopicFragment newInstance(int index) {
        return withIndex(new TopicFragment(), index);
    }

    @Override
    HttpRequest createRequest(int page) {
        return ApiClient.getTopicList(page);
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_topic;
    }

    @Override
    int getRowLayoutId() {
        return R.layout.item_topic;
    }

    /**
     * The count is shown through the widgets_topic_count format string, and a missing count shows
     * as 0.
     */
    @Override
    void bindRow(View view, JSONObject row) {
        ((TextView) view.findViewById(R.id.item_topic_name_tx)).setText(row.optString("name"));
        ((TextView) view.findViewById(R.id.item_topic_description_tx)).setText(row.optString("description"));
        ((TextView) view.findViewById(R.id.item_topic_count_tx)).setText(
                getString(R.string.widgets_topic_count, row.optInt("count")));
    }

    @Override
    void onRowClick(JSONObject row) {
        // The tapped row's data is not passed on: every tap reports -1, and an activity without
        // the listener ignores the tap.
        if (getActivity() instanceof OnTopicActionListener) {
            ((OnTopicActionListener) getActivity()).onThemeClick(-1);
        }
    }
}
