package com.garnovan.eotvcsb.module.base.request;

import com.boblive.host.utils.mvp.model.BaseApiParams;

/**
 * A request of the host-library models (BaseModel.request): the base class's path, parameters,
 * api type and session flag, with setters that chain as ApiRequest.
 */
public class ApiRequest extends BaseApiParams {

    @Override
    public ApiRequest setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    @Override
    public ApiRequest put(String key, String value) {
        super.put(key, value);
        return this;
    }

    @Override
    public ApiRequest setApiType(int apiType) {
        super.setApiType(apiType);
        return this;
    }

    @Override
    public ApiRequest setIsUseSession(boolean useSession) {
        super.setIsUseSession(useSession);
        return this;
    }
}
