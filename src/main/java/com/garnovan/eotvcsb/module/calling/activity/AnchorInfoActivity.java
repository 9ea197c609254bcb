/*
 * Shows a person's profile page. The page starts from the CallingData in the launching Intent, and
 * the VideoChatModel later replaces it with a fuller copy through the handler; refreshUi then
 * redraws every view from the shared callingData. refreshUi fills the photo and video strips
 * before the header player, because fillVideoList picks the previewVideo that setupVideoPlayer
 * plays muted until a one-second hold has passed. Clicks pass one shared ClickControlUtil lock and
 * lead to chat, greeting, video call, album, follow, blacklist and report actions, several of them
 * gated on VIP status. A per-user blacklist is kept in preferences as one semicolon-separated id
 * string.
 */
package com.garnovan.eotvcsb.module.calling.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.boblive.host.utils.ClickControlUtil;
import com.boblive.host.utils.ImageData;
import com.boblive.host.utils.common.DpSpPxSwitch;
import com.boblive.host.utils.common.NetworkUtil;
import com.boblive.host.utils.common.OtherUtilities;
import com.boblive.host.utils.common.imageloader.ImageLoader;
import com.dueeeke.videoplayer.listener.VideoListener;
import com.dueeeke.videoplayer.player.IjkVideoView;
import com.dueeeke.videoplayer.player.PlayerConfig;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.activity.BaseActivity;
import com.garnovan.eotvcsb.module.boblive.wedgit.ObservableScrollView;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModel;
import com.garnovan.eotvcsb.module.calling.model.VideoChatModelImpl;
import com.garnovan.eotvcsb.module.calling.view.BlacklistReportPopup;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LabelFormatter;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.garnovan.eotvcsb.view.ReportDialog;

