/*
 * Holds the server-sent operating settings as a plain bean: texts, on/off switches, mode numbers,
 * count-and-limit pairs, call prices and the nested call settings, each with a plain getter and
 * setter. getAgoraAccount() is the only method that does more, reaching through callConfig to its
 * account. Unlike CallConfig, this class does not implement Serializable, so Java serialization of
 * it throws NotSerializableException. The nested CallConfig can still be serialized on its own.
 */
package com.garnovan.eotvcsb.bean;

import java.util.List;

/** The operating settings the server hands out (MyApplication.dataConfig). */
public class DataConfig {

    /**
     * Null until set. getAgoraAccount() checks for that, while getCallConfig() returns the value
     * as is.
     */
    private CallConfig callConfig;
    /**
     * publishSwitch and bindPhoneFlag are ints, not booleans, and read 0 when unset; this class
     * defines no meaning for any value.
     */
    private int publishSwitch;
    private int bindPhoneFlag;
    /**
     * Like the other primitive booleans here, this reads false until a setter changes it.
     */
    private boolean virtualCallEnabled;
    private String defaultBuyVipText;
    private String buyVipText;
    private String replyBuyVipText;
    private String giftPromptText;
    private String agreeDateText;
    private String replyDateText;
    private String tempPromptText;
    private boolean stampEnabled;
    private int stampMode;
    /**
     * freeChatLimit and freeChatUsed are stored as two plain ints. This class neither compares
     * them nor updates freeChatUsed, so the count stays at whatever the last setter call gave.
     */
    private int freeChatLimit;
    private int freeChatUsed;
    private int giftPromptMode;
    private boolean waitReplyEnabled;
    /**
     * replyDateCount/replyDateLimit, agreeDateCount/agreeDateLimit and todayReplyCount/replyLimit
     * are the same kind of pair. Both halves are stored as set, and nothing here stops a count
     * from going past its limit.
     */
    private int replyDateCount;
    private int replyDateLimit;
    private int agreeDateCount;
    private int agreeDateLimit;
    /**
     * callMinFcoin, callPrice and voiceCallPrice are doubles that read back exactly as set, and
     * 0.0 when unset.
     */
    private double callMinFcoin;
    private int guideMode;
    /**
     * guideUserId and matchmakerId are primitive longs, so an unset id reads 0 rather than null.
     */
    private long guideUserId;
    private long matchmakerId;
    private int matchmakerState;
    private int matchmakerSwitch;
    private int todayReplyCount;
    private int replyLimit;
    private boolean rankingHidden;
    private double callPrice;
    private double voiceCallPrice;
    /**
     * The only boxed number in the class, so it alone can be null when unset. Unboxing that null
     * into an int throws a NullPointerException.
     */
    private Integer callUnitSeconds;
    private int miniProgramState;
    /**
     * setMiniProgramList() stores the reference it is given, and getMiniProgramList() returns that
     * same reference. Changes made to that list from outside show up in this config, and a null
     * list stays null.
     */
    private List<String> miniProgramList;
    private boolean faceDate;
    private boolean loginOutEnabled;
    private boolean phoneBindRequired;
    private boolean photoPrivacyOff;
    private boolean allPhotosVisible;

    public CallConfig getCallConfig() {
        return callConfig;
    }

    public void setCallConfig(CallConfig callConfig) {
        this.callConfig = callConfig;
    }

    public int getPublishSwitch() {
        return publishSwitch;
    }

    public void setPublishSwitch(int publishSwitch) {
        this.publishSwitch = publishSwitch;
    }

    public int getBindPhoneFlag() {
        return bindPhoneFlag;
    }

    public void setBindPhoneFlag(int bindPhoneFlag) {
        this.bindPhoneFlag = bindPhoneFlag;
    }

    public boolean isVirtualCallEnabled() {
        return virtualCallEnabled;
    }

    public void setVirtualCallEnabled(boolean virtualCallEnabled) {
        this.virtualCallEnabled = virtualCallEnabled;
    }

    public String getDefaultBuyVipText() {
        return defaultBuyVipText;
    }

    public void setDefaultBuyVipText(String defaultBuyVipText) {
        this.defaultBuyVipText = defaultBuyVipText;
    }

    public String getBuyVipText() {
        return buyVipText;
    }

    public void setBuyVipText(String buyVipText) {
        this.buyVipText = buyVipText;
    }

    public String getReplyBuyVipText() {
        return replyBuyVipText;
    }

    public void setReplyBuyVipText(String replyBuyVipText) {
        this.replyBuyVipText = replyBuyVipText;
    }

    public String getGiftPromptText() {
        return giftPromptText;
    }

    public void setGiftPromptText(String giftPromptText) {
        this.giftPromptText = giftPromptText;
    }

    public String getAgreeDateText() {
        return agreeDateText;
    }

    public void setAgreeDateText(String agreeDateText) {
        this.agreeDateText = agreeDateText;
    }

    public String getReplyDateText() {
        return replyDateText;
    }

    public void setReplyDateText(String replyDateText) {
        this.replyDateText = replyDateText;
    }

    public String getTempPromptText() {
        return tempPromptText;
    }

    public void setTempPromptText(String tempPromptText) {
        this.tempPromptText = tempPromptText;
    }

    public boolean isStampEnabled() {
        return stampEnabled;
    }

    public void setStampEnabled(boolean stampEnabled) {
        this.stampEnabled = stampEnabled;
    }

    public int getStampMode() {
        return stampMode;
    }

