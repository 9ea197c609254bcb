/*
 * Plain data holder for one ranking row: nickname, avatar, the consumed amount kept as a String,
 * and a VIP level as a boxed Integer that stays null until it is set, so callers that unbox it
 * must check for null first.
 */
package com.garnovan.eotvcsb.module.freshfeel.data;

public class RankingEntry {

    private String nickname;
    private String consumeAmount;
    private String avatar;
    private Integer vipLevel;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getConsumeAmount() {
        return consumeAmount;
    }

    public void setConsumeAmount(String consumeAmount) {
        this.consumeAmount = consumeAmount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

}
