/*
 * Builds HttpRequest objects for the app's server. Each static factory starts from create(), which
 * sets the path and adds the logged-in user's credentials, then chains put() calls for its own
 * parameters and returns the unsent request for the caller to send. Several factories only return
 * another factory's request, so both names reach the same path with the same parameters. request()
 * and the two nested helper classes build and send in one step. The only state held here is the
 * shared instance and each client's platform; the user and the stored location are read from
 * outside each time a request is built.
 */
package com.garnovan.eotvcsb.api;

import android.content.Context;

import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.utils.MyApplication;

import java.util.List;

import frame.net.http.HttpRequest;
import frame.prefs.PrefUtils;

/**
 * The app's request factory: each method builds a request to the app's server for the path
 * "<name>.do" with its parameters under their Java names. A logged-in user's userId and token are
 * added to every request (explicit parameters of the same name win).
 */
public class ApiClient {

    /**
     * Created on the first getInstance() call and never reassigned after that.
     */
    private static ApiClient instance;

    /**
     * request() sends this as the "platform" parameter; it is null for the shared instance.
     */
    private final String platform;

    private ApiClient(String platform) {
        this.platform = platform;
    }

    /**
     * The shared client has no platform, so request() through it passes a null "platform" value to
     * put(); forPlatform() is the only way to get a client that carries one.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient(null);
        }
        return instance;
    }

    /**
     * Returns a new client on every call. It is not cached and does not replace the shared
     * instance, so getInstance() keeps returning the client with the null platform.
     */
    public static ApiClient forPlatform(String platform) {
        return new ApiClient(platform);
    }

    /** Sends the request named by apiName ("rankingList", "updateVersions" ...) with this client's platform. */
    public void request(Object receiver, int apiId, String apiName) {
        // Builds and sends in one step. For apiName "rankingList" the path is "rankingList.do",
        // the parameters are the user's credentials plus "platform", and apiName goes to send()
        // along with receiver and apiId.
        create(apiName + ".do").put("platform", platform).send(receiver, apiId, apiName);
    }

    /**
     * Reads MyApplication.user when the request is built, not when it is sent. A request built
     * before login carries no userId or token, and a request built and kept across a logout keeps
     * the old user's values.
     */
    private static HttpRequest create(String path) {
        HttpRequest request = new HttpRequest(path);
        User user = MyApplication.user;
        // With no user, the request carries only its path, and the factory's own parameters
        // follow.
        if (user != null) {
            request.put("userId", user.getUserId());
            request.put("token", user.getToken());
        }
        return request;
    }

    /**
     * Joins values with a bare comma and no spaces, e.g. ["a", "b", "c"] gives "a,b,c". A null or
     * empty list gives "", and StringBuilder writes a null element as the text "null".
     */
    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                // A comma is written only once the builder already holds text, so the result never
                // starts with a comma.
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- start, registration, login

    public static HttpRequest getServerTime() {
        return create("getServerTime.do");
    }

    /**
     * Another name for getServerTime(): same path, same parameters.
     */
    public static HttpRequest requestServerTime() {
        return getServerTime();
    }

    public static HttpRequest getRandomName() {
        return create("getRandomName.do");
    }

    public static HttpRequest oneKeyRegist(String nickName, int sex, String birthday, String inviteCode) {
        return create("oneKeyRegist.do").put("nickName", nickName).put("sex", sex)
                .put("birthday", birthday).put("inviteCode", inviteCode);
    }

    public static HttpRequest refreshMyDataConfig(String version, int type) {
        return create("refreshMyDataConfig.do").put("version", version).put("type", type);
    }

    public static HttpRequest requestVerificationCode(String phone) {
        return create("requestVerificationCode.do").put("phone", phone);
    }

    public static HttpRequest registerByPhone(String phone, String password, String code) {
        return create("registerByPhone.do").put("phone", phone).put("password", password).put("code", code);
    }

    public static HttpRequest bindPhone(String phone, String code, String password) {
        return create("bindPhone.do").put("phone", phone).put("code", code).put("password", password);
    }

    public static HttpRequest checkBindPhone(String phone, String code, String password) {
        return create("checkBindPhone.do").put("phone", phone).put("code", code).put("password", password);
    }

    public static HttpRequest getBindPhoneState() {
        return create("getBindPhoneState.do");
    }

    public static HttpRequest completeUserInfo(Long userId, String token, User editUser) {
        // These userId and token values go to put() after create() has already put the logged-in
        // user's values under the same keys. When editUser is null, only the credentials are
        // added.
        HttpRequest request = create("completeUserInfo.do").put("userId", userId).put("token", token);
        if (editUser != null) {
            // The nickname is sent under the key "nickName"; sex and age go to put() with whatever
            // types User's getters return.
            request.put("nickName", editUser.getNickname()).put("sex", editUser.getSex())
                    .put("age", editUser.getAge()).put("avatar", editUser.getAvatar())
                    .put("province", editUser.getProvince()).put("city", editUser.getCity());
        }
        return request;
    }

