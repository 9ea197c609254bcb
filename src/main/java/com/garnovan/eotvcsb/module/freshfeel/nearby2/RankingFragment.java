/*
 * Shows a spending ranking in a pull-to-refresh list: the first three entries share one header row
 * and each later entry gets its own row. The root view is built once and kept, so the ranking
 * loads on first creation and again on each pull, and both response callbacks stop the refresh
 * spinner. A successful response replaces the whole items list. The inner adapter reads that list
 * directly to count rows, pick row types and fill them.
 */
package com.garnovan.eotvcsb.module.freshfeel.nearby2;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.module.freshfeel.data.RankingEntry;
import com.garnovan.eotvcsb.module.freshfeel.view.ISwipeRefreshLayout;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ImageUrls;

import frame.base.BaseFragment;
import frame.net.http.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RankingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView;

    private ISwipeRefreshLayout refreshLayout;

    private ListView listView;

    private RankingAdapter adapter;

    private List<RankingEntry> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view survives view re-creation; it is inflated and loaded only the first time,
        // so returning to the fragment does not reload.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_nearby_fragment_week, null);
            initViews();
            loadRanking();
        }

        // The kept root may still be attached to a container from an earlier onCreateView, and a
        // view can have only one parent, so it is detached before being returned.
        if (rootView.getParent() != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }

    private void loadRanking() {
        // The spinner is shown before the request, so the first load looks the same as a user
        // pull.
        refreshLayout.setRefreshing(true);
        // Request code 100 comes back unchanged to onDataResult or onRequestFailed; neither
        // callback checks it, as this is the fragment's only request.
        ApiClient.getInstance().request(this, 100, "rankingList");
    }

    private void initViews() {
        refreshLayout = (ISwipeRefreshLayout) rootView.findViewById(R.id.yh_nearby_week_srl);
        listView = (ListView) rootView.findViewById(R.id.yh_nearby_week_list);
        // The fragment itself handles pulls by calling loadRanking again.
        refreshLayout.setOnRefreshListener(this);
        adapter = new RankingAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void onRequestFailed(int requestCode) {
        // Stops the spinner and shows a network-error toast; the items keep their previous
        // contents.
        refreshLayout.finishRefresh();
        showToast("网络连接出错");
    }

    @Override
    public void onDataResult(HttpResponse response, int requestCode) {
        JSONObject json = response.getJsonObject();
        refreshLayout.finishRefresh();
        // A missing ret defaults to 1 and is treated as a failure; only 0 counts as success, and
        // any other value shows the server's msg.
        if (json.optInt("ret", 1) == 0) {
            List<RankingEntry> entries = ResponseParser.parseRankingList(json);
            // The list is cleared before adding, so a reply replaces rather than appends; a null
            // parse result leaves the ranking empty, which the adapter shows as a placeholder.
            items.clear();
            if (entries != null) {
                items.addAll(entries);
            }
            adapter.notifyDataSetChanged();
        } else {
            showToast(json.optString("msg"));
        }
    }

    @Override
    public void onRefresh() {
        loadRanking();
    }

    /**
     * Reads the fragment's items directly; getItem returns null, so rows are identified only by
     * position and view type.
     */
    class RankingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no entries there are two rows, header and placeholder; with one to three
            // entries there is only the header; with more, there is the header plus one row per
            // entry past the third, e.g. 5 entries give 1 + 2 = 3 rows.
            if (items != null && items.size() != 0) {
                if (items.size() > 3) {
                    return items.size() - 2;
                } else {
                    return 1;
                }
            } else {
                return 2;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // There are three types: 0 is the header, 1 the empty placeholder and 2 a ranked row,
            // matching the cases in getView.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (items != null && items.size() != 0) {
                if (items.size() <= 3) {
                    return 0;
                } else {
                    if (position == 0) {
                        return 0;
                    } else {
                        return 2;
                    }
                }
            } else {
                // With an empty list the position equals the type, so row 0 is the header and row
                // 1 the placeholder.
                return position;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            switch (getItemViewType(position)) {

                // 前三名头部
                case 0 : {
                    // A recycled header is reused without a holder, so its views are looked up
                    // again on each bind and every slot is reset below.
                    View item = convertView;
                    if (item == null) {
                        item = LayoutInflater.from(getActivity()).inflate(R.layout.yh_nearby_fragment_week_head, null);
                    }
                    SimpleDraweeView championAvatar
                            = (SimpleDraweeView) item.findViewById(R.id.yh_nearby_week_rank_champion_sv);
                    SimpleDraweeView secondAvatar
                            = (SimpleDraweeView) item.findViewById(R.id.yh_nearby_week_rank_second_sv);
                    SimpleDraweeView thirdAvatar
                            = (SimpleDraweeView) item.findViewById(R.id.yh_nearby_week_rank_third_sv);
                    View championDataLayout
                            = item.findViewById(R.id.yh_nearby_week_rank_champion_data_ll);
                    View secondDataLayout
                            = item.findViewById(R.id.yh_nearby_week_rank_second_data_ll);
                    View thirdDataLayout
                            = item.findViewById(R.id.yh_nearby_week_rank_third_data_ll);

                    TextView championName
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_champion_tv);
                    TextView secondName
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_second_tv);
                    TextView thirdName
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_third_tv);
                    TextView championConsume
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_champion_money_tv);
                    TextView secondConsume
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_second_money_tv);
                    TextView thirdConsume
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_third_money_tv);
                    TextView championEmpty
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_champion_empty_tv);
                    TextView secondEmpty
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_second_empty_tv);
                    TextView thirdEmpty
                            = (TextView) item.findViewById(R.id.yh_nearby_week_rank_third_empty_tv);
                    convertView = item;

                    // Each slot starts in its empty state, so a slot with no entry does not keep
                    // data from a recycled header.
                    championDataLayout.setVisibility(View.GONE);
                    secondDataLayout.setVisibility(View.GONE);
                    thirdDataLayout.setVisibility(View.GONE);
                    championEmpty.setVisibility(View.VISIBLE);
                    secondEmpty.setVisibility(View.VISIBLE);
                    thirdEmpty.setVisibility(View.VISIBLE);

                    // Each avatar first gets a local resource image, which stays only on slots
                    // that the loop below does not fill.
                    championAvatar.setController(createController(championAvatar, Uri.parse("res:///2131166070")));
                    secondAvatar.setController(createController(secondAvatar, Uri.parse("res:///2131166073")));
                    thirdAvatar.setController(createController(thirdAvatar, Uri.parse("res:///2131166073")));

                    if (items != null && items.size() > 0) {
                        // The loop visits all entries, but only indices 0 to 2 match a case, so
                        // later entries leave the header unchanged.
                        for (int i = 0; i < items.size(); i++) {
                            RankingEntry entry = items.get(i);
                            switch (i) {
                                case 0: {
                                    championDataLayout.setVisibility(View.VISIBLE);
                                    championEmpty.setVisibility(View.GONE);
                                    championName.setText(entry.getNickname());
                                    championConsume.setText("消费" + entry.getConsumeAmount() + "元");
                                    championAvatar.setController(createController(championAvatar, Uri.parse(ImageUrls.getFullUrl(entry.getAvatar()))));
                                    break;
                                }

                                case 1: {
                                    secondDataLayout.setVisibility(View.VISIBLE);
                                    secondEmpty.setVisibility(View.GONE);
                                    secondName.setText(entry.getNickname());
                                    secondConsume.setText("消费" + entry.getConsumeAmount() + "元");
                                    secondAvatar.setController(createController(secondAvatar, Uri.parse(ImageUrls.getFullUrl(entry.getAvatar()))));
                                    break;
                                }
                                case 2: {
                                    thirdDataLayout.setVisibility(View.VISIBLE);
                                    thirdEmpty.setVisibility(View.GONE);
                                    thirdName.setText(entry.getNickname());
                                    thirdConsume.setText("消费" + entry.getConsumeAmount() + "元");
                                    thirdAvatar.setController(createController(thirdAvatar, Uri.parse(ImageUrls.getFullUrl(entry.getAvatar()))));
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }

                // 空列表占位
                case 1: {
                    // The placeholder has no data to bind, so a recycled view is returned as it
                    // is.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_nearby_fragment_week_empty, null);
                    }
                    break;
                }

                // 第四名及以后的列表项
                case 2: {
                    // Row position p shows entry p + 2, since row 0 holds entries 0 to 2; e.g. row
                    // 1 shows entry 3 with rank number 4.
                    RankingEntry entry = items.get(position + 2);
                    View item = convertView;
                    if (item == null) {
                        item = LayoutInflater.from(getActivity()).inflate(R.layout.yh_nearby_fragment_week_item, null);
                    }
                    TextView rankNum
                            = (TextView) item.findViewById(R.id.yh_nearby_fragment_item_num_tv);
                    SimpleDraweeView avatar
                            = (SimpleDraweeView) item.findViewById(R.id.yh_nearby_fragment_item_sv);
                    TextView nick
                            = (TextView) item.findViewById(R.id.yh_nearby_fragment_item_nick_tv);
                    ImageView vipIcon
                            = (ImageView) item.findViewById(R.id.yh_nearby_fragment_item_vip_iv);
                    TextView consume
                            = (TextView) item.findViewById(R.id.yh_nearby_fragment_item_money_tv);

                    // The rank is the entry index plus one, e.g. position 2 shows entry 4 as rank
                    // 5.
                    rankNum.setText((position + 3) + "");
                    avatar.setController(createController(avatar, Uri.parse(ImageUrls.getFullUrl(entry.getAvatar()))));
                    nick.setText(entry.getNickname());
                    // A null VIP level hides the icon, the same as level 0.
                    if (entry.getVipLevel() != null && entry.getVipLevel() > 0) {
                        vipIcon.setVisibility(View.VISIBLE);
                    } else {
                        vipIcon.setVisibility(View.GONE);
                    }
                    consume.setText("消费" + entry.getConsumeAmount() + "元");
                    convertView = item;
                    break;
                }

                // No view type falls here, since getItemViewType returns only 0, 1 or 2.
                default : {
                    break;
                }
            }

            return convertView;
        }

        /**
         * Builds a Fresco controller that loads the uri with EXIF-based auto-rotation. It passes
         * the view's current controller as the old one, so Fresco can reuse it instead of
         * allocating a new one.
         */
        public DraweeController createController(SimpleDraweeView sdv, Uri uri) {
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setAutoRotateEnabled(true)
                    .build();
            return Fresco.newDraweeControllerBuilder()
                    .setOldController(sdv.getController())
                    .setImageRequest(request)
                    .build();
        }

    }

}
