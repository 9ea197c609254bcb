package com.boblive.host.utils.mode;

import com.boblive.host.utils.mvp.model.BaseApiParams;

/**
 * Free-form request parameters handed to HostCommUtils (e.g. sendGift).
 */
public class CommonParams extends BaseApiParams {
}