    public static HttpRequest changePassword(String oldPassword, String newPassword) {
        return create("changePassword.do").put("oldPassword", oldPassword).put("newPassword", newPassword);
    }

    public static HttpRequest getRedPointNews() {
        return create("getRedPointNews.do");
    }

    // ---------------------------------------------------------------- location

    public static HttpRequest getServerLocation() {
        return create("getServerLocation.do");
    }

    /** Sends the location stored in the prefs by the last fix. */
    public static HttpRequest reportLocation() {
        // Each value is read from the prefs when the request is built. A location fix stored after
        // this call is not in this request, even if the request is sent later.
        return create("reportLocation.do")
                .put("latitude", PrefUtils.getString("jm_latitude"))
                .put("longitude", PrefUtils.getString("jm_longitude"))
                .put("province", PrefUtils.getString("jm_province"))
                .put("city", PrefUtils.getString("jm_city"))
                .put("district", PrefUtils.getString("jm_district"));
    }

    /**
     * Another name for reportLocation(), so it also reads the stored location at build time.
     */
    public static HttpRequest updateLocation() {
        return reportLocation();
    }

    public static UserApi getUserApi() {
        return new UserApi();
    }

    public static class UserApi {
        /**
         * Builds and sends immediately, with context as the receiver. It uses the two-argument
         * send(), so unlike request() no api name goes with it.
         */
        public void updateCity(Context context, int apiId) {
            reportLocation().send(context, apiId);
        }
    }

    // ---------------------------------------------------------------- sign-in

    public static HttpRequest signIn() {
        return create("signIn.do");
    }

    /**
     * Another name for signIn().
     */
    public static HttpRequest signInRequest() {
        return signIn();
    }

    public static HttpRequest signLogRequest() {
        return create("signLogRequest.do");
    }

    public static SignApi getSignApi() {
        return new SignApi();
    }

    public static class SignApi {
        public void requestSign(Context context, int apiId) {
            // Like UserApi.updateCity(): builds the sign-in request and sends it at once with
            // context as the receiver.
            signIn().send(context, apiId);
        }
    }

    // ---------------------------------------------------------------- users, lists

    public static HttpRequest getNearbyList(int pageIndex, Integer showSex, int type) {
        // showSex is an Integer handed to put() as given, so a caller can pass null here, while
        // pageIndex and type are always ints.
        return create("getNearbyList.do").put("pageIndex", pageIndex).put("showSex", showSex).put("type", type);
    }

    public static HttpRequest searchRequest(Long lastId, int pageSize, int pageIndex, String keyword) {
        return create("searchRequest.do").put("lastId", lastId).put("pageSize", pageSize)
                .put("pageIndex", pageIndex).put("keyword", keyword);
    }

    public static HttpRequest getUserHome(Long targetId) {
        return create("getUserHome.do").put("targetId", targetId);
    }

    /**
     * Takes the target id as text, unlike getUserHome(), which takes a Long; both send it under
     * "targetId".
     */
    public static HttpRequest getUserInfo(String targetId) {
        return create("getUserInfo.do").put("targetId", targetId);
    }

    public static HttpRequest follow(long targetId) {
        return create("follow.do").put("targetId", targetId);
    }

    public static HttpRequest addBlack(long targetId) {
        return create("addBlack.do").put("targetId", targetId);
    }

    public static HttpRequest cancelBlack(long targetId) {
        return create("cancelBlack.do").put("targetId", targetId);
    }

    public static HttpRequest report(long targetId) {
        return create("report.do").put("targetId", targetId);
    }

    public static HttpRequest getDynamics(Long lastId, Long targetId) {
        return create("getDynamics.do").put("lastId", lastId).put("targetId", targetId);
    }

    public static HttpRequest getWantGoList(long targetId, int pageIndex) {
        return create("getWantGoList.do").put("targetId", targetId).put("pageIndex", pageIndex);
    }

    public static HttpRequest getDateList(int page, int type, String city) {
        return create("getDateList.do").put("page", page).put("type", type).put("city", city);
    }

    public static HttpRequest getFaceDateList(int page, String city) {
        return create("getFaceDateList.do").put("page", page).put("city", city);
    }

    public static HttpRequest getTopicList(int page) {
        return create("getTopicList.do").put("page", page);
    }

    /**
     * Each list is sent as one comma-joined string from join(), e.g. ids ["7", "9"] becomes "7,9".
     * A null list is sent as "".
     */
    public static HttpRequest deletePhotos(List<String> extraIds, List<String> ids) {
        return create("deletePhotos.do").put("extraIds", join(extraIds)).put("ids", join(ids));
    }

    // ---------------------------------------------------------------- greetings, chat, calls

    public static HttpRequest obtainSayHelloInfo(String targetId, String sex, int state) {
        return create("obtainSayHelloInfo.do").put("targetId", targetId).put("sex", sex).put("state", state);
    }

