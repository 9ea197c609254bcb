/*
 * Turns the server's JSON replies and IM extras into the app's beans, pages and lists. A few
 * null-tolerant readers underpin everything: optInteger, optLongObject, optDoubleObject and
 * optString give null for a missing or JSON-null key, so boxed bean fields can tell absent from
 * zero, while the direct optInt, optLong, optDouble and optBoolean calls fall back to 0 or false.
 * array() turns a missing list into an empty one, so most list parsers return an empty list rather
 * than null. Nested objects go through the shared readers readUser, readDynamic, readAppointment,
 * readTheme and readPayTags. parseDataConfig alone writes shared state: MyApplication.dataConfig
 * and a preference cache.
 */
package com.garnovan.eotvcsb.parser;

import android.net.Uri;
import android.text.TextUtils;

import com.garnovan.eotvcsb.bean.Agora;
import com.garnovan.eotvcsb.bean.AppointmentMessage;
import com.garnovan.eotvcsb.bean.CallConfig;
import com.garnovan.eotvcsb.bean.DataConfig;
import com.garnovan.eotvcsb.bean.DateTheme;
import com.garnovan.eotvcsb.bean.Dynamic;
import com.garnovan.eotvcsb.bean.Goods;
import com.garnovan.eotvcsb.bean.MessageExtra;
import com.garnovan.eotvcsb.bean.Greet;
import com.garnovan.eotvcsb.bean.NoticeBean;
import com.garnovan.eotvcsb.bean.PayTag;
import com.garnovan.eotvcsb.bean.PersonalHome2;
import com.garnovan.eotvcsb.bean.PhotoInfo;
import com.garnovan.eotvcsb.bean.QuestionOption;
import com.garnovan.eotvcsb.bean.Present;
import com.garnovan.eotvcsb.bean.RedPointNews;
import com.garnovan.eotvcsb.bean.Sign;
import com.garnovan.eotvcsb.bean.SignLog;
import com.garnovan.eotvcsb.bean.Stamp;
import com.garnovan.eotvcsb.bean.UpdateInfo;
import com.garnovan.eotvcsb.bean.User;
import com.garnovan.eotvcsb.bean.Vip;
import com.garnovan.eotvcsb.bean.WantGo;
import com.garnovan.eotvcsb.module.calling.data.CallingData;
import com.garnovan.eotvcsb.module.dynamic.bean.MultiPictureBean;
import com.garnovan.eotvcsb.module.freshfeel.data.RankingEntry;
import com.garnovan.eotvcsb.utils.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import frame.base.bean.PageList;
import frame.prefs.PrefUtils;
import io.rong.imlib.model.UserInfo;

/** Turns the server's replies (see stubs/server) into beans. */
public class ResponseParser {

    /**
     * Null for a null object or a key that is missing or JSON null; otherwise optInt, which
     * coerces a numeric string and falls back to 0 for text that is no number. Example:
     * {"age":"25"} gives 25, {"age":null} and {} give null, {"age":"x"} gives 0.
     */
    private static Integer optInteger(JSONObject o, String key) {
        return o == null || o.isNull(key) || !o.has(key) ? null : o.optInt(key);
    }

    /**
     * Same rule as optInteger for long values: {"userId":1001} gives 1001L and a missing key gives
     * null, so an unset id stays distinct from id 0.
     */
    private static Long optLongObject(JSONObject o, String key) {
        return o == null || o.isNull(key) || !o.has(key) ? null : o.optLong(key);
    }

    /**
     * Same rule for doubles, except that a present but non-numeric value gives NaN, the optDouble
     * default, rather than null.
     */
    private static Double optDoubleObject(JSONObject o, String key) {
        return o == null || o.isNull(key) || !o.has(key) ? null : o.optDouble(key);
    }

    /**
     * Null for a null object or a missing or JSON-null key; any other value comes back as its
     * text, so {"city":5} gives "5". Unlike a bare optString, an absent key never becomes the
     * empty string.
     */
    private static String optString(JSONObject o, String key) {
        return o == null || o.isNull(key) ? null : o.optString(key, null);
    }

