/*
 * Binds a list of anchor rows. Row 0 is a 68dp spacer whose content is hidden and which has no
 * divider. Every other row is half the screen height minus 7dp, and shows the avatar, nickname,
 * signature and a status badge.
 */
package com.garnovan.eotvcsb.module.calling.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.BaseItemAdapter;
import com.garnovan.eotvcsb.module.boblive.wedgit.adapter.base.holder.BaseViewHolder;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.utils.MyApplication;

public class AnchorListAdapter extends BaseItemAdapter<CallingData> {
	private Context context;
	private int cardSize;

	public AnchorListAdapter(Context context) {
		super(context, R.layout.video_chat_item_layout);
		
		this.context = context;
		// Uses integer division: for example, a screen height of 1920 and 7dp equal to 21px give
		// (1920-21)/2 = 949.
		this.cardSize = (MyApplication.phoneInfo.screenHeight-DpSpPxSwitch.dp2px(this.context, 7))/2;
	}
	
	@Override
	public void convert(BaseViewHolder helper,  CallingData item,int position) {

		RelativeLayout itemLayout = (RelativeLayout) helper.getView(R.id.video_chat_item_layout);
		// The height is set on every bind because rows are reused, so a former spacer row must get
		// its card height back.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, position==0?DpSpPxSwitch.dp2px(context, 68):cardSize);

		// Both branches set visibility for the same reuse reason. INVISIBLE keeps the spacer's
		// space, while its divider is removed entirely.
		if (position != 0) {
			itemLayout.setVisibility(View.VISIBLE);
			helper.getView(R.id.video_chat_item_divider).setVisibility(View.VISIBLE);
		} else {
			itemLayout.setVisibility(View.INVISIBLE);
			helper.getView(R.id.video_chat_item_divider).setVisibility(View.GONE);
		}

		itemLayout.setLayoutParams(params);

		ImageLoader.getInstance().displayImage(helper.getView(R.id.anchor_head_icon), item.getAvatar());
		helper.getTextView(R.id.anchor_nickname).setText(item.getNickname());
		helper.getTextView(R.id.anchor_sign_in).setText(item.getSignature());
		View anchorStatusView = helper.getView(R.id.anchor_status);
		TextView anchorStatusText = helper.getTextView(R.id.anchor_status_text);
		// Only statuses 1 and 2 have their own style; every other value uses the offline badge.
		switch (item.getLiveStatus()) {
			//busy
			case 1:
				anchorStatusView.setBackgroundResource(R.drawable.anchor_status_1_bg);
				anchorStatusText.setText("忙线");
				break;
			//online
			case 2:
				anchorStatusView.setBackgroundResource(R.drawable.anchor_status_2_bg);
				anchorStatusText.setText("在线");
				break;
			//offline
			default:
				anchorStatusView.setBackgroundResource(R.drawable.anchor_status_0_bg);
				anchorStatusText.setText("离线");
				break;
		}
	}
}
