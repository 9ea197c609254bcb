package com.garnovan.eotvcsb.utils;

import com.qihoo360.replugin.model.PluginInfo;

/** Result of a plugin install attempt. */
public interface InstallCallback {

    void onInstalled(PluginInfo pluginInfo);

    void onFailed();
}
