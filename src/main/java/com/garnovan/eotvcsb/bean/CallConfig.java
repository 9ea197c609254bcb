/*
 * Holds the call settings as a Serializable bean: two on/off switches, an app id and an account,
 * each with a plain getter and setter.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

/** The call (signalling) settings of the data config, handed to AgoraCallConfig. */
public class CallConfig implements Serializable {

    /**
     * The two switches read false until set, and appId and account read null.
     */
    private boolean enabled;
    private boolean voiceEnabled;
    private String appId;
    private String account;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVoiceEnabled() {
        return voiceEnabled;
    }

    public void setVoiceEnabled(boolean voiceEnabled) {
        this.voiceEnabled = voiceEnabled;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
