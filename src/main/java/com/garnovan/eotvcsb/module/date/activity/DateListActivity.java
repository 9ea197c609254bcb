/*
 * Shows the date list screen, which pages between a date list (or a face-to-face date list for
 * members when the data config enables it) and a topic list. onCreate either posts message 50 or
 * opens a city picker first. Message 50 rebuilds the pages through buildDatePages, and every list
 * refresh goes through messageHandler. The segment radio buttons and the pager keep each other in
 * step through selectTab. Type labels and a slide-down float menu pick the date type, held in
 * selectedType and persisted under "date_type_local" for page 0. On resume the screen also checks
 * a once-per-day sign-in and shows its reward dialog.
 */
package com.garnovan.eotvcsb.module.date.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseWithRedActivity;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Sign;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.base.view.BottomBar;
import com.garnovan.eotvcsb.module.date.adapter.DatePagerAdapter;
import com.garnovan.eotvcsb.module.date.fragment.DateFragment;
import com.garnovan.eotvcsb.module.date.fragment.FaceDateFragment;
import com.garnovan.eotvcsb.module.date.fragment.TopicFragment;
import com.garnovan.eotvcsb.module.date.view.ThemePickerDialog;
import com.garnovan.eotvcsb.module.date.view.TypePickerDialog;
import com.garnovan.eotvcsb.module.find.dialog.SignDialog;
import com.garnovan.eotvcsb.module.user.activity.WantGoActivity;
import com.garnovan.eotvcsb.module.user.view.CityPickerDialog;
import com.garnovan.eotvcsb.module.user.view.UserCityDialog;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.umeng.analytics.MobclickAgent;