    public void setStampMode(int stampMode) {
        this.stampMode = stampMode;
    }

    public int getFreeChatLimit() {
        return freeChatLimit;
    }

    public void setFreeChatLimit(int freeChatLimit) {
        this.freeChatLimit = freeChatLimit;
    }

    public int getFreeChatUsed() {
        return freeChatUsed;
    }

    public void setFreeChatUsed(int freeChatUsed) {
        this.freeChatUsed = freeChatUsed;
    }

    public int getGiftPromptMode() {
        return giftPromptMode;
    }

    public void setGiftPromptMode(int giftPromptMode) {
        this.giftPromptMode = giftPromptMode;
    }

    public boolean isWaitReplyEnabled() {
        return waitReplyEnabled;
    }

    public void setWaitReplyEnabled(boolean waitReplyEnabled) {
        this.waitReplyEnabled = waitReplyEnabled;
    }

    public int getReplyDateCount() {
        return replyDateCount;
    }

    public void setReplyDateCount(int replyDateCount) {
        this.replyDateCount = replyDateCount;
    }

    public int getReplyDateLimit() {
        return replyDateLimit;
    }

    public void setReplyDateLimit(int replyDateLimit) {
        this.replyDateLimit = replyDateLimit;
    }

    public int getAgreeDateCount() {
        return agreeDateCount;
    }

    public void setAgreeDateCount(int agreeDateCount) {
        this.agreeDateCount = agreeDateCount;
    }

    public int getAgreeDateLimit() {
        return agreeDateLimit;
    }

    public void setAgreeDateLimit(int agreeDateLimit) {
        this.agreeDateLimit = agreeDateLimit;
    }

    public double getCallMinFcoin() {
        return callMinFcoin;
    }

    public void setCallMinFcoin(double callMinFcoin) {
        this.callMinFcoin = callMinFcoin;
    }

    public int getGuideMode() {
        return guideMode;
    }

    public void setGuideMode(int guideMode) {
        this.guideMode = guideMode;
    }

    public long getGuideUserId() {
        return guideUserId;
    }

    public void setGuideUserId(long guideUserId) {
        this.guideUserId = guideUserId;
    }

    public long getMatchmakerId() {
        return matchmakerId;
    }

    public void setMatchmakerId(long matchmakerId) {
        this.matchmakerId = matchmakerId;
    }

    public int getMatchmakerState() {
        return matchmakerState;
    }

    public void setMatchmakerState(int matchmakerState) {
        this.matchmakerState = matchmakerState;
    }

    public int getMatchmakerSwitch() {
        return matchmakerSwitch;
    }

    public void setMatchmakerSwitch(int matchmakerSwitch) {
        this.matchmakerSwitch = matchmakerSwitch;
    }

    public int getTodayReplyCount() {
        return todayReplyCount;
    }

    public void setTodayReplyCount(int todayReplyCount) {
        this.todayReplyCount = todayReplyCount;
    }

    public int getReplyLimit() {
        return replyLimit;
    }

    public void setReplyLimit(int replyLimit) {
        this.replyLimit = replyLimit;
    }

    public boolean isRankingHidden() {
        return rankingHidden;
    }

    public void setRankingHidden(boolean rankingHidden) {
        this.rankingHidden = rankingHidden;
    }

    public double getCallPrice() {
        return callPrice;
    }

    public void setCallPrice(double callPrice) {
        this.callPrice = callPrice;
    }

    public double getVoiceCallPrice() {
        return voiceCallPrice;
    }

    public void setVoiceCallPrice(double voiceCallPrice) {
        this.voiceCallPrice = voiceCallPrice;
    }

    public Integer getCallUnitSeconds() {
        return callUnitSeconds;
    }

    public void setCallUnitSeconds(Integer callUnitSeconds) {
        this.callUnitSeconds = callUnitSeconds;
    }

    public int getMiniProgramState() {
        return miniProgramState;
    }

    public void setMiniProgramState(int miniProgramState) {
        this.miniProgramState = miniProgramState;
    }

    public List<String> getMiniProgramList() {
        return miniProgramList;
    }

    public void setMiniProgramList(List<String> miniProgramList) {
        this.miniProgramList = miniProgramList;
    }

    public boolean isFaceDate() {
        return faceDate;
    }

    public void setFaceDate(boolean faceDate) {
        this.faceDate = faceDate;
    }

    public boolean isLoginOutEnabled() {
        return loginOutEnabled;
    }

    public void setLoginOutEnabled(boolean loginOutEnabled) {
        this.loginOutEnabled = loginOutEnabled;
    }

    public boolean isPhoneBindRequired() {
        return phoneBindRequired;
    }

    public void setPhoneBindRequired(boolean phoneBindRequired) {
        this.phoneBindRequired = phoneBindRequired;
    }

    public boolean isPhotoPrivacyOff() {
        return photoPrivacyOff;
    }

    public void setPhotoPrivacyOff(boolean photoPrivacyOff) {
        this.photoPrivacyOff = photoPrivacyOff;
    }

    public boolean isAllPhotosVisible() {
        return allPhotosVisible;
    }

    public void setAllPhotosVisible(boolean allPhotosVisible) {
        this.allPhotosVisible = allPhotosVisible;
    }

    public String getAgoraAccount() {
        // Returns null when callConfig is null, otherwise whatever account the call settings hold,
        // which can itself be null. With callConfig unset, the result is null rather than a
        // NullPointerException.
        return callConfig == null ? null : callConfig.getAccount();
    }

}
