/*
 * Holds every value the app keeps about a user: identity and tokens, profile details, presence,
 * date and call states, level, worth and charm, and balances. All of these are mutable fields
 * behind getters and setters. Several further accessors are second names for existing fields, so
 * writing through one name changes what the other returns. The balance readers derive a null-safe
 * number from fcoin, not from coin. getStampBalance does the same for the stamp count.
 */
package com.garnovan.eotvcsb.bean;

import java.io.Serializable;

/** A user of the app: the logged-in user (MyApplication.user) and the users shown in lists and profiles. */
public class User implements Serializable {

    /**
     * A boxed Long that stays null until set; getUserId and getUid return this same field.
     */
    private Long id;
    /**
     * token and rcToken are set independently, and nothing here keeps the two in step.
     */
    private String token;
    private String rcToken;
    private String nickname;
    private String avatar;
    private String avatarLarge;
    /**
     * Most profile numbers, such as sex, age, vipLevel, temperament, distance, height and weight,
     * are boxed, so null means not set. Unboxing them without a check throws NullPointerException.
     */
    private Integer sex;
    private Integer age;
    /**
     * birthday and age are separate fields and neither is derived from the other, so setting only
     * one can leave them disagreeing.
     */
    private String birthday;
    private String province;
    private String city;
    private String signature;
    private String constellation;
    private String occupation;
    private Integer vipLevel;
    private Integer temperament;
    private Double distance;
    private Integer onlineState;
    private Integer dateState;
    private Integer sayHelloState;
    /**
     * messageCount, accountType, callType, callState, level and userType are primitives defaulting
     * to 0, so 0 covers both unset and a real 0.
     */
    private int messageCount;
    private Double height;
    private Double weight;
    private Integer maritalStatus;
    private Integer fansCount;
    private int accountType;
    private Long appointmentId;
    private int callType;
    private int callState;
    private int level;
    /**
     * worth and charm are longs, so they read as 0 when absent.
     */
    private long worth;
    private long charm;
    private int userType;
    /**
     * coin, fcoin and stamp start at zero rather than null, so a new User reports zero balances. A
     * setter can still store null, which getBalance and getStampBalance guard against.
     */
    private Double coin = 0.0;
    private Double fcoin = 0.0;
    private Integer stamp = 0;
    /**
     * vip and vipEndTime are boxed and null until set; vipLevel is a separate field with its own
     * setter.
     */
    private Integer vip;
    private Long vipEndTime;
    private String phone;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRcToken() {
        return rcToken;
    }

    public void setRcToken(String rcToken) {
        this.rcToken = rcToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarLarge() {
        return avatarLarge;
    }

    public void setAvatarLarge(String avatarLarge) {
        this.avatarLarge = avatarLarge;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public Integer getTemperament() {
        return temperament;
    }

    public void setTemperament(Integer temperament) {
        this.temperament = temperament;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(Integer onlineState) {
        this.onlineState = onlineState;
    }

    public Integer getDateState() {
        return dateState;
    }

    public void setDateState(Integer dateState) {
        this.dateState = dateState;
    }

    public Integer getSayHelloState() {
        return sayHelloState;
    }

    public void setSayHelloState(Integer sayHelloState) {
        this.sayHelloState = sayHelloState;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(Integer maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public Long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(Long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getWorth() {
        return worth;
    }

    public void setWorth(long worth) {
        this.worth = worth;
    }

    public long getCharm() {
        return charm;
    }

    public void setCharm(long charm) {
        this.charm = charm;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * No other method in this class reads coin; the balance getters below use fcoin instead.
     */
    public Double getCoin() {
        return coin;
    }

    public void setCoin(Double coin) {
        this.coin = coin;
    }

    public Double getFcoin() {
        return fcoin;
    }

    public void setFcoin(Double fcoin) {
        this.fcoin = fcoin;
    }

    public Integer getStamp() {
        return stamp;
    }

    public void setStamp(Integer stamp) {
        this.stamp = stamp;
    }

    public Integer getVip() {
        return vip;
    }

    public void setVip(Integer vip) {
        this.vip = vip;
    }

    public Long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(Long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Returns id, the same value as getId and getUid.
     */
    public Long getUserId() {
        return id;
    }

    public Long getUid() {
        return id;
    }

    /**
     * Returns avatar, not avatarLarge.
     */
    public String getHeadUrl() {
        return avatar;
    }

    /**
     * Writes the same field as setAvatar, so whichever of the two runs last decides the value.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatar = avatarUrl;
    }

    public Integer getGender() {
        return sex;
    }

    public Integer getOnlineStatus() {
        return onlineState;
    }

    /**
     * Takes an int that is boxed into sayHelloState, so this setter cannot put null back;
     * setSayHelloState can.
     */
    public void setHelloState(int helloState) {
        this.sayHelloState = helloState;
    }

    /** Silver coins (fcoin), the balance calls are paid with. */
    public double getBalance() {
        // A null fcoin gives 0; otherwise the stored value is unboxed. For example, fcoin 12.5
        // gives 12.5 and null gives 0.0.
        return fcoin == null ? 0 : fcoin;
    }

    /**
     * Reads fcoin through getBalance, not the coin field, so setCoin(3.0) does not change what
     * this returns.
     */
    public double getCoins() {
        return getBalance();
    }

    /**
     * Another name for getBalance, backed by fcoin.
     */
    public double getSilverCoin() {
        return getBalance();
    }

    /**
     * Also returns getBalance, the fcoin-based value.
     */
    public double getCoinBalance() {
        return getBalance();
    }

    /**
     * Turns the Integer stamp count into a boxed Double, so 3 gives 3.0 and null gives 0.0.
     * getBalance, by contrast, returns a primitive double.
     */
    public Double getStampBalance() {
        return stamp == null ? 0.0 : stamp.doubleValue();
    }

}