    /**
     * Never returns null: a null object, a missing key or a non-array value all give a new empty
     * array, so callers can loop without checks and end up with empty lists.
     */
    private static JSONArray array(JSONObject json, String key) {
        JSONArray a = json == null ? null : json.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    // ---------------------------------------------------------------- users

    /** A user object: the reply itself (registration, login) or its "user" object. */
    public static User parseUser(JSONObject json) {
        // Uses the nested "user" value when it is an object and otherwise treats the whole reply
        // as the user, so both reply shapes yield the same bean.
        JSONObject o = json.optJSONObject("user");
        return readUser(o != null ? o : json);
    }

    static User readUser(JSONObject o) {
        // A missing nested object (optJSONObject gave null) yields a null user, which
        // parsePersonalHome and readAppointment store as is.
        if (o == null) {
            return null;
        }
        User user = new User();
        user.setId(optLongObject(o, "userId"));
        user.setToken(optString(o, "token"));
        user.setRcToken(optString(o, "rctoken"));
        user.setNickname(optString(o, "nickname"));
        user.setAvatar(optString(o, "avatar"));
        user.setAvatarLarge(optString(o, "avatarLarge"));
        user.setSex(optInteger(o, "sex"));
        user.setAge(optInteger(o, "age"));
        user.setBirthday(optString(o, "birthday"));
        user.setProvince(optString(o, "province"));
        user.setCity(optString(o, "city"));
        user.setSignature(optString(o, "signature"));
        user.setConstellation(optString(o, "constellation"));
        user.setOccupation(optString(o, "occupation"));
        user.setVipLevel(optInteger(o, "vipLevel"));
        user.setVip(optInteger(o, "vip"));
        user.setVipEndTime(optLongObject(o, "vipEndTime"));
        user.setTemperament(optInteger(o, "temperament"));
        user.setDistance(optDoubleObject(o, "distance"));
        user.setOnlineState(optInteger(o, "onlineState"));
        user.setDateState(optInteger(o, "dateState"));
        user.setSayHelloState(optInteger(o, "sayHelloState"));
        // messageCount, accountType, coin, fcoin and stamp are read as primitives, so an absent
        // key becomes 0 rather than null, unlike the boxed fields around them.
        user.setMessageCount(o.optInt("messageCount"));
        user.setHeight(optDoubleObject(o, "height"));
        user.setWeight(optDoubleObject(o, "weight"));
        user.setMaritalStatus(optInteger(o, "maritalStatus"));
        user.setFansCount(optInteger(o, "fansCount"));
        user.setAccountType(o.optInt("accountType"));
        user.setAppointmentId(optLongObject(o, "appointmentId"));
        user.setCoin(o.optDouble("coin", 0));
        user.setFcoin(o.optDouble("fcoin", 0));
        user.setStamp(o.optInt("stamp"));
        user.setPhone(optString(o, "phone"));
        return user;
    }

    /** The IM command's caller ("audio_talk_delay": virtual_* keys). */
    public static User parseCallUserInfo(JSONObject json) {
        // Maps only the virtual_* caller keys plus call_type; every other User field is left
        // unset, and a missing call_type reads as 0.
        User user = new User();
        user.setId(optLongObject(json, "virtual_id"));
        user.setNickname(optString(json, "virtual_nickname"));
        user.setSex(optInteger(json, "virtual_sex"));
        user.setAge(optInteger(json, "virtual_age"));
        user.setAvatar(optString(json, "virtual_head_img"));
        user.setCity(optString(json, "virtual_loc_city"));
        user.setCallType(json.optInt("call_type"));
        return user;
    }

    public static UserInfo parseUserInfo(JSONObject json) {
        // Same reply shapes as parseUser, but built straight into the IM library's UserInfo: the
        // bare optString yields "" for a missing key, so id and nickname are never null, a numeric
        // userId becomes its text (1001 gives "1001"), and a missing avatar is still parsed from
        // an empty string.
        JSONObject o = json.optJSONObject("user");
        if (o == null) {
            o = json;
        }
        String avatar = o.optString("avatar");
        return new UserInfo(o.optString("userId"), o.optString("nickname"), Uri.parse(avatar));
    }

    public static LinkedList<String> parseRandomNames(JSONObject json) {
        // Names keep the server's order; a missing "names" array gives an empty list.
        LinkedList<String> names = new LinkedList<String>();
        JSONArray a = array(json, "names");
        for (int i = 0; i < a.length(); i++) {
            names.add(a.optString(i));
        }
        return names;
    }

    // ---------------------------------------------------------------- settings

    /** Reads "config" and makes it MyApplication.dataConfig; a server reply (not fromCache) is kept for the next start. */
    public static DataConfig parseDataConfig(JSONObject json, boolean fromCache) {
        // Without a "config" object the current MyApplication.dataConfig is returned untouched (it
        // may still be null) and nothing is cached.
        JSONObject o = json.optJSONObject("config");
        if (o == null) {
            return MyApplication.dataConfig;
        }
        // The whole reply, not only "config", is cached, so the cached text can be fed back
        // through this method; passing fromCache = true when re-parsing it skips the rewrite.
        if (!fromCache) {
            PrefUtils.putString(MyApplication.DATA_CONFIG_CACHE, json.toString());
        }
        // A fresh config is built each time, so any key the reply omits falls back to 0, false or
        // null instead of keeping the previous value; callConfig and miniProgramList are only set
        // when their keys are present.
        DataConfig config = new DataConfig();
        JSONObject call = o.optJSONObject("callConfig");
        if (call != null) {
            CallConfig callConfig = new CallConfig();
            callConfig.setEnabled(call.optBoolean("enabled"));
            callConfig.setVoiceEnabled(call.optBoolean("voiceEnabled"));
            callConfig.setAppId(optString(call, "appId"));
            callConfig.setAccount(optString(call, "account"));
            config.setCallConfig(callConfig);
        }
        config.setPublishSwitch(o.optInt("publishSwitch"));
        config.setBindPhoneFlag(o.optInt("bindPhoneFlag"));
        config.setVirtualCallEnabled(o.optBoolean("virtualCallEnabled"));
        config.setDefaultBuyVipText(optString(o, "defaultBuyVipText"));
        config.setBuyVipText(optString(o, "buyVipText"));
        config.setReplyBuyVipText(optString(o, "replyBuyVipText"));
        config.setGiftPromptText(optString(o, "giftPromptText"));
        config.setAgreeDateText(optString(o, "agreeDateText"));
        config.setReplyDateText(optString(o, "replyDateText"));
        config.setTempPromptText(optString(o, "tempPromptText"));
        config.setStampEnabled(o.optBoolean("stampEnabled"));
        config.setStampMode(o.optInt("stampMode"));
        config.setFreeChatLimit(o.optInt("freeChatLimit"));
        config.setFreeChatUsed(o.optInt("freeChatUsed"));
        config.setGiftPromptMode(o.optInt("giftPromptMode"));
        config.setWaitReplyEnabled(o.optBoolean("waitReplyEnabled"));
        config.setReplyDateCount(o.optInt("replyDateCount"));
        config.setReplyDateLimit(o.optInt("replyDateLimit"));
        config.setAgreeDateCount(o.optInt("agreeDateCount"));
        config.setAgreeDateLimit(o.optInt("agreeDateLimit"));
        config.setCallMinFcoin(o.optDouble("callMinFcoin", 0));
        config.setGuideMode(o.optInt("guideMode"));
        config.setGuideUserId(o.optLong("guideUserId"));
        config.setMatchmakerId(o.optLong("matchmakerId"));
        config.setMatchmakerState(o.optInt("matchmakerState"));
        config.setMatchmakerSwitch(o.optInt("matchmakerSwitch"));
        config.setTodayReplyCount(o.optInt("todayReplyCount"));
        config.setReplyLimit(o.optInt("replyLimit"));
        config.setRankingHidden(o.optBoolean("rankingHidden"));
        config.setCallPrice(o.optDouble("callPrice", 0));
        config.setVoiceCallPrice(o.optDouble("voiceCallPrice", 0));
        // callUnitSeconds is the one count here with a non-zero fallback: 60 when the key is
        // absent.
        config.setCallUnitSeconds(o.optInt("callUnitSeconds", 60));
        config.setMiniProgramState(o.optInt("miniProgramState"));
        JSONArray programs = o.optJSONArray("miniProgramList");
        if (programs != null) {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < programs.length(); i++) {
                list.add(programs.optString(i));
            }
            config.setMiniProgramList(list);
        }
        config.setFaceDate(o.optBoolean("faceDate"));
        config.setLoginOutEnabled(o.optBoolean("loginOutEnabled"));
        config.setPhoneBindRequired(o.optBoolean("phoneBindRequired"));
        config.setPhotoPrivacyOff(o.optBoolean("photoPrivacyOff"));
        config.setAllPhotosVisible(o.optBoolean("allPhotosVisible"));
        // The global is replaced, not updated, so code still holding the old DataConfig reference
        // keeps seeing the old values.
        MyApplication.dataConfig = config;
        return config;
    }

