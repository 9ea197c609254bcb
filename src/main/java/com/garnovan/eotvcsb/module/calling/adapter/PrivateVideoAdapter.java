/*
 * Grid adapter that shows each anchor's cover image and nickname at a fixed two-column size. The
 * cover is blurred unless the user is a real VIP. Tapping it opens VideoChatDetailActivity at that
 * position for a VIP and shows a VIP dialog otherwise, so the context must be a BaseActivity.
 */
package com.garnovan.eotvcsb.module.calling.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.BaseItemAdapter;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.holder.BaseViewHolder;
import com.garnovan.eotvcsb.module.calling.activity.VideoChatDetailActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.utils.MyApplication;

import java.util.List;

public class PrivateVideoAdapter extends BaseItemAdapter<CallingData>{
	private Context context=null;
	private final AbsListView.LayoutParams itemLayoutParams;
	
	public PrivateVideoAdapter(Context context, int layoutResId) {
		super(context, layoutResId);
		
		this.context=context;
		// Two 12dp margins and a 10dp gap are taken off before halving. For example, 1080px at 3x
		// density gives (1080-72-30)/2 = 489 wide and (int)(489*1.2352941) = 604 high.
		int itemWidth=(MyApplication.phoneInfo.screenWidth-DpSpPxSwitch.dp2px(this.context, 12)*2-DpSpPxSwitch.dp2px(this.context, 10))/2;
		this.itemLayoutParams = new AbsListView.LayoutParams(itemWidth,(int)(itemWidth*1.2352941f));
	}

	@Override
	public void convert(BaseViewHolder helper, CallingData item,final int position) {
		// A single LayoutParams object is shared by every item.
		helper.getConvertView().setLayoutParams(this.itemLayoutParams);
		List<VideoData> videos=item.getVideos();
		// With no videos, maskUrl stays empty; when several videos have type "2", the last one's
		// first frame is used.
		String maskUrl="";
		if(videos.size()>0){
			for(VideoData videoData:videos){
				if(TextUtils.equals(videoData.getType(), "2")){
					maskUrl=videoData.getFirstFrame();
				}
			}
		}
		SimpleDraweeView imageView=(SimpleDraweeView)helper.getView(R.id.item_private_mask);
		// VIP status is read at bind time to choose between a plain and a blurred cover; 5 and 30
		// are passed to displayImageBlur as given.
		if(MyApplication.isActualVip()){
			ImageLoader.getInstance().displayImage(imageView, maskUrl);
		}else{
			ImageLoader.getInstance().displayImageBlur(imageView, maskUrl,5,30);
		}

		imageView.setOnClickListener(view-> onPrivateMaskClick(position,view));
		helper.getTextView(R.id.item_private_name).setText(item.getNickname());
	}
	
	/**
	 * VIP status is checked again when the cover is tapped, so a card bound before the status
	 * changed follows the current status.
	 */
	private void onPrivateMaskClick(int position,View view){

		if(!MyApplication.isActualVip()){
			((BaseActivity)context).showVipDialog(
					"她只允许VIP用户查看自己的视频哦",
					"我没钱","前往领取");
			return;
		}
		VideoChatDetailActivity.start((Activity) context,position ,1);
	}
}
