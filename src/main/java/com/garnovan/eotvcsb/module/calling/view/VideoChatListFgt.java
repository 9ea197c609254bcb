/*
 * A fragment that lists video-chat anchors in a pull-to-refresh ListView. loadData asks the
 * VideoChatModel for page 1, and the model answers through this fragment's Handler. The success
 * branch reads the list held by PluginHostManager and fills the adapter, while the failure branch
 * switches to the empty view. loadState records what started the load, so that the matching
 * spinner or dialog is closed when the answer arrives, and then it returns to 0. A touch listener
 * on the list also reports long vertical drags to an optional ScrollListener.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.NetworkUtil;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.boblive.wedgit.EmptyView;
import com.garnovan.eotvcsb.module.calling.activity.VideoChatDetailActivity;
import com.garnovan.eotvcsb.module.calling.adapter.AnchorListAdapter;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModel;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.module.freshfeel.view.ISwipeRefreshLayout;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;
import java.util.List;

import frame.base.BaseFragment;

public class VideoChatListFgt extends BaseFragment {

    private ISwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ScrollListener scrollListener;
    private TextView footerView;
    private VideoChatModel model;
    private int pageIndex = 1;
    private int loadState = 0;//0-加载 1-刷新 2-点击空页面重新加载
    private ClickControlUtil clickControl;
    private AnchorListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Results from the model arrive here as messages. Only the success and failure codes are
     * handled; every other code goes to the default Handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1000101://获取到数据
                    if(loadState == 2){//点击空页面重新加载
                       hideLoadingDialog();
                    }else if(loadState == 1){//下拉刷新
                        refreshLayout.finishRefresh();
                    }
                    loadState = 0;
                    // The data is copied into a new list, so inserting the spacer row below does
                    // not change the list that PluginHostManager returned.
                    List<CallingData> callingList = new ArrayList<>();
                    callingList.addAll(PluginHostManager.getInstance().getCallingList(0));
                    // Only page 1 with no items counts as no data and shows empty type 1.
                    if(1 == pageIndex && callingList.size()==0){//无数据
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setNoDataType(1);
                    }else{
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        // Once shown, the footer is never hidden again by this class.
                        if(!model.hasMore() && footerView.getVisibility() == View.GONE){
                            footerView.setVisibility(View.VISIBLE);
                        }
                        if (callingList.size() > 0) {
                            // A blank CallingData becomes row 0 whenever there is data.
                            // onItemClick subtracts 1 to map rows back: three anchors become four
                            // rows, and tapping row 2 opens index 1.
                            callingList.add(0, new CallingData());
                        }
                        adapter.setList(callingList);
                        if(1 == pageIndex) {//第一页定第一条位置
                            listView.setSelection(0);
                        }
                    }
                    break;
                case 1000102://获取数据失败
                    // The empty view with type 3 appears 500 ms after the failure message arrives.
                    handler.postDelayed(()->showEmptyState(),500);

                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        private void showEmptyState() {
            if(loadState == 2){//点击空页面重新加载
                hideLoadingDialog();
            }else if(loadState == 1){//下拉刷新
                refreshLayout.finishRefresh();
            }
            loadState = 0;
            emptyView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            emptyView.setNoDataType(3);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater);
    }

    private View createView(LayoutInflater inflater) {
        if(null == clickControl){
            clickControl = new ClickControlUtil();
        }
        if(null == model){
            // These objects are created only when null, so a fragment instance whose view is
            // recreated keeps them. The model is given the handler it reports through.
            model = new VideoChatModelImpl(handler);
        }
       View view = inflater.inflate(R.layout.plugin_fgt_list_layout,null);
       refreshLayout = view.findViewById(R.id.plugin_fgt_refresh_layout);
       listView = view.findViewById(R.id.plugin_fgt_refresh_lv);
        footerView = new TextView(getContext());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(params);
        footerView.setTextColor(Color.BLACK);
        footerView.setTextSize(16);
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundColor(Color.WHITE);
        footerView.setText("没有更多数据了");
        footerView.setPadding(0, DpSpPxSwitch.dp2px(getContext(), 8),0,DpSpPxSwitch.dp2px(getContext(), 15));
        // The footer is added before setAdapter, which older ListView versions require. It stays
        // hidden until there are no more pages, and it still takes the row whose position equals
        // the adapter list size.
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        if(null == adapter){
            adapter = new AnchorListAdapter(getContext());
        }
        listView.setAdapter(adapter);
        emptyView = view.findViewById(R.id.plugin_fgt_no_data_layout);
        emptyView.setShowOrHideImg(true);
        setupListeners();
        loadState = 0;
        // The first load uses loadState 0, so neither the refresh spinner nor the loading dialog
        // is shown.
        loadData();
       return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.stopRequests();
    }

    private void setupListeners() {
        refreshLayout.setOnRefreshListener(() ->refresh());

        // Reloads page 1 with loadState 2, which shows the loading dialog.
        emptyView.setOnClickForEmptyView(() -> reloadFromEmptyView());

        // 68 dp converted to pixels, which is about 136 px on a 2x-density screen.
        float pullUpDistance = DpSpPxSwitch.dp2px(getContext(), 68 );
            listView.setOnTouchListener((v, event) -> onListTouch(pullUpDistance,v,event));

            listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent,view,position,id));
    }

    /**
     * 刷新
     */
    private void refresh() {
       loadState = 1;
      loadData();
    }

    /**
     * 点击空页面重新加载
     */
    private void reloadFromEmptyView() {
      loadState = 2;
      loadData();
    }

    float scrollUp = 0;
    float scrollDown = 0;
    float lastTouchX = 0;
    float lastTouchY = 0;
    /**
     * Drags are tracked in raw screen coordinates, and only moves more vertical than horizontal
     * count. Downward distance builds up in scrollDown and fires onPullDown on every move once
     * past 8 px. Upward distance builds up toward pullUpDistance and fires onPullUp. A move in one
     * direction resets the other direction's total, and neither total is cleared between gestures.
     * Returning false leaves the actual scrolling to the ListView.
     */
    private boolean onListTouch(float pullUpDistance,View v, MotionEvent event) {
        float currentX = event.getRawX();
        float currentY = event.getRawY();
        switch (event.getAction()){
            case MotionEvent.ACTION_CANCEL:

                break;

            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getRawX();
                lastTouchY = event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                lastTouchX = lastTouchY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                float dy = currentY - lastTouchY;
                if (dy == 0){
                    break;
                }
                float dx = Math.abs(currentX - lastTouchX);
                dy = Math.abs(dy);
                if (dy > dx && dy > 0) {
                    if (currentY - lastTouchY > 0) {
                        //向下滑
                        scrollUp = 0;
                        scrollDown = scrollDown + dy;
                        if(scrollDown > 8){
                            if(scrollListener != null){
                                scrollListener.onPullDown();
                            }
                        }
                    } else {
                        //向上滑
                        scrollDown = 0;
                        scrollUp = scrollUp + dy;
                        // Example: with pullUpDistance at 136, three upward moves of 50 px reach
                        // 150, so onPullUp fires on the third move and on every upward move after
                        // it.
                        if(scrollUp > pullUpDistance){
                            if(scrollListener != null){
                                scrollListener.onPullUp();
                            }
                        }
                    }
                }
                lastTouchX = currentX;
                lastTouchY = currentY;
                break;
        }
        return false;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores taps when the list is empty, taps on the spacer row 0 and taps on the footer row.
        if(position != 0 && adapter.getList().size() != 0 && adapter.getList().size() != position) {
            if (!clickControl.checkClickLock()) {
                VideoChatDetailActivity.start((Activity) getContext(), position-1, 0);
            }
        }

    }

    /**
     * Every online load resets pageIndex to 1, so the first load, a refresh and a retry all
     * request page 1. loadState 0 shows no indicator, 1 shows the refresh spinner and 2 shows the
     * loading dialog.
     */
    public void loadData() {
        if (NetworkUtil.isNetworkAvaliable(getContext())) {
            pageIndex = 1;//刷新从第一页读数据
            if (loadState == 2) {
                showLoadingDialog("");
            } else if(loadState ==1){
                refreshLayout.setRefreshing(true);
            }
            model.loadVideoTalkPage(pageIndex,"");
        } else {
            // When offline, no request is made and loadState is not reset. After 200 ms the
            // spinner stops and the empty view shows type 2 in place of the list.
            handler.postDelayed(() -> showNetworkError(),200);
        }
    }

    /**
     * The empty view uses type 1 for no data on page 1, type 2 for no network (set here) and type
     * 3 for a failed request.
     */
    private void showNetworkError() {
        refreshLayout.finishRefresh();
        emptyView.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        emptyView.setNoDataType(2);
    }

    /**
     * 滑动监听器
     * 向上滑或向下滑
     */
    public interface ScrollListener{
      void onPullUp();
      void onPullDown();
    }
    /**
     * The listener is optional; onListTouch checks it for null before each callback.
     */
    public void setScrollListener(ScrollListener listener){
        this.scrollListener = listener;
    }

    /**
     * Row 0 is the spacer, so this shows the list from its very top.
     */
    public void scrollToTop() {
        listView.setSelection(0);
    }
}
