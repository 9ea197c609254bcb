/*
 * Loads search results page by page for the search screen. The base list fragment asks
 * createRequest for each page and parseResponse to turn the reply into a PageList. It then calls
 * onDataLoaded or one of the failure hooks, and each of these tells the StateListener whether
 * there is anything to show. The page size, page index, keyword and listener are fixed at
 * construction and reused for every request.
 */
package com.garnovan.eotvcsb.module.find.nearby;

import android.annotation.SuppressLint;
import android.view.View;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.parser.ResponseParser;

import frame.base.BaseListAdapter;
import frame.base.bean.PageList;
import frame.fragment.BaseListFragment;
import frame.net.http.HttpRequest;
import frame.net.http.HttpResponse;

import org.json.JSONObject;

/**
 * 用户搜索结果列表
 */

@SuppressLint("ValidFragment")
public class NearbyListFragment extends BaseListFragment<Object> {

    //----------------------------------- 回调接口 -----------------------------------------

    public interface StateListener {
        /**
         * onEmpty is called after an empty load, a failed request or an error reply; onNotEmpty
         * only after a load with at least one result.
         */
        void onEmpty();

        void onNotEmpty();
    }


    private int pageSize;
    private int pageIndex;
    private PageList<Object> results;
    private StateListener listener;
    private String keyword;

    //----------------------------------- 构造器 -----------------------------------------

    public NearbyListFragment() {

    }

    /**
     * The callbacks call listener without a null check, so it must be non-null for this fragment
     * to report its state.
     */
    @SuppressLint("ValidFragment")
    public NearbyListFragment(BaseListAdapter<Object> adapter, int pageSize, int pageIndex, String keyword, StateListener listener) {
        super(adapter);
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
        this.keyword = keyword;
        this.listener = listener;

    }

    //----------------------------------- 抽象function实现 ----------------------------

    @Override
    public HttpRequest createRequest(String postFlag) {
        // "0" sends no id; any other flag must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        if (postFlag.equals("0")) {
            return ApiClient.searchRequest(null, pageSize, pageIndex, keyword);
        } else {
            return ApiClient.searchRequest(Long.valueOf(postFlag), pageSize, pageIndex, keyword);
        }
    }

    @Override
    public PageList<Object> parseResponse(HttpResponse response) {
        results = ResponseParser.parseSearchResults(response.getJson());
        return results;
    }


    @Override
    public void onDataLoaded() {
        finishLoading();
        // The count is taken from the adapter's whole page list, not from the page that just
        // arrived.
        if (getAdapter().getPageList().getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("查无此人");
            listener.onEmpty();
        } else {
            emptyText.setVisibility(View.GONE);
            listener.onNotEmpty();
        }
    }


    /**
     * 任务失败
     */
    @Override
    public void onRequestFailed(int requestCode) {
        // Base handling runs first, then the host is told there is nothing to show.
        super.onRequestFailed(requestCode);
        listener.onEmpty();
    }

    @Override
    public void onRequestError(int requestCode, JSONObject root, int ret) {
        super.onRequestError(requestCode, root, ret);
        listener.onEmpty();
    }

    @Override
    public int getListViewId() {
        return R.id.nearby_lv;
    }

    @Override
    public int getEmptyTextId() {
        return R.id.nearby_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_nearby_listview;
    }
}
