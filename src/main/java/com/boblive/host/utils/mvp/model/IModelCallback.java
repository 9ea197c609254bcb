package com.boblive.host.utils.mvp.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result of a BaseModel request, delivered on the model's Handler thread.
 */
public interface IModelCallback<T extends BaseApiParams> {

    /** The server answered with a non-zero "ret"; code is that ret. */
    void callbackError(T params, int code);

    /** The reply could not be read (not JSON, no "ret", or callbackOk threw a JSONException). */
    void callbackResolveError(T params, int code);

    /** The server could not be reached or answered with an HTTP error status (code, or -1). */
    void callbackHttpSystemError(T params, int code);

    /** "ret" was 0; json is the whole reply (ret, msg, result). */
    void callbackOk(T params, int code, JSONObject json) throws JSONException;
}
