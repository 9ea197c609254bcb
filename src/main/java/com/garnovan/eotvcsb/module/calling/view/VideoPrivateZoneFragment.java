/*
 * Lists private-zone calls in a grid with pull-to-refresh. Creating the view, pulling to refresh
 * and calling reload all send the same model request. On success the handler reads list 1 from
 * PluginHostManager and hands it to the adapter; the refresh spinner stops either way. onResume
 * redraws the grid once after the activity's VIP popup closes, if the user is now VIP.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.boblive.host.utils.common.OtherUtilities;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.calling.adapter.PrivateVideoAdapter;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModel;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.module.freshfeel.view.ISwipeRefreshLayout;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;

import frame.base.BaseFragment;

/**
 * 私密直播区fragment类
 */
public class VideoPrivateZoneFragment extends BaseFragment {
    /**
     * 传递fragment的位置信息KEY
     */
    private static String indexArgKey = "fragment_index";

    // 下拉刷新控件
    private ISwipeRefreshLayout refreshLayout = null;
    // 视频结果显示宫格
    private GridView gridView = null;
    // 列表适配器
    private PrivateVideoAdapter adapter = null;

    // 业务类
    private VideoChatModel model = null;

    /**
     * 处理界面请求
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On success the list is read from PluginHostManager, not from msg. The refresh
                // spinner stops on success and on failure (1000102), which also shows a toast.
                case 1000101:
                    showCallList(PluginHostManager.getInstance().getCallingList(1));
                    refreshLayout.stopRefreshing();
                    break;
                case 1000102:
                    OtherUtilities.showToastText(getActivity(), "获取数据失败，请稍后重试");
                    refreshLayout.stopRefreshing();
                    break;
                default:
                    break;
            }
        }
    };

    public static VideoPrivateZoneFragment newInstance(int fragmentIndex) {
        Bundle bundle = new Bundle();
        // The index is stored in the arguments under indexArgKey.
        bundle.putInt(indexArgKey, fragmentIndex);

        VideoPrivateZoneFragment fragment = new VideoPrivateZoneFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_private_zone, null);

        initModelAndAdapter();

        bindViews(view);
        loadList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clears the activity's popup flag so the check runs only once per popup. The grid is
        // redrawn only if the user is actually VIP.
        if (((BaseActivity) getActivity()).isVipPopupShowing()) {
            ((BaseActivity) getActivity()).setVipPopupShowing(false);
            if (MyApplication.isActualVip()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initModelAndAdapter() {
        // The model reports to this fragment's handler; the adapter is created before bindViews
        // attaches it to the grid.
        model = new VideoChatModelImpl(handler);
        adapter = new PrivateVideoAdapter(getActivity(), R.layout.layout_item_private);
    }

    private void bindViews(View view) {
        refreshLayout = (ISwipeRefreshLayout) view.findViewById(R.id.private_zone_refresh);
        gridView = (GridView) view.findViewById(R.id.private_zone_gv);
        gridView.setAdapter(adapter);

        // Pull-to-refresh repeats the initial request; the handler stops the spinner on success
        // and on failure.
        refreshLayout.setOnRefreshListener(() -> onRefresh());
    }

    private void onRefresh() {
        loadList();
    }

    private void loadList() {
        // The same request serves the first load, pull-to-refresh and reload.
        model.loadVideoTalkPage(1, "");
    }

    /**
     * 显示数据
     *
     * @param list
     */
    private void showCallList(ArrayList<CallingData> list) {
        // An empty result leaves the adapter's current data unchanged, so a refresh that returns
        // nothing keeps the old grid on screen.
        if (list.size() > 0) {
            adapter.setData(list);
        }
    }

    /**
     * 重新加载数据
     */
    public void reload() {
        // Public entry point for other code to refresh the grid; it sends the same request as
        // pull-to-refresh but shows no spinner here.
        loadList();
    }

}
