/*
 * Shows another member's profile page and lets the viewer follow, block, report, greet, message or
 * voice-call them. onCreate reads the target id from PrefUtils, leaves the screen if nobody is
 * logged in or the id is the viewer's own, and requests the profile under request code 111.
 * onResponse dispatches each reply on its request code; most successful branches update
 * personalHome or user and then call bindHome. bindHome redraws every section from that shared
 * state and sends the follow-up dynamics (120) and want-go (121) requests the first time their
 * previews are drawn. The say-hello flow moves from a tap, to request 118, to sendGreeting, and
 * then to the button state.
 */
package com.garnovan.eotvcsb.module.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.common.DpSpPxSwitch;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Agora;
import com.garnovan.eotvcsb.bean.AppointmentMessage;
import com.garnovan.eotvcsb.bean.DateTheme;
import com.garnovan.eotvcsb.bean.Dynamic;
import com.garnovan.eotvcsb.bean.Greet;
import com.garnovan.eotvcsb.bean.PersonalHome2;
import com.garnovan.eotvcsb.bean.PhotoInfo;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.bean.WantGo;
import com.garnovan.eotvcsb.cache.ImUserInfoCache;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.base.activity.ImageDetailActivity;
import com.garnovan.eotvcsb.module.date.activity.DateThemeDetailActivity;
import com.garnovan.eotvcsb.module.date.activity.PublishDateActivity;
import com.garnovan.eotvcsb.module.dynamic.activity.DynamicDetailActivity;
import com.garnovan.eotvcsb.module.dynamic.activity.DynamicMyselfActivity;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.mall.activity.MallActivity;
import com.garnovan.eotvcsb.module.pay.activity.VipActivity;
import com.garnovan.eotvcsb.module.pay.view.CallPayDialog;
import com.garnovan.eotvcsb.module.pay.view.SimpleDialog;
import com.garnovan.eotvcsb.module.user.view.HeadZoomScrollView;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ChatCacheUtils;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.DateUtils;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.view.TextureVideoView;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.Analytics;
import frame.base.bean.PageList;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.util.Logger;
import frame.storage.ObjectCache;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人主页
 */

