package frame.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import org.json.JSONObject;

import frame.base.BaseFragment;
import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;
import frame.view.RefreshListView;

/**
 * A paged list: the layout {@link #getLayoutId()} holds the list ({@link #getListViewId()}) and an
 * empty-text view ({@link #getEmptyTextId()}). On start (and on pull-to-refresh) it sends
 * {@code createRequest(adapter.getDefaultKey())} for the first page; when the list is scrolled to its
 * end and the last page said there are more, it sends {@code createRequest(adapter.getKey(lastItem))}
 * and appends the page. Replies with ret 0 go through {@link #parseResponse} into the adapter's
 * PageList, then {@link #onDataLoaded()}; other ret values go to {@link #onRequestError}.
 */
public abstract class BaseListFragment<T> extends BaseFragment {

    protected static final int REQUEST_REFRESH = 1;
    protected static final int REQUEST_MORE = 2;

    protected TextView emptyText;
    protected AbsListView listView;

    private BaseListAdapter<T> adapter;
    private boolean loading;

    public BaseListFragment() {
    }

    public BaseListFragment(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public abstract HttpRequest createRequest(String postFlag);

    public abstract PageList<T> parseResponse(HttpResponse response);

    public abstract int getListViewId();

    public abstract int getEmptyTextId();

    public abstract int getLayoutId();

    public BaseListAdapter<T> getAdapter() {
        return adapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        listView = (AbsListView) root.findViewById(getListViewId());
        emptyText = (TextView) root.findViewById(getEmptyTextId());
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        if (listView instanceof RefreshListView) {
            ((RefreshListView) listView).setOnRefreshListener(new RefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }
            });
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null && adapter.getPageList().getCount() == 0) {
            refresh();
        }
    }

    /** Loads the first page again; its items replace the list's. */
    public void refresh() {
        if (loading || adapter == null) {
            return;
        }
        loading = true;
        createRequest(adapter.getDefaultKey()).send(this, REQUEST_REFRESH);
    }

    /** Loads the page after the last item, when the last page said there are more. */
    public void loadMore() {
        if (loading || adapter == null) {
            return;
        }
        PageList<T> pageList = adapter.getPageList();
        if (!pageList.hasMore() || pageList.getCount() == 0) {
            return;
        }
        loading = true;
        createRequest(adapter.getKey(pageList.get(pageList.getCount() - 1))).send(this, REQUEST_MORE);
    }

    @Override
    public void onDataResult(HttpResponse response, int apiId) {
        loading = false;
        JSONObject json = response.getJson();
        int ret = json.optInt("ret");
        if (ret != 0) {
            onRequestError(apiId, json, ret);
            return;
        }
        PageList<T> page = parseResponse(response);
        PageList<T> pageList = adapter.getPageList();
        if (apiId == REQUEST_REFRESH) {
            pageList.getList().clear();
        }
        pageList.appendPage(page);
        adapter.notifyDataSetChanged();
        onDataLoaded();
    }

    /** The list changed; by default the loading state ends. */
    public void onDataLoaded() {
        finishLoading();
    }

    /** Ends the refreshing state of the list. */
    public void finishLoading() {
        if (listView instanceof RefreshListView) {
            ((RefreshListView) listView).finishRefresh();
        }
    }

    @Override
    public void onRequestFailed(int apiId) {
        loading = false;
        finishLoading();
        super.onRequestFailed(apiId);
    }

    /** The server answered with a non-zero ret: its message is shown. */
    public void onRequestError(int apiId, JSONObject root, int ret) {
        finishLoading();
        showToast(root.optString("msg"));
    }
}
