/*
 * Fetches a chat user's profile by userId and reports the outcome through the model's Handler. On
 * success it sends a message carrying five profile fields as a list, and on each failure path it
 * sends a bare error message. Results arrive asynchronously, so callers react in their handler
 * rather than on return.
 */
package com.garnovan.eotvcsb.module.message.util;

import android.os.Handler;
import android.os.Message;

import com.boblive.host.utils.mode.BaseModel;
import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;
import com.garnovan.eotvcsb.module.base.request.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取聊天的用户信息
 */
public class GetUserInfoModel extends BaseModel {
    public GetUserInfoModel(Handler currentHandler) {
        super(currentHandler);
    }

    public void requestUserInfo(String userId) {
        request(new ApiRequest().put("userId", userId).setUrl("spectator/rongYun/getUserInfos.do"), new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams param, int errorNo) {
                // All three failure callbacks send the same code, so receivers cannot tell
                // network, parse and system errors apart.
                postResult(1000002, null);
            }

            @Override
            public void callbackResolveError(BaseApiParams param, int errorNo) {
                postResult(1000002, null);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams param, int errorNo) {
                postResult(1000002, null);
            }

            @Override
            public void callbackOk(BaseApiParams param, int errorNo, JSONObject result) throws JSONException {
                JSONObject data = result.getJSONObject("result");
                // The order is the contract with receivers, who read by index: 0 live_id, 1
                // nickname, 2 id, 3 ry_id, 4 mini_avatar. Absent keys give empty strings through
                // optString.
                List<String> list = new ArrayList<>();
                list.add(data.optString("live_id"));
                list.add(data.optString("nickname"));
                list.add(data.optString("id"));
                list.add(data.optString("ry_id"));
                list.add(data.optString("mini_avatar"));
                postResult(1000001, list);
            }
        });
    }

    private void postResult(int code, Object data) {
        Message msg = new Message();
        msg.what = code;
        if (data != null)
            msg.obj = data;
        sendMessage(msg);
    }
}
