package com.boblive.host.utils;

import android.util.Log;

import com.boblive.host.utils.mvp.model.BaseApiParams;
import com.boblive.host.utils.mvp.model.IModelCallback;

import org.json.JSONObject;

/**
 * For requests whose reply nobody reads: the outcome is only logged.
 */
class LogReplyCallback implements IModelCallback<BaseApiParams> {

    private static final String TAG = "HostRequest";

    @Override
    public void callbackError(BaseApiParams params, int code) {
        Log.w(TAG, params.getUrl() + " ret " + code);
    }

    @Override
    public void callbackResolveError(BaseApiParams params, int code) {
        Log.w(TAG, params.getUrl() + " unreadable reply");
    }

    @Override
    public void callbackHttpSystemError(BaseApiParams params, int code) {
        Log.w(TAG, params.getUrl() + " not reached (" + code + ")");
    }

    @Override
    public void callbackOk(BaseApiParams params, int code, JSONObject json) {
        Log.d(TAG, params.getUrl() + " ok");
    }
}