public class OthersHomeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts as an empty object rather than null, so the null checks on it pass before the profile
	 * arrives. Its follow and block states can still be null until the 111 reply replaces the
	 * whole object.
	 */
	private PersonalHome2 personalHome = new PersonalHome2();
	/**
	 * Null until the 111 reply succeeds. bindHome, the chat handlers and the call handlers all
	 * check it before use, because requestSayHelloInfo and requestVoiceCall unbox its fields
	 * directly.
	 */
	private User user;
	private ObjectCache<ConcurrentHashMap<String, Object>> chatInfoHolder = new ObjectCache<ConcurrentHashMap<String, Object>>();
	/**
	 * Filled in sendGreeting's success callback, either from ChatCacheUtils or as a new map with
	 * default values.
	 */
	private ConcurrentHashMap<String, Object> chatInfo;

	private boolean firstLoad = true;
	/**
	 * bindHome runs after every response and in onResume, so this flag limits the
	 * autoplay to the first rebind that finds a video URL.
	 */
	private boolean videoAutoPlayed = false;
	// 打招呼
	private TextView sayHelloText;
	/**
	 * Its tag ("say_hello", "already_say_hello" or "private_chat") decides what a tap on it does
	 * in onClick; updateSayHelloButton sets the first two.
	 */
	private View sayHelloLayout;
	private View sendMessageLayout;

	private HeadZoomScrollView scrollView;
	private View statusBar;
	private LinearLayout topLayout;
	private View titleBar;
	/**
	 * playVideo adds the TextureVideoView into this container at full size, on top of the cover
	 * image.
	 */
	private ViewGroup actionLayout; // video play
	private TextView nicknameTitleText;
	private View backButton;
	private View moreButton;
	private TextView nicknameText;
	/**
	 * Shows the video cover. Its measured height also sets how far the page must scroll before the
	 * title bar becomes opaque.
	 */
	private SimpleDraweeView headImage;
	private SimpleDraweeView avatarImage;
	private ImageView sexTag;
	private ImageView vipTag;
	private TextView ageText;
	private TextView heightText;
	private TextView temperamentText;
	private TextView constellationText;
	private TextView signatureText;
	private TextView followButton;
	private View identityCertification;
	private View phoneCertification;

	private ViewGroup videoWallScroll;
	private LinearLayout pictureWallLayout;
	private LinearLayout videoWallLayout;
	private RelativeLayout pictureWallPlaceholder;
	private RelativeLayout videoWallPlaceholder;
	private TextView unreadNumText;
	private View videoCertification;
	private View voiceCertification;
	/**
	 * The three photo-wall slots. bindHome fills them from the first three photos in the list.
	 */
	private SimpleDraweeView picImage1, picImage2, picImage3;
	private LinearLayout noDynamicLayout;
	private LinearLayout dynamicLayout;
	private View dynamicMore;
	private TextView userIdText;
	private TextView maritalStatusText;
	private TextView heightWeightText;
	private TextView occupationText;
	private RelativeLayout dateLayout;
	private LinearLayout dateListLayout;
	private View dateMore;
	private LinearLayout datePlaceholderLayout;
	private LinearLayout wantGoLayout;
	private LinearLayout noWantGoLayout;
	private View wantGoMore;
	/**
	 * Created on the first call to playVideo and reused after that. onStop stops it and onDestroy
	 * releases it.
	 */
	private TextureVideoView videoView;
	private TextView distanceText;
	private ImageView videoPlayButton;
	private View voiceCallLayout;
	private View videoCallLayout;
	/**
	 * A GiveGoodsHandler; message 33 opens the mall to pick gifts for this user.
	 */
	private Handler handler;

	/**
	 * Read from PrefUtils in onCreate and used as the target of every request on this screen.
	 */
	private Long userId;
	/**
	 * Copied from the loaded user in the 111 reply and passed to WantGoActivity.
	 */
	private int sex;

	/**
	 * Replaced by the parsed 110 state reply or by the 331 call reply. The call reply is forwarded
	 * to ChatSingleCallActivity.
	 */
	private Agora agoraInfo;

	/**
	 * The three lists below stay null until their own reply arrives. bindHome shows the single
	 * item from the profile until then.
	 */
	private PageList<Dynamic> dynamicPage;
	private Vector<WantGo> wantGoList;
	private PageList<AppointmentMessage> dateMessagePage;
	/**
	 * bindHome runs many times, so these flags make each section rebuild its list only on the
	 * first bind after its data arrives.
	 */
	private boolean dateListLoaded;
	private boolean wantGoLoaded;
	private boolean dynamicLoaded;

	/**
	 * Built on the first tap on a blurred photo and shown again on later taps.
	 */
	private SimpleDialog vipDialog;
	/**
	 * Non-null only between registerMessageReceiver in onResume and onPause, so the null check
	 * prevents a second registration.
	 */
	private MyReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the status bar and layout are set before the login check, and views exist
		// before the profile request so its reply can bind into them.
		ImageUrls.setStatusBar(this);
		setContentView(R.layout.yh_user_others_home);

		// Without a logged-in user the later id comparison would fail, so the screen sends the
		// user to login and closes.
		if (MyApplication.user == null) {
			// 用户未登录
			ActivityJumper.toLogin(getContext(), OthersHomeActivity.class);
			finish();
			return;
		}

		// The target id comes from preferences, not from intent extras, so a caller must store it
		// under this key before starting the activity.
		userId = PrefUtils.getLong("othersHome_userId");
		// Compares the primitive values, because comparing two Long objects with == would test
		// identity. Viewing one's own id redirects to MeHomeActivity.
		if (userId != null && MyApplication.user.getId().longValue() == userId.longValue()) {
			openActivity(MeHomeActivity.class);
			finish();
			return;
		}
		handler = new GiveGoodsHandler();

		// Must run before the request below, because onResponse binds into these views.
		initViews();

		showLoading(null);
		// The reply arrives in onResponse under code 111. The tag includes the logged-in user's
		// id.
		ApiClient.getUserHome(userId).execute(getContext(), 111, "others_home_" + MyApplication.getLoginUserId());
		Analytics.othersHomeOpened();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Finished in onCreate (not logged in, or one's own id): its views and id were never set.
		if (isFinishing()) {
			return;
		}
		MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_01");
		// Redraws on every return to the screen. Before the 111 reply arrives, bindHome returns at
		// once.
		bindHome();
		updateUnreadCount();
		// Paired with the unregister in onPause, so badge broadcasts only update the screen while
		// it is in the foreground.
		registerMessageReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The receiver is cleared after unregistering so the next onResume registers a fresh one.
		// Any exception from unregistering is ignored and leaves the field as it was.
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Listens for the "redPointNews" action; each such broadcast refreshes the unread badge
	 * through MyReceiver.
	 */
	private void registerMessageReceiver() {
		if (receiver == null) {
			receiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("redPointNews");
			registerReceiver(receiver, filter);
		}
	}
	
	private void updateUnreadCount() {
		// The count is kept per conversation and keyed by the target id as a string. For example,
		// 3 shows "3"; only 0 hides the badge, so any non-zero value is displayed.
		int msgNum = ChatCacheUtils.getUnreadCount(userId.toString());
		if (msgNum != 0) {
			unreadNumText.setVisibility(View.VISIBLE);
			unreadNumText.setText(msgNum + "");
		} else {
			unreadNumText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can update views
	 * directly.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("收到小红点","收到小红点");
			updateUnreadCount();
		}

	}

	/**
	 * Runs when the user comes back from MallActivity, which GiveGoodsHandler opened after setting
	 * MyApplication.giveUser to this user.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (personalHome == null) {
			return;
		}
		// Acts only when gifts were collected and the shared recipient is this profile's user; the
		// ids are compared as primitives.
		if (MyApplication.giveGoods != null && MyApplication.giveGoods.size() > 0 && MyApplication.giveUser != null
				&& userId != null && userId.longValue() == MyApplication.giveUser.getId().longValue()) {
			List<String> giveGoodSet = new ArrayList<String>();
			// Walks the shared list from the end, so the names come out newest first. For example,
			// goods [A, B, C] give [C, B, A].
			for (int i = 0; i < MyApplication.giveGoods.size(); i++) {
				giveGoodSet.add(MyApplication.giveGoods.get(MyApplication.giveGoods.size() - 1 - i).getName());
			}
			String[] giveGoodsArray = new String[giveGoodSet.size()];
			for (int i = 0; i < giveGoodSet.size(); i++) {
				giveGoodsArray[i] = giveGoodSet.get(i);
			}

			// Clears the shared gift state so that a later restart does not handle the same gifts
			// again.
			MyApplication.giveUser = null;
			MyApplication.giveGoods = new Vector<>();

			bindHome();
		}

	}

	/**
	 * Builds a focusable popup with block/unblock and report entries. Its label and the block
	 * action both read personalHome's block state, which the caller has checked is non-null.
	 */
	private PopupWindow createMorePopup() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.yh_user_othershome_pop, null, false);
		final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout block = (LinearLayout) view.findViewById(R.id.user_othershome_pop_block_ll);
		LinearLayout report = (LinearLayout) view.findViewById(R.id.user_othershome_pop_report_ll);

		TextView blockText = (TextView) view.findViewById(R.id.user_othershome_pop_block_tx);

		// State 0 means not blocked and offers blocking. Any other value offers unblocking.
		if (personalHome.getBlackState() == 0) {
			blockText.setText("拉黑");
		} else {
			blockText.setText("取消拉黑");
		}

		// PopupWindow needs a background set for touches outside it to close it on older platform
		// versions.
		popup.setBackgroundDrawable(new BitmapDrawable());

		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				popup.dismiss();

				// Block and unblock reply under codes 115 and 116, and onResponse flips the local
				// block state only on success. The popup is dismissed first so the loading dialog
				// is not hidden behind it.
				if (personalHome.getBlackState() == 0) {
					showLoading("addBlack");
					ApiClient.addBlack(userId.longValue()).execute(getContext(), 115, "addBlack");
				} else {
					showLoading("cancelBlack");
					ApiClient.cancelBlack(userId.longValue()).execute(getContext(), 116, "cancelBlack");
				}

			}
		});

		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				showLoading("impeach");
				ApiClient.report(userId.longValue()).execute(getContext(), 117, "impeach");
			}
		});

		return popup;
	}

	/**
	 * Looks up every view, wires the click handlers, and sets up the scroll-driven title bar fade.
	 */
	private void initViews() {
		scrollView = (HeadZoomScrollView) findViewById(R.id.user_others_home_sv);
		topLayout = (LinearLayout) findViewById(R.id.user_others_home_top_layout);
		statusBar = findViewById(R.id.yh_user_others_status);
		int sysVersion = Build.VERSION.SDK_INT;
		// The status-bar spacer is shown only above LOLLIPOP (API 21), that is, from API 22 on.
		if (sysVersion > Build.VERSION_CODES.LOLLIPOP) {
			statusBar.setVisibility(View.VISIBLE);
		}

		titleBar = findViewById(R.id.user_others_home_top_main_title2);
		backButton = findViewById(R.id.user_others_home_back_ly2);
		nicknameTitleText = (TextView) findViewById(R.id.user_others_home_nickname_tx2);
		moreButton = findViewById(R.id.user_others_home_top_main_more_img_rl2);

		videoPlayButton = (ImageView) findViewById(R.id.user_others_home_vidoe_play);
		distanceText = (TextView) findViewById(R.id.user_others_home_distance_tx);

		actionLayout = (ViewGroup) findViewById(R.id.user_others_home_action_ly1);
		nicknameText = (TextView) findViewById(R.id.user_others_home_nickname_tx1);
		headImage = (SimpleDraweeView) findViewById(R.id.user_others_home_personal_detail_head_iv1);
		avatarImage = (SimpleDraweeView) findViewById(R.id.user_others_home_personal_detail_head_iv2);
		sexTag = (ImageView) findViewById(R.id.user_others_home_sex_tag);
		vipTag = (ImageView) findViewById(R.id.user_others_home_vip_tag);
		ageText = (TextView) findViewById(R.id.user_others_home_age_tx);
		heightText = (TextView) findViewById(R.id.user_others_home_height_tx);
		temperamentText = (TextView) findViewById(R.id.user_others_home_temperament_tx);
		constellationText = (TextView) findViewById(R.id.user_others_home_constellation_tx);
		signatureText = (TextView) findViewById(R.id.user_others_home_signature_tx);
		followButton = (TextView) findViewById(R.id.user_others_home_attend_img);
		identityCertification = findViewById(R.id.user_others_home_personal_certification_identity);
		phoneCertification = findViewById(R.id.user_others_home_personal_certification_phone);
		videoCertification = findViewById(R.id.user_others_home_personal_certification_video);
		voiceCertification = findViewById(R.id.user_others_home_personal_certification_voice);

		pictureWallLayout = (LinearLayout) findViewById(R.id.user_others_home_personal_picture_wall_ll);
		videoWallLayout = (LinearLayout) findViewById(R.id.user_others_home_personal_video_wall_ll);
		videoWallScroll = (ViewGroup) findViewById(R.id.user_others_home_personal_video_wall_hsl);
		pictureWallPlaceholder = (RelativeLayout) findViewById(R.id.user_others_home_picture_wall_pt_rl);
		videoWallPlaceholder = (RelativeLayout) findViewById(R.id.user_others_home_video_wall_pt_rl);
		unreadNumText = (TextView) findViewById(R.id.user_others_home_unread_num);
		picImage1 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img1);
		picImage2 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img2);
		picImage3 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img3);
		pictureWallLayout.setOnClickListener(this);

		noDynamicLayout = (LinearLayout) findViewById(R.id.user_others_home_no_dynamic_ly);
		dynamicMore = findViewById(R.id.user_others_home_dynamic_more);
		dynamicLayout = (LinearLayout) findViewById(R.id.user_others_home_dynamic_ly);
		dynamicMore.setOnClickListener(this);
		dynamicLayout.setOnClickListener(this);
		userIdText = (TextView) findViewById(R.id.user_others_home_user_id_tx);
		maritalStatusText = (TextView) findViewById(R.id.user_others_home_marital_status_text);
		heightWeightText = (TextView) findViewById(R.id.user_others_home_height_weight_text);
		occupationText = (TextView) findViewById(R.id.user_others_home_occupation_text);
		dateLayout = (RelativeLayout) findViewById(R.id.user_others_home_date_rl);
		dateListLayout = (LinearLayout) findViewById(R.id.user_others_home_date_ly);
		dateMore = findViewById(R.id.user_others_home_date_more);
		datePlaceholderLayout = (LinearLayout) findViewById(R.id.user_others_home_date_pt_ly);
		dateMore.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		wantGoMore = findViewById(R.id.user_others_home_want_go_more);
		wantGoLayout = (LinearLayout) findViewById(R.id.user_others_home_want_go_ll);
		noWantGoLayout = (LinearLayout) findViewById(R.id.user_others_home_no_want_go_ll);
		wantGoMore.setOnClickListener(this);
		wantGoLayout.setOnClickListener(this);

		voiceCallLayout = findViewById(R.id.user_others_home_chat_voice_call_ll);
		videoCallLayout = findViewById(R.id.user_others_home_chat_video_call_ll);
		sayHelloLayout = findViewById(R.id.user_others_home_chat_say_hello_ly);
		sendMessageLayout = findViewById(R.id.user_others_home_chat_send_message_ly);
		sayHelloText = (TextView) findViewById(R.id.user_others_home_chat_say_hello_tv);

		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		avatarImage.setOnClickListener(this);
		followButton.setOnClickListener(this);
		videoWallLayout.setOnClickListener(this);
		// 防止快速重复点击
		voiceCallLayout.setOnClickListener(new ThrottledClickListener(this, 1 * 1000));
		sayHelloLayout.setOnClickListener(new ThrottledClickListener(this, 1 * 1000));
		sendMessageLayout.setOnClickListener(new ThrottledClickListener(this, 1 * 1000));
		videoPlayButton.setOnClickListener(new ThrottledClickListener(this, 1 * 1000));
		videoCallLayout.setOnClickListener(new ThrottledClickListener(this, 1 * 1000));

		// Back and more start fully transparent and fade in with the scroll listener below.
		backButton.setAlpha(0);
		moreButton.setAlpha(0);

		scrollView.setOnScrollListener(new HeadZoomScrollView.OnScrollListener() {
			@Override
			public void onScroll(int left, int top, int oldLeft, int oldTop) {
				int alphaHeight = headImage.getMeasuredHeight();
				// The threshold is in pixels; alphaHeight*3/4 uses integer division. For example,
				// a 800 px header and 45 dp at density 3 give 600 - 135 = 465.
				float maxTopY = alphaHeight * 3 / 4 - DpSpPxSwitch.dp2px(OthersHomeActivity.this, 45);
				// At the top the mask drawable is restored. The back and more buttons keep
				// whatever alpha they last had.
				if (top <= 0) {
					topLayout.setBackgroundResource(R.drawable.data_img_mask);
					return;
				}
				// Within the fade range the alpha is linear. With maxTopY 465, a scroll of 232
				// gives about 0.499, which is 124 of 255 for the background. If the header is not
				// yet measured, maxTopY is 0 or less, this branch never matches, and the bar turns
				// solid.
				if (top > 0 && top <= maxTopY) {
					float alpha = top / maxTopY;
					topLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 37, 37, 37));
					backButton.setAlpha(alpha);
					moreButton.setAlpha(alpha);
					return;
				}
				topLayout.setBackgroundResource(R.color.color_252525);
			}
		});

		// When voice calls are off, both call buttons are removed from the layout. The video
		// button only shows a toast anyway.
		if (!AgoraCallConfig.isVoiceCallEnabled()) {
			voiceCallLayout.setVisibility(View.GONE);
			videoCallLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * The first call creates the player, places it over the cover, hides the play button and sets
	 * the source from personalHome's video URL; this needs a non-null video, which bindHome checks
	 * before autoplay. Later calls only show the existing view again and restart it.
	 */
	private void playVideo() {
		if (videoView == null) {
			videoView = new TextureVideoView(this);
			videoView.setListener(new TextureVideoView.PlayListener() {
				@Override
				public void onPlayStart() {
				}

				@Override
				public void onCompletion() {
					// When playback ends, the player is hidden and the play button comes back, so
					// the cover shows again.
					videoView.setVisibility(View.GONE);
					videoPlayButton.setVisibility(View.VISIBLE);
				}

			});
			actionLayout.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			videoPlayButton.setVisibility(View.GONE);
			videoView.setDataSource(personalHome.getVideo().getUrl());
		} else {
			videoView.setVisibility(View.VISIBLE);
		}
		videoView.start();
	}

	@Override
	public void onResponse(HttpResponse response, int urlCode) {
		super.onResponse(response, urlCode);
		// Every reply closes the loading dialog before the switch, whatever its request code.
		dismissLoading();
		int ret = response.getJson().optInt("ret");
		switch (urlCode) {
		case 110:
			if (response.getJson().optInt("ret") == 0) {
				agoraInfo = ResponseParser.parseAgoraState(response.getJson());
				Logger.log("add", "Service_state=" + agoraInfo.getServiceState().intValue());
			}
			break;
		// The profile reply replaces personalHome and user together. If both the viewer and the
		// target have sex 1, the screen shows a toast and closes without binding.
		case 111:
			if (ret == 0) {
				personalHome = ResponseParser.parsePersonalHome(response.getJson());
				user = personalHome.getUser();
				if (MyApplication.user.getSex() == 1 && user.getSex() == 1) {
					showToast("你无权查看对方空间");
					finish();
				} else {
					// Caches the target's IM name and avatar so chat screens opened from here can
					// show them. sex is kept for the want-go screen.
					ImUserInfoCache.put(new UserInfo("" + userId, user.getNickname(), Uri.parse(user.getAvatar())));
					sex = user.getSex();
					bindHome();
				}
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 112:
			if (ret == 0) {
				showToast("发送成功");
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 113:
			if (ret == 0) {
				// Updates local state and the fan count before rebinding. bindHome then draws the
				// followed style for state 1, the same style set just below.
				personalHome.setFollowState(1);
				user.setFansCount(user.getFansCount() + 1);
				bindHome();
				showToast("关注成功");
				followButton.setText("已关注");
				followButton.setTextColor(Color.parseColor("#695c6a"));
				followButton.setBackgroundResource(R.drawable.x_yh_user_others_home_attend_img_no_back);
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 114:
			if (ret == 0) {
				// The reverse of 113: state 0 and one fewer fan, which bindHome draws as the "+关注"
				// button.
				personalHome.setFollowState(0);
				user.setFansCount(user.getFansCount() - 1);
				bindHome();
				showToast("取消成功");
				followButton.setText("+关注");
				followButton.setTextColor(Color.WHITE);
				followButton.setBackgroundResource(R.drawable.x_yh_user_others_home_attend_img_back);
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 115:
			if (ret == 0) {
				// Blocking stores false under "removeBlack", which overwrites an earlier unblock;
				// finish then sends RESULT_OK only if another flag is set.
				personalHome.setBlackState(1);
				resultIntent.putExtra("removeBlack", false);
				showToast("拉黑成功");
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 116:
			if (ret == 0) {
				personalHome.setBlackState(0);
				// A successful unblock makes finish return RESULT_OK with this extra.
				resultIntent.putExtra("removeBlack", true);
				showToast("取消成功");
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 117:
			if (ret == 0) {
				showToast("举报成功");
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 120:
			if (response.getJson().optInt("ret") == 0) {
				// The list replies (120, 121, 122) store their data and rebind; bindHome rebuilds
				// each list once, guarded by its loaded flag.
				dynamicPage = ResponseParser.parseDynamicPage(response.getJson());
				bindHome();
			} else {
				showToast(response.getString("msg"));
			}
			break;
		case 121:
			if (response.getJson().optInt("ret") == 0) {
				wantGoList = ResponseParser.parseWantGoList(response.getJson());
				bindHome();
			} else {
				showToast(response.getString("msg"));
			}
			break;
		case 122:
			if (response.getJson().optInt("ret") == 0) {
				dateMessagePage = ResponseParser.parseAppointmentPage(response.getJson());
				bindHome();
			} else {
				showToast(response.getString("msg"));
			}
			break;
		case 118:// sayhello
			if (ret == 0) {
				// Marks the greeting for the result. sayHelloState 0 is the value
				// updateSayHelloButton treats as already greeted. The greeting text is replaced by
				// a local string before sending.
				resultIntent.putExtra("isQAOver", true);
				user.setSayHelloState(0);
				Greet greet = ResponseParser.parseGreet(response.getJson());
				greet.setContent(getString(R.string.yh_say_hello_content));
				sendGreeting(greet);
				Analytics.sayHelloSent();
			} else {
				showToast(response.getJson().optString("msg"));
			}
			break;
		case 331:
			dismissLoading();
			JSONObject object = response.getJson();
			int ret1 = object.optInt("ret");
			// The call reply: agora_operation 1 means the call can go ahead; any other value is a
			// refusal, with the server's message or a default busy message.
			if (ret1 == 0) {
				if (object.optInt("agora_operation") == 1) {
					Analytics.callAccepted();
					agoraInfo = ResponseParser.parseAgoraCall(response.getJson());
					// If the caller and callee ids match, the method returns early, and the
					// balance update below is skipped too.
					if (TextUtils.equals(agoraInfo.getCallerId(), agoraInfo.getCalleeId())) {
						showToast("不能呼叫自己");
						return;
					}
					// Marks the user as in a call before passing it to the call screen, together
					// with the parsed call details.
					user.setCallState(1);
					openActivity(ChatSingleCallActivity.class, "showCallUserInfo", user, "showCallAgoraInfo", agoraInfo,
							"bool_audio_talk_delay", false, "key_signaling", 1002);
				} else {
					Analytics.callRefused();
					String msg = object.optString("msg");
					showToast(TextUtils.isEmpty(msg) ? "对方正忙，请稍后再拨!" : msg);
				}
				// Whenever the reply carries "fcoin", the shown balance is refreshed, whether the
				// call was accepted or refused.
				if (!object.isNull("fcoin")) {
					MyApplication.refreshCurrentBalance(null, object.optDouble("fcoin"));
				}
			} else {
				showToast("当前通话出现异常,请稍后重试");
				// After a failed call request, the screen asks for the call service state; its
				// reply lands in the 110 branch.
				ApiClient.getAgoraState(2, 4, System.currentTimeMillis(), 0, 0).execute(getContext(), 110,
						"requestAgoraState");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Sends the greeting as a private text message, with the greeting's extra attached. Only after
	 * a successful send does the method update the chat cache and switch the button.
	 */
	protected void sendGreeting(Greet greet) {
		greet.getType();
		// Kept final so the send callback can read it; null falls back to "2" in the cached chat
		// info.
		final Integer nextStep = greet.getNextStep();
		// 消息内容
		TextMessage textContent = TextMessage.obtain(greet.getContent());
		textContent.setExtra(greet.getExtra());
		RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + user.getId(), textContent, null,
				null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer integer) {
						// 新鲜感-是否进行了打招呼
						PrefUtils.put("fresh_feel_is_say_hello_op", true);
						chatInfo = ChatCacheUtils.getChatInfo("" + user.getId());
						// The first contact creates the cache entry, with "3" for an unknown
						// online state and "2" for an unknown next step or sex. An existing entry
						// is updated with the same fallbacks.
						if (chatInfo == null) {
							chatInfo = new ConcurrentHashMap<String, Object>();
							chatInfo.put("other_user_online",
									(user.getOnlineState() == null ? "3" : (user.getOnlineState() + "")));
							chatInfo.put("contact_state", "0");
							chatInfo.put("next_step", (nextStep == null ? "2" : (nextStep + "")));
							chatInfo.put("is_active", true);
							chatInfo.put("other_user_sex", (user.getSex() == null ? "2" : (user.getSex() + "")));
							ChatCacheUtils.putChatInfo("" + user.getId(), chatInfo);
						} else {
							ChatCacheUtils.updateChatInfo("" + user.getId(), null,
									(nextStep == null ? "2" : (nextStep + "")), true,
									(user.getOnlineState() == null ? "3" : (user.getOnlineState() + "")),
									(user.getSex() == null ? "2" : (user.getSex() + "")), null, null, null);
						}
						// Records that a message was sent to this user, then switches the button
						// to the greeted state.
						ChatCacheUtils.setMessageState("" + user.getId(), 1);

						// 按钮切换为已打招呼
						updateSayHelloButton(true, true);
					}

					@Override
					public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
						showToast("打招呼失败，再试试吧");
					}
				}, null);
	}

	/**
	 * Unboxes the user's id, sex and say-hello state, so all three must be non-null. The reply is
	 * handled under code 118.
	 */
	protected void requestSayHelloInfo() {
		showLoading(null);
		ApiClient
				.getSayHelloInfo("" + user.getId().longValue(), "" + user.getSex().intValue(),
						user.getSayHelloState().intValue())
				.execute(getContext(), 118, "obtain_sayHello_info");
	}

	/**
	 * Redraws the whole page from personalHome, user and the loaded lists. It is called from
	 * onResume, onRestart and several replies, so each step sets or guards its state and repeat
	 * calls do not duplicate views.
	 */
	void bindHome() {
		// Only the 111 reply sets user, so before it arrives this does nothing.
		if (personalHome == null || user == null) {
			return;
		}

		if (personalHome.getVideo() != null) {
			headImage.setImageURI(ImageUrls.getFullUrl(personalHome.getVideo().getCover()));
			// The cover is shown whenever a video object exists. The play button and the one-time
			// autoplay need a non-empty URL.
			if (!TextUtils.isEmpty(personalHome.getVideo().getUrl())) {
				videoPlayButton.setVisibility(View.VISIBLE);
				if (!videoAutoPlayed) {
					videoAutoPlayed = !videoAutoPlayed;
					playVideo();
				}
			} else {
				videoPlayButton.setVisibility(View.GONE);
			}
		}
		avatarImage.setImageURI(ImageUrls.getFullUrl(personalHome.getUser().getAvatar()));
		nicknameText.setText(personalHome.getUser().getNickname());
		nicknameTitleText.setText(personalHome.getUser().getNickname());
		// Sex 0 shows the female icon; any other value shows the male icon.
		if (personalHome.getUser().getSex() == 0) {
			sexTag.setImageResource(R.drawable.date_icon_woman);
		} else {
			sexTag.setImageResource(R.drawable.date_icon_man);
		}
		// A missing age is shown as "20岁" rather than left blank.
		if (personalHome.getUser().getAge() != null) {
			ageText.setText(personalHome.getUser().getAge() + "岁");
		} else {
			ageText.setText("20岁");
		}
		if (user.getHeight() != null) {
			// The pattern has no fraction digits, so the height is rounded with DecimalFormat's
			// default half-even mode. For example, 170.6 gives "171" and 170.5 gives "170".
			DecimalFormat df = new DecimalFormat("######");
			heightText.setText(df.format(user.getHeight()) + "cm");
		}
		// The temperament is an index into MyApplication.temperament, so it must be within that
		// array. Null or 0 leaves the text blank.
		if (personalHome.getUser().getTemperament() != null && personalHome.getUser().getTemperament() != 0) {
			temperamentText.setText(MyApplication.temperament[personalHome.getUser().getTemperament()]);
		} else {
			temperamentText.setText("");
		}

		if (!TextUtils.isEmpty(personalHome.getUser().getConstellation())) {
			constellationText.setText(MeHomeActivity.getConstellationName(personalHome.getUser().getConstellation()));
		} else {
			constellationText.setText("");
		}
		// Only states 0 and 1 restyle the button; null or any other value leaves its current look.
		if ((personalHome.getFollowState() != null && personalHome.getFollowState() == 0)) {
			followButton.setText("+关注");
			followButton.setTextColor(Color.WHITE);
			followButton.setBackgroundResource(R.drawable.x_yh_user_others_home_attend_img_back);
		} else if (personalHome.getFollowState() != null && personalHome.getFollowState() == 1) {
			followButton.setText("已关注");
			followButton.setTextColor(Color.parseColor("#695c6a"));
			followButton.setBackgroundResource(R.drawable.x_yh_user_others_home_attend_img_no_back);
		}
		// An empty signature leaves whatever text the view already had.
		if (!TextUtils.isEmpty(personalHome.getUser().getSignature())) {
			signatureText.setText(personalHome.getUser().getSignature());
		}

		// Each certification badge is shown only when its count is above zero.
		if (personalHome.getVideoCertified() > 0) {
			videoCertification.setVisibility(View.VISIBLE);
		} else {
			videoCertification.setVisibility(View.GONE);
		}

		if (personalHome.getVoiceCertified() > 0) {
			voiceCertification.setVisibility(View.VISIBLE);
		} else {
			voiceCertification.setVisibility(View.GONE);
		}

		if (personalHome.getIdentityCertified() > 0) {
			identityCertification.setVisibility(View.VISIBLE);
		} else {
			identityCertification.setVisibility(View.GONE);
		}

		if (personalHome.getPhoneCertified() > 0) {
			phoneCertification.setVisibility(View.VISIBLE);
		} else {
			phoneCertification.setVisibility(View.GONE);
		}

		// All three slots are hidden first, so a shorter photo list leaves the unused slots
		// hidden, and lose the VIP prompt, which only a blurred photo sets again. Only the first
		// three photos are shown.
		picImage1.setVisibility(View.GONE);
		picImage2.setVisibility(View.GONE);
		picImage3.setVisibility(View.GONE);
		picImage1.setOnClickListener(null);
		picImage2.setOnClickListener(null);
		picImage3.setOnClickListener(null);

		if (personalHome.getPhotos() != null && personalHome.getPhotos().size() > 0) {
			// The placeholder is hidden once any photo exists. Indexes above 2 fall through to
			// default, so only the first three photos are shown.
			for (int k = 0; k < personalHome.getPhotos().size(); k++) {
				PhotoInfo photoInfo = personalHome.getPhotos().get(k);
				pictureWallPlaceholder.setVisibility(View.GONE);
				switch (k) {
				case 0:
					picImage1.setVisibility(View.VISIBLE);
					// 若vip已开 或 云控无需隐私，则都显示真实照片
					if (MyApplication.dataConfig.isPhotoPrivacyOff() || MyApplication.isActualVip()) {
						picImage1.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
					} else {
						if (photoInfo.getPrivacy() > 0) {
							picImage1.setImageURI(ImageUrls.getFullUrl(photoInfo.getBlurUrl()));
							picImage1.setOnClickListener(vipClickListener);
						} else {
							picImage1.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
						}
					}
					break;
				case 1:
					picImage2.setVisibility(View.VISIBLE);
					// 若vip已开 或 云控无需隐私，则都显示真实照片
					if (MyApplication.dataConfig.isPhotoPrivacyOff() || MyApplication.isActualVip()) {
						picImage2.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
					} else {
						if (photoInfo.getPrivacy() > 0) {
							picImage2.setImageURI(ImageUrls.getFullUrl(photoInfo.getBlurUrl()));
							picImage2.setOnClickListener(vipClickListener);
						} else {
							picImage2.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
						}
					}
					break;
				case 2:
					picImage3.setVisibility(View.VISIBLE);
					// 若vip已开 或 云控无需隐私，则都显示真实照片
					if (MyApplication.dataConfig.isPhotoPrivacyOff() || MyApplication.isActualVip()) {
						picImage3.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
					} else {
						if (photoInfo.getPrivacy() > 0) {
							picImage3.setImageURI(ImageUrls.getFullUrl(photoInfo.getBlurUrl()));
							picImage3.setOnClickListener(vipClickListener);
						} else {
							picImage3.setImageURI(ImageUrls.getFullUrl(photoInfo.getUrl()));
						}
					}
					break;
				default:
					break;
				}
			}
		} else {
			pictureWallPlaceholder.setVisibility(View.VISIBLE);
			picImage1.setVisibility(View.GONE);
			picImage2.setVisibility(View.GONE);
			picImage3.setVisibility(View.GONE);
		}
		// The video wall is always hidden, with its placeholder shown in its place.
		videoWallScroll.setVisibility(View.GONE);
		videoWallPlaceholder.setVisibility(View.VISIBLE);

		// dynamic
		Dynamic dynamic = personalHome.getDynamic();
		// Without a dynamic in the profile, the section shows its empty layout and hides "more".
		if (dynamic == null) {
			dynamicLayout.setVisibility(View.GONE);
			noDynamicLayout.setVisibility(View.VISIBLE);
			dynamicMore.setVisibility(View.GONE);
		} else {
			dynamicLayout.setVisibility(View.VISIBLE);
			noDynamicLayout.setVisibility(View.GONE);
			dynamicMore.setVisibility(View.VISIBLE);
			// Before the list arrives, the profile's single dynamic is added once; the child-count
			// check stops rebinds from adding it again. The full list is requested in the same
			// step, so it is requested only once.
			if (dynamicPage == null) {
				if (dynamicLayout.getChildCount() == 0) {
					View dynamicView = createDynamicView(personalHome.getDynamic());
					dynamicLayout.addView(dynamicView);
					loadDynamics();
				}
			} else {
				if (!dynamicLoaded) {
					dynamicLoaded = true;
					dynamicLayout.removeAllViews();
					Vector<Dynamic> dynamics = dynamicPage.getList();
					if (dynamics != null && dynamics.size() != 0) {
						// Up to three items are shown. Five dynamics give upper 2, so indices 0 to
						// 2; two give upper 1. An empty page leaves the section blank.
						int upper = dynamics.size() >= 3 ? 2 : dynamics.size() - 1;
						for (int k = 0; k <= upper; k++) {
							View dynamicView = createDynamicView(dynamics.get(k));
							if (k != upper) {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								// A 1 px bottom margin on every item except the last makes a thin
								// divider line.
								lp.setMargins(0, 0, 0, 1);
								dynamicView.setLayoutParams(lp);
							}
							dynamicLayout.addView(dynamicView);
						}
					}
				}
			}
		}

		userIdText.setText("" + userId);
		if (user.getMaritalStatus() != null) {
			// Values 1 to 5 map to labels; any other value leaves the text unchanged.
			switch (user.getMaritalStatus()) {
			case 1:
				maritalStatusText.setText("单身");
				break;
			case 2:
				maritalStatusText.setText("恋爱");
				break;
			case 3:
				maritalStatusText.setText("已婚");
				break;
			case 4:
				maritalStatusText.setText("离异");
				break;
			case 5:
				maritalStatusText.setText("保密");
				break;
			}
		}
		if (user.getHeight() != null && user.getWeight() != null) {
			heightWeightText.setText(user.getHeight() + "cm，" + user.getWeight() + "kg");
		}
		if (!TextUtils.isEmpty(user.getOccupation())) {
			occupationText.setText(user.getOccupation());
		}
		// Works like the dynamics section: the profile's single appointment first, then up to
		// three from dateMessagePage once the 122 reply sets it, without divider margins.
		if (personalHome.getAppointment() != null) {
			dateListLayout.setVisibility(View.VISIBLE);
			dateMore.setVisibility(View.VISIBLE);
			datePlaceholderLayout.setVisibility(View.GONE);
			if (dateMessagePage == null) {
				if (dateListLayout.getChildCount() == 0) {
					View dynamicView = createAppointmentView(personalHome.getAppointment());
					dateListLayout.addView(dynamicView);
				}
			} else {
				if (!dateListLoaded) {
					dateListLoaded = true;
					dateListLayout.removeAllViews();
					Vector<AppointmentMessage> dates = dateMessagePage.getList();
					if (dates != null && dates.size() != 0) {
						int upper = dates.size();
						upper = upper >= 3 ? 2 : (upper - 1);
						for (int k = 0; k <= upper; k++) {
							View dynamicView = createAppointmentView(dates.get(k));
							dateListLayout.addView(dynamicView);
						}
					}
				}
			}
		} else {
			dateListLayout.setVisibility(View.GONE);
			dateMore.setVisibility(View.GONE);
			datePlaceholderLayout.setVisibility(View.VISIBLE);
		}

		// Before the 121 reply, the profile's date theme is drawn with createDateThemeView and the
		// full want-go list is requested once. After the reply, up to three WantGo items replace
		// it.
		if (personalHome.getWantGoTheme() != null) {
			wantGoLayout.setVisibility(View.VISIBLE);
			wantGoMore.setVisibility(View.VISIBLE);
			noWantGoLayout.setVisibility(View.GONE);
			if (wantGoList == null) {
				if (wantGoLayout.getChildCount() == 0) {
					View dynamicView = createDateThemeView(personalHome.getWantGoTheme());
					wantGoLayout.addView(dynamicView);
					loadWantGoList();
				}
			} else {
				if (!wantGoLoaded) {
					wantGoLoaded = true;
					wantGoLayout.removeAllViews();
					Vector<WantGo> wants = wantGoList;
					if (wants != null && wants.size() != 0) {
						int upper = wants.size();
						upper = upper >= 3 ? 2 : (upper - 1);
						for (int k = 0; k <= upper; k++) {
							View dynamicView = createWantGoView(wants.get(k));
							if (k != upper) {
								LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								lp.setMargins(0, 0, 0, 1);
								dynamicView.setLayoutParams(lp);
							}
							wantGoLayout.addView(dynamicView);
						}
					}
				}
			}
		} else {
			wantGoLayout.setVisibility(View.GONE);
			wantGoMore.setVisibility(View.GONE);
			noWantGoLayout.setVisibility(View.VISIBLE);
		}

		// Runs on every bind, so the say-hello button follows the latest conversation state.
		loadLatestMessages();
	}
	
	private void loadLatestMessages() {
		// Fetches at most the two newest messages. That is enough to tell whether the only message
		// in the conversation is one this user sent.
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, user.getId() + "", 2,
				new RongIMClient.ResultCallback<List<Message>>() {
					@Override
					public void onSuccess(List<Message> messages) {
						boolean enableSayHello = true;
						boolean finishButton = false;
						// 唯一一条记录是自己发出的招呼消息，则视为已打招呼
						if (messages != null && messages.size() == 1) {
							final Message message = messages.get(0);
							if (message.getMessageDirection() == Message.MessageDirection.SEND
									&& message.getContent() instanceof TextMessage) {
								final String extra = ((TextMessage) message.getContent()).getExtra();
								try {
									if (TextUtils.equals(new JSONObject(extra).optString("extratype"),
											"sayhello")) {
										enableSayHello = false;
										finishButton = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (NullPointerException e) {
									e.printStackTrace();
								}
							}
						}
						updateSayHelloButton(enableSayHello, finishButton);
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						// 失败-则默认打招呼按钮
						updateSayHelloButton(true, false);
					}
				});
	}

	/**
	 * sayHelloState 0 wins first, then finishButton; otherwise the tap means "say_hello". The tag
	 * set here is what onClick later dispatches on.
	 */
	private void updateSayHelloButton(boolean enableSayHello, boolean finishButton) {
		if (user != null && user.getSayHelloState() != null && user.getSayHelloState() == 0) {
			sayHelloText.setText("已打招呼");
			sayHelloLayout.setTag("already_say_hello");
		} else if (finishButton) {
			sayHelloText.setText("已打招呼");
			sayHelloLayout.setTag("already_say_hello");
		} else {
			sayHelloText.setText("打招呼");
			sayHelloLayout.setTag("say_hello");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_others_home_personal_detail_head_iv2:
			MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_touxiang_01");
			// Before the profile loads, getUser is null and only a toast is shown. Otherwise both
			// the large and thumbnail avatar URIs go to the image viewer.
			if (personalHome.getUser() != null) {
				Intent intent = new Intent(getContext(), ImageDetailActivity.class);
				intent.putExtra("photoUri", Uri.parse(ImageUrls.getFullUrl(personalHome.getUser().getAvatarLarge())));
				intent.putExtra("thumbUri", Uri.parse(ImageUrls.getFullUrl(personalHome.getUser().getAvatar())));
				startActivity(intent);
			} else {
				showToast("请检查网络状况，稍后再试!");
			}
			break;
		// 视频播放
		case R.id.user_others_home_vidoe_play:
			playVideo();
			break;
		case R.id.user_others_home_attend_img:
			MobclickAgent.onEvent(getContext(), "yonghu_zhuye_guanzhu_01");
			// State 0 sends a follow request (113). State 1 only makes the button unclickable and
			// sends nothing. Null asks the user to refresh.
			if (personalHome != null && personalHome.getFollowState() != null && personalHome.getFollowState() == 0) {
				followButton.setClickable(true);
				showLoading("follow");
				ApiClient.follow(userId.longValue()).execute(getContext(), 113, "follow");
			} else if (personalHome != null && personalHome.getFollowState() != null
					&& personalHome.getFollowState() == 1) {
				followButton.setClickable(false);
			} else {
				showToast("请刷新页面");
			}
			break;
		case R.id.user_others_home_chat_say_hello_ly:
			MobclickAgent.onEvent(getContext(), "yonghu_zhuye_siliao_01");
			if (personalHome != null && user != null) {
				// Caches the IM name and avatar first, so whichever chat screen opens below can
				// show them.
				ImUserInfoCache.put(new UserInfo("" + userId, user.getNickname(), Uri.parse(user.getAvatar())));
				if ("private_chat".equals(sayHelloLayout.getTag())) {
					// 私聊
					RongIM.getInstance().startPrivateChat(this, "" + userId, user.getNickname());
				} else if ("say_hello".equals(sayHelloLayout.getTag())) {
					// The attempt is recorded in ChatLimiter before the greeting info request; the
					// message itself is sent after the 118 reply.
					ChatLimiter.recordSayHello();
					requestSayHelloInfo();
				} else if ("already_say_hello".equals(sayHelloLayout.getTag())) {
					// 打开私聊会话
					final Uri uri = Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
							.appendPath("conversation")
							.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", "" + user.getId())
							.appendQueryParameter("title", user.getNickname()).build();
					startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(uri));
				}
			} else {
				showToast("未获取到信息,请刷新页面重试");
			}
			break;
		case R.id.user_others_home_chat_send_message_ly:
			if (personalHome != null && user != null) {
				// 打开私聊会话
				final Uri uri = Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
						.appendPath("conversation")
						.appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
						.appendQueryParameter("targetId", "" + user.getId())
						.appendQueryParameter("title", user.getNickname()).build();
				startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(uri));
			} else {
				showToast("未获取到信息,请刷新页面重试");
			}
			break;
		case R.id.user_others_home_chat_video_call_ll:
			showToast("该用户暂未开通视频认证");
			break;
		case R.id.user_others_home_chat_voice_call_ll:
			if (personalHome != null && user != null) {
				if (AgoraCallConfig.isVoiceCallEnabled()) {
					// With a balance at or above the call price, dialog type 1 offers the call.
					// Otherwise type 2 offers the top-up screen.
					if (MyApplication.user.getBalance() >= MyApplication.dataConfig.getCallPrice()) {
						showCallPayDialog(1, 1);
					} else {
						Analytics.callBalanceShort();
						showCallPayDialog(2, 1);
					}
				} else {
					showToast("抱歉，语音功能正在维护");
				}
			} else {
				showToast("未获取到信息,请刷新页面重试");
			}
			break;
		case R.id.user_others_home_top_main_more_img_rl2:
			// The popup reads the block state, which only a loaded profile provides.
			if (personalHome == null || personalHome.getBlackState() == null) {
				showToast("请刷新页面");
				break;
			}
			PopupWindow popupWindow = createMorePopup();
			popupWindow.showAsDropDown(moreButton);
			break;
		case R.id.user_others_home_date_more:
			if (personalHome.getAppointment() != null) {
				MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_yuehui_01");
				// The target id is passed through PrefUtils rather than as an intent extra.
				PrefUtils.put("PublishDate_userid", userId.longValue());
				openActivity(PublishDateActivity.class);
			}
			break;
		case R.id.user_others_home_date_rl:
			if (personalHome != null && personalHome.getAppointment() != null) {
				MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_yuehui_01");
				PrefUtils.put("PublishDate_userid", userId.longValue());
				openActivity(PublishDateActivity.class);
			}
			break;
		case R.id.user_others_home_want_go_ll:
		case R.id.user_others_home_want_go_more:
			MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_xiangqu_01");
			// Both the section and its "more" link open the full list, passing the id and the sex
			// saved from the profile.
			openActivity(WantGoActivity.class, "wantgo_person_id", userId, "wantgo_sex", sex);
			break;
		case R.id.user_others_home_dynamic_ly:
			MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_dongtai_01");
			PrefUtils.put("DynamicMyself_userid", userId.longValue());
			openActivity(DynamicMyselfActivity.class);
			break;
		case R.id.user_others_home_dynamic_more:
			MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_dongtai_01");
			// Takes the id from the loaded profile, so it needs personalHome's user to be set.
			PrefUtils.put("DynamicMyself_userid", personalHome.getUser().getId().longValue());
			openActivity(DynamicMyselfActivity.class);
			break;
		case R.id.user_others_home_personal_picture_wall_ll:
			if (personalHome != null && personalHome.getPhotos() != null && personalHome.getPhotos().size() > 0) {
				// The photo list is passed as a Serializable extra, so it must be serializable.
				openActivity(PhotoWallActivity.class, "photoInfos", (Serializable) personalHome.getPhotos());
			}
			break;
		case R.id.user_others_home_personal_video_wall_ll:
			if (personalHome != null) {
				MobclickAgent.onEvent(this.getContext(), "yonghu_zhuye_xiangce_01");
				PrefUtils.put("videoAndPhoto_userId", userId.longValue());
				openActivity(VideoAndPhotoActivity.class);
			}
			break;
		case R.id.user_others_home_back_ly2:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Type 1's confirm requests the call with the given tab and operation 0. Type 2's confirm
	 * opens the top-up screen. Both types and a close dismiss the dialog.
	 */
	private void showCallPayDialog(final int type, final int tab) {
		final CallPayDialog dialog = new CallPayDialog(getContext(), type);
		dialog.setListener(new CallPayDialog.Listener() {
			@Override
			public void onConfirm() {
				switch (type) {
				case 1:
					requestVoiceCall(tab, 0);
					dialog.dismiss();
					break;
				case 2:
					openActivity(GainFcionActivity.class);
					dialog.dismiss();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}

			@Override
			public void onClose() {
				dialog.dismiss();
			}

		});
		dialog.show();
	}

	private void requestVoiceCall(int tab, int operation) {
		// When calls are unavailable, nothing happens and no feedback is shown. Otherwise the
		// reply comes back under code 331.
		if (AgoraCallConfig.isCallAvailable()) {
			showLoading("requestCallTalk");
			ApiClient.requestCallTalk(user.getId().longValue(), tab, operation).execute(getContext(), 331,
					"requestCallTalk");
		}
	}

	/**
	 * Message 33 stores this user as the gift recipient with an empty gift list in MyApplication,
	 * then opens the mall; onRestart reads both back.
	 */
	public class GiveGoodsHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 送礼物
			case 33:
				MobclickAgent.onEvent(getContext(), "yonghu_zhuye_daoju_o1");
				if (personalHome != null && user != null) {
					MyApplication.giveUser = user;
					MyApplication.giveGoods = new Vector<>();
					openActivity(MallActivity.class);
				} else {
					showToast("请刷新页面");
				}
				break;
			}
		}
	}

	View.OnClickListener vipClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is built once. Its right button opens VipActivity and passes this class
			// under the extra key shown.
			if (vipDialog == null) {
				vipDialog = SimpleDialog.create(OthersHomeActivity.this, "她只允许VIP用户查看自己的私密照片", "我没钱", "前往领取",
						new SimpleDialog.DialogCallback() {
					@Override
					public boolean onRightClick() {
						openActivity(VipActivity.class, "jump_class_after_openvip_success",
								OthersHomeActivity.class);
						return false;
					}

					@Override
					public boolean onLeftClick() {
						return false;
					}
				});
			}
			vipDialog.show();
		}
	};

	/**
	 * Inflates one dynamic row. The image comes from the video cover, or else the first picture.
	 * The play icon shows only for media type 0.
	 */
	private View createDynamicView(final Dynamic realDynamic) {

		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.yh_user_me_home_dynamic_item, null);
		SimpleDraweeView img = (SimpleDraweeView) convertView.findViewById(R.id.user_me_home_situatsion_img);
		TextView situationContentTx = (TextView) convertView.findViewById(R.id.user_me_home_situation_content_tx);
		TextView situationTimeTx = (TextView) convertView.findViewById(R.id.user_me_home_situation_time_tx);
		ImageView pictureOrVideo = (ImageView) convertView.findViewById(R.id.user_me_home_pic_play_img);

		if (realDynamic.getMediaType() != null && realDynamic.getMediaType() == 0) {
			pictureOrVideo.setVisibility(View.VISIBLE);
		} else {
			pictureOrVideo.setVisibility(View.GONE);
		}
		String imageUrl = null;
		if (!TextUtils.isEmpty(realDynamic.getVideoCover())) {
			imageUrl = realDynamic.getVideoCover();
		} else if (realDynamic.getPictures() != null && realDynamic.getPictures().size() != 0) {
			imageUrl = realDynamic.getPictures().get(0).getUrl();
		}
		// Decoding is resized to an 82 dp square so the thumbnail does not load a full-size
		// bitmap. Reusing the old controller lets Fresco recycle the view's previous request.
		ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUrls.getFullUrl(imageUrl)))
				.setAutoRotateEnabled(true)
				.setResizeOptions(new ResizeOptions(ImageUrls.dp2px(this, 82), ImageUrls.dp2px(this, 82))).build();
		DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
				.setOldController(img.getController()).build();
		img.setController(draweeController);
		// Content can hold the "@REPLACE_CONTENT@" marker, which is replaced with replaceContent
		// when one is present.
		if (realDynamic.getReplaceContent() != null) {
			String content = realDynamic.getContent();
			situationContentTx.setText(content.replace("@REPLACE_CONTENT@", realDynamic.getReplaceContent()));
		} else {
			situationContentTx.setText(realDynamic.getContent());
		}

		situationTimeTx.setText(realDynamic.getTimeText());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OthersHomeActivity.this, DynamicDetailActivity.class);

				// The detail screen takes a list of dynamics, so the single item is wrapped in a
				// one-element list.
				Dynamic dynamic = realDynamic;
				List<Dynamic> dynamics = new ArrayList<Dynamic>();
				dynamics.add(dynamic);
				intent.putExtra("dynamic", (Serializable) dynamics);
				startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Draws the profile's single date theme in the want-go row layout. A tap opens the theme
	 * detail with its id as a string.
	 */
	private View createDateThemeView(final DateTheme dateTheme) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.user_me_home_want_go_content_item, null);
		SimpleDraweeView img = (SimpleDraweeView) convertView.findViewById(R.id.user_me_home_want_go_img);
		TextView situationContentTx = (TextView) convertView.findViewById(R.id.user_me_home_want_go_site);
		TextView situationCommentTx = (TextView) convertView.findViewById(R.id.user_me_home_want_go_area);
		situationContentTx.setText(dateTheme.getName());
		situationCommentTx.setText(dateTheme.getArea());

		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(ImageUrls.getFullUrl(dateTheme.getImage())))
				.setAutoRotateEnabled(true)
				.setResizeOptions(new ResizeOptions(ImageUrls.dp2px(this, 82), ImageUrls.dp2px(this, 82))).build();
		DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
				.setOldController(img.getController()).build();
		img.setController(draweeController);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(DateThemeDetailActivity.class, "theme_id", dateTheme.getId() + "");
			}
		});

		return convertView;
	}

	/**
	 * Same row layout and tap target as createDateThemeView, filled from a WantGo item in the
	 * loaded list.
	 */
	private View createWantGoView(final WantGo wantGo) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.user_me_home_want_go_content_item, null);
		SimpleDraweeView img = (SimpleDraweeView) convertView.findViewById(R.id.user_me_home_want_go_img);
		TextView situationContentTx = (TextView) convertView.findViewById(R.id.user_me_home_want_go_site);
		TextView situationCommentTx = (TextView) convertView.findViewById(R.id.user_me_home_want_go_area);
		situationContentTx.setText(wantGo.getName());
		situationCommentTx.setText(wantGo.getArea());

		ImageRequest imageRequest = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(ImageUrls.getFullUrl(wantGo.getImage())))
				.setAutoRotateEnabled(true)
				.setResizeOptions(new ResizeOptions(ImageUrls.dp2px(this, 82), ImageUrls.dp2px(this, 82))).build();
		DraweeController draweeController = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest)
				.setOldController(img.getController()).build();
		img.setController(draweeController);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(DateThemeDetailActivity.class, "theme_id", wantGo.getId() + "");
			}
		});

		return convertView;
	}

	/**
	 * Inflates one appointment row with its theme, time, address, date type and payment type.
	 */
	private View createAppointmentView(final AppointmentMessage appointmentMessage) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View convertView = inflater.inflate(R.layout.yh_user_others_home_date_item, null);
		TextView theme = (TextView) convertView.findViewById(R.id.user_others_home_theme_tx);
		TextView datetime = (TextView) convertView.findViewById(R.id.user_others_home_datetime_tx);
		TextView address = (TextView) convertView.findViewById(R.id.user_others_home_address_tx);
		ImageView dateTypeIv = (ImageView) convertView.findViewById(R.id.user_others_home_date_type_iv);
		TextView dateTypeTx = (TextView) convertView.findViewById(R.id.user_others_home_date_type_tx);
		TextView payTypeTx = (TextView) convertView.findViewById(R.id.user_others_home_pay_type_tx);
		theme.setText(appointmentMessage.getTheme());
		String chMonthDay = DateUtils.format(appointmentMessage.getDateTime(), "MM月dd日", null);
		// Time types 1 to 5 add a text after the month and day; type 0 shows the date with a clock
		// time. Any other value leaves the view's default text.
		if (appointmentMessage.getTimeType() == 1) {
			datetime.setText(chMonthDay + " 时间随意");
		} else if (appointmentMessage.getTimeType() == 2) {
			datetime.setText(chMonthDay + "前有效");
		} else if (appointmentMessage.getTimeType() == 3) {
			datetime.setText(chMonthDay + " 上午");
		} else if (appointmentMessage.getTimeType() == 4) {
			datetime.setText(chMonthDay + " 下午");
		} else if (appointmentMessage.getTimeType() == 5) {
			datetime.setText(chMonthDay + " 晚上");
		} else if (appointmentMessage.getTimeType() == 0) {
			datetime.setText(DateUtils.format(appointmentMessage.getDateTime(), "MM月dd日", "HH:mm"));
		}
		address.setText(appointmentMessage.getAddress());
		dateTypeTx.setText(appointmentMessage.getDateTypeName());

		// A null date type becomes key 0. The map's value is unboxed for setImageResource, so
		// every type, 0 included, needs an entry.
		int dateTypeNumber = appointmentMessage.getDateType() == null ? 0 : appointmentMessage.getDateType();
		dateTypeIv.setImageResource(MyApplication.dateTypeMap.get(dateTypeNumber));
		// 付费类型
		switch (appointmentMessage.getPayType()) {
		// 我请客
		case 0:
			payTypeTx.setText("我请客");
			break;
		// 你请客
		case 1:
			payTypeTx.setText("你请客");
			break;
		// AA制
		case 2:
			payTypeTx.setText("AA制");
			break;
		}

		return convertView;
	}

	/**
	 * Collects "isQAOver" and "removeBlack" while the screen is open; finish decides whether to
	 * return it.
	 */
	Intent resultIntent = new Intent();

	private void loadDynamics() {
		// The reply fills dynamicPage under code 120. It needs the profile's user to be loaded.
		ApiClient.getDynamics(null, personalHome.getUser().getId()).execute(this, 120, "loadMyselfDynamic");
	}

	private void loadWantGoList() {
		// The reply fills wantGoList under code 121.
		ApiClient.getWantGoList(personalHome.getUser().getId().longValue(), 1).execute(this, 121, "rankList");
	}

	@Override
	public void finish() {
		// RESULT_OK and the extras are returned only after a greeting or an unblock. Every exit,
		// including the early ones in onCreate, passes through here.
		if (resultIntent.getBooleanExtra("isQAOver", false)
				|| resultIntent.getBooleanExtra("removeBlack", false)) {
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Releases the player, which exists only if a video was ever played.
		if (videoView != null) {
			videoView.release();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Stops and hides the player and shows the play button again. Because the player already
		// exists, the next playVideo only shows it and starts it again.
		if (videoView != null) {
			videoView.stop();
			videoView.setVisibility(View.GONE);
			videoPlayButton.setVisibility(View.VISIBLE);
		}
		super.onStop();
	}

}
