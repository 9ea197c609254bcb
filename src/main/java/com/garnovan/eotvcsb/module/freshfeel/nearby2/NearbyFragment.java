/*
 * Shows nearby people in a two-column grid, loads them from the server page by page, and sends
 * every tap on a card through one Handler that switches on integer message codes. onCreateView
 * inflates the view once and calls setupData. setupData either reads a cached page in the
 * background and posts it as code 1, or requests page 1 directly. onDataResult stores the parsed
 * PageList, moves pageIndex to the reply's next page and refreshes the adapter. Cards hold User or
 * CallingData entries, and bindItem puts the click code on each status button's tag so one
 * listener posts whichever action applies. Preference flags and a saved list position carry a
 * greeting or date result back into the list on resume, through code 28.
 */
package com.garnovan.eotvcsb.module.freshfeel.nearby2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garnovan.eotvcsb.R;
import com.garnovan.eotvcsb.api.ApiClient;
import com.garnovan.eotvcsb.bean.Agora;
import com.garnovan.eotvcsb.bean.Greet;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.module.agoracall.activity.ChatSingleCallActivity;
import com.garnovan.eotvcsb.module.agoracall.config.AgoraCallConfig;
import com.garnovan.eotvcsb.module.agoracall.service.SignalingService;
import com.garnovan.eotvcsb.module.calling.activity.AnchorInfoActivity;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.calling.data.VideoData;
import com.garnovan.eotvcsb.module.date.activity.HeadImageDetailActivity;
import com.garnovan.eotvcsb.module.find.activity.GainFcionActivity;
import com.garnovan.eotvcsb.module.freshfeel.view.ISwipeRefreshLayout;
import com.garnovan.eotvcsb.module.pay.view.RechargeDialog;
import com.garnovan.eotvcsb.module.user.activity.LoginEnterActivity;
import com.garnovan.eotvcsb.module.user.activity.MeHomeActivity;
import com.garnovan.eotvcsb.module.user.activity.OthersHomeActivity;
import com.garnovan.eotvcsb.network.NetworkUtils;
import com.garnovan.eotvcsb.parser.ResponseParser;
import com.garnovan.eotvcsb.utils.ActivityJumper;
import com.garnovan.eotvcsb.utils.ChatCacheUtils;
import com.garnovan.eotvcsb.utils.ChatLimiter;
import com.garnovan.eotvcsb.utils.ImageUrls;
import com.garnovan.eotvcsb.utils.LogUtils;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.Analytics;
import frame.base.BackgroundTask;
import frame.base.BaseFragment;
import frame.base.bean.PageList;
import frame.listener.ThrottledClickListener;
import frame.net.http.HttpResponse;
import frame.storage.ObjectCache;
import frame.prefs.PrefUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NearbyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
    private View rootView;
    private RecyclerView recyclerView;
    private ISwipeRefreshLayout refreshLayout;
    /**
     * Starts null and is only read here: setupData reads the cache and response 101 writes page 1
     * to it only when it is non-null.
     */
    private String cacheKey = null;
    /**
     * Page number the next loadList call asks for. 1 means a full replace (request code 101); any
     * other value means an append (request code 102), allowed only while the list reports more
     * pages.
     */
    private int pageIndex = 1;
    /**
     * The adapter's only data source. It may hold User and CallingData entries side by side, which
     * is why bindItem and code 28 branch on or cast the entry type.
     */
    private PageList<Object> pageList;
    private NearbyAdapter adapter;
    /**
     * Stops a second append request while one is in flight. Response 102 and error 102 both clear
     * it.
     */
    private boolean loadingMore;

    /**
     * Time of the last accepted greet tap (code 34), used for that code's 1500 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * Adapter position of the last tapped card. The greeting reply (118) saves it to prefs so code
     * 28 can update that entry.
     */
    private int clickPosition = -1;
    /**
     * User from the most recent handled tap. The greet reply, the call request and the IM send
     * callback all read this field later, so they act on whichever user was tapped last when they
     * run.
     */
    private User selectedUser;
    private Agora agoraInfo;
    /**
     * Per-user chat state read from ChatCacheUtils. Its "contact_state" value decides whether code
     * 34 greets or opens a chat.
     */
    private ConcurrentHashMap<String, Object> chatState;

    /**
     * Built on the first showMatchmakerDialog call and reused afterwards.
     */
    private Dialog matchmakerDialog;
    /**
     * The User or CallingData waiting on the matchmaker dialog. Its runtime type decides whether
     * the dialog buttons send a greeting request or a video invite.
     */
    private Object pendingTarget;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so initViews and setupData run once per
        // fragment instance, not each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_nearby_fragment_main, null);
            initViews();
            setupData();
        }
        // The kept view may still be attached to a previous container. Adding a view that already
        // has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup)rootView.getParent();
        if(parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Code 118 and pages opened from code 35 can set these flags. When both are set, the agree
        // flag wins and the hello flag stays set until a later pass.
        boolean isSayHelloOp = PrefUtils.getBoolean("fresh_feel_is_say_hello_op", false);
        boolean isClickAgreeDateOp = PrefUtils.getBoolean("fresh_feel_click_agree_date_op", false);

        if(isClickAgreeDateOp){
            // Posted instead of handled inline, so code 28 runs on the main looper after resume
            // and reads the saved list position there.
            uiHandler.obtainMessage(28, "agree").sendToTarget();
        }else if(isSayHelloOp){
            uiHandler.obtainMessage(28, "sayhello").sendToTarget();
        }
    }

    private void setupData() {
        // The adapter is attached before any data exists. getItemCount returns 0 while pageList is
        // null, so the grid starts empty.
        adapter = new NearbyAdapter();
        recyclerView.setAdapter(adapter);

        if (cacheKey != null) {
            // The cache is read off the main thread, and the result comes back as code 1. That
            // code then fetches fresh data whenever the device is connected.
            new BackgroundTask() {
                @Override
                public void run() {
                    ObjectCache oc = new ObjectCache();
                    PageList<User> pageList = (PageList<User>) oc.read(cacheKey);
                    uiHandler.obtainMessage(1, pageList).sendToTarget();
                }
            }.start(NearbyFragment.this, "getCache");
        } else {
            // With no cache key, the first page is requested straight away. Offline, only a tip is
            // shown and the list stays empty until a pull-to-refresh.
            if(NetworkUtils.isConnected(getActivity())){
                loadList();
            }else{
                LogUtils.d("cccccccccccccccccccc","cccccccccccccccccc");
                showErrorTip("无网络连接");
            }
        }
    }

    // Message codes: 1 cached page, 28 list item state update, the others come from item clicks
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A cached page is shown only when it has entries. A network load follows in every
                // case, so response 101 later replaces the cached page.
                case 1: {
                    PageList pageList = (PageList) msg.obj;
                    if (pageList != null) {
                        if (pageList.getList() != null && pageList.getList().size() > 0) {
                            LogUtils.d("取缓存","取缓存");
                            NearbyFragment.this.pageList = pageList;
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if(NetworkUtils.isConnected(getActivity())){
                        loadList();
                    }else{
                        showErrorTip("无网络连接");
                    }
                    break;
                }

                // Applies a saved result to one card. Example: saved position "3" and chatType
                // "sayhello" set item 3's helloState to 1 and clear the hello flag. The saved
                // position is removed on every path, so an old index is never reused.
                case 28: {
                    LogUtils.d("xxx","28");
                    String chatType = (String) msg.obj;
                    String clickItemPosition = PrefUtils.getString("fresh_feel_click_list_position");
                    LogUtils.d("xxx","");
                    if(pageList != null && !TextUtils.isEmpty(clickItemPosition)){
                        // The position is stored as a decimal string, and a non-numeric value
                        // would throw NumberFormatException here.
                        int position = Integer.parseInt(clickItemPosition);
                        Vector vector = pageList.getList();
                        if(vector != null && vector.size() > position){
                            // The cast expects a User at that index, so a CallingData entry there
                            // would throw ClassCastException.
                            User user = (User) vector.get(position);
                            if(TextUtils.equals(chatType,"agree")){
                                user.setDateState(2);
                                PrefUtils.putBoolean("fresh_feel_click_agree_date_op",false);
                            }else if(TextUtils.equals(chatType,"sayhello")){
                                user.setHelloState(1);
                                PrefUtils.putBoolean("fresh_feel_is_say_hello_op",false);
                            }
                            // The entry was already changed in place. Setting it back and
                            // notifying redraws every card with the new state.
                            vector.set(position, user);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    PrefUtils.remove("fresh_feel_click_list_position");
                    break;
                }

                // Code 33 opens a private IM chat only while the RongIM connection status is
                // CONNECTED; otherwise it shows a network toast.
                case 33: {
                    if (!isLoggedIn()) {
                        gotoLogin();
                        break;
                    }

                    selectedUser =  (User) msg.obj;
                    if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                        RongIM.getInstance().startPrivateChat(getActivity(), selectedUser.getUserId().longValue() + "", selectedUser.getNickname());
                    }else{
                        showToast("请检查网络");
                    }
                    break;
                }

                case 34: {
                    if (!isLoggedIn()) {
                        gotoLogin();
                        break;
                    }

                    // A tap within 1500 ms of the last accepted one is dropped silently. Example:
                    // taps at 0, 1000 and 1600 ms run the first and the third.
                    long clickTime = System.currentTimeMillis();
                    if(clickTime - lastClickTime > 1500) {
                        lastClickTime = clickTime;
                        User user =  (User)msg.obj;
                        selectedUser = user;
                        pendingTarget = msg.obj;
                        clickPosition = msg.arg1;

                        // A missing state or an empty "contact_state" is treated as "0".
                        chatState = ChatCacheUtils.getChatState(selectedUser.getUserId().longValue() + "");
                        String contactState = "0";
                        if(chatState != null){
                            contactState = (String) chatState.get("contact_state");
                            if(TextUtils.isEmpty(contactState)){
                                contactState = "0";
                            }
                        }
                        // A greeting is sent only when contact state is "0" and dateState is 0.
                        // Any other combination opens the chat instead.
                        if(TextUtils.equals(contactState,"0") && TextUtils.equals(selectedUser.getDateState()+"","0")){
                            // With the matchmaker switch set to 1, the dialog replaces the
                            // greeting. pendingTarget was set above, so the dialog buttons finish
                            // the greeting.
                            if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMatchmakerSwitch() == 1) {
                                showMatchmakerDialog();
                                break;
                            }
                            ChatLimiter.recordGreet();
                            requestSayHello(selectedUser);
                        }else{
                            if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                                RongIM.getInstance().startPrivateChat(getActivity(), selectedUser.getUserId().longValue() + "", selectedUser.getNickname());
                            }else{
                                showToast("请检查网络");
                            }
                        }

                    }
                    break;
                }

                // Code 35, a tap on the card body, clears both result flags and saves the position
                // before opening the profile. A result recorded there is then applied by onResume
                // through code 28.
                case 35: {
                    if (!isLoggedIn()) {
                        gotoLogin();
                        break;
                    }
                    selectedUser = (User) msg.obj;
                    int position = msg.arg1;

                    PrefUtils.putBoolean("fresh_feel_is_say_hello_op",false);
                    PrefUtils.putBoolean("fresh_feel_click_agree_date_op",false);
                    PrefUtils.putString("fresh_feel_click_list_position",position+"");

                    openUserHome(selectedUser.getUserId().longValue());
                    break;
                }

                case 41: {
                    // isTooFrequent shares lastActionTime with code 51. A tap on either within 1 s
                    // of an accepted tap on either is dropped; return and break both just end
                    // handling.
                    if (isTooFrequent(1000)) {
                        return;
                    }
                    if (!isLoggedIn()) {
                        gotoLogin();
                        break;
                    }

                    selectedUser = (User) msg.obj;
                    clickPosition = msg.arg1;
                    if (AgoraCallConfig.isVoiceCallEnabled()) {

                        // With a balance at or above the voice price, a type 1 dialog opens and
                        // its confirm calls requestCallTalk(1, 0). Below that price, a type 2
                        // dialog offers the coin page.
                        if (MyApplication.user.getBalance() >= MyApplication.dataConfig.getVoiceCallPrice()) {
                            showRechargeDialog(1, 1);
                            break;
                        }

                        Analytics.onVoiceCallNoBalance();
                        showRechargeDialog(2, 1);
                    } else {
                        showToast("抱歉，语音功能正在维护");
                    }
                    break;
                }

                case 51: {
                    if (isTooFrequent(1000)){
                        return;
                    }

                    // Code 51 starts a video call only with a balance of at least 500; otherwise
                    // it shows the recharge tip and stops.
                    if (MyApplication.user.getBalance() < 500){
                        showRechargeTip();
                        return;
                    }
                    CallingData data = (CallingData) msg.obj;
                    String videoUrl = "";
                    List<VideoData> videoDatas= data.getVideos();
                    // Takes the first video whose type is "1". If there is none, or the list is
                    // empty, the payload carries an empty URL.
                    for(VideoData videoData : videoDatas){
                        if(TextUtils.equals(videoData.getType(),"1")){
                            videoUrl = videoData.getUrl();
                            break;
                        }
                    }

                    // Any exception while building the JSON payload or starting the plugin call is
                    // caught and only logged.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("user_id",data.getId());
                        json.put("nickname",data.getNickname());
                        json.put("head_url",data.getMiniAvatar());
                        json.put("rc_id",data.getRyId());
                        json.put("video",videoUrl);
                        PluginHostManager.getInstance().startVideoChat(getActivity(), data.getLiveId(), json);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }

                // Code 52, the greeting for a CallingData card, is intercepted by the matchmaker
                // dialog the same way code 34 is. Otherwise it sends the video invite at once.
                case 52:{
                    CallingData data = (CallingData) msg.obj;
                    pendingTarget = msg.obj;
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.getMatchmakerSwitch() == 1) {
                        showMatchmakerDialog();
                        break;
                    }
                    sendVideoInvite(data);
                    break;
                }

                // Code 53 opens the plugin's private chat using the entry's ry id and nickname.
                case 53:{
                    CallingData data = (CallingData) msg.obj;

                    Bundle bundle = new Bundle();
                    bundle.putString("id", data.getRyId());
                    bundle.putString("title", data.getNickname());
                    PluginHostManager.getInstance().startPrivateChat(getActivity(), bundle);
                    break;
                }
                // Code 55 is a card-body tap on a CallingData entry and opens its anchor info
                // page.
                case 55:{
                    CallingData data = (CallingData) msg.obj;
                    AnchorInfoActivity.start(getActivity(),data);
                    break;
                }
            }
        }
    };

    /**
     * Asks for the opposite sex of the current user: sex 0 gives 1, sex 1 gives 0, and a
     * logged-out user or any other value gives 2. Page 1 is always sent; later pages are sent only
     * when the list has more and no append is in flight.
     */
    private void loadList() {
        Integer sex = null;
        if (MyApplication.user == null) {
            sex = 2;
        } else {
            sex = MyApplication.user.getSex().intValue();
        }

        Integer showSex = 2;
        if (sex != null && sex == 0) {
            showSex = 1;
        } else if (sex != null && sex == 1) {
            showSex = 0;
        }
        if (pageIndex == 1) {
            // The page 1 request is sent even when another page 1 request is still pending, for
            // example after two quick pull-to-refresh gestures.
            refreshLayout.setRefreshing(true);

            ApiClient.getNearbyList(pageIndex, showSex, 0).send(this, 101);
        } else {
            // Once hasMore is false, reaching the bottom of the list does nothing.
            if (pageList != null && pageList.hasMore() && !loadingMore) {
                loadingMore = true;
                ApiClient.getNearbyList(pageIndex,showSex,0).send(this, 102);
            }
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.nearby_rv);
        refreshLayout = (ISwipeRefreshLayout) rootView.findViewById(R.id.nearby_srl);
        refreshLayout.setOnRefreshListener(this);
        // Calls loadList when scrolling settles with the last adapter item visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only on IDLE means a single fling triggers at most one check, not one
                // per scrolled pixel.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                    int lastPosition;
                    // GridLayoutManager is a subclass of LinearLayoutManager, so these two
                    // branches make the same call.
                    if (manager instanceof GridLayoutManager) {
                        lastPosition = ((GridLayoutManager) manager).findLastVisibleItemPosition();
                    } else if (manager instanceof LinearLayoutManager) {
                        lastPosition = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                    } else if (manager instanceof StaggeredGridLayoutManager) {
                        StaggeredGridLayoutManager layoutManager2 = (StaggeredGridLayoutManager) manager;
                        // A staggered grid reports one last-visible index per span, and the
                        // largest one counts.
                        int visibleItemPosition[] = new int[layoutManager2.getSpanCount()];
                        layoutManager2.findLastVisibleItemPositions(visibleItemPosition);
                        lastPosition = findMax(visibleItemPosition);
                    } else {
                        // An empty list also matches: itemCount 0 gives 0 - 1 = -1, and
                        // findLastVisibleItemPosition returns -1 when nothing is shown, so an idle
                        // scroll on an empty grid calls loadList too.
                        lastPosition = -1;
                    }
                    // Load the next page once the last item is reached
                    if (lastPosition == recyclerView.getLayoutManager().getItemCount() - 1) {
                        // pageIndex already holds the reply's next page, which loadList sends.
                        NearbyFragment.this.loadList();
                    }
                }

            }

            // Reads index 0 first, so the array must have at least one element. A span count of at
            // least 1 provides that.
            private int findMax(int[] lastPositions) {
                int max = lastPositions[0];
                for (int value: lastPositions) {
                    if(value > max) {
                        max = value;
                    }
                }
                return max;
            }
        });

        // Two vertical columns. SpacingDecoration sets offsets by position parity and relies on
        // exactly two spans.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingDecoration());
    }

   /**
    * Handles replies by request code: 101 first page, 102 next page, 118 greeting info, 331 voice
    * call.
    */
   @Override
    public void onDataResult(HttpResponse httpResponse,
                             int what) {
        JSONObject json = httpResponse.getJson();
        switch (what){
            case 101:{
                // The spinner stops before ret is checked, so a failed reply also ends the
                // refresh.
                refreshLayout.finishRefresh();

                if(httpResponse.getJson().optInt("ret") == 0){
                    // A refresh replaces the whole list, dropping any pages appended earlier.
                    pageList = ResponseParser.parseNearbyList(httpResponse.getJson());
                    try {
                        // Example: next page "2" makes the next bottom scroll request page 2. A
                        // missing or non-numeric value resets pageIndex to 1, so that scroll takes
                        // the page-1 path and reloads from the start.
                        pageIndex = Integer.parseInt(pageList.getNextPage());
                    }catch (Exception e){
                        pageIndex=1;
                        LogUtils.d("加载",e.toString());
                    }
                    if(cacheKey != null){
                        LogUtils.d("序列化","序列化"+ cacheKey);
                        // Only first pages are cached; appended pages are never written.
                        ObjectCache.write(cacheKey, pageList);
                    }

                    adapter.notifyDataSetChanged();
                }else{
                    showToast(httpResponse.getString("msg"));
                }
                break;
            }

            case 102: {
                // Cleared before ret is checked, so a failed append does not block later ones.
                this.loadingMore = false;
                if (httpResponse.getJson().optInt("ret") == 0) {
                    PageList<Object> nextPageList = ResponseParser.parseNearbyList(httpResponse.getJson());
                    // Merges the new page onto the existing list. Request 102 is sent only while
                    // pageList is non-null.
                    this.pageList.appendPage(nextPageList);
                    try {
                        pageIndex = Integer.parseInt(pageList.getNextPage());
                    }catch (Exception e){
                        // pageIndex stays, so the next scroll at the bottom asks for the same page
                        // again.
                        LogUtils.d("加载",e.toString());
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    showToast(httpResponse.getString("msg"));
                }
                break;
            }

            // Code 118: after a successful greeting, the flag and position are saved and code 28
            // is posted, which marks the card and clears both. The greeting text is then sent over
            // IM.
            case 118:{
                dismissLoading();
                if (json.optInt("ret") == 0) {
                    showToast("打招呼成功");
                    PrefUtils.putBoolean("fresh_feel_is_say_hello_op",true);
                    PrefUtils.putString("fresh_feel_click_list_position",clickPosition+"");
                    this.uiHandler.obtainMessage(28, "sayhello").sendToTarget();
                    Greet greet = ResponseParser.parseGreet(httpResponse.getJson());
                    // The server's greeting content is replaced by a local string resource before
                    // sending.
                    greet.setContent(getString(R.string.yh_say_hello_content));
                    sendGreetMessage(greet);
                    Analytics.onSayHelloSuccess();
                } else {
                    showToast(json.optString("msg"));
                }
                break;
            }

            // Code 331: agora_operation 1 means the call can start, and any other value shows a
            // busy message. A balance in the reply is applied in both cases.
            case 331: {
                dismissLoading();
                if(json.optInt("ret") == 0){
                    int status=json.optInt("agora_operation");
                    if(status==1){
                        Analytics.onVoiceCallConnected();
                        agoraInfo = ResponseParser.parseAgora(httpResponse.getJson());
                        // A call where caller and callee are the same is refused. The return also
                        // skips the balance update below.
                        if(TextUtils.equals(agoraInfo.getCallerId(),agoraInfo.getCalleeId())){
                            showToast("不能呼叫自己");
                            return;
                        }
                        selectedUser.setCallType(1);
                        // Passes the user with callType 1, the call info, a false delay flag and
                        // signaling code 1002 to the call screen.
                        startActivityWithExtras(ChatSingleCallActivity.class,"showCallUserInfo",selectedUser,"showCallAgoraInfo",agoraInfo,"bool_audio_talk_delay",false,"key_signaling",1002);
                    }else{
                        Analytics.onVoiceCallBusy();
                        String msg=json.optString("msg");
                        if(TextUtils.isEmpty(msg)){
                            msg="对方正忙，请稍后再拨!";
                        }
                        showToast(msg);
                    }
                    if(!json.isNull("fcoin")) {
                        MyApplication.refreshCurrentBalance(null, Double.valueOf(json.optDouble("fcoin")));
                    }
                }else{
                    showToast("当前通话出现异常,请稍后重试");
                    // When ret is not zero, a state report is sent to the server tagged
                    // "requestAgoraState".
                    ApiClient.requestAgoraState(2,4, System.currentTimeMillis(), 0, 0).sendWithTag(getHostActivity(),110,"requestAgoraState");
                }
                break;
            }

        }
    }

    /**
     * Resets the refresh spinner or the append guard so a failed request does not leave the list
     * stuck.
     */
    @Override
    public void onRequestError(int what
    ){
        super.onRequestError(what);
       switch (what){
           case 101: {
               refreshLayout.finishRefresh();
               break;
           }

           case 102:{
               this.loadingMore = false;
               break;
           }
       }
    }

    @Override
    public void onRefresh() {
        // Resetting pageIndex to 1 makes loadList take the replace path. The pending flags and
        // position are cleared so an old index is not applied to the new list.
        pageIndex = 1;
        PrefUtils.putBoolean("fresh_feel_is_say_hello_op", false);
        PrefUtils.putBoolean("fresh_feel_click_agree_date_op", false);
        PrefUtils.remove("fresh_feel_click_list_position");
        loadList();
    }

    private boolean isLoggedIn() {
        // Login here means only that MyApplication.user is non-null.
        return MyApplication.user != null;
    }

    private void gotoLogin() {
        ActivityJumper.startActivity(getActivity(), LoginEnterActivity.class);
    }

    /**
     * Sends the user id and sex as strings. The reply arrives as code 118, which dismisses this
     * loading indicator.
     */
    protected void requestSayHello(User user) {
        showLoading(null);
        ApiClient.obtainSayHelloInfo(user.getUserId().longValue() + "", user.getSex().intValue() + "", 1).sendWithTag(this, 118,
                "obtain_sayHello_info");
    }

    /**
     * Sends the greeting text, with its extra, as a RongIM private message to selectedUser, but
     * only while connected. A successful send writes chat state; otherwise a network toast is
     * shown.
     */
    protected void sendGreetMessage(final Greet greet) {
        final Integer nextStep = greet.getNextStep();
        TextMessage myMessage = io.rong.message.TextMessage.obtain(greet.getContent());
        myMessage.setExtra(greet.getExtra());

        if (RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, selectedUser.getUserId().longValue() + "", myMessage, null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer o) {
                    updateChatState(o);
                }

                // Creates a new state map with defaults (online "3", contact "0", next step "2",
                // sex "2" when missing) or updates the existing one, then sets the message state
                // to 1.
                public void updateChatState(Integer messageId) {
                    chatState = ChatCacheUtils.getChatState(selectedUser.getUserId().longValue() + "");
                    if(chatState == null){
                        chatState = new ConcurrentHashMap<String,Object>();
                        chatState.put("other_user_online",(selectedUser.getOnlineState() == null ? "3" : selectedUser.getOnlineState() + ""));
                        chatState.put("contact_state","0");
                        chatState.put("next_step",(nextStep == null ? "2" : nextStep + ""));
                        chatState.put("is_active", true);
                        chatState.put("other_user_sex",(selectedUser.getSex() == null ? "2" : selectedUser.getSex() + ""));
                        ChatCacheUtils.saveChatState(selectedUser.getUserId().longValue() + "", chatState);
                    }else{
                        ChatCacheUtils.updateChatState(selectedUser.getUserId().longValue() + "", null, nextStep == null ? "2" : nextStep + "", true, (selectedUser.getOnlineState() == null ? "3" : selectedUser.getOnlineState() + ""), (selectedUser.getSex() == null ? "2" : selectedUser.getSex() + ""), null, null, null);
                    }
                    ChatCacheUtils.setMessageState(selectedUser.getUserId().longValue() + "", 1);
                }

                // A failed send leaves the cached chat state unchanged.
                @Override
                public void onError(Integer errorCode, RongIMClient.ErrorCode errorCode2) {

                }
            }, null);

        }else{
            showToast("请检查网络");
        }
    }

    /**
     * Adds a top gap to every card and splits horizontal gaps by column parity.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        int topSpacing;
        int sideSpacing;

        public SpacingDecoration() {
            // topSpacing (12dp) also serves as the outer left and right margin. sideSpacing (11dp)
            // is halved on each inner edge, rounded down in pixels.
            topSpacing = ImageUrls.dp2px(getActivity(), 12);
            sideSpacing = ImageUrls.dp2px(getActivity(), 11);
        }

        @Override
        public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(canvas, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Even positions get left = topSpacing and right = sideSpacing / 2, and odd positions
            // the mirror. A detached view reports -1, and -1 % 2 is -1, so it takes the odd
            // branch.
            int position = parent.getChildAdapterPosition(view);
            outRect.top = topSpacing;
            if (position % 2 == 0) {
                outRect.left = topSpacing;
                outRect.right = sideSpacing / 2;
            } else {
                outRect.right = topSpacing;
                outRect.left = sideSpacing / 2;
            }
        }
    }

   /**
    * Uses a single view type and binds each card straight from pageList.
    */
   class NearbyAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, which returns an ItemHolder, so this cast
            // matches.
            ItemHolder itemHolder = (ItemHolder) holder;
            bindItem(itemHolder, position);
        }

        public ItemHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.yh_nearby_dapter_item, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public int getItemCount() {
            // Shows 0 items until a page arrives.
            return pageList == null ? 0 : pageList.size();
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView portrait;
            TextView ageText;
            TextView distanceText;
            TextView statusText;
            View statusLayout;
            ImageView vipIcon;

            public ItemHolder(View itemView) {
                super(itemView);
                portrait = (SimpleDraweeView) itemView.findViewById(R.id.yh_nearby_item_user_portrait);
                ageText = (TextView) itemView.findViewById(R.id.yh_nearby_item_user_age);
                distanceText = (TextView) itemView.findViewById(R.id.yh_nearby_item_user_distance);

                statusLayout = itemView.findViewById(R.id.yh_nearby_item_connection_status_Ll);
                statusText = (TextView) itemView.findViewById(R.id.yh_nearby_item_connection_status);
                vipIcon = (ImageView) itemView.findViewById(R.id.yh_nearby_item_user_vip);
            }
        }

        /**
         * User entries and CallingData entries differ in distance format, VIP test, which action
         * the status button takes and the body-tap code.
         */
        public void bindItem(ItemHolder holder, int position) {
            final Object o = pageList.get(position);

            if (o instanceof User) {
                final User user = (User) o;
                holder.portrait.setImageURI(user.getAvatar());
                holder.ageText.setText(user.getAge() + "岁");

                // The stored distance is divided by 1000 and shown with two decimals: 1234 becomes
                // "1.23km".
                DecimalFormat decimalFormat=new DecimalFormat("######0.00");
                double distance= user.getDistance().doubleValue()/1000;
                String distanceStr=decimalFormat.format(distance);
                holder.distanceText.setText(distanceStr + "km");
                if (user.getVipLevel() != null && user.getVipLevel().intValue() > 0) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.vipIcon.setVisibility(View.GONE);
                }
                // Indices 0, 2, 3 and 4 of this array label the greet, chat, voice and video
                // buttons, so the array needs at least five entries.
                String[] statusTextArray = getResources().getStringArray(R.array.yh_nearby_item_connection_status_tv);
                // The status button's tag holds the handler message code for its click
                if(AgoraCallConfig.isVoiceCallEnabled() && MyApplication.isActualVip()) {
                    holder.statusText.setText(Html.fromHtml(statusTextArray[3]));
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_voice), null, null, null);
                    holder.statusLayout.setTag(R.id.tag_first, 41);
                }else{
                    // Received messages or dateState 1 show the chat button (code 33); otherwise
                    // the greet button (code 34) appears. Code 34 then checks the cached contact
                    // state again.
                    if (user.getMessageCount() > 0) {
                        holder.statusText.setText(Html.fromHtml(statusTextArray[2]));
                        holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_privatechat), null, null, null);
                        holder.statusLayout.setTag(R.id.tag_first, 33);
                    }else{
                        if(user.getDateState() == 1){
                            holder.statusText.setText(Html.fromHtml(statusTextArray[2]));
                            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_privatechat), null, null, null);
                            holder.statusLayout.setTag(R.id.tag_first, 33);
                        }else {
                            holder.statusText.setText(Html.fromHtml(statusTextArray[0]));
                            holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_sayhi), null, null, null);
                            holder.statusLayout.setTag(R.id.tag_first, 34);
                        }
                    }
                }

                // The message code is read from the tag when the tap happens, so the last bind's
                // choice is used.
                holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message message = uiHandler.obtainMessage();
                        message.obj = user;
                        message.what = (Integer) holder.statusLayout.getTag(R.id.tag_first);
                        // position is captured at bind time. notifyDataSetChanged rebinds every
                        // card, so it follows list changes made through this class.
                        message.arg1 = position;
                        uiHandler.sendMessage(message);
                    }
                });

                // The card-body tap is wrapped in ThrottledClickListener; the status button uses
                // the Handler-side checks instead.
                holder.itemView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message message = uiHandler.obtainMessage();
                        message.obj = user;
                        message.what = 35;
                        message.arg1 = position;
                        uiHandler.sendMessage(message);
                    }
                }));
            }else{
                final CallingData data = (CallingData) o;
                holder.portrait.setImageURI(data.getAvatar());
                holder.ageText.setText(data.getAge() + "岁");
                // The distance is shown as received, with no scaling or formatting, unlike the
                // User branch.
                holder.distanceText.setText(data.getDistance() + "km");

                // isVip is parsed as a number, so a non-numeric value throws
                // NumberFormatException.
                if(!TextUtils.isEmpty(data.getIsVip()) && Double.parseDouble(data.getIsVip()) > 0) {
                    holder.vipIcon.setVisibility(View.VISIBLE);
                }else {
                    holder.vipIcon.setVisibility(View.GONE);
                }

                String[] statusTextArray = getResources().getStringArray(R.array.yh_nearby_item_connection_status_tv);

                // A video button (51) appears when plugin calls are available and the user is a
                // VIP. Otherwise ids saved by markSayHello show chat (53), and everyone else gets
                // greet (52).
                if(PluginHostManager.getInstance().isCallAvailable() && MyApplication.isActualVip()) {
                    holder.statusText.setText(Html.fromHtml(statusTextArray[4]));
                    holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_videocall), null, null, null);
                    holder.statusLayout.setTag(R.id.tag_first, 51);
                }else{
                    if (hasSayHello(data.getId())) {
                        holder.statusText.setText(Html.fromHtml(statusTextArray[2]));
                        holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_privatechat), null, null, null);
                        holder.statusLayout.setTag(R.id.tag_first, 53);
                    }else {
                        holder.statusText.setText(Html.fromHtml(statusTextArray[0]));
                        holder.statusText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.home_near_icon_sayhi), null, null, null);
                        holder.statusLayout.setTag(R.id.tag_first, 52);
                    }
                }

                holder.statusLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message message = uiHandler.obtainMessage();
                        message.obj = data;
                        message.what = (Integer) holder.statusLayout.getTag(R.id.tag_first);
                        message.arg1 = position;
                        uiHandler.sendMessage(message);
                    }
                });

                holder.itemView.setOnClickListener(new ThrottledClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Message message = uiHandler.obtainMessage();
                        message.obj = data;
                        message.what = 55;
                        message.arg1 = position;
                        uiHandler.sendMessage(message);
                    }
                }));
            }
        }

    }

    private long lastActionTime = 0;

    /**
     * Returns true and keeps the old time when the last accepted action is within the interval.
     * Math.abs also blocks when the clock went back by less than the interval. Example, 1000 ms:
     * accepted at 5000, 5800 returns true, 6100 returns false and records 6100.
     */
    private boolean isTooFrequent(int interval) {
        long current = System.currentTimeMillis();
        long delta = current - lastActionTime;
        if (Math.abs(delta) < interval) {
            return true;
        } else {
            lastActionTime = current;
            return false;
        }
    }

    /**
     * operation is passed to requestCallTalk when a type 1 dialog is confirmed. Other types only
     * dismiss.
     */
    private void showRechargeDialog(final int type, final int operation) {
        // On a type 2 confirm, an analytics event is logged and the coin page opens with page_tag
        // "nearby". Cancel only dismisses.
        final RechargeDialog dialog = new RechargeDialog(getActivity(), type);
        dialog.setOnButtonClickListener(new RechargeDialog.OnButtonClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (type) {
                    case 1:
                        requestCallTalk(operation, 0);
                        dialog.dismiss();
                        break;
                    case 2:
                        MobclickAgent.onEvent(getActivity(), "wo_lingyinbi_01");
                        startActivityWithExtra(GainFcionActivity.class, "page_tag", "nearby");
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target in the
     * task.
     */
    public void startActivityWithExtra(Class activity, String name, Serializable extra) {
        Intent intent = new Intent(getActivity(), activity);
        intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(name, extra);
        getHostActivity().startActivity(intent);
    }

    /**
     * Sends the call request only while voice calls are enabled and the signaling client reports
     * online (1). Otherwise nothing happens and no message is shown. The reply arrives as code
     * 331.
     */
    private void requestCallTalk(int operation, int background){
        if(AgoraCallConfig.isVoiceCallEnabled() && (SignalingService.signalingClient != null && SignalingService.signalingClient.isOnline() == 1) ){
            showLoading("requestCallTalk");
            ApiClient.callTalk(selectedUser.getUserId().longValue(), operation, background).sendWithTag(this, 331, "requestCallTalk");
        }
    }

    /**
     * Starts the activity from the host activity with exactly four named extras.
     */
    public void startActivityWithExtras(Class activity, String name, Serializable extra, String name2, Serializable extra2, String name3, Serializable extra3, String name4, Serializable extra4) {
        Intent intent = new Intent(getActivity(), activity);
        intent.putExtra(name, extra);
        intent.putExtra(name2, extra2);
        intent.putExtra(name3, extra3);
        intent.putExtra(name4, extra4);
        getHostActivity().startActivity(intent);
    }

    /**
     * The user's own id opens MeHomeActivity, and another id is saved to prefs before
     * OthersHomeActivity opens. A logged-out user gets the head image page instead. The slide
     * transition applies in each case.
     */
    private void openUserHome(long userId){
        if(MyApplication.user != null){
            if(userId == MyApplication.getCurrentUserId().longValue()){
                openActivity(MeHomeActivity.class);
            }else{
                PrefUtils.putLong("othersHome_userId", userId);
                openActivity(OthersHomeActivity.class);
            }
        }else{
            ActivityJumper.startActivityWithBoolean(getActivity(), HeadImageDetailActivity.class,
                    "goBackOnlyFinish", true);
        }
        getActivity().overridePendingTransition(R.anim.push_left_in_no_alpha,R.anim.push_left_out_no_alpha);
    }

    /**
     * Ids are kept per current user as one semicolon-separated string. Wrapping both sides in ';'
     * stops partial matches: ";12;345;" does not contain ";34;".
     */
    private boolean hasSayHello(String userId){
        String hasSayHelloIds = PrefUtils.getString("alreadyHello" + MyApplication.getCurrentUserId());
        if (TextUtils.isEmpty(hasSayHelloIds)) {
            return false;
        } else{
            return (";" + hasSayHelloIds + ";").contains(";" + userId + ";");
        }
    }

    /**
     * Appends with a ';' separator and does not check for duplicates; hasSayHello only tests
     * containment, so repeats do not change its result.
     */
    private void markSayHello(String userId){
        String hasSayHelloIds = PrefUtils.getString("alreadyHello" + MyApplication.getCurrentUserId());
        if (!TextUtils.isEmpty(hasSayHelloIds) && hasSayHelloIds.length() > 0) {
            hasSayHelloIds = hasSayHelloIds + ";" + userId;
        }else {
            hasSayHelloIds = userId;
        }
        PrefUtils.putString("alreadyHello" + MyApplication.getCurrentUserId(), hasSayHelloIds);
    }

    /**
     * Sends a fixed text message to the entry's ry id. Only a successful send marks the id as
     * greeted and redraws, which turns that card's button into chat (53).
     */
    private void sendVideoInvite(final CallingData data){
        TextMessage myMessage = TextMessage.obtain("嗨美女~我对你感兴趣，有空视频吗");
        io.rong.imlib.model.Message mMessage = io.rong.imlib.model.Message.obtain(data.getRyId(), Conversation.ConversationType.PRIVATE, myMessage);

        IRongCallback.ISendMessageCallback sendMessageCallback = new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(io.rong.imlib.model.Message message) {
            }

            @Override
            public void onSuccess(io.rong.imlib.model.Message message) {
                markSayHello(data.getId());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(io.rong.imlib.model.Message message, RongIMClient.ErrorCode code) {
            }
        };

        RongIM.getInstance().sendMessage(mMessage,null,null,sendMessageCallback);
    }

    /**
     * Both buttons dismiss the dialog and carry out the pending greeting or invite. OK also opens
     * a private chat with the configured matchmaker id.
     */
    private void showMatchmakerDialog(){

        if(matchmakerDialog == null){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_contact_matchmaker, null);
            TextView tvCancel = (TextView) promptsView.findViewById(R.id.yh_contract_matchmaker_cancel);
            TextView tvOk = (TextView) promptsView.findViewById(R.id.yh_contract_matchmaker_ok);

            TextView tvPrompt = (TextView) promptsView.findViewById(R.id.yh_contract_matchmaker_tv);

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }

                    // Cancel still completes the pending action; it only skips opening the
                    // matchmaker chat.
                    if(pendingTarget != null){
                        if(pendingTarget instanceof User){
                            ChatLimiter.recordGreet();
                            requestSayHello(selectedUser);
                        }else{
                            CallingData data =(CallingData) pendingTarget;
                            sendVideoInvite(data);
                        }
                    }
                }
            });

            tvOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (matchmakerDialog != null) {
                        matchmakerDialog.dismiss();
                    }

                    if(pendingTarget != null){
                        if(pendingTarget instanceof User){
                            ChatLimiter.recordGreet();
                            requestSayHello(selectedUser);
                        }else{
                            CallingData data =(CallingData) pendingTarget;
                            sendVideoInvite(data);
                        }
                    }

                    RongIM.getInstance().startPrivateChat(getActivity(), MyApplication.dataConfig.getMatchmakerId() + "", "红娘");
                }
            });

            // 创建一个 Dialog
            matchmakerDialog = alertDialogBuilder.create();
            // The custom view is set after show() so it takes the place of the content the dialog
            // installs when first shown.
            Window dialogWindow = matchmakerDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            matchmakerDialog.show();
            matchmakerDialog.setContentView(promptsView);
            matchmakerDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            matchmakerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        }else{
            matchmakerDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Removing scroll listeners and every queued Handler message stops pending click codes or
        // page loads from running after destroy.
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
