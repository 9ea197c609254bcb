/*
 * Shows a grid of photos handed over by the caller, three cells per row, or an empty-state view
 * when there are none. start packs the list into the intent, and onCreate builds the views and
 * reads the list back in initViews. onResume then calls showImages, which pushes the list into the
 * adapter. Each cell loads the small image, blurred for a non-VIP viewer when the photo type is
 * "2". Tapping such a photo shows a VIP dialog; tapping any other photo opens the photo detail
 * screen at that position through PluginHostManager.
 */
package com.garnovan.eotvcsb.module.calling.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.boblive.host.utils.ImageData;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.boblive.wedgit.EmptyView;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.BaseItemAdapter;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.holder.BaseViewHolder;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
    private EmptyView emptyView;

    private List<ImageData> images;

    /**
     * Cell width in pixels, set in initViews; it stays 0 until then, so the adapter must not bind
     * cells before initViews has run.
     */
    private int itemSize = 0;

    /**
     * The list travels as a parcelable extra under "images", the same key initViews reads
     * back.
     */
    public static void start(Activity activity, ArrayList<ImageData> images) {
        Intent intent = new Intent(activity, AlbumActivity.class);
        intent.putParcelableArrayListExtra("images", images);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageUrls.init(this);
        setContentView(R.layout.aty_album_layout);
        initViews();

    }


    private void initViews() {
        // Subtracts 48 px from the screen width and splits the rest into three columns with
        // integer division, e.g. 1080 gives (1080 - 48) / 3 = 344.
        itemSize = (MyApplication.phoneInfo.screenWidth - 48) / 3;

        findViewById(R.id.album_back_btn).setOnClickListener(this::onBackClick);
        adapter = new AlbumImageAdapter(this);
        GridView gridView = (GridView) findViewById(R.id.album_grid_view);
        gridView.setAdapter(adapter);

        // The empty view is only configured here; showImages makes it visible when there are no
        // photos.
        emptyView = (EmptyView) findViewById(R.id.album_no_data_layout);
        emptyView.setShowOrHideImg(true);
        emptyView.setNoDataType(1);

        // Read after the views are built; a missing extra leaves images null, which showImages
        // treats like an empty list.
        images = getIntent().getParcelableArrayListExtra("images");
    }


    private void onBackClick(View view) {
        finish();
    }


    private AlbumImageAdapter adapter;

    private void showImages() {

        // Null and empty input both go to the empty view, and the adapter then keeps whatever data
        // it had.
        if (images != null && images.size() > 0) {
            adapter.setData(images);
        } else {
            emptyView.setText("暂无照片");
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the adapter is given the list again each
        // time, always after onCreate has read it.
        showImages();
    }

    private class AlbumImageAdapter extends BaseItemAdapter<ImageData> {


        private Context context;

        public AlbumImageAdapter(Context context) {
            super(context, R.layout.aty_album_item_layout);
            this.context = context;
        }

        @Override
        public void onBindItem(BaseViewHolder holder, ImageData data, final int position) {
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) holder.getView(R.id.simple_drawee_view);
            // Cells are 12 dp shorter than they are wide, e.g. 344 px wide at density 3 gives 344
            // - 36 = 308 px high.
            simpleDraweeView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize - DpSpPxSwitch.dp2px(context, 12)));

            // 非VIP用户看到的私密照片做模糊处理
            if (!PluginHostManager.getInstance().isVip() && "2".equals(data.getmImgType())){
                ImageLoader.getInstance().displayImageBlur(simpleDraweeView, data.getmSmallImg(), 3, 15);
            } else {
                ImageLoader.getInstance().displayImage(simpleDraweeView, data.getmSmallImg());
            }

            // The position is captured per bind, so each listener opens the preview at its own
            // cell.
            simpleDraweeView.setOnClickListener(view -> onItemClick(position, view));
        }


        private void onItemClick(final int position, View view) {
            openPreview(position);
        }


        private void openPreview(int position) {
            List<ImageData> imgs = getData();
            if (imgs == null || imgs.size() == 0) {
                return;
            }
            if (imgs != null && imgs.size() > 0) {
                // Same test as the blur in onBindItem, so exactly the blurred photos are held back
                // behind the VIP dialog.
                if (!PluginHostManager.getInstance().isVip() && "2".equals(getData().get(position).getmImgType())) {
                    showVipDialog("她只允许VIP用户查看自己的私密照片", "我没钱", "前往领取");
                } else {
                    // Hands over the whole list and the tapped index; the raw cast needs the
                    // adapter's list to be an ArrayList, or it throws ClassCastException.
                    PluginHostManager.getInstance().openPhotoDetail((Activity) context, (ArrayList) getData(), position);
                }
            } else {
                OtherUtilities.showToastText(context, "暂无图片");
            }
        }

    }


}