    /** A received IM message's extra JSON (with its text) as a MessageExtra; null when it has no extratype. */
    public static MessageExtra parseMessageExtra(String extraJson, String text) {
        JSONObject o;
        try {
            // Malformed text and a null string (the NullPointerException case) both end in null
            // rather than an exception.
            o = new JSONObject(extraJson);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
        String type = optString(o, "extratype");
        // A missing or empty extratype returns null before any other key is read.
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        MessageExtra extra = new MessageExtra();
        extra.setExtraType(type);
        // The raw extra string is kept alongside the parsed fields, and the message text becomes
        // the hello content.
        extra.setExtraContent(extraJson);
        extra.setHelloContent(text);
        extra.setSourceType(o.optInt("source_type"));
        extra.setQuestionId(optString(o, "question_id"));
        JSONArray options = o.optJSONArray("options");
        if (options != null) {
            List<QuestionOption> list = new ArrayList<QuestionOption>();
            for (int i = 0; i < options.length(); i++) {
                // An option entry that is not an object still adds a QuestionOption, with all
                // three fields null, because optString tolerates a null object.
                JSONObject op = options.optJSONObject(i);
                QuestionOption option = new QuestionOption();
                option.setOptionId(optString(op, "option_id"));
                option.setOptionText(optString(op, "option_text"));
                option.setReplyContent(optString(op, "reply_content"));
                list.add(option);
            }
            extra.setOptions(list);
        }
        // next_step stays boxed (null when absent) while the theme, date and reply ids read as 0
        // when absent.
        extra.setNextStep(optInteger(o, "next_step"));
        extra.setThemeId(o.optLong("theme_id"));
        extra.setDateId(o.optLong("date_id"));
        extra.setReplyId(o.optLong("reply_id"));
        extra.setSenderName(optString(o, "send_user_name"));
        extra.setEndTime(o.optLong("end_timgstamp"));
        // A gift is attached only when the gift_name key exists; its id comes from gift_level, and
        // absent prices read as 0.
        if (o.has("gift_name")) {
            Goods goods = new Goods();
            goods.setId(o.optLong("gift_level"));
            goods.setName(optString(o, "gift_name"));
            goods.setImage(optString(o, "gift_img"));
            goods.setPriceCoin(o.optDouble("price_coin", 0));
            goods.setPriceFcoin(o.optDouble("price_fcoin", 0));
            extra.setGoods(goods);
        }
        return extra;
    }

    public static UpdateInfo parseUpdateInfo(JSONObject json) {
        UpdateInfo info = new UpdateInfo();
        // An absent version becomes "0" rather than null, and an absent forceUpdate reads false.
        info.setVersion(json.optString("version", "0"));
        info.setContent(optString(json, "content"));
        info.setForceUpdate(json.optBoolean("forceUpdate"));
        info.setUrl(optString(json, "url"));
        return info;
    }

    public static NoticeBean parseNotice(JSONObject json) {
        NoticeBean notice = new NoticeBean();
        JSONObject o = json.optJSONObject("notice");
        // Content is the empty string, not null, when the notice object is missing; the bare
        // optString also gives "" for a missing content key.
        notice.setContent(o == null ? "" : o.optString("content"));
        return notice;
    }

    public static RedPointNews parseRedPointNews(JSONObject json) {
        RedPointNews news = new RedPointNews();
        // Keys are read from the reply's top level, not from a nested object, and each absent key
        // reads as 0 or false; Receiver copies these values into the shared
        // MyApplication.redPointNews.
        news.setCommentCount(json.optInt("commentCount"));
        news.setPraiseCount(json.optInt("praiseCount"));
        news.setNoticeCount(json.optInt("noticeCount"));
        news.setNewTip(json.optBoolean("newTip"));
        news.setTipRead(json.optBoolean("tipRead"));
        news.setStampNum(json.optInt("stampNum"));
        return news;
    }

    // ---------------------------------------------------------------- sign-in

    public static Sign parseSign(JSONObject json) {
        JSONObject o = json.optJSONObject("sign");
        // Always returns a Sign; without a "sign" object its fields stay unset, and with one,
        // absent coins read as 0.
        Sign sign = new Sign();
        if (o != null) {
            sign.setType(o.optInt("type"));
            sign.setCoins(o.optDouble("coins", 0));
            sign.setCount(o.optInt("count"));
            sign.setName(optString(o, "name"));
            sign.setImageUrl(optString(o, "imageUrl"));
        }
        return sign;
    }

    public static Vector<SignLog> parseSignLogs(JSONObject json) {
        // Entries keep the server's order; a missing signLogs array gives an empty Vector.
        Vector<SignLog> logs = new Vector<SignLog>();
        JSONArray a = array(json, "signLogs");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            SignLog log = new SignLog();
            log.setDate(optString(o, "date"));
            log.setStatus(o.optInt("status"));
            log.setToday(o.optBoolean("today"));
            logs.add(log);
        }
        return logs;
    }

