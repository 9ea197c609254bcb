/*
 * Binds each anchor's data into a full-card RecyclerView item. The card's ViewPager pages through
 * one video fragment, then picture fragments when displayMode is 0, alongside the profile, the
 * status badge and four action areas. Every bound position's VideoPlayFragment is kept in
 * itemFragments, so the host can play one position and release the rest through playFragmentAt,
 * showBubbleAt and stopFragmentAt. currentPosition decides which newly bound card gets a true last
 * argument to VideoPlayFragment.newInstance. The four click handlers share one ClickControlUtil
 * and return early whenever checkClickLock reports true. Binding and two click handlers cast the
 * context to VideoChatDetailActivity, so the adapter must be created with that activity.
 */
package com.garnovan.eotvcsb.module.calling.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.ImageData;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.calling.activity.AnchorInfoActivity;
import com.garnovan.eotvcsb.module.calling.activity.VideoChatDetailActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.module.calling.view.FixBugViewpager;
import com.garnovan.eotvcsb.module.calling.view.PageIndicator;
import com.garnovan.eotvcsb.module.calling.view.PictureLookFragment;
import com.garnovan.eotvcsb.module.calling.view.VideoPlayFragment;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AnchorCardAdapter extends RecyclerView.Adapter {
	private Context context;
	private ArrayList<CallingData> callingList;
	/**
	 * A value of 0 adds picture pages and a dot indicator to each card; any other value leaves the
	 * card with only the video page.
	 */
	private int displayMode;
	private ClickControlUtil clickController;
	/**
	 * Keyed by adapter position, and each bind of a position overwrites that position's entry, so
	 * it always holds the newest player for that position.
	 */
	private Map<Integer, VideoPlayFragment> itemFragments = new HashMap<>();
	/**
	 * Read only while binding, so changing it has no effect on cards that are already bound.
	 */
	private int currentPosition=0;

	/**
	 * Use playFragmentAt to switch playback on cards that are already on screen; this setter only
	 * affects later binds.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public AnchorCardAdapter(Context context, ArrayList<CallingData> callingList, int displayMode) {
		this.context = context;
		this.callingList=callingList;
		this.displayMode = displayMode;
		this.clickController = new ClickControlUtil();
	}
	public AnchorViewHolder createAnchorViewHolder(ViewGroup parent, int viewType) {
		return new AnchorViewHolder(LayoutInflater.from(context).inflate(R.layout.recyleview_item_layout, parent, false));
	}

	/**
	 * The page list is rebuilt on every bind and captured by the page-change listener below, so
	 * index 0 of it is always this card's VideoPlayFragment.
	 */
	public void bindAnchorCard(AnchorViewHolder holder, final int position) {
		final CallingData callingData = callingList.get(position);

		List<Fragment> fragments = new ArrayList<Fragment>();


		// When several pictures have type "1", each match overwrites the last, so the big image of
		// the last such picture becomes the cover.
		String maskCover = "";
		String playUrl = "";
		for (ImageData imageData : callingData.getPictures()) {
			if ("1".equals(imageData.getmImgType())) {
				maskCover =imageData.getmBigImg();
			}
		}
		// Only the first video of type "2" is used: its URL becomes playUrl, its first frame fills
		// the cover only when no picture supplied one, and the loop then stops.
		for (VideoData tagVideo : callingData.getVideos())
			if ("2".equals(tagVideo.getType())){

				playUrl=tagVideo.getUrl();
				if(TextUtils.isEmpty(maskCover)){
					maskCover=tagVideo.getFirstFrame();
				}
				break;
			}

		// For example, with no type "2" video, playUrl stays empty and this branch is skipped, so
		// the fallback below is used.
		VideoPlayFragment videoPlayFragment = null;
		if (!TextUtils.isEmpty(playUrl) && !TextUtils.isEmpty(maskCover))
			videoPlayFragment = VideoPlayFragment.newInstance(playUrl, maskCover, displayMode, position == currentPosition );

		// The fallback takes the first video's URL and first frame, so every card's video list
		// needs at least one entry.
		if (null == videoPlayFragment)
			videoPlayFragment = VideoPlayFragment.newInstance(callingData.getVideos().get(0).getUrl(), callingData.getVideos().get(0).getFirstFrame(), displayMode, position == currentPosition );

		// Recorded so that playFragmentAt and stopFragmentAt can later reach this card's player by
		// position.
		itemFragments.put(position, videoPlayFragment);
		fragments.add(videoPlayFragment);

		// The cap of 6 counts the video page, leaving room for at most five pictures. Type "0"
		// pictures are always added, type "2" only when the host manager reports VIP, and other
		// types never. For a non-VIP user, pictures typed 0, 2, 1 give two pages.
		if (0 == displayMode)

			for (ImageData imageData : callingData.getPictures()) {
				if (fragments.size() >= 6)
					break;
				if ("0".equals(imageData.getmImgType())) {
					fragments.add(PictureLookFragment.newInstance(imageData.getmBigImg()));
					continue;
				}

				if (!PluginHostManager.getInstance().isVip())
					continue;

				if ("2".equals(imageData.getmImgType()))
					fragments.add(PictureLookFragment.newInstance(imageData.getmBigImg()));
			}

		// The holder is reused, so the listeners of the card it showed before are dropped.
		holder.viewPager.clearOnPageChangeListeners();
		// removeAllViews drops the dots left by the card this holder showed before, and the new
		// indicator is sized to this card's page count.
		if (0 == displayMode) {
			holder.dotLayout.removeAllViews();
			PageIndicator pageIndicator = new PageIndicator(context, holder.dotLayout, fragments.size());
			holder.viewPager.addOnPageChangeListener(pageIndicator);
		}

		// A new pager adapter is built on every bind, using the activity's support fragment
		// manager.
		FragmentListAdapter mPagerAdapter = new FragmentListAdapter(((VideoChatDetailActivity) context).getSupportFragmentManager(), fragments);

		// FragmentPagerAdapter tags its fragments with the container's view id, so giving each
		// position its own id (position 0 gets 1) keeps different cards' pages apart in the shared
		// fragment manager.
		holder.viewPager.setId(position + 1);
		holder.viewPager.setCurrentItem(0);
		// A limit of 1 keeps only the pages next to the visible one alive.
		holder.viewPager.setOffscreenPageLimit(1);
		holder.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				if (position != 0)
					((VideoPlayFragment) fragments.get(0)).releaseVideo();
				else
					((VideoPlayFragment) fragments.get(0)).startPlayback();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		holder.viewPager.setAdapter(mPagerAdapter);

		ImageLoader.getInstance().displayHeadPhoto(holder.headIcon, callingData.getMiniAvatar());
		holder.nicknameText.setText(callingData.getNickname());
		holder.ageText.setText(callingData.getAge() + "岁");
		// Only statuses 0 and 1 get their own label and background; every other value, including
		// 2, takes the third style.
		if (callingData.getLiveStatus() == 0) {
			holder.statusText.setText("离线");
			holder.statusView.setBackgroundResource(R.drawable.anchor_status_0_bg);
		} else if (callingData.getLiveStatus() == 1) {
			holder.statusText.setText("忙线");
			holder.statusView.setBackgroundResource(R.drawable.anchor_status_1_bg);
		} else {
			holder.statusText.setText("在线");
			holder.statusView.setBackgroundResource(R.drawable.anchor_status_2_bg);
		}

		// The lambdas capture this card's callingData, and they are set again on every bind so a
		// reused holder never acts on its previous card.
		holder.sixinLayout.setOnClickListener(view->sendGreetingMessage(callingData,view));

		holder.audioLayout.setOnClickListener(this::showVoiceAuthToast);

		holder.callingLayout.setOnClickListener(view->startVideoChat(callingData,view));

		holder.userInfoLayout.setOnClickListener(view->openAnchorInfo(callingData,view));

		// A finger lift or a cancel on the pager sets the plugin-ready flag to false; returning
		// false still lets the ViewPager handle the swipe.
		holder.viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (MotionEvent.ACTION_CANCEL == motionEvent.getAction() || MotionEvent.ACTION_UP == motionEvent.getAction())
					PluginHostManager.getInstance().setPluginReady(false);
				return false;
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createAnchorViewHolder(parent,viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindAnchorCard((AnchorViewHolder) holder,position);
	}

	/**
	 * Sends a fixed greeting as a private message to the anchor's ry id with empty callbacks, so
	 * success and failure are both ignored. It then opens the private chat straight away without
	 * waiting for the send.
	 */
	private void sendGreetingMessage(CallingData callingData,View view){

		if (clickController.checkClickLock())
			return;

		TextMessage textData = TextMessage.obtain("嗨美女~我对你感兴趣，有空视频吗");
		Message messageDataMessage = Message.obtain(callingData.getRyId(), Conversation.ConversationType.PRIVATE, textData);
		RongIM.getInstance().sendMessage(messageDataMessage, null, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {
			}
			@Override
			public void onSuccess(Message message) {
			}
			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {
			}
		});

		Bundle bundle = new Bundle();
		bundle.putString("id", callingData.getRyId());
		bundle.putString("title", callingData.getNickname());
		PluginHostManager.getInstance().startPrivateChat(context,bundle);
	}

	/**
	 * Shows a fixed toast and does nothing else, apart from taking the shared click lock.
	 */
	private void showVoiceAuthToast(View view){

		if (clickController.checkClickLock())
			return;

		OtherUtilities.showToastText(context, "该用户暂未开通语音认证");
	}

	private void startVideoChat(CallingData callingData,View view){

		if (clickController.checkClickLock())
			return;

		// When the balance is below 500.0, only the recharge dialog is shown and no call starts.
		if (MyApplication.user.getBalance() < 500.0) {
			((VideoChatDetailActivity) context).showRechargeDialog();
			return;
		}

		JSONObject params = new JSONObject();
		String videoUrl = "";
		for (VideoData video : callingData.getVideos())
			if ("1".equals(video.getType())) {
				videoUrl = video.getUrl();
			}
		// JSONObject.put throws JSONException. An exception from startVideoChat is caught here as well
		// and only printed.
		try {
			params.put("user_id", callingData.getId());
			params.put("nickname", callingData.getNickname());
			params.put("head_url", callingData.getMiniAvatar());
			params.put("rc_id", callingData.getRyId());
			params.put("video", videoUrl);
			PluginHostManager.getInstance().startVideoChat(this.context, callingData.getLiveId(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the anchor's profile page for this card's data, subject to the shared click lock.
	 */
	private void openAnchorInfo(CallingData callingData,View view){

		if (clickController.checkClickLock())
			return;

		AnchorInfoActivity.start((VideoChatDetailActivity) context, callingData);
	}
	/**播放自身，停止其他*/
	public void playFragmentAt(int position) {
		 // Walks every recorded position: the matching one starts playback and all others are
		 // released. If the position was never bound, all of them are released. The key comparison
		 // unboxes the Integer, so it compares values.
		 for(Integer key:itemFragments.keySet()){
			 if(key==position){
				 if(itemFragments.get(position) != null){
				 	itemFragments.get(position).startPlayback();
				 }
			 }else{
				 if(itemFragments.get(key) != null){
				 	itemFragments.get(key).releaseVideo();
				 }
			 }
		 }
	}

	public void showBubbleAt(int position) {
		// Does nothing when the position has no recorded fragment.
		if(itemFragments.get(position) != null){
			itemFragments.get(position).showBubble();
		 }
			
	}
	/**结束当前已经播放的*/
	public void stopFragmentAt(int position) {
		// Hides the bubble and releases the video for this position only; other positions are left
		// as they are.
		if(itemFragments.get(position) != null){
			itemFragments.get(position).hideBubble();
			itemFragments.get(position).releaseVideo();
		 }
	}
	
	@Override
	public int getItemCount() {
		// callingList is the caller's own list stored by reference, so the count follows its
		// changes once the caller notifies the adapter.
		return callingList.size();
	}
	
	/**
	 * Looks up the card's views once per inflated item; the casts require the layout to use these
	 * exact widget types.
	 */
	class AnchorViewHolder extends RecyclerView.ViewHolder{
		public FixBugViewpager viewPager;
		public SimpleDraweeView headIcon;
		public TextView nicknameText;
		public TextView ageText;
		public TextView statusText;
		public View statusView;
		public LinearLayout dotLayout;
		public LinearLayout sixinLayout;
		public LinearLayout audioLayout;
		public RelativeLayout callingLayout;
		public LinearLayout userInfoLayout;
		
		public AnchorViewHolder(View view) {
			super(view);
			viewPager = (FixBugViewpager) view.findViewById(R.id.video_detail_viewpager);
			headIcon = (SimpleDraweeView) view.findViewById(R.id.video_chat_detail_head_sdv);
			nicknameText = (TextView) view.findViewById(R.id.video_chat_detail_nickname_tv);
			ageText = (TextView) view.findViewById(R.id.video_chat_detail_age_tv);
			statusText = (TextView) view.findViewById(R.id.video_chat_detail_status_tv);
			statusView = view.findViewById(R.id.video_chat_detail_status_view);
			dotLayout=(LinearLayout)view.findViewById(R.id.dot_horizontal);
			sixinLayout = (LinearLayout) view.findViewById(R.id.video_chat_sixin_layout);
			audioLayout = (LinearLayout) view.findViewById(R.id.video_chat_audio_layout);
			callingLayout = (RelativeLayout) view.findViewById(R.id.video_chat_calling_layout);
			userInfoLayout = (LinearLayout) view.findViewById(R.id.video_chat_user_info_layout);
		}
	}
}