    public static HttpRequest getSayHelloInfo(String targetId, String sex, int state) {
        // Another name for obtainSayHelloInfo(), with the same arguments in the same order.
        return obtainSayHelloInfo(targetId, sex, state);
    }

    public static HttpRequest reportSayHelloAnswer(String targetId, String optionId, String questionId) {
        return create("reportSayHelloAnswer.do").put("targetId", targetId).put("optionId", optionId)
                .put("questionId", questionId);
    }

    public static HttpRequest requestContact(String targetId, int mode, String extra) {
        return create("requestContact.do").put("targetId", targetId).put("mode", mode).put("extra", extra);
    }

    public static HttpRequest requestAgoraState(int type, int platformType, long time, int state, int duration) {
        return create("requestAgoraState.do").put("type", type).put("platformType", platformType)
                .put("time", time).put("state", state).put("duration", duration);
    }

    public static HttpRequest getAgoraState(int type, int platformType, long time, int state, int duration) {
        // Another name for requestAgoraState(); all five arguments are passed through unchanged.
        return requestAgoraState(type, platformType, time, state, duration);
    }

    public static HttpRequest requestCallTalk(Long targetId, int talkType, int requestType) {
        return create("requestCallTalk.do").put("targetId", targetId).put("talkType", talkType)
                .put("requestType", requestType);
    }

    /**
     * Takes a primitive long, which is boxed into the Long that requestCallTalk() accepts, so this
     * form cannot pass a null target.
     */
    public static HttpRequest callTalk(long targetId, int talkType, int requestType) {
        return requestCallTalk(targetId, talkType, requestType);
    }

    // ---------------------------------------------------------------- dates

    public static HttpRequest getAppointmentDetail(Long appointmentId, String latitude, String longitude,
                                                   int pageSize, boolean withSponsor) {
        return create("getAppointmentDetail.do").put("appointmentId", appointmentId).put("latitude", latitude)
                .put("longitude", longitude).put("pageSize", pageSize).put("withSponsor", withSponsor);
    }

    public static HttpRequest addReply(Long dateId, String content, String address, String extra,
                                       long replyTime, int type) {
        return create("addReply.do").put("dateId", dateId).put("content", content).put("address", address)
                .put("extra", extra).put("replyTime", replyTime).put("type", type);
    }

    public static HttpRequest agreeDate(String replyId, long dateId, String content, String extra) {
        return create("agreeDate.do").put("replyId", replyId).put("dateId", dateId).put("content", content)
                .put("extra", extra);
    }

    // ---------------------------------------------------------------- balance, goods, presents, pay

    public static HttpRequest getBalance() {
        return create("getBalance.do");
    }

    /**
     * refreshBalance() and balanceRequest() both return getBalance()'s request unchanged.
     */
    public static HttpRequest refreshBalance() {
        return getBalance();
    }

    public static HttpRequest balanceRequest() {
        return getBalance();
    }

    public static HttpRequest obtainRecommendGift(long targetId) {
        return create("obtainRecommendGift.do").put("targetId", targetId);
    }

    public static HttpRequest acceptGift(long goodsId, boolean accept) {
        return create("acceptGift.do").put("goodsId", goodsId).put("accept", accept);
    }

    public static HttpRequest buyGood(long goodsId, int status, int num, long targetId, int type, long couponId) {
        // Every argument is primitive, so all six values, couponId included, always go to put(),
        // even when they are 0.
        return create("buyGood.do").put("goodsId", goodsId).put("status", status).put("num", num)
                .put("targetId", targetId).put("type", type).put("couponId", couponId);
    }

    public static HttpRequest getPresentConfig(int type) {
        return create("getPresentConfig.do").put("type", type);
    }

    public static HttpRequest sendPresent(long targetId, String targetName, int presentId) {
        return create("sendPresent.do").put("targetId", targetId).put("targetName", targetName)
                .put("presentId", presentId);
    }

    public static HttpRequest getCoinList(boolean firstRecharge) {
        return create("getCoinList.do").put("firstRecharge", firstRecharge);
    }

    public static HttpRequest getStampList() {
        return create("getStampList.do");
    }

    public static HttpRequest getPrepaidStatus() {
        return create("getPrepaidStatus.do");
    }

    public static HttpRequest getVipBillRecords(int pageIndex) {
        return create("getVipBillRecords.do").put("pageIndex", pageIndex);
    }

    public static HttpRequest submitPhoneBill(String phone) {
        return create("submitPhoneBill.do").put("phone", phone);
    }

    public static HttpRequest createOrder(long packageId) {
        return create("createOrder.do").put("packageId", packageId);
    }

    public static HttpRequest queryOrder(String orderId) {
        return create("queryOrder.do").put("orderId", orderId);
    }

    // ---------------------------------------------------------------- settings

    public static HttpRequest feedback(String content) {
        return create("feedback.do").put("content", content);
    }

    public static HttpRequest getAppNotice(int pageSize, int type) {
        return create("getAppNotice.do").put("pageSize", pageSize).put("type", type);
    }
}
