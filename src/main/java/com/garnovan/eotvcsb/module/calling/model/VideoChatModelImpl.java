/*
 * Sends the anchor-related API requests and turns each reply into a message posted through
 * BaseModel's sendMessage. Each request kind has its own success and failure message codes. Each
 * method builds an ApiRequest with parameters, an ApiType tag and a path, then hands it to request
 * with a callback. Only the id of the latest request is kept, so stopRequests cancels that one
 * alone. The video-chat list accumulates across pages in callingList and is reset by page 1, and
 * hasMore reports what the last page reply left.
 */
package com.garnovan.eotvcsb.module.calling.model;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.boblive.host.utils.common.MessageUtils;
import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.applog.print.AppLog;
import com.garnovan.eotvcsb.module.base.request.ApiRequest;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.utils.MyApplication;
import com.garnovan.eotvcsb.utils.PluginHostManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatModelImpl extends BaseModel implements VideoChatModel {

    /**
     * Every request method overwrites this, so it names the most recently started request.
     */
    private String requestId;
    /**
     * Fixed page size for loadVideoTalkPage only. loadChooseTalkList takes its own pageSize
     * parameter, which hides this field inside that method.
     */
    private final int pageSize = 200;
    /**
     * Starts false, so hasMore reports no further pages until a video-chat page has arrived.
     */
    private boolean hasMoreData = false;
    //本次分页加载的数据
    private List<CallingData> callingList = new ArrayList<>();
    public static int noMoreDataCode = 9900;

    public VideoChatModelImpl() {

    }

    public VideoChatModelImpl(Handler handler) {
        super(handler);
    }

    /**
     * Requests one video-chat page of pageSize anchors. anchorStatusMap is sent only when
     * non-empty, so null and "" both leave it out.
     */
    @Override
    public void loadVideoTalkPage(int page, String anchorStatusMap) {
        ApiRequest request = new ApiRequest();
        request.put("pagenum", String.valueOf(page))
                .put("pagesize", String.valueOf(pageSize))
                .setApiType(ApiType.typeVideoTalk)
                .setUrl("spectator/bubbles/videoTalk.do");
        if (!TextUtils.isEmpty(anchorStatusMap)) {
            request.put("anchorStatusMap", anchorStatusMap);
        }
        requestId = request(request, new IModelCallback<ApiRequest>() {
            @Override
            public void callbackError(ApiRequest params, int code) {
                // All three failure kinds send the same message, so the receiver cannot tell them
                // apart by code.
                sendMessage(MessageUtils.getMessage(1000102));
            }

            @Override
            public void callbackResolveError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000102));
            }

            @Override
            public void callbackHttpSystemError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000102));
            }

            @Override
            public void callbackOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                // getJSONArray throws JSONException when "result" is missing or not an array, and
                // callbackOk then exits before any message is sent here.
                JSONArray resultArray = json.getJSONArray("result");
                // Page 1 starts a new list, and any other page appends to what earlier pages left.
                // For example, page 2 adds to page 1's anchors.
                if (page == 1) {
                    callingList.clear();//first page
                }
                if (resultArray != null && resultArray.length() > 0) {
                    int length = resultArray.length();
                    // Compares the raw count before anchors are filtered out. With 200 returned
                    // and 150 kept, more pages are still reported. An empty result reports none.
                    hasMoreData = length >= pageSize;
                    AppLog.print(" ........video chat anchor size...................... " + length);
                    for (int i = 0; i < length; i++) {
                        CallingData callingData = new CallingData(resultArray.getJSONObject(i));
                        // Anchors lacking either a video or a picture are dropped. For example, an
                        // entry with two pictures and no video is skipped.
                        if (callingData.getVideos().size() == 0 || callingData.getPictures().size() == 0) {
                            continue;
                        }
                        callingList.add(callingData);
                    }
                } else {
                    hasMoreData = false;
                }
                // The cast works because callingList is only ever the ArrayList created at its
                // declaration. The holder receives the whole accumulated list, not just this page.
                PluginHostManager.getInstance().setCallingList((ArrayList<CallingData>) callingList);
                // The success message carries no payload; the list is passed on through the
                // setCallingList call above.
                sendMessage(MessageUtils.getMessage(1000101));
            }

        });
    }

    /**
     * Requests a page of the choose-talk list and posts the total together with the sorted
     * entries. Unlike the video-chat list, nothing is kept in this object.
     */
    @Override
    public void loadChooseTalkList(int pageSize, int pageNum) {
        ApiRequest request = new ApiRequest();
        request.setUrl("spectator/bubbles/chooseTalk.do")
                .setApiType(ApiType.typeChooseTalk)
                .put("pagesize", "" + pageSize)
                .put("pagenum", "" + pageNum);
        requestId = request(request, new IModelCallback<ApiRequest>() {
            @Override
            public void callbackError(ApiRequest params, int code) {
                onError(params, code);
            }

            @Override
            public void callbackHttpSystemError(ApiRequest params, int code) {
                onHttpSystemError(params, code);
            }

            @Override
            public void callbackOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                onOk(params, code, json);
            }

            @Override
            public void callbackResolveError(ApiRequest params, int code) {
                onResolveError(params, code);
            }

            private void onError(ApiRequest params, int code) {
                // Unlike the other requests' failure messages, these carry the error code.
                sendMessage(MessageUtils.getMessage(1000104, code));
            }

            private void onResolveError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000104, code));
            }

            private void onHttpSystemError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000104, code));
            }

            private void onOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                ArrayList<CallingData> chooseTalkList = new ArrayList<>();
                // getJSONObject throws if "result" is absent. A missing list under it just yields
                // an empty list, sent with the reported total.
                JSONObject jsonResult = json.getJSONObject("result");
                int total = jsonResult.optInt("total");
                JSONArray choostTalkListArray = jsonResult.optJSONArray("choostTalkList");
                if (choostTalkListArray != null && choostTalkListArray.length() > 0) {
                    for (int index = 0; index < choostTalkListArray.length(); ++index) {
                        chooseTalkList.add(new CallingData(choostTalkListArray.getJSONObject(index)));
                    }
                }
                if (chooseTalkList.size() >= 2) {
                    // Sorts ascending by randomKey; for example, keys 7, 3 and 5 come out as 3, 5
                    // and 7. Collections.sort is stable, so equal keys keep the server's order.
                    Collections.sort(chooseTalkList, (o1, o2) -> compareByRandomKey(o1, o2));
                }
                sendMessage(MessageUtils.getMessage(1000103, total, chooseTalkList));
            }

            private int compareByRandomKey(CallingData talk1, CallingData talk2) {
                return talk1.getRandomKey() - talk2.getRandomKey();
            }
        });
    }

    /**
     * Reflects only the last loadVideoTalkPage reply; the other requests do not touch it.
     */
    @Override
    public boolean hasMore() {
        return hasMoreData;
    }

    /**
     * Loads one anchor's profile by id. The reply uses the snake_case format, so it goes through
     * updateFromJson rather than the JSON constructor.
     */
    @Override
    public void loadPersonalInfo(String id) {
        ApiRequest request = new ApiRequest()
                .put("personId", id)
                .setApiType(ApiType.typePersonalInfo)
                .setUrl("spectator/mine/personalInfor/viewPersonalInfo.do");
        requestId = request(request, new IModelCallback<ApiRequest>() {
            @Override
            public void callbackError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000106));
            }

            @Override
            public void callbackResolveError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000106));
            }

            @Override
            public void callbackHttpSystemError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000106));
            }

            @Override
            public void callbackOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                // A fresh instance means updateFromJson's appending starts from empty lists.
                CallingData callingData = new CallingData();
                JSONObject resultJson = json.getJSONObject("result");
                if (resultJson != null) {
                    callingData.updateFromJson(resultJson);
                }
                sendMessage(MessageUtils.getMessage(1000105, callingData));
            }
        });
    }

    /**
     * Sends the follow value as given. Success posts a message with no payload and leaves the
     * isFollow of any CallingData unchanged.
     */
    @Override
    public void followAnchor(String anchorId, String follow) {
        ApiRequest request = new ApiRequest()
                .put("anchorId", anchorId)
                .put("follow", follow)
                .setApiType(ApiType.typeFollow)
                .setUrl("spectator/plaza/followOrCancel.do");
        requestId = request(request, new IModelCallback<ApiRequest>() {
            @Override
            public void callbackError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000108));
            }

            @Override
            public void callbackResolveError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000108));
            }

            @Override
            public void callbackHttpSystemError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000108));
            }

            @Override
            public void callbackOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                sendMessage(MessageUtils.getMessage(1000107));
            }
        });
    }

    /**
     * Asks whether the app channel and the current city are blocked, and answers by broadcasting
     * city_block_finish with an isBlock extra. Not declared in VideoChatModel, and it sets no
     * ApiType tag.
     */
    public void checkBlackCity() {
        ApiRequest request = new ApiRequest();
        request.setUrl("spectator/getIsBlackChannelCity.do");
        request.put("channel", PluginHostManager.getInstance().getAPKChannel());
        request.put("city", MyApplication.getCity());
        requestId = request(request, new IModelCallback<ApiRequest>() {
            @Override
            public void callbackError(ApiRequest params, int code) {
                onError(params,code);
            }

            @Override
            public void callbackHttpSystemError(ApiRequest params, int code) {
                onHttpSystemError(params, code);
            }

            @Override
            public void callbackOk(ApiRequest params, int code, JSONObject json) throws JSONException {
                onOk(params, code, json);
            }

            @Override
            public void callbackResolveError(ApiRequest params, int code) {
                onResolveError(params, code);
            }

            private void onError(ApiRequest params, int code) {
                // Every failure path posts message 1000110 and then broadcasts isBlock as false.
                sendMessage(MessageUtils.getMessage(1000110));
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("city_block_finish");
                intent.putExtra("isBlock", false);
                PluginHostManager.getInstance().getContext().sendBroadcast(intent);
            }

            private void onResolveError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000110));
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("city_block_finish");
                intent.putExtra("isBlock", false);
                PluginHostManager.getInstance().getContext().sendBroadcast(intent);
            }

            private void onHttpSystemError(ApiRequest params, int code) {
                sendMessage(MessageUtils.getMessage(1000110));
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("city_block_finish");
                intent.putExtra("isBlock", false);
                PluginHostManager.getInstance().getContext().sendBroadcast(intent);
            }

            // Success posts no handler message, only the broadcast.
            private void onOk(ApiRequest params, int code, JSONObject json) {
                JSONObject jsonResult = json.optJSONObject("result");
                // Only exactly 1 counts as blocked. A value of 1 gives true, while 0, 2 or a
                // missing key (optInt returns 0) give false.
                boolean isBlack = jsonResult.optInt("isBlackCity") == 1;
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("city_block_finish");
                intent.putExtra("isBlock", isBlack);
                PluginHostManager.getInstance().getContext().sendBroadcast(intent);
            }
        });
    }


    /**
     * Cancels just the tracked request and clears the id, so a second call does nothing.
     * TextUtils.isEmpty skips both a null and an empty id.
     */
    @Override
    public void stopRequests() {
        if (!TextUtils.isEmpty(requestId)) {
            cancelRequest(requestId);
            requestId = "";
        }
    }
}
