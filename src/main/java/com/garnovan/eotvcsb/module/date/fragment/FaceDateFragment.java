/*
 * Supplies PagedListFragment with the face-date request, the page and row layouts and the row
 * binding, while loading, paging, refresh and the empty text come from the base class. The city
 * filter is read from the "jm_filter_city" pref on every request, so a changed city takes effect
 * on the next load or refresh.
 */
package com.garnovan.eotvcsb.module.date.fragment;

import android.view.View;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;

import frame.net.http.HttpRequest;
import frame.prefs.PrefUtils;

import org.json.JSONObject;

/**
 * The face-to-face dates of the user's city (the date tab's first page for VIPs when the config enables it).
 */
public class FaceDateFragment extends PagedListFragment {

    public static FaceDateFragment newInstance(int index) {
        return withIndex(new FaceDateFragment(), index);
    }

    @Override
    HttpRequest createRequest(int page) {
        return ApiClient.getFaceDateList(page, PrefUtils.getString("jm_filter_city"));
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_face_date;
    }

    @Override
    int getRowLayoutId() {
        return R.layout.item_face_date;
    }

    /**
     * Missing keys show as empty text (optString) or as age 0 (optInt), so a sparse row still
     * binds without an exception.
     */
    @Override
    void bindRow(View view, JSONObject row) {
        ((TextView) view.findViewById(R.id.item_face_date_name_tx)).setText(row.optString("nickname"));
        ((TextView) view.findViewById(R.id.item_face_date_age_tx)).setText(
                getString(R.string.widgets_age, row.optInt("age")));
        ((TextView) view.findViewById(R.id.item_face_date_city_tx)).setText(row.optString("city"));
        ((TextView) view.findViewById(R.id.item_face_date_description_tx)).setText(row.optString("description"));
    }
}