import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnchorInfoActivity extends BaseActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageUrls.setup(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.aty_anchor_info_layout,null);
        setContentView(contentView);
        // Reads back the extra that start stores under "anchor". The distance is taken from this
        // intent copy only, so it survives when the handler later swaps callingData for the loaded
        // object.
        callingData = getIntent().getParcelableExtra("anchor");
        if (callingData != null) {
            distanceKm = callingData.getDistance();
        }
        // An empty CallingData lets the later getter calls run on a real object when the intent
        // carried none.
        if (callingData == null) {
            callingData = new CallingData();
        }
        // The handler field already exists here, because field initialisers run before onCreate.
        // Model results come back to it as messages.
        controller = new VideoChatModelImpl(handler);
        initViews(contentView);
        initListeners();
        // When offline, the intent data is drawn at once and a network-off toast is shown. When
        // online, the loaded profile later arrives as message 1000105.
        if (NetworkUtil.isNetworkAvaliable(this)) {
            controller.loadPersonalInfo(callingData.getId());
        } else {
            refreshUi();
            OtherUtilities.showToastText(this, getText(R.string.network_off).toString());
        }
    }

    /**
     * Puts the data under the "anchor" key that onCreate reads.
     */
    public static void start(Activity activity, CallingData callingData){
        Intent intent = new Intent(activity, AnchorInfoActivity.class);
        intent.putExtra("anchor",callingData);
        activity.startActivity(intent);
    }

    private LinearLayout titleLayout;//标题布局
    private View backBtn;//返回按钮
    private TextView titleText;//标题
    private ImageView moreBtn;//更多
    private LinearLayout privateChatLayout;//私聊按钮
    private LinearLayout sayHiLayout;//打招呼按钮
    private LinearLayout watchHerLayout;//看她按钮
    private LinearLayout sendVoiceLayout;//发声按钮
    private TextView redPointNumber;//右上角红点数
    private RelativeLayout videoLayout;//主页顶部视频布局
    private IjkVideoView videoPlayView;//视频播放
    private SimpleDraweeView videoPrepareBg;//视频预加载背景
    private ImageView videoReplayBtn;//重播
    private SimpleDraweeView headIcon;//头像
    private TextView nicknameText;//昵称
    private ImageView sexIcon;//性别
    private ImageView vipIcon;//VIP图标
    private TextView ageText;//年龄
    private TextView heightText;//身高
    private TextView temperamentText;//气质类型
    private TextView constellationText;//星座
    private TextView signInText;//签名
    private TextView followBtn;//关注按钮
    private TextView distanceText;//距离
    private ImageView identityCertIcon;//身份认证图标
    private ImageView phoneCertIcon;//通讯认证图标
    private ImageView videoCertIcon;//视频认证图标
    private ImageView voiceCertIcon;//语音认证图标
    private LinearLayout imgListLayout;//照片列表
    private LinearLayout videoListLayout;//视频列表
    private LinearLayout entryImagesBtn;//进入相册按钮
    private TextView idText;//ID
    private TextView emotionStatusText;//情感状态
    private TextView heightWeightText;//身高体重
    private TextView jobText;//工作
    private ClickControlUtil clickControl;//快速点击限制
    /**
     * Runs the profile load and follow requests and reports their results as messages to handler.
     */
    private VideoChatModel controller;
    /**
     * Built once in initViews and applied to the player on every setupVideoPlayer call.
     */
    private PlayerConfig playerConfig;
    /**
     * Set in onPrepared and cleared to zero in showVideo. It keeps the first frame covering the
     * player until at least one second after preparation.
     */
    private long lastPrepareTime;//记录视频准备完成时间
    /**
     * Created on the first tap of the more button and reused after that.
     */
    private BlacklistReportPopup blacklistPopup;//拉黑举报
    /**
     * Comes only from the intent data; profile reloads through the handler do not change it.
     */
    private String distanceKm;//与用户的距离
    /**
     * 功能：初始化控件
     */
    private void initViews(View v){
        clickControl = new ClickControlUtil();
        titleLayout = (LinearLayout) v.findViewById(R.id.info_title_layout);
        backBtn = v.findViewById(R.id.info_back_btn);
        titleText = (TextView) v.findViewById(R.id.info_title);
        moreBtn = (ImageView) v.findViewById(R.id.info_btn_more);
        privateChatLayout = (LinearLayout) v.findViewById(R.id.info_private_chat_layout);
        sayHiLayout = (LinearLayout) v.findViewById(R.id.info_say_hi_layout);
        watchHerLayout = (LinearLayout) v.findViewById(R.id.info_watch_her_layout);
        sendVoiceLayout = (LinearLayout) v.findViewById(R.id.info_send_voice_layout);
        redPointNumber = (TextView) v.findViewById(R.id.info_red_point_number);
        videoLayout = (RelativeLayout) v.findViewById(R.id.info_video_layout);
        videoPlayView = (IjkVideoView) v.findViewById(R.id.info_video_play_view);
        // Registers this view as the manager's current player, which both back paths later release
        // through VideoViewManager.
        VideoViewManager.instance().setCurrentVideoPlayer(videoPlayView);
        videoPrepareBg = (SimpleDraweeView) v.findViewById(R.id.info_video_prepare_bg);
        videoReplayBtn = (ImageView) v.findViewById(R.id.info_video_replay_btn);
        headIcon = (SimpleDraweeView) v.findViewById(R.id.info_head_icon);
        nicknameText = (TextView) v.findViewById(R.id.info_nickname);
        sexIcon = (ImageView) v.findViewById(R.id.info_sex);
        vipIcon = (ImageView) v.findViewById(R.id.info_is_vip);
        ageText = (TextView) v.findViewById(R.id.info_age);
        heightText = (TextView) v.findViewById(R.id.info_height);
        temperamentText = (TextView) v.findViewById(R.id.info_temperament);
        constellationText = (TextView) v.findViewById(R.id.info_constellation);
        signInText = (TextView) v.findViewById(R.id.info_sign_in);
        followBtn = (TextView) v.findViewById(R.id.info_follow);
        distanceText = (TextView) v.findViewById(R.id.info_distance);
        identityCertIcon = (ImageView) v.findViewById(R.id.info_identity_certification);
        phoneCertIcon = (ImageView) v.findViewById(R.id.info_phone_certification);
        videoCertIcon = (ImageView) v.findViewById(R.id.info_video_certification);
        voiceCertIcon = (ImageView) v.findViewById(R.id.info_voice_certification);
        imgListLayout = (LinearLayout) v.findViewById(R.id.info_img_list_layout);
        videoListLayout = (LinearLayout) v.findViewById(R.id.info_video_list_layout);
        entryImagesBtn = (LinearLayout) v.findViewById(R.id.info_entry_images_btn);
        idText = (TextView) v.findViewById(R.id.info_id);
        emotionStatusText = (TextView) v.findViewById(R.id.info_emotion_status);
        heightWeightText = (TextView) v.findViewById(R.id.info_height_and_weight);
        jobText = (TextView) v.findViewById(R.id.info_job);
        playerConfig = new PlayerConfig.Builder()
                .enableCache()//启用边播边缓存功能
                .savingProgress()//启用记录播放进度功能
                .disableAudioFocus()//关闭AudioFocus监听
                .addToPlayerManager()//把IjkVideoView实例添加到通用的PlayerManager
                .build();
    }

    /**
     * 功能：设置点击监听和滚动监听
     */
    private void initListeners(){
        backBtn.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        privateChatLayout.setOnClickListener(this);
        sayHiLayout.setOnClickListener(this);
        watchHerLayout.setOnClickListener(this);
        sendVoiceLayout.setOnClickListener(this);
        videoReplayBtn.setOnClickListener(this);
        followBtn.setOnClickListener(this);
        entryImagesBtn.setOnClickListener(this);
        View backBtnWhite = findViewById(R.id.info_white_back_btn);
        // The white back button starts fully transparent, and onScrollChanged fades it in as the
        // page scrolls down.
        backBtnWhite.setAlpha(0);
        ObservableScrollView scrollView = (ObservableScrollView) findViewById(R.id.info_scroll_view);
        scrollView.setScrollViewListener((sv, x, y, oldx, oldy) -> onScrollChanged(sv, x, y, oldx, oldy));

    }

    private void onScrollChanged(ObservableScrollView sv, int x, int y, int oldx, int oldy) {
        // The fade ends at three quarters of the header video height minus 45 dp. Example: a
        // header of 800 px with 45 dp = 135 px gives 600 - 135 = 465. At y = 93 the alpha is 0.2,
        // so the title background gets alpha 51 of 255 and the white back button 0.2.
        float alphaLimit = videoLayout.getHeight() * 3 / 4 - DpSpPxSwitch.dp2px(this, 45);
        // At or above the top, the drawable background is restored. Past the limit, a solid color
        // resource replaces the computed argb value.
        if (y <= 0) {
            titleLayout.setBackgroundResource(R.drawable.info_title_bg);
        } else if (y > 0 && y <= alphaLimit) {
            float alpha = y / alphaLimit;
            titleLayout.setBackgroundColor(Color.argb((int) (255 * alpha), 37, 37, 37));
            findViewById(R.id.info_white_back_btn).setAlpha(alpha);
        } else {
            titleLayout.setBackgroundResource(R.color.color_252525);
        }
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are dropped before any branch runs. The photo and video item clicks
        // check the same lock.
        if (clickControl.checkClickLock()){
            return;
        }
        switch (view.getId()){
            case R.id.info_back_btn:
                // Releases the shared player before finishing, the same steps onKeyDown takes for
                // the hardware back key.
                VideoViewManager.instance().releaseVideoPlayer();
                finish();
                break;
            case R.id.info_btn_more:
                showMorePopup();
                break;
            case R.id.info_private_chat_layout:
                // Writing "0" first makes updateRedPoint hide the badge, because the parsed count
                // is then zero.
                redPointNumber.setText("0");
                updateRedPoint();
                Bundle bundle = new Bundle();
                // The chat target is the ry id, not the profile id that follow and blacklist use.
                bundle.putString("id", callingData.getRyId());
                bundle.putString("title", callingData.getNickname());
                PluginHostManager.getInstance().startPrivateChat(this, bundle);
                break;
            case R.id.info_say_hi_layout:
                redPointNumber.setText("0");
                updateRedPoint();
                sendSayHello();
                break;
            case R.id.info_watch_her_layout:
                watchHer();
                break;
            case R.id.info_send_voice_layout:
                // VIP users only get a toast; other users get the VIP upgrade dialog.
                if(PluginHostManager.getInstance().isVip()){
                    showToast("该用户暂未开通语音认证");
                }else{
                    showVipDialog("开通vip就能与MM进行语音通话哦","继续单身", "华丽升级");
                }
                break;
            case R.id.info_video_replay_btn:
                // Restarts playback and puts the prepare background back over it; onVideoStarted
                // hides the background again after the one-second hold.
                videoPlayView.refresh();
                videoReplayBtn.setVisibility(View.GONE);
                videoPrepareBg.setVisibility(View.VISIBLE);
                break;
            case R.id.info_follow:
                if (!NetworkUtil.isNetworkAvaliable(this)) {
                    OtherUtilities.showToastText(this, getText(R.string.network_off).toString());
                    return;
                }
                // A request is sent only from the unfollowed state "0", and it always asks for
                // "1". The result returns to handler as 1000107 or 1000108. Any other state shows
                // a cannot-unfollow toast.
                if ("0".equals(callingData.getIsFollow())) {
                    controller.followAnchor(callingData.getId(), "1");
                } else {
                    showToast("您已关注，不能取消");
                }
                break;
            case R.id.info_entry_images_btn:
                // A null or empty picture list shows a toast and returns before the list is cast
                // and passed to the album.
                if (callingData.getPictures() == null || callingData.getPictures().size() == 0) {
                    showToast("主播很懒，没有上传照片...");
                    return;
                }
                // The cast needs getPictures to return an ArrayList at runtime, or a
                // ClassCastException is thrown.
                AlbumActivity.start(this, (ArrayList<ImageData>) callingData.getPictures());
                break;
        }
    }


    private void showMorePopup() {
        // The popup and its listener are built once. The listener reads callingData through the
        // activity, so it still uses the current profile after a reload.
        if (blacklistPopup == null) {
            blacklistPopup = new BlacklistReportPopup(this);
            blacklistPopup.setOptionListener(new BlacklistReportPopup.OptionClickListener() {
                @Override
                public void onOption1Selected(View view) {
                    showLoadingDialog("");
                    // Toggles from the stored state. The popup title is set right after the write,
                    // to the now-opposite action. The toast is shown 500 ms later and reads the
                    // state again.
                    if (isBlacklisted()) {
                        removeFromBlacklist();
                    } else {
                        addToBlacklist();
                    }
                    handler.postDelayed(() -> {
                        dismissLoadingDialog();
                        showToast(isBlacklisted() ? "拉黑" : "取消拉黑成功");
                    }, 500);
                    blacklistPopup.setTitleText(isBlacklisted() ? "取消拉黑" : "拉黑");
                }

                @Override
                public void onOption2Selected(View view) {
                    showReportDialog();
                }
            });
        }
        blacklistPopup.show(moreBtn);
    }

    private void addToBlacklist() {
        // The key is "blacklist" plus the current user id, so each signed-in user keeps a separate
        // list. Example: stored "42" and id 57 gives "42;57", and nothing stored gives "57". No
        // duplicate check is made here; the only caller adds after isBlacklisted returned false.
        String blacklist = PrefUtils.getString("blacklist" + MyApplication.getCurrentUserId());
        if (TextUtils.isEmpty(blacklist)) {
            blacklist = callingData.getId();
        } else if (blacklist.length() > 0) {
            blacklist += ";" + callingData.getId();
        } else {
            blacklist += callingData.getId();
        }
        PrefUtils.putString("blacklist" + MyApplication.getCurrentUserId(), blacklist);
    }

    private boolean isBlacklisted() {
        // Splitting the string and comparing whole entries means "42;57" does not match id "5".
        String blacklist = PrefUtils.getString("blacklist" + MyApplication.getCurrentUserId());
        if (TextUtils.isEmpty(blacklist)) {
            return false;
        }
        return java.util.Arrays.asList(blacklist.split(";")).contains(callingData.getId());
    }

    private void removeFromBlacklist() {
        String blacklist = PrefUtils.getString("blacklist" + MyApplication.getCurrentUserId());
        if (TextUtils.isEmpty(blacklist)) {
            blacklist = callingData.getId();
        } else {
            // Whole ids are removed, not parts of other ids.
            java.util.List<String> ids = new ArrayList<>(java.util.Arrays.asList(blacklist.split(";")));
            // List.remove(Object) drops only the first equal entry. Example: removing 57 from
            // "42;57;9" writes "42;9". Removing the only entry writes an empty string, which
            // isBlacklisted treats as no list.
            ids.remove(callingData.getId());
            blacklist = TextUtils.join(";", ids);
        }
        PrefUtils.putString("blacklist" + MyApplication.getCurrentUserId(), blacklist);
    }

    /**
     * 功能：显示举报类型弹框
     */
    private void showReportDialog() {
        // Hands the nickname to the dialog. Its confirm callback forwards the chosen type and
        // reason to onReportConfirmed.
        ReportDialog reportDialog = new ReportDialog(this, callingData.getNickname());
        reportDialog.setOnConfirmListener((reasonList, reason) -> {
            onReportConfirmed(reasonList, reason);
        });
        reportDialog.show();
    }


    /**
     * 功能：弹框点击操作
     */
    private void onReportConfirmed(String type, String reason) {
        // Both values are ignored: a loading dialog shows for 500 ms, then the report success
        // toast.
        showLoadingDialog(null);
        handler.postDelayed(() -> {
            onReportSuccess();
        }, 500);
    }

    private void onReportSuccess() {
        dismissLoadingDialog();
        showToast("举报成功");
    }

    @Override
    public void showToast(String content){
        OtherUtilities.showToastText(this,content);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from callingData on every resume. This also reruns setupVideoPlayer, including
        // its start call, before the player's resume below.
        refreshUi();
        if (videoPlayView != null) {
            videoPlayView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
            // Undoes the mute that onPause applied.
            videoPlayView.setMute(false);
            videoPlayView.resume();
        }
        // Fetched again on each resume, so the badge is current after returning from another
        // screen such as the private chat.
        loadUnreadCount();
    }

    /**
     * 功能：加载未读消息数
     */
    private void loadUnreadCount() {
        // Counts the unread messages in the private conversation keyed by the ry id.
        Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
        String targetId = callingData.getRyId();
        RongIM.getInstance().getUnreadCount(conversationType, targetId, new RongIMClient.ResultCallback() {
            @Override
            public void onSuccess(Object o) {
                // The result arrives as an Object and is cast to Integer. Example: 150 shows "99+"
                // and 0 hides the badge.
                Integer count = (Integer) o;
                updateUnreadBadge(count);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On error the count is not fetched; the badge is re-evaluated from its current
                // text instead.
                updateRedPoint();
            }

            public void updateUnreadBadge(Integer count) {
                if (count > 0) {
                    redPointNumber.setText(count > 99 ? "99+" : String.valueOf(count));
                    redPointNumber.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                } else {
                    redPointNumber.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新红点文本
     */
    private void updateRedPoint() {
        // The text is empty, a count, or "99+" (read as 99).
        String redPointText = redPointNumber.getText().toString();
        // parseInt throws on any text other than digits with an optional plus sign removed here.
        if (!TextUtils.isEmpty(redPointText)) {
            int unReadCountInt = Integer.parseInt(redPointText.replace("+", ""));
            if (unReadCountInt > 0) {
                redPointNumber.setVisibility(View.VISIBLE);
            } else {
                redPointNumber.setVisibility(View.GONE);
            }
        } else {
            redPointNumber.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing and muting here pairs with the unmute and resume in onResume.
        if (videoPlayView != null) {
            videoPlayView.pause();
            videoPlayView.setMute(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the model's outstanding requests when the page is destroyed.
        controller.stopRequests();
    }

    /**
     * Set in onCreate to the intent copy or an empty object, then replaced by the object carried
     * in message 1000105.
     */
    private CallingData callingData;
    private void refreshUi(){
        if (callingData == null) {
            return;
        }
        //图片浏览需要数据
        fillImageList();
        // The video list must be filled before setupVideoPlayer, which plays the previewVideo
        // chosen there.
        fillVideoList();
        //头部UI
        setupVideoPlayer();
        ImageLoader.getInstance().displayHeadPhoto(headIcon, callingData.getMiniAvatar());
        nicknameText.setText(callingData.getNickname());
        // Uses the sex value as the drawable level, so the icon shown depends on the level ranges
        // in its drawable.
        sexIcon.getDrawable().setLevel(callingData.getSex());
        setBadgeVisible(vipIcon, "1".equals(callingData.getIsVip()));
        // An empty age shows "0" with no unit; otherwise the unit is appended, so "23" becomes
        // "23岁".
        ageText.setText(TextUtils.isEmpty(callingData.getAge()) ? "0" : callingData.getAge() + "岁");
        constellationText.setText(TextUtils.isEmpty(callingData.getConstellation()) ? "保密" : callingData.getConstellation());
        signInText.setText(callingData.getSignature());
        //个人基本信息
        idText.setText(TextUtils.isEmpty(callingData.getLiveId()) ? "保密" : callingData.getLiveId());
        // An empty distance shows nothing; otherwise the unit is appended, so "1.5" becomes
        // "1.5km".
        distanceText.setText(TextUtils.isEmpty(distanceKm) ? "" : (distanceKm + "km"));
        jobText.setText(TextUtils.isEmpty(callingData.getJob()) ? "保密" : callingData.getJob());
        emotionStatusText.setText(LabelFormatter.formatEmotion(this, callingData.getEmotionalState()));
        temperamentText.setText(LabelFormatter.formatTemperament(this, callingData.getSex(), callingData.getTemperamentTag()));
        // Each of the four certification badges shows only for the exact string "1".
        setBadgeVisible(identityCertIcon, "1".equals(callingData.getAuthenticate1()));
        setBadgeVisible(phoneCertIcon, "1".equals(callingData.getAuthenticate2()));
        setBadgeVisible(videoCertIcon, "1".equals(callingData.getAuthenticate3()));
        setBadgeVisible(voiceCertIcon, "1".equals(callingData.getAuthenticate4()));
        updateHeightWeight();
        updateFollowState();
    }

    private void setBadgeVisible(ImageView badge, boolean visible) {
        if (visible) {
            // Visibility is written only when it differs from the requested state. VISIBLE is
            // requested from GONE or INVISIBLE, and GONE only from VISIBLE.
            if (badge.getVisibility() == View.GONE || badge.getVisibility() == View.INVISIBLE) {
                badge.setVisibility(View.VISIBLE);
            }
        } else {
            if (badge.getVisibility() == View.VISIBLE) {
                badge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 功能：填充图片列表数据
     */
    private void fillImageList() {
        // One LayoutParams object, 90 dp wide with a 12 dp right gap, is shared by every child,
        // including the empty-state text.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DpSpPxSwitch.dp2px(AnchorInfoActivity.this, 90),
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, DpSpPxSwitch.dp2px(AnchorInfoActivity.this, 12), 0);
        // Clearing first stops repeated refreshUi calls, on each resume and each reload, from
        // adding duplicate thumbnails.
        if (imgListLayout.getChildCount() > 0) {
            //如果已经呈现，先清除
            imgListLayout.removeAllViews();
        }
        //如果图片不为null，且大于0，刷新列表；否则显示暂无照片
        if (callingData.getPictures() != null && callingData.getPictures().size() > 0) {
            for (int i = 0; i < callingData.getPictures().size(); i++) {
                SimpleDraweeView imgView = new SimpleDraweeView(this);
                GenericDraweeHierarchy hierarchy = imgView.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.img_loading);
                imgView.setHierarchy(hierarchy);
                imgView.setLayoutParams(params);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Non-VIP users see type "2" pictures blurred. VIP users, and all other picture
                // types, get the plain small image.
                if(!PluginHostManager.getInstance().isVip() && "2".equals(callingData.getPictures().get(i).getmImgType())){
                    ImageLoader.getInstance().displayImageBlur(imgView,callingData.getPictures().get(i).getmSmallImg(),3,15);
                }else{
                    ImageLoader.getInstance().displayImage(imgView, callingData.getPictures().get(i).getmSmallImg());
                }
                // Copies the loop index, because a lambda can capture only effectively final
                // locals.
                int index = i;
                imgView.setOnClickListener(view -> {
                    onImageClick(index, view);
                });
                imgListLayout.addView(imgView);
            }
        } else {
            // With no pictures, a single centered placeholder text takes the thumbnail slot.
            TextView textView = new TextView(AnchorInfoActivity.this);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.color.color_E8E8E8);
            textView.setText("暂无照片");
            imgListLayout.addView(textView);
        }
    }


    private void onImageClick(int index, View view) {
        // Uses the same click lock as onClick, so a thumbnail tap right after another click is
        // ignored.
        if(clickControl.checkClickLock()){
            return;
        }
        // Repeats the blur rule: a non-VIP user tapping a type "2" picture gets the VIP dialog.
        // Every other tap opens the full picture list at the tapped index.
        if(!PluginHostManager.getInstance().isVip() && "2".equals(callingData.getPictures().get(index).getmImgType())){
            showVipDialog("她只允许VIP用户查看自己的私密照片","我没钱", "前往领取");
        }else{
            PluginHostManager.getInstance().openPhotoDetail(AnchorInfoActivity.this, (ArrayList<ImageData>) callingData.getPictures(), index);
        }
    }

    /**
     * 更新身高体重文本
     */
    private void updateHeightWeight() {
        // Empty values become 0. Example: height "170" and an empty weight give "170cm" and a line
        // with 170 cm and 0 kg. Non-numeric text makes parseInt throw NumberFormatException.
        int height = Integer.parseInt(TextUtils.isEmpty(callingData.getHeight()) ? "0" : callingData.getHeight());
        int weight = Integer.parseInt(TextUtils.isEmpty(callingData.getWeight()) ? "0" : callingData.getWeight());
        heightText.setText(height + "cm");
        heightWeightText.setText("身高" + height + "cm，体重" + weight + "kg");
    }


    /**
     * 功能：填充视频列表数据
     */
    private void fillVideoList() {
        // Items are 120 dp wide with a 12 dp right gap, and one params object is shared by all of
        // them.
        LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(DpSpPxSwitch.dp2px(AnchorInfoActivity.this, 120),
                LinearLayout.LayoutParams.MATCH_PARENT);
        videoParams.setMargins(0, 0, DpSpPxSwitch.dp2px(AnchorInfoActivity.this, 12), 0);
        if (videoListLayout.getChildCount() > 0) {
            //如果已经呈现，先清除
            videoListLayout.removeAllViews();
        }
        //判断列表数据是否有数据
        if (callingData.getVideos() != null && callingData.getVideos().size() > 0) {
            for (int i = 0; i < callingData.getVideos().size(); i++) {
                VideoData videoInfo = callingData.getVideos().get(i);
                // Every item is scanned. previewVideo ends up as the last type "2" video, and
                // previewVideoUrl as the URL of the last type "1" video, which watchHer sends.
                if ("2".equals(videoInfo.getType())) {
                    //推荐视频
                    previewVideo = videoInfo;
                } else if ("1".equals(videoInfo.getType())) {
                    previewVideoUrl = videoInfo.getUrl();
                }
                View convertView = LayoutInflater.from(AnchorInfoActivity.this).
                        inflate(R.layout.info_video_list_item_layout, null);
                RelativeLayout videoImageLayout = (RelativeLayout) convertView;
                videoImageLayout.setLayoutParams(videoParams);
                SimpleDraweeView videoBgImg = convertView.findViewById(R.id.info_video_list_item_bg);
                videoBgImg.setVisibility(View.VISIBLE);
                // Non-VIP users see blurred first frames, and onVideoClick separately gates every
                // video tap on VIP status.
                if(PluginHostManager.getInstance().isVip()){
                    ImageLoader.getInstance().displayImage(videoBgImg, videoInfo.getFirstFrame());
                }else{
                    ImageLoader.getInstance().displayImageBlur(videoBgImg, videoInfo.getFirstFrame(), 6, 35);
                }
                //添加点击事件
                final int index = i;
                videoImageLayout.setOnClickListener(view -> {
                    onVideoClick(index,view);
                });
                videoListLayout.addView(videoImageLayout);
            }
            //如果没有推荐视频，就将列表数据第一条视频作为预览视频
            if (previewVideo == null) {
                previewVideo = callingData.getVideos().get(0);
            }
        } else {
            // With no videos, a single item shows its no-data view and previewVideo is not
            // assigned.
            View convertView = LayoutInflater.from(AnchorInfoActivity.this).
                    inflate(R.layout.info_video_list_item_layout, null);
            RelativeLayout videoImageLayout = (RelativeLayout) convertView;
            videoImageLayout.setLayoutParams(videoParams);
            View noVideoText = convertView.findViewById(R.id.info_video_list_item_no_data);
            noVideoText.setVisibility(View.VISIBLE);
            videoListLayout.addView(videoImageLayout);
        }

    }

    private void onVideoClick(int index, View view) {
        if(clickControl.checkClickLock()) {
            return;
        }
        // Every video needs VIP, whatever its type. VIP users open the player at the tapped index.
        if (!PluginHostManager.getInstance().isVip()) {
            showVipDialog("她只允许VIP用户查看自己的视频哦", "我没钱", "前往领取");
        } else {
            VideoPlayerActivity.start(this, callingData.getVideos(), index);
        }

    }

    /**
     * 功能：更新关注样式
     */
    private void updateFollowState() {
        // Only "0" and "1" restyle the button; any other value leaves the previous style and text
        // in place.
        if ("0".equals(callingData.getIsFollow())) {
            //0为未关注
            followBtn.setBackgroundResource(R.drawable.info_follow_bg);
            followBtn.setTextColor(Color.WHITE);
            followBtn.setText("关注");
        } else if ("1".equals(callingData.getIsFollow())) {
            //1为已关注
            followBtn.setBackgroundResource(R.drawable.info_followed_bg);
            followBtn.setTextColor(Color.parseColor("#695c6a"));
            followBtn.setText("已关注");
        }
    }

    /**
     * 功能：设置视频播放
     */
    private void setupVideoPlayer() {
        //判断是否有主播视频
        if (previewVideo == null || TextUtils.isEmpty(previewVideo.getUrl())) {
            // Without a playable preview, the header shows the avatar in the prepare background
            // and hides the player, returning before any player setup.
            videoPrepareBg.setVisibility(View.VISIBLE);
            videoPlayView.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(videoPrepareBg, callingData.getAvatar());
            return;
        }
        // The first frame covers the player until showVideo swaps the two views.
        ImageLoader.getInstance().displayImage(videoPrepareBg, previewVideo.getFirstFrame());
        videoPlayView.setUrl(previewVideo.getUrl());
        videoPlayView.setPlayerConfig(playerConfig);
        videoPlayView.setScreenScale(IjkVideoView.SCREEN_SCALE_CENTER_CROP);
        videoPlayView.setVideoListener(new VideoListener() {
            @Override
            public void onVideoPaused() {
            }

            @Override
            public void onVideoStarted() {
                // Keeps the first frame up until at least one second after onPrepared. Example: a
                // start 300 ms after preparation gives a 700 ms delay. A start more than a second
                // later, or a zero lastPrepareTime, gives a negative delay that runs as soon as
                // possible.
                videoPlayView.postDelayed(() -> {
                    showVideo();
                }, 1000 - (System.currentTimeMillis() - lastPrepareTime));
            }

            @Override
            public void onInfo(int type, int extra) {

            }

            private void showVideo() {
                videoPrepareBg.setVisibility(View.GONE);
                videoPlayView.setVisibility(View.VISIBLE);
                // Sound comes on only once the video is visible, and lastPrepareTime is reset for
                // the next preparation.
                videoPlayView.setMute(false);
                lastPrepareTime = 0;
            }

            @Override
            public void onError() {

            }

            @Override
            public void onPrepared() {
                lastPrepareTime = System.currentTimeMillis();
                // Muted from preparation until showVideo, so nothing is heard while the first
                // frame still covers the video.
                videoPlayView.setMute(true);
            }

            @Override
            public void onComplete() {
                // The replay button reappears on completion, and its click hides it again.
                videoReplayBtn.setVisibility(View.VISIBLE);
            }
        });
        videoPlayView.start();
    }


    /**
     * 功能：拦截返回键，释放播放器并关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handled like the on-screen back button: the shared player is released, the page finishes
        // and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            VideoViewManager.instance().releaseVideoPlayer();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Created during field initialisation on the main thread, so it is bound to the main looper
     * and ready when onCreate passes it to the model.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000105:
                    //个人数据加载成功
                    callingData = (CallingData) msg.obj;
                    refreshUi();
                    break;
                case 1000107:
                    // The follow request only ever asks to follow, so this only moves "0" to "1"
                    // before restyling the button.
                    if ("0".equals(callingData.getIsFollow())) {
                        callingData.setIsFollow("1");
                    }
                    updateFollowState();
                    break;
                case 1000108:
                    //主播关注或取消失败
                    showToast("主播关注或取消失败");
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Stays empty unless fillVideoList finds a type "1" video. Its value goes into the "video"
     * field of the call payload.
     */
    private String previewVideoUrl = "";

    /**
     * Chosen in fillVideoList and read by setupVideoPlayer to decide whether the header plays a
     * video.
     */
    private VideoData previewVideo;

    /**
     * 功能：立刻发送打招呼消息
     */
    private void sendSayHello() {
        String hiVal = "嗨美女~我对你感兴趣，有空视频吗";
        TextMessage textMessage = TextMessage.obtain(hiVal);
        // Marks this text message with a fixed extra value before it is wrapped for the private
        // conversation with the ry id.
        textMessage.setExtra("video_user_sayhello");
        io.rong.imlib.model.Message message = io.rong.imlib.model.Message.obtain(callingData.getRyId(), Conversation.ConversationType.PRIVATE, textMessage);
        // The send callbacks are empty, so the chat screen below opens whether or not the send
        // succeeds.
        RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {

            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode e) {

            }
        });
        //跳转到聊天页打招呼会话
        Bundle bundle = new Bundle();
        bundle.putString("id", callingData.getRyId());
        bundle.putString("title", callingData.getNickname());
        PluginHostManager.getInstance().startPrivateChat(this, bundle);

    }

    /**
     * 功能：跳转到看她页面进行视频通话
     */
    private void watchHer() {
        // A balance under 500 opens the recharge dialog instead of starting a call.
        if (MyApplication.user.getBalance() < 500) {
            showRechargeDialog();
        } else {
            // Builds the call payload from the profile id, nickname, small avatar, ry id and the
            // type "1" video URL. The live id is passed separately.
            JSONObject message = new JSONObject();
            try {
                message.put("user_id", callingData.getId());
                message.put("nickname", callingData.getNickname());
                message.put("head_url", callingData.getMiniAvatar());
                message.put("rc_id", callingData.getRyId());
                message.put("video", previewVideoUrl);
                PluginHostManager.getInstance().startVideoChat(this, callingData.getLiveId(), message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