import frame.image.ImageLoader;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.prefs.PrefUtils;
import frame.view.RefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateListActivity extends BaseWithRedActivity implements
		View.OnClickListener, ViewStub.OnInflateListener,
		DateFragment.OnDateActionListener,
		TopicFragment.OnTopicActionListener {
	/**
	 * Parallel to typeIds: the label at index i names the type whose id is typeIds[i].
	 */
	public static final String[] typeNames = new String[] { "全部", "美食", "电影",
			"逛街", "游玩", "唱歌", "运动", "泡吧", "度假", "演出展览", "美容养生", "刺激冒险" };

	/**
	 * Type ids matched by index to typeNames; -1, paired with the first label, is also the default
	 * selectedType.
	 */
	public static final int[] typeIds = new int[] { -1, 1, 2, 13, 14, 3, 4, 6,
			15, 9, 16, 17 };

	private SignDialog signDialog;
	private boolean locationSuccess;

	/**
	 * Sets locationState to 0 and loads the city coordinate map before the dialog needs it for
	 * lookups.
	 */
	private void showLocationPicker() {
		locationState = 0;
		MyApplication.getLngAndLatOfCityMap();
		cityDialog = new CityPickerDialog(this, R.style.Dialog, "直辖市");
		// Back in the dialog leaves the screen through handleBackPress instead of only closing the
		// picker.
		cityDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					handleBackPress();
					ret = true;
				}
				return ret;
			}
		});
		cityDialog
				.setOnCitySelectListener(new CityPickerDialog.OnCitySelectListener() {
					@Override
					public void onCitySelected(String province, String city) {
						// For these two province groups the coordinates and stored province come
						// from the city itself; otherwise from the province. Assumes lngAndLatMap
						// holds the chosen name, since the result is indexed without a check.
						if (province.equals("直辖市")
								|| province.equals("特别行政区")) {
							cityLatLng = MyApplication.lngAndLatMap.get(city);
							PrefUtils.put("jm_province", city);
						} else {
							cityLatLng = MyApplication.lngAndLatMap.get(province);
							PrefUtils.put("jm_province", province);
						}
						// Index 1 is stored as latitude and index 0 as longitude.
						PrefUtils.put("jm_latitude", cityLatLng[1]);
						PrefUtils.put("jm_longitude", cityLatLng[0]);
						// Adds one trailing 市 when missing, so jm_city and jm_filter_city always
						// end with it; stripCitySuffix removes it again for display.
						if (!city.endsWith("市")) {
							city += "市";
						}
						PrefUtils.put("jm_city", city);
						PrefUtils.put("jm_district", "");
						PrefUtils.put("jm_filter_city", city);
						// Only a logged-in user's city is sent to the server; request id 666 is
						// matched in onDataResult.
						if (MyApplication.getCurrentUserId() != null) {
							ApiClient.getUserApi().updateCity(getContext(), 666);
						}

						// Message 50 refreshes the city label and rebuilds the pages with the new
						// city.
						messageHandler.obtainMessage(50).sendToTarget();
					}
				});
		cityDialog.show();
	}

	/**
	 * Asks for the sign-in result only for a logged-in actual member; the reply arrives in
	 * onDataResult as request 88.
	 */
	private void requestSignStatus() {
		if (MyApplication.user != null && MyApplication.isActualVip()) {
			ApiClient.getSignApi().requestSign(getContext(), 88);
		}
	}

	/**
	 * 根据城市打开约会界面
	 */
	private void buildDatePages() {
		// Clears the list so repeated rebuilds always end with exactly two pages: a date page at
		// index 0 and the topic page at index 1.
		fragments.clear();
		if (MyApplication.dataConfig != null
				&& MyApplication.dataConfig.isFaceDate()
				&& MyApplication.isActualVip()) {
			// Face dates replace the normal list at index 0; the first tab is relabelled and the
			// publish button hidden for this mode.
			faceDateFragment = FaceDateFragment.newInstance(0);
			fragments.add(faceDateFragment);
			oneRadio.setText("约见面");
			publishLayout.setVisibility(View.GONE);
		} else {
			dateFragment = DateFragment.newInstance(0);
			fragments.add(dateFragment);
		}
		topicFragment = TopicFragment.newInstance(1);
		fragments.add(topicFragment);
		// A new adapter is made on each rebuild so the pager picks up the fresh fragment list.
		pagerAdapter = new DatePagerAdapter(getSupportFragmentManager(),
				fragments);
		contentPager.setAdapter(pagerAdapter);
		contentPager.setOnPageChangeListener(pageChangeListener);
		contentPager.setCurrentItem(0);
	}

	@Override
	public void onDataResult(HttpResponse response, int requestId) {
		// 666 is the city update; only the loading indicator is dismissed.
		if (requestId == 666) {
			dismissLoading();
			response.getJson().optInt("ret");
		} else if (requestId == 88) {
			dismissLoading();
			int ret = response.getJson().optInt("ret");
			// ret 0 means signed now: the dialog is filled and shown, the sign red point set, and
			// today's mark stored. ret 2 only stores the mark; any other ret shows the server
			// message.
			if (ret == 0) {
				sign = ResponseParser.parseSign(response.getJson());
				showSignResult(sign);
				signDialog.show();
				if (!MyApplication.redPointNews.isSignRedPoint()) {
					MyApplication.redPointNews.setSignRedPoint(true);
				}
				// The mark is the date as yyyy-MM-dd followed by the user id, which needSignToday
				// compares against.
				PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()) + MyApplication.user.getUid());
			} else if (response.getJson().optInt("ret") == 2) {
				PrefUtils.put("sign_day", new SimpleDateFormat("yyyy-MM-dd")
						.format(new Date()) + MyApplication.user.getUid());
			} else {
				showToast(response.getJson().optString("msg"));
			}
		}
	}

	/**
	 * Type -1 shows coins and a count, type 0 shows coins only, any other type shows a goods image
	 * loaded from the sign's URL plus the count. Coins are cast to int, so a fractional amount is
	 * truncated.
	 */
	protected void showSignResult(Sign sign) {
		if (sign.getType() == -1) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			signDialog.addedText.setText((int) sign.getCoins() + "银币");
			signDialog.nameText.setText("" + sign.getCount());
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsIcon.setVisibility(View.GONE);
		} else if (sign.getType() == 0) {
			signDialog.addedLayout.setVisibility(View.VISIBLE);
			signDialog.nameText.setVisibility(View.GONE);
			signDialog.addedText.setText((int) sign.getCoins() + "银币");
			signDialog.coinIcon.setVisibility(View.VISIBLE);
			signDialog.goodsIcon.setVisibility(View.GONE);
		} else {
			signDialog.addedLayout.setVisibility(View.GONE);
			signDialog.nameText.setVisibility(View.VISIBLE);
			signDialog.nameText.setText("" + sign.getCount());
			signDialog.coinIcon.setVisibility(View.GONE);
			signDialog.goodsIcon.setVisibility(View.VISIBLE);
			ImageLoader imgLoader = new ImageLoader(sign.getImageUrl(), null);
			imgLoader.display(signDialog.goodsIcon, 300);
		}
	}

	// 不保存状态，避免Fragment被系统恢复
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Receives the province and city picked in the float menu's city dialog.
	 */
	private User cityUser = new User();
	/**
	 * Set in onResume so onPause can report how long the screen was visible.
	 */
	private long resumeTime;
	/**
	 * Set by onInflate once the float stub has been inflated; getFloatView reads it so the stub is
	 * inflated only once.
	 */
	private boolean floatInflated;
	private View floatView;

	/**
	 * Must run after setContentView; refreshFilterCity writes to promptText, assigned here.
	 */
	private void initSegmentViews() {

		segmentGroup = (RadioGroup) this
				.findViewById(R.id.top_segment_view_center_radiogroup);

		oneRadio = (RadioButton) this.findViewById(R.id.top_segment_view_one_rb);
		twoRadio = (RadioButton) this.findViewById(R.id.top_segment_view_two_rb);
		locationIcon = (ImageView) this
				.findViewById(R.id.top_segment_view_location_iv);
		promptText = (TextView) this
				.findViewById(R.id.top_segment_view_prompt_tv);
		viewOne = this.findViewById(R.id.top_segment_view_one);
		viewTwo = this.findViewById(R.id.top_segment_view_two);
		refreshFilterCity();
		oneRadio.setOnCheckedChangeListener(tabCheckedListener);
		twoRadio.setOnCheckedChangeListener(tabCheckedListener);
	}

	private void refreshFilterCity() {
		if (!TextUtils.isEmpty(MyApplication.getFilterCity())) {
			// Shows the filter city plus a gender mark, or nothing when no filter city is set.
			promptText.setText(getCityNameAddSex());
		} else {
			promptText.setText("");
		}
	}

	/**
	 * Gender 0 gives 男, any other non-null value 女, null no mark. A filter city of X市 with gender
	 * 0 gives X·男.
	 */
	private String getCityNameAddSex() {
		String sex = "";
		if (MyApplication.user.getGender() != null) {
			if (MyApplication.user.getGender() == 0) {
				sex = "男";
			} else {
				sex = "女";
			}
		}
		String filterCity = stripCitySuffix(MyApplication.getFilterCity());
		if (!TextUtils.isEmpty(sex)) {
			filterCity += "·" + sex;
		}
		return filterCity;
	}

	/**
	 * The early return stops a loop: setChecked below fires tabCheckedListener, which calls
	 * selectTab again with the same tab and returns here.
	 */
	protected void selectTab(int tab) {
		if (selectedTab == tab) {
			return;
		}
		selectedTab = tab;
		// Both are unchecked first so only the chosen button ends checked.
		oneRadio.setChecked(false);
		twoRadio.setChecked(false);

		switch (selectedTab) {
		case 0:
			oneRadio.setChecked(true);
			locationLayout.setVisibility(View.VISIBLE);
			refreshFilterCity();
			viewOne.setVisibility(View.VISIBLE);
			viewTwo.setVisibility(View.INVISIBLE);
			wantGoText.setVisibility(View.GONE);
			oneRadio.setTextColor(Color.parseColor("#ffffff"));
			twoRadio.setTextColor(Color.parseColor("#756B81"));
			typeScroll.setVisibility(View.VISIBLE);
			break;
		case 1:
			twoRadio.setChecked(true);
			locationLayout.setVisibility(View.GONE);
			refreshFilterCity();
			// Opening the second tab clears the date red point.
			if (MyApplication.redPointNews.isDateRedPoint()) {
				MyApplication.redPointNews.setDateRedPoint(false);
			}
			viewTwo.setVisibility(View.VISIBLE);
			viewOne.setVisibility(View.INVISIBLE);
			wantGoText.setVisibility(View.VISIBLE);
			twoRadio.setTextColor(Color.parseColor("#ffffff"));
			oneRadio.setTextColor(Color.parseColor("#756B81"));
			typeScroll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Removes at most one trailing 市; null or empty input is returned unchanged.
	 */
	private String stripCitySuffix(String cityName) {
		if (TextUtils.isEmpty(cityName)) {
			return cityName;
		}
		if (cityName.endsWith("市")) {
			cityName = cityName.substring(0, cityName.length() - 1);
		}
		return cityName;
	}

	/**
	 * Starts at 1 and becomes 0 when the city picker is opened.
	 */
	private int locationState = 1;
	private RadioGroup segmentGroup;
	private RadioButton oneRadio;
	private RadioButton twoRadio;
	private ImageView locationIcon;
	private TextView promptText;
	private View viewOne;
	private View viewTwo;
	private TextView wantGoText;
	private RelativeLayout locationLayout;
	private HorizontalScrollView typeScroll;
	/**
	 * Central queue for list refreshes and page rebuilds; callers post messages so work runs later
	 * on the main thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Scrolls the date list back to the top (cancelling image loads first when it is not
			// already there), starts a pull refresh, and shows the publish button again.
			case 30:
				if (dateFragment != null && dateFragment.listView != null) {
					if (dateFragment.listView.getFirstVisiblePosition() > 0) {
						ImageUrls.cancelLoad(dateFragment.listView);
						dateFragment.listView.setSelectionFromTop(0, 0);
					}
					dateFragment.listView.startRefresh();
					onScrollDirection(false);
					scrollingUp = false;
				}
				break;
			// arg2 carries the current page from the bottom bar; only page 0 has a list here.
			// isIntervalPassed(500L) throttles repeated taps, and a list already at the top
			// refreshes while one scrolled down only jumps to the top.
			case 40:
				int page = msg.arg2;
				RefreshListView listView = null;
				if (page == 0) {
					listView = dateFragment.listView;
					onScrollDirection(false);
					scrollingUp = false;
				}
				if (ImageUrls.isIntervalPassed(500L) && listView != null) {
					if (listView.getFirstVisiblePosition() == 0) {
						listView.startRefresh();
					} else {
						ImageUrls.cancelLoad(listView);
						// 滚动到第一条记录
						listView.setSelection(0);
						listView.setSelectionFromTop(0, 0);
					}
				}
				break;
			// Sent after a city is chosen or when location data already exists at start.
			case 50:
				refreshFilterCity();
				buildDatePages(); // 重新搜索
				break;
			}

		}
	};

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		// Keeps the segment buttons in step with a swipe and records the page used by refreshes
		// and type persistence.
		@Override
		public void onPageSelected(int position) {
			selectTab(position);
			currentPage = position;
		}

	};
	/**
	 * Only the newly checked button acts; the unchecked half of each switch is ignored.
	 */
	CompoundButton.OnCheckedChangeListener tabCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {

			if (isChecked) {
				switch (buttonView.getId()) {
				case R.id.top_segment_view_one_rb:
					selectTab(0);
					if (faceDateFragment == null && dateFragment == null) {
						dateFragment = DateFragment.newInstance(0);
					}
					contentPager.setCurrentItem(0);
					break;
				case R.id.top_segment_view_two_rb:
					MobclickAgent.onEvent(getContext(),
							"yuehui_yuena_01");
					selectTab(1);
					// Leaving for the topic tab also slides the float menu away if it is open.
					if (menuOpen) {
						menuOpen = false;
						hideFloat(getFloatView(), 0.0f, 0.0f, 0.0f, -1f);
					}
					if (topicFragment == null) {
						topicFragment = TopicFragment.newInstance(1);
					}
					contentPager.setCurrentItem(1);
					break;
				}
			}
		}
	};
	/**
	 * Starts at 0, matching the first tab being the visible page.
	 */
	private int selectedTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a user the login screen opens, to come back here, and this instance closes.
		if (MyApplication.user == null) {
			ActivityJumper.goTo(getContext(), DateListActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_activity_date_list);

		initTopViews();

		initSegmentViews();
		initFadeAnimation();
		signDialog = new SignDialog(R.style.Dialog, this);
		locationSuccess = getIntent().getBooleanExtra("isLocationSuccess",
				false);

		// 判断定位是否成功
		if ((locationSuccess
				|| (!TextUtils.isEmpty(MyApplication.getLatitude()) || !TextUtils
						.isEmpty(MyApplication.getLongitude())) && (!TextUtils
				.isEmpty(MyApplication.getCity())))) {
			// Posted instead of called so the pages are built after onCreate returns.
			messageHandler.obtainMessage(50).sendToTarget();
		} else {
			showLocationPicker();
		}

		// Every new screen starts on the first type id, overriding the value the field read from
		// preferences.
		selectedType = -1;
		PrefUtils.put("date_type_local", -1);
	}

	private String[] cityLatLng;
	private CityPickerDialog cityDialog;
	private Sign sign;

	private boolean menuOpen = false;

	/**
	 * Read at construction, but onCreate resets it to -1.
	 */
	private int selectedType = PrefUtils.getInt("date_type_local", -1);

	private TextView allTypeText;
	private TextView foodTypeText;
	private TextView movieTypeText;
	private TextView shoppingTypeText;
	private TextView playTypeText;
	private TextView singTypeText;
	private TextView sportTypeText;
	private TextView barTypeText;
	private TextView holidayTypeText;
	private TextView showTypeText;
	private TextView beautyTypeText;
	private TextView adventureTypeText;
	private TypePickerDialog typeDialog;

	private Animation fadeAnimation;

	private ThemePickerDialog themeDialog;
	private LinearLayout floatTypeLayout;
	private TextView floatTypeText;
	private RelativeLayout overflowFloatLayout;
	private ViewStub floatStub;
	private TranslateAnimation slideAnimation;
	private RelativeLayout overflowBgLayout;
	private UserCityDialog cityPickerDialog;

	private DatePagerAdapter pagerAdapter;
	private DateFragment dateFragment;
	private TopicFragment topicFragment;
	private FaceDateFragment faceDateFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private int currentPage = 0;
	private RelativeLayout publishLayout;
	private ViewPager contentPager;

	private void initTopViews() {
		contentPager = (ViewPager) findViewById(R.id.datelist_center_content_pager);

		overflowFloatLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_rl);
		overflowBgLayout = (RelativeLayout) findViewById(R.id.dateList_overflow_float_bg_rl);
		floatStub = (ViewStub) findViewById(R.id.yh_date_float_include);
		publishLayout = (RelativeLayout) findViewById(R.id.datelist_publish_date_yue_rl);
		// Clicks on the publish button reach onClick through a 500 ms throttle, so quick repeats
		// do not open several dialogs.
		publishLayout.setOnClickListener(new ThrottledClickListener(this, 500));
		tabBarViews = new BottomBar(this, findViewById(com.shangxxx.svhdly.R.id.yh_bottom));
		wantGoText = (TextView) findViewById(R.id.top_segment_view_want_go_tx);
		locationLayout = (RelativeLayout) findViewById(R.id.top_segment_view_location_rl);
		
			// A bottom bar refresh posts message 40 with the current page in arg2, and only once a
			// date fragment exists.
			tabBarViews.setOnRefreshListener(new BottomBar.OnRefreshListener(){

			@Override
			public void onRefresh() {
				if (dateFragment != null) {
					messageHandler.obtainMessage(40, 0, currentPage)
					.sendToTarget();
				}
			}});

		initTypeViews();
		bindTypeClicks();
	}

	private void initTypeViews() {
		typeScroll = (HorizontalScrollView) findViewById(R.id.datelist_type_hs);
		allTypeText = (TextView) findViewById(R.id.date_list_type_all);
		foodTypeText = (TextView) findViewById(R.id.date_list_type_food);
		movieTypeText = (TextView) findViewById(R.id.date_list_type_movie);
		shoppingTypeText = (TextView) findViewById(R.id.date_list_type_shopping);
		playTypeText = (TextView) findViewById(R.id.date_list_type_play);
		singTypeText = (TextView) findViewById(R.id.date_list_type_sing);
		sportTypeText = (TextView) findViewById(R.id.date_list_type_sport);
		barTypeText = (TextView) findViewById(R.id.date_list_type_bar);
		holidayTypeText = (TextView) findViewById(R.id.date_list_type_holiday);
		showTypeText = (TextView) findViewById(R.id.date_list_type_show);
		beautyTypeText = (TextView) findViewById(R.id.date_list_type_beauty);
		adventureTypeText = (TextView) findViewById(R.id.date_list_type_adventure);

		// The first label starts highlighted, matching selectedType of -1.
		allTypeText.setSelected(true);
	}

	private void bindTypeClicks() {
		// Registered before any inflate so onInflate can set floatInflated.
		floatStub.setOnInflateListener(this);
		wantGoText.setOnClickListener(this);

		allTypeText.setOnClickListener(this);
		foodTypeText.setOnClickListener(this);
		movieTypeText.setOnClickListener(this);
		shoppingTypeText.setOnClickListener(this);

		playTypeText.setOnClickListener(this);
		singTypeText.setOnClickListener(this);
		sportTypeText.setOnClickListener(this);
		barTypeText.setOnClickListener(this);

		holidayTypeText.setOnClickListener(this);
		showTypeText.setOnClickListener(this);
		beautyTypeText.setOnClickListener(this);
		adventureTypeText.setOnClickListener(this);
	}

	private void bindFloatListeners() {
		overflowBgLayout.setOnClickListener(this);
		String filterCity;
		if (!TextUtils.isEmpty(MyApplication.getFilterCity())) {
			filterCity = MyApplication.getFilterCity();
		} else {
			filterCity = MyApplication.getCity();
		}
		if (!TextUtils.isEmpty(filterCity) && filterCity.endsWith("市")) {
			filterCity.substring(0, filterCity.length() - 1);
		}
		// The float type row opens the theme picker through onClick.
		floatTypeLayout.setOnClickListener(this);
	}

	protected void logCityPicked() {

		MobclickAgent.onEvent(getContext(), "yuehui_chengshi_01");

	}

	/**
	 * Inflates the float stub on first use, then finds its root view once, binding its listeners
	 * and setting its type label. onPause calls this, so the first pause inflates the menu even if
	 * it was never opened.
	 */
	public View getFloatView() {
		if (!floatInflated) {
			floatStub.inflate();
			initFloatChildViews();
		}

		if (floatView == null) {
			floatView = findViewById(R.id.yh_date_float_inflate_id);
			bindFloatListeners();
			updateTypeLabel(0);
		}
		return floatView;
	}

	private void initFloatChildViews() {
		floatTypeText = (TextView) findViewById(R.id.dateList_float_type_text);
		floatTypeLayout = (LinearLayout) findViewById(R.id.dateList_float_type_ll);
	}

	/**
	 * Slides the container by fractions of the parent size over 200 ms and hides the overflow
	 * layout when done; callers pass a y end of -1, moving it up by one full parent height.
	 */
	private void startHideAnimation(View viewContainer, float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta) {
		slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
				fromXDelta, Animation.RELATIVE_TO_PARENT, toXDelta,
				Animation.RELATIVE_TO_PARENT, fromYDelta,
				Animation.RELATIVE_TO_PARENT, toYDelta);
		slideAnimation.setDuration(200);
		slideAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				overflowFloatLayout.setVisibility(View.GONE);
			}
		});
		viewContainer.startAnimation(slideAnimation);

	}

	public void hideFloat(View viewContainer, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta) {
		startHideAnimation(viewContainer, fromXDelta, toXDelta, fromYDelta,
				toYDelta);
	}

	/**
	 * Replaces the stored intent so onResume reads the new tab_tag extra.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The visit event is logged only when page 0 is showing.
		if (contentPager != null && contentPager.getCurrentItem() == 0) {
			MobclickAgent.onEvent(getContext(), "yuehui_01");
		}
		resumeTime = System.currentTimeMillis();

		String tag = getIntent().getStringExtra("tab_tag");
		// Any non-empty tab_tag returns the user to the first tab.
		if (!TextUtils.isEmpty(tag)) {
			oneRadio.setChecked(true);
		}
		tabBarViews.select(tabBarViews.selectedItem);
		tabBarViews.selectedItem.setTextColor(getResources().getColor(R.color.subject_color));
		tabBarViews.badgeView.setVisibility(View.GONE);
		tabBarViews.containerView.setBackgroundColor(getResources().getColor(R.color.transparent));

		onRedPointReceived();
		// Asks for the sign result at most until today's mark for this user is stored.
		if (needSignToday()) {
			requestSignStatus();
		}
		// One-shot flag, cleared before use; after a membership purchase page 0 becomes the face
		// date page when the config enables it, without rebuilding the pager.
		if (PrefUtils.getBoolean("BuyVipSuccessOfDate")) {
			PrefUtils.put("BuyVipSuccessOfDate", false);
			if (MyApplication.dataConfig != null
					&& MyApplication.dataConfig.isFaceDate()) {
				if (fragments != null && !fragments.isEmpty()
						&& !(fragments.get(0) instanceof FaceDateFragment)) {
					faceDateFragment = FaceDateFragment.newInstance(0);
					fragments.set(0, faceDateFragment);
					pagerAdapter.notifyDataSetChanged();
					oneRadio.setText("约见面");
					publishLayout.setVisibility(View.GONE);
					dateFragment = null;
				}

			}
		}
	}

	/**
	 * True when a user exists and the stored sign_day differs from today's date plus this user id,
	 * so another user on the same device is still asked; false with no user.
	 */
	private Boolean needSignToday() {
		boolean res = false;

		if (MyApplication.user != null) {
			String todayDate = new SimpleDateFormat("yyyy-MM-dd")
					.format(new Date());
			todayDate += MyApplication.user.getUid();
			String signedMark = PrefUtils.getString("sign_day");
			if (todayDate.equals(signedMark)) {
				res = false;
			} else {
				res = true;
			}
		}
		return res;

	}

	@Override
	protected void onPause() {

		// Dwell time in whole seconds by integer division: 95400 ms since resume reports 95.
		MobclickAgent.onEventValue(getContext(), "yuehui_tingliu_01",
				null,
				Integer.parseInt("" + (System.currentTimeMillis() - resumeTime)
						/ 1000L));

		// The float menu is always closed when leaving the screen.
		menuOpen = false;
		hideFloat(getFloatView(), 0.0f, 0.0f, 0.0f, -1f);
		super.onPause();
	}

	@Override
	public boolean handleBackKey(int keyCode, KeyEvent event) {
		if (menuOpen) {
			menuOpen = false;
			hideFloat(getFloatView(), 0.0f, 0.0f, 0.0f, -1f);
			return false;
		}
		handleBackPress();
		return true;

	}

	@Override
	public void onDataConfigRefreshed() {
	}

	@Override
	public void onRedPointReceived() {
		Log.e("xxx", MyApplication.redPointNews.isDateRedPoint() + "  haha");
		// Clears the date red point when it is already unset or the second tab is showing.
		if (!MyApplication.redPointNews.isDateRedPoint() || twoRadio.isChecked()) {
			MyApplication.redPointNews.setDateRedPoint(false);
		}
	}

	/**
	 * The argument is not used; the label is taken from the typeNames entry whose id equals
	 * selectedType, and left unchanged when none matches.
	 */
	private void updateTypeLabel(int which) {
		for (int i = 0; i < typeIds.length; i++) {
			if (selectedType == typeIds[i]) {
				floatTypeText.setText(typeNames[i]);
			}
		}
	}

	@Override
	public void onThemeClick(int tag) {
		switch (tag) {
		case -1:
			MobclickAgent.onEvent(getContext(), "yuehui_yuena_zhuti_01");
			break;
		}
	}

	@Override
	public void onViewClick(int date_status) {
		switch (date_status) {
		case -1:
			MobclickAgent.onEvent(getContext(), "yuehui_chakan_01");
			break;
		}
	}

	@Override
	public void onInflate(ViewStub stub, View view) {
		switch (stub.getId()) {
		case R.id.yh_date_float_include:
			floatInflated = true;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A click on a type label clears the type highlights first. Each type case then selects
		// its own label again; other clicks keep the chosen type highlighted.
		if (v.getParent() == allTypeText.getParent()) {
			clearTypeSelection();
		}
		switch (v.getId()) {
		case R.id.top_segment_right_img:
			break;
		case R.id.top_segment_finish_tx:
			// Confirming the open menu closes it, stores the type for page 0, and refreshes after
			// 250 ms, longer than the 200 ms hide slide, so the refresh follows the animation.
			if (menuOpen) {
				menuOpen = false;
				hideFloat(getFloatView(), 0.0f, 0.0f, 0.0f, -1f);
				if (currentPage == 0) {
					PrefUtils.put("date_type_local", selectedType);
				}
				messageHandler.postDelayed(new Runnable() {
					public void run() {
						messageHandler.obtainMessage(30, currentPage , 0)
						.sendToTarget();

					}
				}, 250);
			}
			break;
		case R.id.date_list_type_all:
			allTypeText.setSelected(true);
			selectedType = typeIds[0];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_food:
			foodTypeText.setSelected(true);
			selectedType = typeIds[1];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_movie:
			movieTypeText.setSelected(true);
			selectedType = typeIds[2];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_shopping:
			shoppingTypeText.setSelected(true);
			selectedType = typeIds[3];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_play:
			playTypeText.setSelected(true);
			selectedType = typeIds[4];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_sing:
			singTypeText.setSelected(true);
			selectedType = typeIds[5];
			sendTypeRefresh();
			break;
		// Layout order differs from array order here: bar uses index 7 and sport index 6, matching
		// their positions in typeNames.
		case R.id.date_list_type_bar:
			barTypeText.setSelected(true);
			selectedType = typeIds[7];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_sport:
			sportTypeText.setSelected(true);
			selectedType = typeIds[6];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_holiday:
			holidayTypeText.setSelected(true);
			selectedType = typeIds[8];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_show:
			showTypeText.setSelected(true);
			selectedType = typeIds[9];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_beauty:
			beautyTypeText.setSelected(true);
			selectedType = typeIds[10];
			sendTypeRefresh();
			break;
		case R.id.date_list_type_adventure:
			adventureTypeText.setSelected(true);
			selectedType = typeIds[11];
			sendTypeRefresh();
			break;
		case R.id.top_segment_view_want_go_tx:
			MobclickAgent.onEvent(getContext(), "yuehui_yuena_wodexiangqu_01");
			startPage(WantGoActivity.class);
			break;
		case R.id.dateList_overflow_float_bg_rl:
			menuOpen = false;
			hideFloat(getFloatView(), 0.0f, 0.0f, 0.0f, -1f);
			break;
		// A theme choice only updates the label and selectedType; the list is refreshed when the
		// menu is confirmed.
		case R.id.dateList_float_type_ll:
			themeDialog = new ThemePickerDialog(this, R.style.Dialog,
					typeNames, typeIds);
			themeDialog
					.setOnThemeSelectListener(new ThemePickerDialog.OnThemeSelectListener() {
						@Override
						public void onThemeSelected(String text, int typeId) {
							floatTypeText.setText(text);
							selectedType = typeId;
						}
					});
			themeDialog.show();
			break;
		case R.id.datelist_publish_date_yue_rl:
			typeDialog = new TypePickerDialog(this, R.style.Dialog);
			typeDialog
					.setOnTypeSelectListener(new TypePickerDialog.OnTypeSelectListener() {
						@Override
						public void onSelectType(String typeName, Integer typeId) {
							openCreateDate(typeName, typeId.intValue());
						}
					});
			typeDialog.show();

			break;
		// The dialog is built once and reused; later clicks reopen it after 100 ms unless it is
		// already showing.
		case R.id.dateList_float_city_ll:

			if (cityPickerDialog == null) {
				cityPickerDialog = new UserCityDialog(this, R.style.Dialog,
						"直辖市");
				cityPickerDialog
						.setOnUserCitySelectListener(new UserCityDialog.OnUserCitySelectListener() {
							@Override
							public void onUserCitySelected(String province,
									String city) {
								cityUser.setProvince(province);
								cityUser.setCity(city);
								logCityPicked();
							}
						});

				cityPickerDialog.show();

			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!DateListActivity.this.cityPickerDialog
								.isShowing()) {
							DateListActivity.this.cityPickerDialog.show();
						}
					}
				}, 100);
			}
			break;

		}
	}

	/**
	 * Puts null for the stored theme address, coordinates, id and image URL before starting date
	 * creation with the chosen type name and id.
	 */
	private void openCreateDate(String topicType, int topicTypeId) {
		PrefUtils.put("date_theme_adress", null);
		PrefUtils.put("date_theme_latitude", null);
		PrefUtils.put("date_theme_longitude", null);
		PrefUtils.put("date_theme_id", null);
		PrefUtils.put("date_theme_img_url", null);

		Intent intent = new Intent(getContext(), CreateDateActivity.class);
		intent.putExtra("topicType", topicType);
		intent.putExtra("topicTypeId", topicTypeId);
		getContext().startActivity(intent);
	}

	private void clearTypeSelection() {
		allTypeText.setSelected(false);
		foodTypeText.setSelected(false);
		movieTypeText.setSelected(false);
		shoppingTypeText.setSelected(false);

		playTypeText.setSelected(false);
		singTypeText.setSelected(false);
		sportTypeText.setSelected(false);
		barTypeText.setSelected(false);

		holidayTypeText.setSelected(false);
		showTypeText.setSelected(false);
		beautyTypeText.setSelected(false);
		adventureTypeText.setSelected(false);
	}

	/**
	 * Persists the type only on page 0, then asks for a scroll-to-top refresh after 250 ms through
	 * message 30.
	 */
	private void sendTypeRefresh() {
		if (currentPage == 0) {
			PrefUtils.put("date_type_local", selectedType);
		}
		messageHandler.postDelayed(new Runnable() {
			public void run() {
				messageHandler.obtainMessage(30, currentPage, 0)
						.sendToTarget();

			}
		}, 250);
	}

	// 上滑下滑 累计计数 超过2 调用onScrollDirection 判断滑动方向
	private int lastFirstVisible = 0;
	/**
	 * Screen y of the first visible child at the last scroll event; compared when the first
	 * visible item has not changed.
	 */
	private int lastTopOffset = 0;
	/**
	 * Last direction passed to onScrollDirection, where true means down the list; message 30
	 * resets it to false.
	 */
	private boolean scrollingUp = false;
	/**
	 * Net count of downward (+1) and upward (-1) scroll events since the last report.
	 */
	private int scrollDelta = 0;
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (view.getChildCount() > 0) {
				View firstChild = view.getChildAt(0);
				if (firstChild == null) {
					return;
				}
				int outLoc[] = new int[2];
				firstChild.getLocationOnScreen(outLoc);
				boolean down = false;
				// A changed first item gives the direction directly; otherwise the first child's
				// movement on screen decides, and an unchanged position counts nothing.
				if (firstVisibleItem != lastFirstVisible) {
					if (firstVisibleItem > lastFirstVisible) {
						scrollDelta++;
						down = true;
					} else {
						scrollDelta--;
					}
					lastFirstVisible = firstVisibleItem;
					lastTopOffset = outLoc[1];
				} else {
					if (lastTopOffset > outLoc[1]) {
						scrollDelta++;
						down = true;
					} else if (lastTopOffset < outLoc[1]) {
						scrollDelta--;
					}
					lastTopOffset = outLoc[1];
				}

				// Three net steps one way trigger a check; the delta resets, and a direction
				// different from the last reported one is passed on. Starting from 0 with first
				// items 1, 2, 3, the delta reaches 3, down is true, and the publish button fades
				// out.
				if (Math.abs(scrollDelta) > 2) {
					scrollDelta = 0;
					if (scrollingUp != down) {
						onScrollDirection(down);
						scrollingUp = down;
					}
				}

			}
		}
	};
	/**
	 * True between start and end of the fade-out, so showPublishButton knows to cancel it.
	 */
	private boolean fadeRunning = false;

	/**
	 * Set when the fade is interrupted so its end callback leaves the button visible.
	 */
	private boolean fadeCancelled = false;

	private void onScrollDirection(boolean down) {
		Log.e("isScrollToUp", down ? "上滑" : "下滑!!!");
		if (down) { // 上滑
			fadeOutPublishButton();
		} else {
			showPublishButton();
		}
	}

	/**
	 * Clearing a running fade ends it; fadeCancelled stops the end callback from hiding the button
	 * again.
	 */
	private void showPublishButton() {
		if (fadeRunning) {
			fadeCancelled = true;
			publishLayout.clearAnimation();
		}
		publishLayout.setVisibility(View.VISIBLE);
	}

	private void fadeOutPublishButton() {
		publishLayout.startAnimation(fadeAnimation);

	}

	private void initFadeAnimation() {
		// Fades from full to no opacity in 500 ms; the listener hides the button only when the
		// fade finishes uninterrupted.
		fadeAnimation = new AlphaAnimation(1f, 0f);
		fadeAnimation.setDuration(500);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				fadeCancelled = false;
				fadeRunning = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fadeRunning = false;
				if (!fadeCancelled) {
					publishLayout.setVisibility(View.GONE);
				}
			}
		});
	}

}
