/*
 * Runs the shared paging loop for the date tab's lists. Subclasses give the request, the layouts,
 * the row binding and optional click and host-scroll hooks, and this class owns the rows, the
 * adapter and the request state. Each load sends its page number as the request tag. onDataResult
 * reads that tag back to decide whether to clear the rows (page 1) or append, then records page
 * and hasMore. The scroll listener asks for the next page only after a first page has arrived and
 * while no load is pending.
 */
package com.garnovan.eotvcsb.module.date.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;

import frame.net.http.HttpCallback;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;
import frame.view.RefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the date tab: a list loaded from the server one page at a time ("list" rows and "has_more" of the
 * reply). Pull to refresh reloads page 1; reaching the end loads the next page.
 */
abstract class PagedListFragment extends Fragment implements HttpCallback {

    /**
     * Key under which withIndex stores the page index in the fragment's arguments.
     */
    static final String ARG_INDEX = "index";
    /**
     * The apiId passed with every request; the callbacks do not check it, because this fragment
     * sends only one kind of request.
     */
    private static final int API_PAGE = 1;

    /**
     * Null until onCreateView runs; the HTTP callbacks test it before touching any view.
     */
    public RefreshListView listView;
    private TextView emptyText;
    /**
     * Every row loaded so far, in page order: a page-1 reply replaces it and later pages append.
     * It is the adapter's only data.
     */
    private final List<JSONObject> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();

    /** The fragment with its page index as argument (the subclasses' newInstance). */
    static <F extends PagedListFragment> F withIndex(F fragment, int index) {
        Bundle args = new Bundle();
        args.putInt(ARG_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Last page that loaded successfully. It stays 0 until the first reply arrives, which keeps
     * the scroll trigger from asking for page 1 a second time.
     */
    private int page = 0;
    /**
     * Starts true, but it cannot trigger a load until page is above 0; after each reply it holds
     * that reply's has_more.
     */
    private boolean hasMore = true;
    /**
     * True while a request is out, so the repeated onScroll calls at the list's end send only one
     * next-page request.
     */
    private boolean loading = false;

    /** The request of one page (1 = first). */
    abstract HttpRequest createRequest(int page);

    abstract int getLayoutId();

    abstract int getRowLayoutId();

    /** Fills a row view from its JSON row. */
    abstract void bindRow(View view, JSONObject row);

    /**
     * No-op by default; subclasses override it to react to a tapped data row.
     */
    void onRowClick(JSONObject row) {
    }

    /** The screen's own scroll listener, told of every scroll of the list, or null. */
    AbsListView.OnScrollListener getHostScrollListener() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        listView = (RefreshListView) view.findViewById(R.id.date_page_lv);
        emptyText = (TextView) view.findViewById(R.id.date_page_empty_tx);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads page 1, so the reply replaces the rows instead of
                // appending to them.
                load(1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The instanceof check ignores any tapped item that is not a data row, such as a
                // header the list may add.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof JSONObject) {
                    onRowClick((JSONObject) item);
                }
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The host listener is looked up on every event rather than cached, so it follows
                // whichever activity the fragment is attached to and may be null.
                AbsListView.OnScrollListener host = getHostScrollListener();
                if (host != null) {
                    host.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                AbsListView.OnScrollListener host = getHostScrollListener();
                if (host != null) {
                    host.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // Example: with 20 items, the first visible at 14 and 6 visible, 14 + 6 = 20 >=
                // 20, so page + 1 loads if the last reply had has_more, nothing is loading and a
                // page has arrived. totalItemCount > 0 stops an empty list from triggering.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && hasMore && !loading && page > 0) {
                    load(page + 1);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here, after onCreateView has created the list and the empty text.
        load(1);
    }

    private void load(int pageToLoad) {
        // Set before sending, so a scroll event during the request cannot start a second one.
        loading = true;
        // The page number travels as the request tag and comes back through response.getTag(), so
        // the reply knows which page it holds.
        createRequest(pageToLoad).send(this, API_PAGE, String.valueOf(pageToLoad));
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
        // Cleared first, whatever this reply holds, so a later scroll can load again.
        loading = false;
        if (listView == null) {
            return;
        }
        listView.finishRefresh();
        JSONObject json = response.getJson();
        // A missing body or a non-zero ret counts as failure: rows, page and hasMore keep their
        // values and only the empty text is updated.
        if (json == null || json.optInt("ret") != 0) {
            showEmpty();
            return;
        }
        int loadedPage = 1;
        // An unparsable tag falls back to page 1, which clears the rows.
        try {
            loadedPage = Integer.parseInt(response.getTag());
        } catch (NumberFormatException e) {
            loadedPage = 1;
        }
        if (loadedPage == 1) {
            rows.clear();
        }
        JSONArray list = json.optJSONArray("list");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.optJSONObject(i);
                if (row != null) {
                    rows.add(row);
                }
            }
        }
        page = loadedPage;
        // Paging stops when has_more is false or the page brought no rows. For example, has_more
        // true with an empty list still sets hasMore false, so reaching the end does not keep
        // requesting.
        hasMore = json.optBoolean("has_more", false) && list != null && list.length() > 0;
        adapter.notifyDataSetChanged();
        showEmpty();
    }

    @Override
    public void onRequestFailed(int apiId) {
        loading = false;
        if (listView != null) {
            listView.finishRefresh();
            showEmpty();
        }
    }

    private void showEmpty() {
        // The empty text shows only when no rows are held, so a failed refresh over existing rows
        // leaves them visible.
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private class RowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; rows carry no id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // convertView is reused when given, so bindRow must set every field of a row, not
                // only the ones that differ.
                view = LayoutInflater.from(parent.getContext()).inflate(getRowLayoutId(), parent, false);
            }
            bindRow(view, getItem(position));
            return view;
        }
    }
}
