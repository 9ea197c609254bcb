package com.boblive.host.utils.common;

/**
 * Marks the host screens (video pay, gift) that the plugin may close when its live view ends;
 * HostCallback.getLiveCloseListener hands the current one to the plugin.
 */
public interface ILiveCloseListener {
}
