package com.boblive.host.utils.mvp.model;

import com.boblive.host.utils.HostCommUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request to the host server: a path relative to the server setting
 * (SharedPreferences "netconfig") and the form parameters.
 */
public class BaseApiParams {

    private final Map<String, String> paramsMap = new LinkedHashMap<>();
    private String url = "";
    private int apiType;
    private boolean useSession = true;

    /** Adds a form parameter; a null value is left out. */
    public BaseApiParams put(String key, String value) {
        if (value != null) {
            paramsMap.put(key, value);
        }
        return this;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    /** Sets the path relative to the server, e.g. "noss/meetLogin.do". */
    public BaseApiParams setUrl(String url) {
        this.url = url == null ? "" : url;
        return this;
    }

    /** The full URL, built from the server setting at the time of the call. */
    public String getUrl() {
        return HostCommUtils.getInstance().getBaseUrl() + url;
    }

    public BaseApiParams setApiType(int apiType) {
        this.apiType = apiType;
        return this;
    }

    public int getApiType() {
        return apiType;
    }

    /** false: the request is sent without the host session (e.g. the login itself). */
    public BaseApiParams setIsUseSession(boolean useSession) {
        this.useSession = useSession;
        return this;
    }

    public boolean isUseSession() {
        return useSession;
    }
}
