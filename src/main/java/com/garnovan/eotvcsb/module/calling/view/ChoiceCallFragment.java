/*
 * Shows three muted, looping video previews taken from a list that the model loads, behind a mask
 * that must be dismissed before any preview can be swapped or tapped. The model posts results to
 * the handler, which fills callingList. refreshVideoSlots then maps the first three entries onto
 * the three slots and records each slot's user id in userIds. Each delete button replaces one slot
 * through removeAnchor, while the exchange button drops the shown entries and redraws or reloads.
 * Playback follows setUserVisibleHint, and tapping a playing slot starts a chat through
 * PluginHostManager when the balance is at least 500.
 */
package com.garnovan.eotvcsb.module.calling.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.common.CheckUtils;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.dueeeke.videoplayer.listener.MyVideoListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModel;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.utils.CustomMediaPlayer;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import frame.base.BaseFragment;

/**
 * 精选视频和视频连麦提示界面
 * 
 */
public class ChoiceCallFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * While this cover is VISIBLE, delete, exchange and chat taps are ignored; hideMask sets it to
	 * GONE.
	 */
	private RelativeLayout maskLayout = null;
	private TextView startButton = null;
	private SimpleDraweeView defaultImage = null;
	private ImageView videoButton = null;
	private TextView nicknameText = null;

	private LinearLayout anchorLayout = null;
	private LinearLayout exchangeLayout = null;

	private ImageView deleteButton1 = null;
	private ImageView deleteButton2 = null;
	private ImageView deleteButton3 = null;

	private IjkVideoView video1 = null;
	private IjkVideoView video2 = null;
	private IjkVideoView video3 = null;

	private TextView nameText1 = null;
	private TextView nameText2 = null;
	private TextView nameText3 = null;

	private SimpleDraweeView loadingImage1 = null;
	private SimpleDraweeView loadingImage2 = null;
	private SimpleDraweeView loadingImage3 = null;
	
	private TextView busyText1 = null;
	private TextView busyText2 = null;
	private TextView busyText3 = null;

	// 控件集合存储在List中方便操作
	private List<IjkVideoView> videoViews = new ArrayList<IjkVideoView>();
	/**
	 * Index i in each of these lists is the same slot, so one index addresses a slot's player,
	 * delete button, name, loading image and busy text together.
	 */
	private List<ImageView> deleteButtons = new ArrayList<ImageView>();
	private List<TextView> nameViews = new ArrayList<TextView>();
	private List<SimpleDraweeView> loadingViews = new ArrayList<SimpleDraweeView>();
	private List<TextView> busyViews = new ArrayList<TextView>();
	
	// 保存显示的用户的id
	// 与格子的索引相对应
	private List<String> userIds = new ArrayList<String>();
	
	// 请求到的数据列表
	private ArrayList<CallingData> callingList = new ArrayList<>();

	// 模型
	private VideoChatModel videoChatModel = null;

	// 是否首次加载数据
	private boolean isFirstLoad = true;
	// 数据是否已全部加载
	private boolean listLoaded = false;

	/**
	 * One guard is shared by every tap handler here; when checkClickLock returns true the tap is
	 * dropped.
	 */
	private ClickControlUtil clickGuard = new ClickControlUtil();

	// fragment的可见性
	private boolean isVisibleToUser = false;

	/**
	 * The model must exist before loadCallList sends a request, and bindViews must fill the slot
	 * lists before layoutVideoViews indexes them. When isFirstLoad is already false, data arrived
	 * for an earlier view, so the slots are drawn from callingList at once instead of waiting for
	 * the handler.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fgt_choice_call, null);

		initModel();

		bindViews(view);
		loadCallList();
		bindListeners();

		layoutVideoViews();

		if (!isFirstLoad) {
			refreshVideoSlots();
		}

		nicknameText.setText(MyApplication.user.getNickname());

		return view;
	}

	/**
	 * Built with no Looper argument, so messages run on the thread that created the fragment; the
	 * model receives this handler in initModel and reports results through it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// On success the stored list is replaced. The slots are drawn only on the first load;
			// later loads just restock callingList for exchange and delete to draw from.
			case 1000103:
				listLoaded = false;
				callingList.clear();
				// 加入新数据
				callingList.addAll((ArrayList<CallingData>) msg.obj);

				if (isFirstLoad) {
					isFirstLoad = false;
					refreshVideoSlots();
				}

				break;
			case 1000104:
				// arg1 equal to VideoChatModelImpl.noMoreDataCode marks the list as fully loaded; any
				// other value shows the retry toast. Either way a first load still fills the
				// slots, with empty entries if needed.
				if (msg.arg1 == VideoChatModelImpl.noMoreDataCode) {
					listLoaded = true;
				} else {
					OtherUtilities.showToastText(getActivity(), "请求失败，请稍后重试");
				}

				if (isFirstLoad) {
					refreshVideoSlots();
					isFirstLoad = false;
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * The same request is also sent from refreshVideoSlots, removeAnchor and the exchange button;
	 * its result comes back through the handler.
	 */
	private void loadCallList() {
		// 请求精选列表
		videoChatModel.loadChooseTalkList(200, 1);
	}

	private void initModel() {
		videoChatModel = new VideoChatModelImpl(handler);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the model's requests and releases all three players along with the fragment.
		videoChatModel.stopRequests();
		for (IjkVideoView videoView : videoViews) {
			videoView.release();
		}
	}

	/**
	 * The lists are cleared before they are refilled because onCreateView can run again on the
	 * same instance; otherwise they would hold six entries and break the index-to-slot mapping.
	 */
	private void bindViews(View view) {
		maskLayout = (RelativeLayout) view.findViewById(R.id.fgt_choice_mask);
		startButton = (TextView) view.findViewById(R.id.fgt_choice_start);
		defaultImage = (SimpleDraweeView) view.findViewById(R.id.fgt_choice_default);
		videoButton = (ImageView) view.findViewById(R.id.fgt_choice_video_btn);
		nicknameText = (TextView) view.findViewById(R.id.fgt_choice_nickname);

		anchorLayout = (LinearLayout) view.findViewById(R.id.fgt_choice_anchor_ly);
		exchangeLayout = (LinearLayout) view.findViewById(R.id.fgt_choice_exchange);

		video1 = (IjkVideoView) view.findViewById(R.id.anchor_item_video1);
		video2 = (IjkVideoView) view.findViewById(R.id.anchor_item_video2);
		video3 = (IjkVideoView) view.findViewById(R.id.anchor_item_video3);
		deleteButton1 = (ImageView) view.findViewById(R.id.anchor_item_del1);
		deleteButton2 = (ImageView) view.findViewById(R.id.anchor_item_del2);
		deleteButton3 = (ImageView) view.findViewById(R.id.anchor_item_del3);

		nameText1 = (TextView) view.findViewById(R.id.anchor_item_name1);
		nameText2 = (TextView) view.findViewById(R.id.anchor_item_name2);
		nameText3 = (TextView) view.findViewById(R.id.anchor_item_name3);

		loadingImage1 = (SimpleDraweeView) view.findViewById(R.id.anchor_item_loading1);
		loadingImage2 = (SimpleDraweeView) view.findViewById(R.id.anchor_item_loading2);
		loadingImage3 = (SimpleDraweeView) view.findViewById(R.id.anchor_item_loading3);

		busyText1 = (TextView) view.findViewById(R.id.anchor_item_busy1);
		busyText2 = (TextView) view.findViewById(R.id.anchor_item_busy2);
		busyText3 = (TextView) view.findViewById(R.id.anchor_item_busy3);

		// 生成集合
		videoViews.clear();
		videoViews.add(video1);
		videoViews.add(video2);
		videoViews.add(video3);

		deleteButtons.clear();
		deleteButtons.add(deleteButton1);
		deleteButtons.add(deleteButton2);
		deleteButtons.add(deleteButton3);

		nameViews.clear();
		nameViews.add(nameText1);
		nameViews.add(nameText2);
		nameViews.add(nameText3);

		loadingViews.clear();
		loadingViews.add(loadingImage1);
		loadingViews.add(loadingImage2);
		loadingViews.add(loadingImage3);

		busyViews.clear();
		busyViews.add(busyText1);
		busyViews.add(busyText2);
		busyViews.add(busyText3);

		// Starts unselected while the mask covers the page; hideMask selects it.
		videoButton.setSelected(false);

		// 加载默认图片
		ImageLoader.getInstance().displayImage(defaultImage, MyApplication.user.getHeadUrl());
	}

	private void bindListeners() {
		startButton.setOnClickListener(this);
		exchangeLayout.setOnClickListener(this);
	}

	/**
	 * 初始化视频格子
	 *
	 */
	public void layoutVideoViews() {

		// Each slot is a third of the screen width less 40dp, with a 9:16 height. For example, on
		// a 1080px screen at density 3: (1080 − 120) / 3 = 320 wide and 320 / 0.5625 ≈ 568 high.
		for (int i = 0; i < 3; i++) {
			// 设置格子大小
			int width = (MyApplication.phoneInfo.screenWidth - DpSpPxSwitch.dp2px(getActivity(), 40)) / 3;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) anchorLayout.getChildAt(i).getLayoutParams();
			params.width = width;
			params.height = (int) (width / 0.5625f);
			anchorLayout.getChildAt(i).setLayoutParams(params);

			// A final copy of the index lets the listeners below address their own slot.
			final int index = i;

			IjkVideoView video = videoViews.get(index);

			// Gives the slot's loading image an auto-playing animation and reuses its previous
			// controller.
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setUri("res:///2131165455").setAutoPlayAnimations(true)
					.setOldController(loadingViews.get(index).getController()).build();
			loadingViews.get(index).setController(controller);

			// Muting on prepare and again on start keeps previews silent. The loading image is
			// hidden only once playback actually starts.
			video.setVideoListener(new MyVideoListener() {
				@Override
				public void onPrepared() {
					video.setMute(true);
				}

				@Override
				public void onVideoStarted() {
					super.onVideoStarted();
					loadingViews.get(index).setVisibility(View.GONE);
					video.setMute(true);
				}
			});

			CustomMediaPlayer player = new CustomMediaPlayer(getActivity());

			// Previews loop, keep their progress and caching, do not take audio focus, and run on
			// the custom player built just above.
			video.setPlayerConfig(new PlayerConfig.Builder().disableAudioFocus().setLooping().enableCache()
					.savingProgress().setCustomMediaPlayer(player).build());

			// Each delete button is bound to its own slot index.
			deleteButtons.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onDeleteClicked(index, v);
				}
			});
		}

	}

	/**
	 * 删除按钮的点击事件，换掉对应的格子
	 *
	 * @param index
	 */
	private void onDeleteClicked(int index, View v) {
		// Deletes are ignored while the mask is visible or the click guard is locked.
		if (maskLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		if (clickGuard.checkClickLock()) {
			return;
		}
		removeAnchor(index);
	}

	/**
	 * 显示视频格子
	 *
	 */
	private void refreshVideoSlots() {
		// 没有数据时用默认数据填充
		if (callingList.size() < 3) {
			// Pads callingList with empty entries so indices 0–2 always exist. For example, a list
			// of one gets two fillers, and slots 1 and 2 show the busy text with no click handler.
			int fillCount = 3 - callingList.size();
			// 填充空数据
			for (int i = 0; i < fillCount; i++) {
				callingList.add(new CallingData());
			}

		}

		// Rebuilt in slot order; removeAnchor relies on userIds.get(index) being the id shown in
		// that slot.
		userIds.clear();

		for (int i = 0; i < 3; i++) {
			IjkVideoView video = videoViews.get(i);
			// A playing player is released before it is given a new URL.
			if (video.isPlaying()) {
				video.release();
			}

			CallingData data = callingList.get(i);
			userIds.add(data.getId());

			String videoUrl = data.getVideoUrl();
			if (!CheckUtils.stringIsEmpty(videoUrl)) {
				busyViews.get(i).setVisibility(View.GONE);
				loadingViews.get(i).setVisibility(View.VISIBLE);

				// 显示视频
				video.setUrl(data.getVideoUrl());
				video.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);

				// Starts only when the fragment is visible; otherwise startAllVideos starts it
				// once visibility arrives.
				if (isVisibleToUser) {
					video.start();
				}

				nameViews.get(i).setVisibility(View.VISIBLE);
				nameViews.get(i).setText(data.getNickname());
				// 填充点击事件，启动视频聊天
				video.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener captures this slot's URL and entry, so a tap opens that
						// user's chat.
						openVideoChat(videoUrl, data, v);
					}
				});
			} else {
				busyViews.get(i).setVisibility(View.VISIBLE);
				loadingViews.get(i).setVisibility(View.GONE);
				// 没有数据的时候，去掉点击事件
				video.setOnClickListener(null);
			}

		}

		//对于数据为空的情况，强制刷新
		if (callingList.size() == 0 && !listLoaded) {
			videoChatModel.loadChooseTalkList(200, 1);
		}

	}

	/**
	 * 开始视频聊天
	 *
	 * @param videoUrl
	 * @param data
	 */
	private void openVideoChat(final String videoUrl, CallingData data, View v) {
		// The checks run in order: click lock, empty URL, mask, then balance below 500, which
		// opens the recharge dialog instead. Any exception from building the JSON payload or
		// starting the chat is printed and the tap ends there.
		if (clickGuard.checkClickLock()) {
			return;
		}

		if (CheckUtils.stringIsEmpty(videoUrl)) {
			return;
		}
		if (maskLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		// 判断余额是否低于500
		if (MyApplication.user.getBalance() < 500.0) {
			// 余额不足
			showRechargeDialog();
			return;
		}

		JSONObject obj = new JSONObject();

		try {

			obj.put("user_id", data.getId());
			obj.put("nickname", data.getNickname());
			obj.put("head_url", data.getMiniAvatar());
			obj.put("rc_id", data.getRyId());
			obj.put("video", videoUrl);

			// Passes the chosen user's id, nickname, avatar, rc id and preview URL, together with
			// the entry's live id.
			PluginHostManager.getInstance().startVideoChat(getActivity(), data.getLiveId(), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除点击的主播
	 *
	 * @param index
	 */
	private void removeAnchor(int index) {

		// Removes the first list entry whose id matches the slot's stored id; with no match,
		// nothing on screen changes. Trace: list [A,B,C,D] with userIds [A,B,C] and index 1
		// removes B to give [A,C,D]. D is the first entry not already shown, userIds becomes
		// [A,D,C], and slot 1 plays D.
		boolean canLoad = false;

		for (CallingData data : callingList) {
			if (TextUtils.equals(data.getId(), userIds.get(index))) {
				canLoad = true;
				// 删除集合内的元素
				callingList.remove(data);
				break;
			}
		}

		if (!canLoad) {
			return;
		}

		// When the removal empties the list, it is marked fully loaded and an empty entry is
		// added, so the search below picks a filler.
		if (callingList.size() == 0) {
			// 列表已用完，标记为已经加载
			listLoaded = true;
			callingList.add(new CallingData());
		}

		// Defaults to an empty entry when every remaining entry is already shown, which leaves the
		// slot in the busy state.
		CallingData ranUser = new CallingData();
		// 找到一个不重复的
		for (CallingData data : callingList) {
			if (!userIds.contains(data.getId())) {
				ranUser = data;
				break;
			}
		}

		// Removing here and inserting at the same index below keeps userIds aligned with the
		// slots.
		userIds.remove(index);

		// 数据为空，则添加一个填充到UI显示
		if (CheckUtils.stringIsEmpty(ranUser.getId())) {
			callingList.add(ranUser);
		}

		// 找到对应的控件进行更换
		IjkVideoView video = videoViews.get(index);
		if (video.isPlaying()) {
			video.release();
		}

		// 补数据的时候，用户列表中的数据恰好用完
		if (callingList.size() == 0) {
			callingList.add(0, new CallingData());
		}

		userIds.add(index, ranUser.getId());

		// An empty URL hides the name, shows the busy text and drops the click handler; otherwise
		// the new user's preview is loaded.
		String videoUrl = ranUser.getVideoUrl();
		// 为空则画默认图
		if (CheckUtils.stringIsEmpty(videoUrl)) {
			nameViews.get(index).setVisibility(View.GONE);

			busyViews.get(index).setVisibility(View.VISIBLE);
			loadingViews.get(index).setVisibility(View.GONE);
			// 没有数据的时候，去掉点击事件

			video.setOnClickListener(null);
		} else {
			nameViews.get(index).setVisibility(View.VISIBLE);
			nameViews.get(index).setText(ranUser.getNickname());

			loadingViews.get(index).setVisibility(View.VISIBLE);
			busyViews.get(index).setVisibility(View.GONE);

			video.setUrl(videoUrl);
			video.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);

			// Unlike refreshVideoSlots, this starts playback without checking isVisibleToUser.
			video.start();

			// 填充点击事件，启动视频聊天
			final CallingData data = ranUser;
			video.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openVideoChatAlt(videoUrl, data, v);
				}
			});
		}

		// 未全部加载且列表为空时重新请求数据
		boolean needLoad = false;
		// needLoad becomes true only when the list is not marked fully loaded and callingList is
		// empty.
		if (!listLoaded) {
			if (callingList.size() == 0) {
				needLoad = true;
			} else {
				// 遍历到第一个有用户id的数据为止，不影响是否请求
				for (CallingData data : callingList) {
					if (!CheckUtils.stringIsEmpty(data.getId())) {
						break;
					}
				}
			}
		}

		if (needLoad) {
			videoChatModel.loadChooseTalkList(200, 1);
		}
	}

	/**
	 * 开始视频聊天
	 *
	 * @param videoUrl
	 * @param data
	 */
	private void openVideoChatAlt(final String videoUrl, CallingData data, View v) {
		// Uses the same checks and payload as openVideoChat; slots filled by removeAnchor call
		// this one.
		if (clickGuard.checkClickLock()) {
			return;
		}

		if (CheckUtils.stringIsEmpty(videoUrl)) {
			return;
		}
		if (maskLayout.getVisibility() == View.VISIBLE) {
			return;
		}
		// 判断余额是否低于500
		if (MyApplication.user.getBalance() < 500.0) {
			// 余额不足
			showRechargeDialog();
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", data.getId());
			obj.put("nickname", data.getNickname());
			obj.put("head_url", data.getMiniAvatar());
			obj.put("rc_id", data.getRyId());
			obj.put("video", videoUrl);
			PluginHostManager.getInstance().startVideoChat(getActivity(), data.getLiveId(), obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (clickGuard.checkClickLock()) {
			return;
		}

		switch (v.getId()) {
		case R.id.fgt_choice_start:
			hideMask();
			break;
		case R.id.fgt_choice_exchange:
			// 如果有数据则更换一组数据
			if (maskLayout.getVisibility() == View.VISIBLE) {
				return;
			}

			boolean canLoad = false;

			// With more than three entries, the three at the head are dropped and the rest are
			// drawn, unless none of them has an id. For example, [A,B,C,D,E] becomes [D,E], and
			// the slots show D, E and one filler.
			if (callingList.size() > 3) {
				for (int i = 0; i < 3; i++) {
					callingList.remove(0);
				}
				// 剩余数据全部为空时需要重新加载
				canLoad = true;
				for (CallingData data : callingList) {
					if (!CheckUtils.stringIsEmpty(data.getId())) {
						canLoad = false;
						break;
					}
				}
			}else{
				// 重新加载
				callingList.clear();
				canLoad = true;
			}

			if (canLoad) {
				// Setting isFirstLoad makes the handler's success case draw the slots when the new
				// list arrives.
				isFirstLoad = true;
				videoChatModel.loadChooseTalkList(200, 1);
				return;
			}

			refreshVideoSlots();

			break;
		default:
			break;
		}
	}

	public void hideMask() {
		LogUtils.d("sam","come here to hide mask");
		maskLayout.setVisibility(View.GONE);
		// Dismissing the mask also marks the video button selected.
		videoButton.setSelected(true);
	}

	public void showMask() {
		// Shows the mask only when it is GONE, so an INVISIBLE mask stays as it is.
		if (maskLayout.getVisibility() == View.GONE) {
			maskLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Stored for refreshVideoSlots, which starts a preview only while this is true.
		this.isVisibleToUser = isVisibleToUser;

		if (isVisibleToUser) {
			// Fragment对用户可见（播放）
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startAllVideos();
				}
			}, 100);
		} else {
			// Fragment对用户不可见（停止）
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopAllVideos();
				}
			}, 100);
		}
	}

	/**
	 * 开始所有视频
	 * 
	 */
	private void startAllVideos() {
		// Calls start on each of the three players with whatever URL each was last given.
		for (int i = 0; i < 3; i++) {
			videoViews.get(i).start();
		}
	}
	
	private void stopAllVideos() {
		// Releases only players that are playing.
		for (IjkVideoView videoView : videoViews) {
			if (videoView.isPlaying()) {
				videoView.release();
			}
		}
	}

}