    // ---------------------------------------------------------------- lists

    private static <T> PageList<T> page(JSONObject json) {
        // Shared by the paged parsers: nextPage falls back to "" rather than null and hasMore to
        // false, so a reply without paging keys reads as having no further page. Items are added
        // afterwards through getList().
        PageList<T> page = new PageList<T>();
        page.setNextPage(json.optString("nextPage", ""));
        page.setHasMore(json.optBoolean("hasMore"));
        return page;
    }

    /** Nearby users and hosts: users as User, hosts (host = 1) as CallingData. */
    public static PageList<Object> parseNearbyList(JSONObject json) {
        PageList<Object> page = page(json);
        JSONArray a = array(json, "list");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            // Entries with host equal to 1 become CallingData and every other entry a User; the
            // mixed list keeps the server's order, so [{host:1,...},{userId:5}] gives
            // [CallingData, User].
            if (o.optInt("host") == 1) {
                try {
                    // Dropping an entry whose constructor throws means the page can hold fewer
                    // items than the server array had.
                    page.getList().add(new CallingData(o));
                } catch (JSONException e) {
                    // a host without its list keys is left out
                }
            } else {
                // Non-host entries are flat user objects, read directly by readUser rather than
                // through a "user" key.
                page.getList().add(readUser(o));
            }
        }
        return page;
    }

    public static PageList<Object> parseSearchResults(JSONObject json) {
        // Search replies share the nearby layout, so host entries become CallingData here too.
        return parseNearbyList(json);
    }

    public static List<RankingEntry> parseRankingList(JSONObject json) {
        JSONArray a = json.optJSONArray("ranking");
        // Unlike the other list parsers this returns null, not an empty list, when the "ranking"
        // array is missing, so callers must handle both null and empty.
        if (a == null) {
            return null;
        }
        List<RankingEntry> list = new ArrayList<RankingEntry>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            RankingEntry entry = new RankingEntry();
            entry.setNickname(optString(o, "nickname"));
            // consumeAmount uses the bare optString, so an absent amount is "" rather than null
            // and a number arrives as its text.
            entry.setConsumeAmount(o.optString("consumeAmount"));
            entry.setAvatar(optString(o, "avatar"));
            entry.setVipLevel(optInteger(o, "vipLevel"));
            list.add(entry);
        }
        return list;
    }

    // ---------------------------------------------------------------- profiles

    public static PersonalHome2 parsePersonalHome(JSONObject json) {
        JSONObject o = json.optJSONObject("home");
        PersonalHome2 home = new PersonalHome2();
        // A reply without "home" gives an empty PersonalHome2 with none of its fields set.
        if (o == null) {
            return home;
        }
        // The nested user, dynamic and appointment each become null when their object is missing,
        // whereas video and wantGoTheme are then simply not set.
        home.setUser(readUser(o.optJSONObject("user")));
        JSONObject video = o.optJSONObject("video");
        if (video != null) {
            PersonalHome2.Video v = new PersonalHome2.Video();
            v.setUrl(optString(video, "url"));
            v.setCover(optString(video, "cover"));
            home.setVideo(v);
        }
        home.setFollowState(o.optInt("followState"));
        home.setBlackState(o.optInt("blackState"));
        home.setVideoCertified(o.optInt("videoCertified"));
        home.setVoiceCertified(o.optInt("voiceCertified"));
        home.setIdentityCertified(o.optInt("identityCertified"));
        home.setPhoneCertified(o.optInt("phoneCertified"));
        // Photos are always set, as an empty list when the array is missing; an absent privacy
        // reads as 0.
        ArrayList<PhotoInfo> photos = new ArrayList<PhotoInfo>();
        JSONArray a = array(o, "photos");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.optJSONObject(i);
            PhotoInfo photo = new PhotoInfo();
            photo.setId(optLongObject(p, "id"));
            photo.setUrl(optString(p, "url"));
            photo.setBlurUrl(optString(p, "blurUrl"));
            photo.setPrivacy(p.optInt("privacy"));
            photos.add(photo);
        }
        home.setPhotos(photos);
        home.setDynamic(readDynamic(o.optJSONObject("dynamic")));
        home.setAppointment(readAppointment(o.optJSONObject("appointment")));
        JSONObject theme = o.optJSONObject("wantGoTheme");
        if (theme != null) {
            // The want-go theme is read into a plain DateTheme, whereas parseWantGoList reads the
            // same keys into WantGo.
            home.setWantGoTheme(readTheme(theme, new DateTheme()));
        }
        return home;
    }

    static Dynamic readDynamic(JSONObject o) {
        if (o == null) {
            return null;
        }
        Dynamic dynamic = new Dynamic();
        dynamic.setDynamicId(optLongObject(o, "dynamicId"));
        dynamic.setPhotoId(optLongObject(o, "photoId"));
        dynamic.setMediaType(optInteger(o, "mediaType"));
        dynamic.setVideoCover(optString(o, "videoCover"));
        dynamic.setContent(optString(o, "content"));
        dynamic.setReplaceContent(optString(o, "replaceContent"));
        dynamic.setTimeText(optString(o, "timeText"));
        dynamic.setType(optInteger(o, "type"));
        dynamic.setPraiseCount(o.optInt("praiseCount"));
        dynamic.setCommentCount(o.optInt("commentCount"));
        ArrayList<MultiPictureBean> pictures = new ArrayList<MultiPictureBean>();
        JSONArray a = array(o, "pictures");
        for (int i = 0; i < a.length(); i++) {
            JSONObject p = a.optJSONObject(i);
            MultiPictureBean picture = new MultiPictureBean();
            picture.setUrl(optString(p, "url"));
            picture.setThumbUrl(optString(p, "thumbUrl"));
            picture.setType(optInteger(p, "type"));
            pictures.add(picture);
        }
        dynamic.setPictures(pictures);
        // picCount is derived from the pictures actually parsed, not from a server count: three
        // entries give 3 and a missing array gives 0.
        dynamic.setPicCount(pictures.size());
        return dynamic;
    }

    public static PageList<Dynamic> parseDynamicPage(JSONObject json) {
        PageList<Dynamic> page = page(json);
        JSONArray a = array(json, "list");
        for (int i = 0; i < a.length(); i++) {
            // A list element that is not an object makes readDynamic return null, and that null is
            // added to the page.
            page.getList().add(readDynamic(a.optJSONObject(i)));
        }
        return page;
    }

    public static Vector<WantGo> parseWantGoList(JSONObject json) {
        Vector<WantGo> list = new Vector<WantGo>();
        JSONArray a = array(json, "list");
        for (int i = 0; i < a.length(); i++) {
            // readTheme fills the WantGo it is handed and returns it; a non-object element gives a
            // WantGo whose fields are all null.
            list.add(readTheme(a.optJSONObject(i), new WantGo()));
        }
        return list;
    }

    /** Fills a date theme (or a want-go place) from its JSON. */
    static <T extends DateTheme> T readTheme(JSONObject o, T theme) {
        // The caller supplies the instance, so one reader serves DateTheme and its WantGo subtype
        // and returns the same object with the type passed in. A null object leaves id, name, area
        // and image null, since the opt helpers tolerate null.
        theme.setId(optLongObject(o, "id"));
        theme.setName(optString(o, "name"));
        theme.setArea(optString(o, "area"));
        theme.setImage(optString(o, "image"));
        return theme;
    }

    // ---------------------------------------------------------------- dates

    static AppointmentMessage readAppointment(JSONObject o) {
        // Returns null for a missing object, which parseAppointmentDetail passes on when the reply
        // has no "appointment".
        if (o == null) {
            return null;
        }
        AppointmentMessage a = new AppointmentMessage();
        a.setRecordId(optLongObject(o, "recordId"));
        a.setAppointmentId(optLongObject(o, "appointmentId"));
        // The sponsor is a full nested user, null when the key is absent.
        a.setSponsor(readUser(o.optJSONObject("sponsor")));
        a.setDescription(optString(o, "description"));
        a.setTheme(optString(o, "theme"));
        a.setDate(optLongObject(o, "date"));
        // date and dateTime are both taken from the one "date" key, and location and address below
        // both from "location", so each pair holds the same value.
        a.setDateTime(optLongObject(o, "date"));
        a.setTimeType(o.optInt("timeType"));
        a.setLocation(optString(o, "location"));
        a.setAddress(optString(o, "location"));
        a.setReplyState(o.optInt("replyState"));
        a.setStatus(o.optInt("status"));
        a.setDeleteFlag(o.optInt("deleteFlag"));
        // An absent charge reads as 0, as do the absent type and state codes around it.
        a.setCharge(o.optDouble("charge", 0));
        a.setDateTypeName(optString(o, "dateTypeName"));
        a.setDateType(o.optInt("dateType"));
        a.setPayType(o.optInt("payType"));
        return a;
    }

    public static AppointmentMessage parseAppointmentDetail(JSONObject json) {
        // Null, not an empty bean, when the reply lacks an "appointment" object.
        return readAppointment(json.optJSONObject("appointment"));
    }

    public static PageList<AppointmentMessage> parseAppointmentPage(JSONObject json) {
        PageList<AppointmentMessage> page = page(json);
        JSONArray a = array(json, "list");
        for (int i = 0; i < a.length(); i++) {
            // As in parseDynamicPage, a list element that is not an object adds a null entry.
            page.getList().add(readAppointment(a.optJSONObject(i)));
        }
        return page;
    }

    // ---------------------------------------------------------------- greetings, calls

    public static Greet parseGreet(JSONObject json) {
        JSONObject o = json.optJSONObject("greet");
        Greet greet = new Greet();
        // Always returns a Greet; type stays boxed (null when absent) while nextStep reads as 0.
        if (o != null) {
            greet.setType(optInteger(o, "type"));
            greet.setNextStep(o.optInt("nextStep"));
            greet.setContent(optString(o, "content"));
            greet.setExtra(optString(o, "extra"));
        }
        return greet;
    }

    /** The call reply's "agora" object: service state and the two parties. */
    public static Agora parseAgora(JSONObject json) {
        JSONObject o = json.optJSONObject("agora");
        Agora agora = new Agora();
        // Always returns an Agora; without the "agora" object its fields stay unset, and an absent
        // serviceState reads as 0.
        if (o != null) {
            agora.setServiceState(o.optInt("serviceState"));
            agora.setCallerId(optString(o, "callerId"));
            agora.setCalleeId(optString(o, "calleeId"));
            agora.setChannel(optString(o, "channel"));
        }
        return agora;
    }

    public static Agora parseAgoraState(JSONObject json) {
        // The state query and the call request share the reply layout, so both delegate to
        // parseAgora.
        return parseAgora(json);
    }

    public static Agora parseAgoraCall(JSONObject json) {
        return parseAgora(json);
    }

    // ---------------------------------------------------------------- goods, presents, pay

    public static ArrayList<Goods> parseGoodsList(JSONObject json) {
        ArrayList<Goods> list = new ArrayList<Goods>();
        // Goods use the same snake_case price keys as the gift in a message extra; absent prices
        // and an absent id read as 0.
        JSONArray a = array(json, "goods");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Goods goods = new Goods();
            goods.setId(o.optLong("id"));
            goods.setName(optString(o, "name"));
            goods.setImage(optString(o, "image"));
            goods.setPriceCoin(o.optDouble("price_coin", 0));
            goods.setPriceFcoin(o.optDouble("price_fcoin", 0));
            list.add(goods);
        }
        return list;
    }

    public static List<Present> parsePresents(JSONObject json) {
        List<Present> list = new ArrayList<Present>();
        JSONArray a = array(json, "presents");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Present present = new Present();
            // Present ids and prices are ints here, while goods prices are doubles; absent values
            // read as 0.
            present.setId(o.optInt("id"));
            present.setName(optString(o, "name"));
            present.setSrc(optString(o, "src"));
            present.setType(o.optInt("type"));
            present.setPrice(o.optInt("price"));
            list.add(present);
        }
        return list;
    }

    static List<PayTag> readPayTags(JSONArray a) {
        // The list is built as a Vector even though the return type is List; parsePayTags casts
        // the result back to Vector, so changing this type would make that cast throw
        // ClassCastException.
        List<PayTag> list = new Vector<PayTag>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            PayTag tag = new PayTag();
            tag.setId(o.optInt("id"));
            tag.setName(optString(o, "name"));
            tag.setPrice(o.optDouble("price", 0));
            tag.setAmount(o.optInt("amount"));
            tag.setDescription(optString(o, "description"));
            list.add(tag);
        }
        return list;
    }

    public static Vector<PayTag> parsePayTags(JSONObject json) {
        // A missing "list" array gives an empty Vector.
        return (Vector<PayTag>) readPayTags(array(json, "list"));
    }

    public static Stamp parseStamp(JSONObject json) {
        Stamp stamp = new Stamp();
        // Both tag lists are always set, each empty when its array is missing.
        stamp.setStampNumTags(readPayTags(array(json, "stampNumTags")));
        stamp.setPriceTags(readPayTags(array(json, "priceTags")));
        return stamp;
    }

    public static Vip parseVip(JSONObject json) {
        Vip vip = new Vip();
        List<Vip.Record> records = new ArrayList<Vip.Record>();
        // Records keep the server's order and are always set, empty when "records" is missing;
        // absent amounts read as 0.
        JSONArray a = array(json, "records");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            Vip.Record record = new Vip.Record();
            record.setPhone(optString(o, "phone"));
            record.setAmount(o.optDouble("amount", 0));
            record.setTime(optString(o, "time"));
            record.setStatus(o.optInt("status"));
            records.add(record);
        }
        vip.setRecords(records);
        return vip;
    }
}
