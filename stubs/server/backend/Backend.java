// Stand-in for the app's backend: the in-memory state and the answer to each path (see StubServer).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;

/**
 * The backend's state and handlers. Replies carry "ret" (0 = ok) and "msg"; the app's own paths
 * (ApiClient, "name.do") put their fields at top level, the host-library paths ("noss/...",
 * "spectator/...") put their payload under "result". All public fields may be read and changed by
 * tests (lock on this object while changing).
 */
public class Backend {

    /**
     * Every day string (day, ageOf, sign-in days, the month range of getPrepaidStatus) is computed
     * in GMT+8. Near midnight the server's "today" can therefore differ from the JVM's local date.
     */
    static final TimeZone ZONE = TimeZone.getTimeZone("GMT+8");
    /**
     * Page length for getNearbyList, getDateList, getFaceDateList and getTopicList, and the
     * default pageSize of searchRequest. With page(), page 1 covers indexes 0-19 and page 2 covers
     * 20-39.
     */
    static final int PAGE_SIZE = 20;

    /** A user or a host (isHost) and everything the server keeps about them. */
    public static class UserRec {
        /**
         * Key of users, and the number written on each side of the "a>b" relation keys kept in
         * follows, blacks, greetings and contacts.
         */
        public long id;
        /**
         * Set only for entries of the seed's "hosts" array. It decides whether lists show a record
         * through hostListJson or through userJson, and which records hostsFor returns.
         */
        public boolean isHost;
        public String nickname;
        public int sex;
        public int age;
        /**
         * Set only by newUser and spectator/updateSpectatorInfo.do; readUser leaves it null for
         * seeded records.
         */
        public String birthday;
        /**
         * A path relative to the server, such as "img/u100001.png". Req.url makes it absolute on
         * each reply, and file() serves it.
         */
        public String avatar;
        public String province;
        public String city;
        public String district;
        public double lat;
        public double lng;
        public String signature = "";
        public String constellation = "";
        public String occupation = "";
        public String emotionalState = "";
        /**
         * Holds a "temperament" that readUser found as a string; a numeric one goes to temperament
         * instead. Host replies send this field, userJson sends the number.
         */
        public String temperamentTag = "";
        public String hobby = "";
        public String places = "";
        public int temperament;
        public int maritalStatus;
        public double height;
        public double weight;
        public int online;
        /**
         * null means no phone is bound: userJson then reports accountType 0, and bindPhone lets
         * such an account bind without a code.
         */
        public String phone;
        /**
         * null for accounts made by oneKeyRegist.do. changePassword.do accepts any oldPassword for
         * these accounts.
         */
        public String password;
        /**
         * The only login token that still resolves to this user. issueTokens drops the previous
         * one from tokens.
         */
        public String token;
        public String rcToken;
        /**
         * coin is spent only by buyGood.do. fcoin is also spent by replies with a charge, presents
         * and gifts, and is what requestCallTalk.do checks.
         */
        public double coin;
        public double fcoin;
        public int stamp;
        public int vip;
        /**
         * 0 means a VIP level with no end (see isVip); any other value is an epoch-millisecond
         * deadline.
         */
        public long vipEndTime;
        /**
         * worth grows with gifts bought and charm with gifts accepted. Both set the shared level
         * as value / 100, so the last of the two to change decides level.
         */
        public long worth;
        public long charm;
        public int level;
        /**
         * Sum of coin and fcoin spent through buyGood, sendPresent and spectator/sendGift.
         * rankingList.do sorts users by it.
         */
        public double weekConsume;
        /**
         * 2 is reported as isLive. Any value above 0 makes a host eligible for chooseTalk, and
         * getHotAnchors sorts by it in descending order.
         */
        public int liveStatus;
        /**
         * Cut to a whole number ((long) price) before it is sent as single_chat_price or silvers.
         */
        public double price;
        /**
         * The maps come from the seed through toJava, so the keys read later (img, mImgType, url,
         * firstFrame, id, privacy, dynamicId...) are whatever the seed wrote.
         */
        public List<Map<String, Object>> pics = new ArrayList<>();
        public List<Map<String, Object>> videos = new ArrayList<>();
        public List<Map<String, Object>> photos = new ArrayList<>();
        public List<Map<String, Object>> dynamics = new ArrayList<>();
        /**
         * Theme ids held as Long, so the themes lookups and the contains check in getTopicList.do
         * match the map's Long keys.
         */
        public List<Long> wantGo = new ArrayList<>();
        public Map<String, Object> video;
    }

    /** A date (appointment) and its replies. */
    public static class Appointment {
        public long id;
        public long sponsor;
        public String theme;
        public String description;
        public String location;
        public int timeType;
        /**
         * Epoch milliseconds. openAppointmentOf only counts appointments whose date is still in
         * the future.
         */
        public long date;
        public double charge;
        public int dateType;
        public String dateTypeName;
        public int payType;
        /**
         * 0 while open; agreeDate.do sets it to 1, after which openAppointmentOf no longer returns
         * the appointment.
         */
        public int status;
        public List<Reply> replies = new ArrayList<>();
    }

    public static class Reply {
        /**
         * Drawn from nextId, so it is positive and unique across users, replies, orders and
         * thumbnail names.
         */
        public long id;
        public long appointmentId;
        public long userId;
        public boolean agreed;
        public String content;
    }

    /** A purchase of a pay package: created unpaid and never confirmed by the server. */
    public static class Order {
        public String orderId;
        public long userId;
        public long packageId;
        public double price;
        /**
         * Set only by markPaid; no route changes it.
         */
        public boolean paid;
    }

    public final JsonObject seed;
    /**
     * Insertion order is the seed's users, then its hosts, then registered accounts. hostsFor,
     * getFaceDateList, searchRequest before its sort, and the other list routes follow this order.
     * A host whose id equals a user's replaces that entry.
     */
    public final Map<Long, UserRec> users = new LinkedHashMap<>();
    /**
     * Maps a login token to a user id. Req resolves "me" through this map, so a token that is not
     * in it counts as logged out.
     */
    public final Map<String, Long> tokens = new HashMap<>();
    /**
     * Filled by issueTokens; nothing in this class removes entries.
     */
    public final Map<String, Long> imTokens = new HashMap<>();
    /**
     * Keys "followerId>followedId". fansOf counts the entries that end in ">" + id.
     */
    public final Set<String> follows = new LinkedHashSet<>();
    /**
     * Keys "blockerId>blockedId". The direction matters: lists hide users the viewer blocked,
     * while greeting and calling fail when the target blocked the viewer.
     */
    public final Set<String> blacks = new LinkedHashSet<>();
    /**
     * Each entry is "reporterId>" followed by the targetId parameter exactly as sent.
     */
    public final List<String> reports = new ArrayList<>();
    /**
     * A list rather than a set, so repeated greetings add up. countGreetings turns them into
     * messageCount, and any single entry flips sayHelloState to 0.
     */
    public final List<String> greetings = new ArrayList<>();
    public final List<String> sayHelloAnswers = new ArrayList<>();
    /**
     * Key "requesterId>targetId". The value is "1", or "2" when the target had already asked the
     * requester.
     */
    public final Map<String, String> contacts = new HashMap<>();
    /**
     * User id to the "yyyy-MM-dd" days (GMT+8) the user signed in on, at most one entry per day
     * because signIn.do rejects a repeat.
     */
    public final Map<Long, List<String>> signDays = new HashMap<>();
    public final Map<Long, Appointment> appointments = new LinkedHashMap<>();
    /**
     * Phone to the last six-digit code sent. A new request replaces the code. A successful
     * registerByPhone or bindPhone removes it, but a failed attempt keeps it.
     */
    public final Map<String, String> phoneCodes = new HashMap<>();
    public final List<String> feedbacks = new ArrayList<>();
    /**
     * Each claim holds userId, phone, time (a day string) and state. submitPhoneBill.do writes
     * "pending", and getVipBillRecords.do reports "done" as status 1.
     */
    public final List<Map<String, String>> phoneBills = new ArrayList<>();
    public final List<Order> orders = new ArrayList<>();
    /**
     * Copies of the parameters of every spectator/getDidBecomeActivity.do call. They also serve as
     * that route's per-user counter.
     */
    public final List<Map<String, String>> strategyRequests = new ArrayList<>();
    /** The strategy ids of the policy calls the host closed (spectator/closePolicyCall.do). */
    public final List<String> closedPolicyCalls = new ArrayList<>();
    /**
     * Parameters of the activation uploads; the OCPA variant gets an extra "kind" = "ocpa".
     */
    public final List<Map<String, String>> activations = new ArrayList<>();
    /**
     * Viewer id to the host ids chooseTalk has already handed out. Callers who are not logged in
     * all share key 0.
     */
    public final Map<Long, Set<Long>> chooseTalkShown = new HashMap<>();
    /**
     * Stored images keyed by "img/..." names; spectator/updateThumb.do writes them and file()
     * serves them.
     */
    public final Map<String, byte[]> files = new HashMap<>();
    /** A newer video plugin file that noss/checkUpdate.do offers (as "pver"/"purl"), set by a test; null: none. */
    public byte[] pluginFile;
    /**
     * Compared by string equality with the app's current plugin version in noss/checkUpdate.do.
     */
    public String pluginFileVersion;
    /**
     * Read by getRedPointNews.do as noticeCount; getAppNotice.do resets the caller's entry to 0.
     */
    public final Map<Long, Integer> unreadNotices = new HashMap<>();
    /**
     * Recipient id to the one gift waiting to be accepted. A later buyGood or day-7 sign-in
     * replaces it, and acceptGift.do removes it.
     */
    public final Map<Long, Map<String, Object>> receivedGifts = new HashMap<>();
    /**
     * Seed order is kept. The first entry is the reward of day 7 of the sign-in cycle, so
     * signIn.do needs at least one good.
     */
    public final Map<Long, Map<String, Object>> goods = new LinkedHashMap<>();
    public final Map<Long, Map<String, Object>> presents = new LinkedHashMap<>();
    public final Map<Long, Map<String, Object>> themes = new LinkedHashMap<>();
    /** The newest app version the version check reports (decimal versionCode as a String). */
    public String appVersion;
    /**
     * One counter for new user ids, reply ids, order ids and thumbnail names, raised before each
     * use. The first registered user gets 100001.
     */
    public long nextId = 100000;

    /**
     * Path suffix to handler. handle() picks among the entries by length, not by insertion order.
     */
    private final Map<String, Function<Req, Map<String, Object>>> routes = new LinkedHashMap<>();
    /**
     * Unseeded, so suggested names and verification codes differ from run to run; tests read codes
     * through codeFor.
     */
    private final Random random = new Random();

    /**
     * The seed must hold the arrays users, hosts, goods, presents, themes and appointments and the
     * objects update and defaultLocation; a missing one throws here. seed is assigned first
     * because readUser reads defaultLocation from it.
     */
    public Backend(String seedJson) {
        seed = JsonParser.parseString(seedJson).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            UserRec u = readUser(e.getAsJsonObject());
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("hosts")) {
            UserRec u = readUser(e.getAsJsonObject());
            u.isHost = true;
            users.put(u.id, u);
        }
        for (JsonElement e : seed.getAsJsonArray("goods")) {
            Map<String, Object> m = toMap(e.getAsJsonObject());
            goods.put(num(m.get("id")).longValue(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("presents")) {
            Map<String, Object> m = toMap(e.getAsJsonObject());
            presents.put(num(m.get("id")).longValue(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("themes")) {
            Map<String, Object> m = toMap(e.getAsJsonObject());
            themes.put(num(m.get("id")).longValue(), m);
        }
        for (JsonElement e : seed.getAsJsonArray("appointments")) {
            JsonObject o = e.getAsJsonObject();
            Appointment a = new Appointment();
            a.id = o.get("appointmentId").getAsLong();
            a.sponsor = o.get("sponsor").getAsLong();
            a.theme = o.get("theme").getAsString();
            a.description = o.get("description").getAsString();
            a.location = o.get("location").getAsString();
            a.timeType = o.get("timeType").getAsInt();
            // dayOffset is in days from the moment of loading. For example, 2 gives now +
            // 172800000 ms, and a negative offset gives a past appointment that openAppointmentOf
            // never reports.
            a.date = System.currentTimeMillis() + o.get("dayOffset").getAsLong() * 86400000L;
            a.charge = o.get("charge").getAsDouble();
            a.dateType = o.get("dateType").getAsInt();
            a.dateTypeName = o.get("dateTypeName").getAsString();
            a.payType = o.get("payType").getAsInt();
            appointments.put(a.id, a);
        }
        // Kept as a mutable field so a test can raise it; updateVersions.do reads this field, not
        // the seed.
        appVersion = seed.getAsJsonObject("update").get("version").getAsString();
        registerRoutes();
    }

    // ================================================================ plumbing

    /** One request: its parameters, the Host it was sent to and the user its userId/token name. */
    public final class Req {
        /**
         * The raw request parameters. Missing keys are read as "" through s(), or as the default
         * through l() and i().
         */
        public final Map<String, String> p;
        final String host;
        /**
         * null when neither token nor session is given, when the token is unknown, or when a
         * non-empty userId names someone other than the token's owner.
         */
        public final UserRec me;

        Req(Map<String, String> p, String host) {
            this.p = p;
            this.host = host;
            UserRec user = null;
            // A "token" key wins even when its value is empty. Then session is ignored and the
            // caller counts as logged out.
            String token = p.containsKey("token") ? p.get("token") : p.get("session");
            if (token != null && tokens.containsKey(token)) {
                user = users.get(tokens.get(token));
                String userId = p.get("userId");
                // For example, token T belongs to 100001 and userId=100002 is sent: me becomes
                // null and userRoute answers needLogin.
                if (userId != null && !userId.isEmpty() && !userId.equals(String.valueOf(user.id))) {
                    user = null;
                }
            }
            this.me = user;
        }

        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        /**
         * Trims, then parses a whole number. A missing, empty or decimal value ("12.5") gives def.
         */
        long l(String key, long def) {
            try {
                return Long.parseLong(s(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * Narrows the long with a cast, so values beyond int range wrap instead of falling back to
         * def.
         */
        int i(String key, int def) {
            return (int) l(key, def);
        }

        String url(String relative) {
            if (relative == null || relative.isEmpty() || relative.startsWith("http")) {
                return relative;
            }
            return "http://" + host + "/" + relative;
        }
    }

    /** The answer to path, or null when the path is not one of the server's. */
    public synchronized Map<String, Object> handle(String path, Map<String, String> params, String host) {
        // A route matches the whole path or a tail that starts after a "/", so
        // "/api/getServerTime.do" matches but "/xgetServerTime.do" does not. The longest matching
        // route wins. The method is synchronized on this object, the lock tests hold while they
        // change fields.
        String route = null;
        for (String r : routes.keySet()) {
            if ((path.endsWith("/" + r) || path.equals(r)) && (route == null || r.length() > route.length())) {
                route = r;
            }
        }
        if (route == null) {
            return null;
        }
        // A new Req is built per call, so "me" reflects the tokens map at the moment of the
        // request.
        return routes.get(route).apply(new Req(params, host));
    }

    /** A stored or generated image (GET .../img/...), or null. */
    public synchronized byte[] file(String path) {
        // The plugin download is served only while a test has set pluginFile; otherwise the path
        // falls through to the image lookup.
        if (path.endsWith("/plugin/boblive.apk") && pluginFile != null) {
            return pluginFile;
        }
        int at = path.indexOf("/img/");
        if (at < 0) {
            return null;
        }
        // Keeps "img/..." from the first "/img/" on, so "/x/img/u100001.png" looks up
        // "img/u100001.png", the form used in avatars and files.
        String name = path.substring(at + 1);
        byte[] stored = files.get(name);
        // Any image name that was not stored still gets bytes from Png.square, seeded by the
        // name's hash, so the same name always gives the same image.
        return stored != null ? stored : Png.square(name.hashCode());
    }

    /**
     * Takes alternating keys and values and keeps their order; null values stay in the map. An odd
     * number of arguments throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * ret and msg come first; a "msg" among kv replaces the empty message but keeps its first
     * position.
     */
    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map("ret", 0, "msg", "");
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> fail(int ret, String msg) {
        return map("ret", ret, "msg", msg);
    }

    static Map<String, Object> result(Object result) {
        return map("ret", 0, "msg", "", "result", result);
    }

    static Map<String, Object> needLogin() {
        return fail(-1, "请先登录");
    }

    /**
     * A value that is not a Number is parsed from its string form, so "12" gives 12.0. A null or
     * non-numeric value throws NumberFormatException.
     */
    static Number num(Object o) {
        return o instanceof Number ? (Number) o : Double.valueOf(String.valueOf(o));
    }

    static Map<String, Object> toMap(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            m.put(e.getKey(), toJava(e.getValue()));
        }
        return m;
    }

    static Object toJava(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            return toMap(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement x : e.getAsJsonArray()) {
                list.add(toJava(x));
            }
            return list;
        }
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            // Whole numbers below 1e15 become Long and all others Double. For example, 3.0 becomes
            // 3L and 2.5 stays 2.5, so str() of a seeded id reads "3", not "3.0".
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
        }
        return e.getAsString();
    }

    @SuppressWarnings("unchecked")
    private UserRec readUser(JsonObject o) {
        Map<String, Object> m = toMap(o);
        UserRec u = new UserRec();
        u.id = num(m.get("userId")).longValue();
        u.nickname = (String) m.get("nickname");
        u.sex = num(m.get("sex")).intValue();
        u.age = num(m.get("age")).intValue();
        u.avatar = (String) m.get("avatar");
        JsonObject loc = seed.getAsJsonObject("defaultLocation");
        u.province = m.containsKey("province") ? (String) m.get("province") : loc.get("province").getAsString();
        u.city = m.containsKey("city") ? (String) m.get("city") : loc.get("city").getAsString();
        u.lat = m.containsKey("lat") ? num(m.get("lat")).doubleValue() : loc.get("lat").getAsDouble();
        u.lng = m.containsKey("lng") ? num(m.get("lng")).doubleValue() : loc.get("lng").getAsDouble();
        u.signature = str(m.get("signature"));
        u.constellation = str(m.get("constellation"));
        u.occupation = m.containsKey("occupation") ? str(m.get("occupation")) : str(m.get("job"));
        u.emotionalState = str(m.get("emotional_state"));
        if (m.get("temperament") instanceof String) {
            u.temperamentTag = (String) m.get("temperament");
        } else if (m.get("temperament") != null) {
            u.temperament = num(m.get("temperament")).intValue();
        }
        u.maritalStatus = m.containsKey("maritalStatus") ? num(m.get("maritalStatus")).intValue() : 1;
        u.height = m.containsKey("height") ? num(m.get("height")).doubleValue() : 0;
        u.weight = m.containsKey("weight") ? num(m.get("weight")).doubleValue() : 0;
        u.online = m.containsKey("online") ? num(m.get("online")).intValue() : 0;
        u.vip = m.containsKey("vip") ? num(m.get("vip")).intValue() : 0;
        u.weekConsume = m.containsKey("weekConsume") ? num(m.get("weekConsume")).doubleValue() : 0;
        u.liveStatus = m.containsKey("liveStatus") ? num(m.get("liveStatus")).intValue() : 0;
        u.price = m.containsKey("price") ? num(m.get("price")).doubleValue() : 0;
        if (m.get("pics") != null) {
            u.pics = (List<Map<String, Object>>) m.get("pics");
        }
        if (m.get("videos") != null) {
            u.videos = (List<Map<String, Object>>) m.get("videos");
        }
        if (m.get("photos") != null) {
            u.photos = (List<Map<String, Object>>) m.get("photos");
        }
        if (m.get("dynamics") != null) {
            u.dynamics = (List<Map<String, Object>>) m.get("dynamics");
        }
        if (m.get("wantGo") != null) {
            // Converted to Long one by one, since toJava may yield Long or Double and the theme
            // lookups need Long keys.
            for (Object id : (List<Object>) m.get("wantGo")) {
                u.wantGo.add(num(id).longValue());
            }
        }
        u.video = (Map<String, Object>) m.get("video");
        return u;
    }

    static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    /**
     * Builds a fresh formatter per call and formats in ZONE.
     */
    static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(ZONE);
        return f.format(new Date(millis));
    }

    /**
     * Great-circle (haversine) distance on a sphere of radius 6371000 m, rounded to whole metres.
     * For example, 0.01 degrees of latitude gives 1112.
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(2 * r * Math.asin(Math.sqrt(a)));
    }

    JsonObject config() {
        return seed.getAsJsonObject("config");
    }

    /** Issues a new login token and IM token for u, registering the IM token with the IM stand-in. */
    void issueTokens(UserRec u) {
        // Dropping the old token means only the newest login token resolves. Old IM tokens stay in
        // imTokens, and the new one is also registered with io.rong.imlib.ImServer.
        if (u.token != null) {
            tokens.remove(u.token);
        }
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.rcToken = "im-" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, u.id);
        imTokens.put(u.rcToken, u.id);
        io.rong.imlib.ImServer.registerToken(u.rcToken, String.valueOf(u.id));
    }

    /**
     * Takes the id from ++nextId, names the user with a fixed prefix plus the id when no nickname
     * is given, and places the user at defaultLocation. The avatar gets a name that file() serves
     * as a generated image, and the seed's newUser amounts are credited. Tokens are issued last.
     */
    UserRec newUser(String nickname, int sex, String birthday) {
        UserRec u = new UserRec();
        u.id = ++nextId;
        u.nickname = nickname == null || nickname.isEmpty() ? "用户" + u.id : nickname;
        u.sex = sex;
        u.birthday = birthday;
        u.age = ageOf(birthday);
        JsonObject loc = seed.getAsJsonObject("defaultLocation");
        u.province = loc.get("province").getAsString();
        u.city = loc.get("city").getAsString();
        u.lat = loc.get("lat").getAsDouble();
        u.lng = loc.get("lng").getAsDouble();
        u.avatar = "img/u" + u.id + ".png";
        u.online = 1;
        JsonObject gift = seed.getAsJsonObject("newUser");
        u.fcoin = gift.get("fcoin").getAsDouble();
        u.coin = gift.get("coin").getAsDouble();
        u.stamp = gift.get("stamp").getAsInt();
        users.put(u.id, u);
        issueTokens(u);
        return u;
    }

    /**
     * Counts the difference in years and subtracts one when today's day of the year is before the
     * birth day of the year. For example, birth day 200 and today day 150 with a year difference
     * of 24 give 23. A null or unparsable birthday gives 0.
     */
    static int ageOf(String birthday) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(ZONE);
            Calendar born = Calendar.getInstance(ZONE);
            born.setTime(f.parse(birthday));
            Calendar now = Calendar.getInstance(ZONE);
            int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }
            return age;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * A positive vip counts only while vipEndTime is 0 or still in the future.
     */
    boolean isVip(UserRec u) {
        return u.vip > 0 && (u.vipEndTime == 0 || u.vipEndTime > System.currentTimeMillis());
    }

    /** The fields of bean.User (ResponseParser.readUser) for u, as seen by viewer. */
    Map<String, Object> userJson(Req r, UserRec u, UserRec viewer) {
        Map<String, Object> m = map("userId", u.id, "nickname", u.nickname, "avatar", r.url(u.avatar),
                "avatarLarge", r.url(u.avatar), "sex", u.sex, "age", u.age, "birthday", u.birthday,
                "province", u.province, "city", u.city, "signature", u.signature, "constellation", u.constellation,
                "occupation", u.occupation, "vipLevel", isVip(u) ? 1 : 0, "vip", isVip(u) ? 1 : 0,
                "vipEndTime", u.vipEndTime == 0 ? null : u.vipEndTime, "temperament", u.temperament,
                "onlineState", u.online, "maritalStatus", u.maritalStatus, "height", u.height, "weight", u.weight,
                "fansCount", fansOf(u.id), "accountType", u.phone == null ? 0 : 1, "phone", u.phone);
        if (viewer == u) {
            m.put("coin", u.coin);
            m.put("fcoin", u.fcoin);
            m.put("stamp", u.stamp);
        } else {
            JsonObject loc = seed.getAsJsonObject("defaultLocation");
            double lat = viewer != null ? viewer.lat : loc.get("lat").getAsDouble();
            double lng = viewer != null ? viewer.lng : loc.get("lng").getAsDouble();
            m.put("distance", distance(lat, lng, u.lat, u.lng));
            m.put("sayHelloState", viewer != null && greetings.contains(viewer.id + ">" + u.id) ? 0 : 1);
            m.put("dateState", openAppointmentOf(u.id) != null ? 1 : 0);
            m.put("appointmentId", openAppointmentOf(u.id) == null ? null : openAppointmentOf(u.id).id);
            m.put("messageCount", viewer == null ? 0 : countGreetings(u.id + ">" + viewer.id));
        }
        return m;
    }

    /**
     * Because of the ">" in the suffix, a key "x>15" is not counted for id 5.
     */
    int fansOf(long id) {
        int n = 0;
        for (String f : follows) {
            if (f.endsWith(">" + id)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Counts exact matches, so a greeting sent three times counts as 3.
     */
    int countGreetings(String key) {
        int n = 0;
        for (String g : greetings) {
            if (g.equals(key)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the first match in insertion order.
     */
    Appointment openAppointmentOf(long userId) {
        for (Appointment a : appointments.values()) {
            if (a.sponsor == userId && a.status == 0 && a.date > System.currentTimeMillis()) {
                return a;
            }
        }
        return null;
    }

    /** The host list keys of CallingData.parseFromJson. */
    Map<String, Object> hostListJson(Req r, UserRec h, UserRec viewer) {
        List<Object> pics = new ArrayList<>();
        for (Map<String, Object> pic : h.pics) {
            pics.add(map("mImgType", pic.get("mImgType"), "mSmallImg", r.url(str(pic.get("img"))),
                    "mBigImg", r.url(str(pic.get("img")))));
        }
        List<Object> videos = new ArrayList<>();
        for (Map<String, Object> v : h.videos) {
            videos.add(map("id", v.get("id"), "url", r.url(str(v.get("url"))),
                    "firstFrame", r.url(str(v.get("firstFrame"))), "type", v.get("type")));
        }
        JsonObject loc = seed.getAsJsonObject("defaultLocation");
        double lat = viewer != null ? viewer.lat : loc.get("lat").getAsDouble();
        double lng = viewer != null ? viewer.lng : loc.get("lng").getAsDouble();
        String firstVideo = h.videos.isEmpty() ? "" : r.url(str(h.videos.get(0).get("url")));
        return map("host", 1, "id", String.valueOf(h.id), "userId", h.id, "nickname", h.nickname,
                "age", String.valueOf(h.age), "sex", h.sex, "temperament", h.temperamentTag,
                "signature", h.signature, "liveId", "live" + h.id, "single_chat_price", String.valueOf((long) h.price),
                "avatar", r.url(h.avatar), "miniAvatar", r.url(h.avatar), "ryId", String.valueOf(h.id),
                "url", firstVideo, "distance", String.format(Locale.US, "%.1f", distance(lat, lng, h.lat, h.lng) / 1000),
                "isVip", "1", "liveStatus", h.liveStatus, "isLive", h.liveStatus == 2 ? 1 : 0,
                "randomKey", (int) (h.id % 97), "pic", pics, "video", videos);
    }

    /**
     * Keeps hosts in users order and drops those the viewer blocked; a null viewer sees all hosts.
     */
    List<UserRec> hostsFor(UserRec viewer) {
        List<UserRec> hosts = new ArrayList<>();
        for (UserRec u : users.values()) {
            if (u.isHost && (viewer == null || !blacks.contains(viewer.id + ">" + u.id))) {
                hosts.add(u);
            }
        }
        return hosts;
    }

    /**
     * Pages start at 1, and a page index of 0 or less reads as page 1. With 45 items, page 3
     * returns indexes 40-44 and page 4 returns an empty list. The result is a copy, so callers may
     * sort it.
     */
    static <T> List<T> page(List<T> all, int pageIndex, int pageSize) {
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    // ================================================================ routes

    private void route(String path, Function<Req, Map<String, Object>> handler) {
        routes.put(path, handler);
    }

    /** As route, for paths that need the logged-in user. */
    private void userRoute(String path, Function<Req, Map<String, Object>> handler) {
        routes.put(path, r -> r.me == null ? needLogin() : handler.apply(r));
    }

    private void registerRoutes() {
        registerStartRoutes();
        registerUserRoutes();
        registerDateRoutes();
        registerPayRoutes();
        registerHostRoutes();
    }

    private void registerStartRoutes() {
        route("getServerTime.do", r -> {
            long now = System.currentTimeMillis();
            SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            full.setTimeZone(ZONE);
            return ok("time", now, "time1", full.format(new Date(now)), "time4", day(now));
        });
        // Each seed nickname gets a random suffix from 100 to 999, and the whole list is shuffled.
        route("getRandomName.do", r -> {
            List<String> names = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("nicknames")) {
                names.add(e.getAsString() + (100 + random.nextInt(900)));
            }
            Collections.shuffle(names, random);
            return ok("names", names, "isOpenPhoneRegister", seed.get("isOpenPhoneRegister").getAsBoolean(),
                    "isOpenFemaleRegister", seed.get("isOpenFemaleRegister").getAsBoolean());
        });
        // Every call creates a new account; nothing checks for duplicates. sex defaults to 1. The
        // reply carries tokens, the user's own fields and a success message.
        route("oneKeyRegist.do", r -> {
            if (r.s("birthday").isEmpty()) {
                return fail(1, "请选择年龄");
            }
            UserRec u = newUser(r.s("nickName"), r.i("sex", 1), r.s("birthday"));
            Map<String, Object> m = ok("token", u.token, "rctoken", u.rcToken);
            m.putAll(userJson(r, u, u));
            m.put("msg", "注册成功");
            return m;
        });
        // A number is accepted only as "1" followed by ten digits. The code is zero-padded, so
        // 4821 becomes "004821", and a new request replaces the previous code.
        route("requestVerificationCode.do", r -> {
            String phone = r.s("phone");
            if (!phone.matches("1\\d{10}")) {
                return fail(1, "手机号码格式不正确");
            }
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            phoneCodes.put(phone, code);
            return ok("msg", "验证码已发送");
        });
        route("registerByPhone.do", r -> {
            String phone = r.s("phone");
            // Checks run in this order: code, phone already taken, then password length. The code
            // is removed only on success, so it can be retried after a short password.
            if (!r.s("code").equals(phoneCodes.get(phone))) {
                return fail(1, "验证码错误");
            }
            if (userByPhone(phone) != null) {
                return fail(2, "该手机号已注册");
            }
            if (r.s("password").length() < 6) {
                return fail(3, "密码至少6位");
            }
            phoneCodes.remove(phone);
            UserRec u = newUser(null, 1, null);
            u.phone = phone;
            u.password = r.s("password");
            Map<String, Object> m = ok("token", u.token, "rctoken", u.rcToken);
            m.putAll(userJson(r, u, u));
            m.put("msg", "注册成功");
            return m;
        });
        // Checks login itself rather than through userRoute. Only non-empty parameters change
        // fields. An avatar given as an http URL is later left as is by Req.url.
        route("completeUserInfo.do", r -> {
            UserRec u = r.me;
            if (u == null) {
                return needLogin();
            }
            if (!r.s("nickName").isEmpty()) {
                u.nickname = r.s("nickName");
            }
            if (!r.s("sex").isEmpty()) {
                u.sex = r.i("sex", u.sex);
            }
            if (!r.s("age").isEmpty()) {
                u.age = r.i("age", u.age);
            }
            if (!r.s("avatar").isEmpty()) {
                u.avatar = r.s("avatar");
            }
            if (!r.s("province").isEmpty()) {
                u.province = r.s("province");
            }
            if (!r.s("city").isEmpty()) {
                u.city = r.s("city");
            }
            Map<String, Object> m = ok("token", u.token, "rctoken", u.rcToken);
            m.putAll(userJson(r, u, u));
            return m;
        });
        userRoute("bindPhone.do", r -> bindPhone(r, false));
        userRoute("checkBindPhone.do", r -> bindPhone(r, true));
        userRoute("getBindPhoneState.do", r -> {
            boolean bound = r.me.phone != null;
            return ok("bind_phone_number", bound ? r.me.phone : "",
                    "bind_guide", bound ? 0 : config().get("bindGuide").getAsInt(),
                    "bind_phone_content", bound ? "" : config().get("bindPhoneContent").getAsString());
        });
        userRoute("changePassword.do", r -> {
            if (r.me.password != null && !r.me.password.equals(r.s("oldPassword"))) {
                return fail(1, "原密码错误");
            }
            if (r.s("newPassword").length() < 6) {
                return fail(2, "新密码至少6位");
            }
            r.me.password = r.s("newPassword");
            return ok("msg", "密码修改成功");
        });
        // toMap copies the seed config, so the removals and puts do not touch the seed. The seed
        // config needs a callConfig object, because put on a missing one throws. todayReplyCount
        // and replyDateCount carry the same repliesToday count.
        userRoute("refreshMyDataConfig.do", r -> {
            Map<String, Object> config = toMap(config());
            config.remove("bindGuide");
            config.remove("bindPhoneContent");
            boolean mustBind = config().get("phoneBindRequired").getAsBoolean() && r.me.phone == null;
            config.put("bindPhoneFlag", mustBind ? 1 : 0);
            @SuppressWarnings("unchecked")
            Map<String, Object> call = (Map<String, Object>) config.get("callConfig");
            call.put("account", String.valueOf(r.me.id));
            config.put("todayReplyCount", repliesToday(r.me.id));
            config.put("replyDateCount", repliesToday(r.me.id));
            config.put("agreeDateCount", agreedToday(r.me.id));
            return ok("config", config);
        });
        userRoute("getRedPointNews.do", r -> ok("commentCount", 0, "praiseCount", 0,
                "noticeCount", unreadNotices.getOrDefault(r.me.id, 0), "newTip", false, "tipRead", true,
                "stampNum", r.me.stamp));
        // Answers in a different shape, with status and message instead of ret and msg. It uses
        // the logged-in user's stored place, or defaultLocation without a user. district falls
        // back to the default when the user has none.
        route("getServerLocation.do", r -> {
            JsonObject loc = seed.getAsJsonObject("defaultLocation");
            double lat = r.me != null ? r.me.lat : loc.get("lat").getAsDouble();
            double lng = r.me != null ? r.me.lng : loc.get("lng").getAsDouble();
            String province = r.me != null ? r.me.province : loc.get("province").getAsString();
            String city = r.me != null ? r.me.city : loc.get("city").getAsString();
            String district = r.me != null && r.me.district != null ? r.me.district : loc.get("district").getAsString();
            return map("status", 0, "message", "query ok", "result", map("location", map("lat", lat, "lng", lng),
                    "ad_info", map("province", province, "city", city, "district", district)));
        });
        // latitude is stored before longitude is parsed, so a valid latitude with a bad longitude
        // changes lat and still fails.
        userRoute("reportLocation.do", r -> {
            try {
                r.me.lat = Double.parseDouble(r.s("latitude"));
                r.me.lng = Double.parseDouble(r.s("longitude"));
            } catch (NumberFormatException e) {
                return fail(1, "位置无效");
            }
            if (!r.s("province").isEmpty()) {
                r.me.province = r.s("province");
            }
            if (!r.s("city").isEmpty()) {
                r.me.city = r.s("city");
            }
            if (!r.s("district").isEmpty()) {
                r.me.district = r.s("district");
            }
            return ok();
        });
        // The download url is made absolute against the request's Host, and platform is echoed
        // back.
        route("updateVersions.do", r -> {
            JsonObject update = seed.getAsJsonObject("update");
            return ok("version", appVersion, "content", update.get("content").getAsString(),
                    "forceUpdate", update.get("forceUpdate").getAsBoolean(), "url", r.url(update.get("url").getAsString()),
                    "platform", r.s("platform"));
        });
        route("uploadActivateData.do", r -> {
            activations.add(new LinkedHashMap<>(r.p));
            return ok();
        });
        route("uploadOCPAActivateData.do", r -> {
            Map<String, String> m = new LinkedHashMap<>(r.p);
            m.put("kind", "ocpa");
            activations.add(m);
            return ok();
        });
        userRoute("feedback.do", r -> {
            if (r.s("content").trim().isEmpty()) {
                return fail(1, "请输入反馈内容");
            }
            feedbacks.add(r.me.id + ":" + r.s("content"));
            return ok("msg", "感谢您的反馈");
        });
        // type defaults to 2. The unread count is reset only when a seed notice of that type
        // exists; otherwise an empty notice comes back.
        userRoute("getAppNotice.do", r -> {
            int type = r.i("type", 2);
            for (JsonElement e : seed.getAsJsonArray("notices")) {
                if (e.getAsJsonObject().get("type").getAsInt() == type) {
                    unreadNotices.put(r.me.id, 0);
                    return ok("notice", map("type", type, "content", e.getAsJsonObject().get("content").getAsString()));
                }
            }
            return ok("notice", map("type", type, "content", ""));
        });
        // At most one sign-in per GMT+8 day. The streak is the run of consecutive days ending
        // today, and the reward cycles through 7 days: streak 9 gives day (8 % 7) + 1 = 2, worth
        // 20 fcoin. Day 3 also adds a stamp and reports type -1, and day 7 gives the first good as
        // a pending gift. sign_num counts every day ever signed.
        userRoute("signIn.do", r -> {
            List<String> days = signDays.computeIfAbsent(r.me.id, k -> new ArrayList<>());
            String today = day(System.currentTimeMillis());
            if (days.contains(today)) {
                return fail(2, "今天已经签到过了");
            }
            days.add(today);
            int streak = streak(days);
            int dayOfCycle = (streak - 1) % 7 + 1;
            Map<String, Object> sign;
            if (dayOfCycle == 7) {
                Map<String, Object> g = goods.values().iterator().next();
                sign = map("type", 1, "coins", 0, "count", streak, "name", g.get("name"), "imageUrl", r.url(str(g.get("image"))));
                receivedGifts.put(r.me.id, g);
            } else {
                int coins = dayOfCycle * 10;
                r.me.fcoin += coins;
                boolean withStamp = dayOfCycle == 3;
                if (withStamp) {
                    r.me.stamp += 1;
                }
                sign = map("type", withStamp ? -1 : 0, "coins", coins, "count", streak, "name", coins + "银币",
                        "imageUrl", "");
            }
            return ok("msg", "签到成功", "sign", sign, "sign_num", days.size(), "fcoin", r.me.fcoin);
        });
        // Walks seven days from the Monday the calendar is set to. sign_num here counts only
        // signed days of that week, unlike signIn.do's total.
        userRoute("signLogRequest.do", r -> {
            List<String> days = signDays.computeIfAbsent(r.me.id, k -> new ArrayList<>());
            Calendar c = Calendar.getInstance(ZONE);
            String today = day(c.getTimeInMillis());
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            List<Object> logs = new ArrayList<>();
            int signed = 0;
            for (int i = 0; i < 7; i++) {
                String d = day(c.getTimeInMillis());
                boolean done = days.contains(d);
                if (done) {
                    signed++;
                }
                logs.add(map("date", d, "status", done ? 1 : 0, "today", d.equals(today)));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            return ok("sign_num", signed, "signLogs", logs);
        });
    }

    /**
     * Counts back from today while each day is present. If today and yesterday are present but not
     * the day before, the result is 2; without today it is 0.
     */
    int streak(List<String> days) {
        int n = 0;
        long t = System.currentTimeMillis();
        while (days.contains(day(t - n * 86400000L))) {
            n++;
        }
        return n;
    }

    UserRec userByPhone(String phone) {
        for (UserRec u : users.values()) {
            if (phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    Map<String, Object> bindPhone(Req r, boolean withUser) {
        String phone = r.s("phone");
        UserRec owner = userByPhone(phone);
        // The owner is looked up before the format check, but a bad format still fails first, with
        // ret 1.
        if (!phone.matches("1\\d{10}")) {
            return fail(1, "手机号码格式不正确");
        }
        // Completing the phone of an account without one (accountType 0) asks no code (PhoneBoundCheckActivity).
        boolean codeless = withUser && r.me.phone == null && r.s("code").isEmpty();
        if (!codeless && !r.s("code").equals(phoneCodes.get(phone))) {
            return fail(2, "验证码错误");
        }
        // Binding the phone the caller already owns passes. A phone owned by another account fails
        // even with a valid code.
        if (owner != null && owner != r.me) {
            return fail(3, "该手机号已绑定其他账号");
        }
        phoneCodes.remove(phone);
        r.me.phone = phone;
        if (!r.s("password").isEmpty()) {
            r.me.password = r.s("password");
        }
        Map<String, Object> m = ok("msg", "绑定成功", "bind_phone_number", phone);
        if (withUser) {
            m.put("token", r.me.token);
            m.put("rctoken", r.me.rcToken);
            m.putAll(userJson(r, r.me, r.me));
        }
        return m;
    }

    private void registerUserRoutes() {
        // showSex 2 (the default) keeps both sexes. Users the caller blocked and the caller
        // themself are left out, and the rest are sorted nearest first. With 45 matches, page 2
        // gives hasMore (40 < 45) and nextPage "3"; page 3 gives hasMore false and nextPage "3"
        // again.
        userRoute("getNearbyList.do", r -> {
            int showSex = r.i("showSex", 2);
            List<UserRec> all = new ArrayList<>();
            for (UserRec u : users.values()) {
                if (u == r.me || blacks.contains(r.me.id + ">" + u.id) || (showSex != 2 && u.sex != showSex)) {
                    continue;
                }
                all.add(u);
            }
            final UserRec me = r.me;
            all.sort(Comparator.comparingDouble(u -> distance(me.lat, me.lng, u.lat, u.lng)));
            int pageIndex = Math.max(1, r.i("pageIndex", 1));
            List<UserRec> page = page(all, pageIndex, PAGE_SIZE);
            boolean hasMore = pageIndex * PAGE_SIZE < all.size();
            List<Object> list = new ArrayList<>();
            for (UserRec u : page) {
                list.add(u.isHost ? hostListJson(r, u, me) : userJson(r, u, me));
            }
            return ok("list", list, "hasMore", hasMore, "nextPage", String.valueOf(hasMore ? pageIndex + 1 : pageIndex));
        });
        // Pages by id rather than by page number. It matches a nickname substring or the exact id
        // among ids above lastId, sorted ascending. With pageSize 2 and matches 5, 7 and 9, it
        // returns 5 and 7, hasMore true and nextPage "7". The next call, with lastId 7, returns 9.
        userRoute("searchRequest.do", r -> {
            String keyword = r.s("keyword").trim();
            if (keyword.isEmpty()) {
                return fail(1, "请输入搜索内容");
            }
            long lastId = r.l("lastId", 0);
            int pageSize = Math.max(1, r.i("pageSize", PAGE_SIZE));
            List<UserRec> found = new ArrayList<>();
            for (UserRec u : users.values()) {
                if (u != r.me && u.id > lastId && (u.nickname.contains(keyword) || String.valueOf(u.id).equals(keyword))) {
                    found.add(u);
                }
            }
            found.sort(Comparator.comparingLong(u -> u.id));
            List<Object> list = new ArrayList<>();
            for (UserRec u : found.subList(0, Math.min(pageSize, found.size()))) {
                list.add(u.isHost ? hostListJson(r, u, r.me) : userJson(r, u, r.me));
            }
            boolean hasMore = found.size() > pageSize;
            String next = list.isEmpty() ? String.valueOf(lastId) : String.valueOf(found.get(list.size() - 1).id);
            return ok("list", list, "hasMore", hasMore, "nextPage", next);
        });
        // Every photo shares the same blurred image. Only the first dynamic, the first open
        // appointment and the first wanted theme are included; a theme id missing from themes
        // gives null.
        userRoute("getUserHome.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            List<Object> photos = new ArrayList<>();
            for (Map<String, Object> p : u.photos) {
                photos.add(map("id", p.get("id"), "url", r.url(str(p.get("url"))), "blurUrl", r.url("img/blur.png"),
                        "privacy", p.get("privacy")));
            }
            Map<String, Object> home = map("user", userJson(r, u, r.me),
                    "video", u.video == null ? null : map("url", r.url(str(u.video.get("url"))), "cover", r.url(str(u.video.get("cover")))),
                    "followState", follows.contains(r.me.id + ">" + u.id) ? 1 : 0,
                    "blackState", blacks.contains(r.me.id + ">" + u.id) ? 1 : 0,
                    "videoCertified", u.video != null ? 1 : 0, "voiceCertified", 0, "identityCertified", 0,
                    "phoneCertified", u.phone != null ? 1 : 0, "photos", photos,
                    "dynamic", u.dynamics.isEmpty() ? null : dynamicJson(r, u.dynamics.get(0)),
                    "appointment", openAppointmentOf(u.id) == null ? null : appointmentJson(r, openAppointmentOf(u.id), r.me),
                    "wantGoTheme", u.wantGo.isEmpty() ? null : themeJson(r, themes.get(u.wantGo.get(0))));
            return ok("home", home);
        });
        // Needs no login and returns the id as a string.
        route("getUserInfo.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            return ok("user", map("userId", String.valueOf(u.id), "nickname", u.nickname, "avatar", r.url(u.avatar)));
        });
        userRoute("follow.do", r -> relation(r, follows, true, "关注成功"));
        userRoute("addBlack.do", r -> relation(r, blacks, true, "拉黑成功"));
        userRoute("cancelBlack.do", r -> relation(r, blacks, false, "取消成功"));
        // Only the target's existence is checked, and repeat reports are all kept.
        userRoute("report.do", r -> {
            if (!users.containsKey(r.l("targetId", -1))) {
                return fail(1, "用户不存在");
            }
            reports.add(r.me.id + ">" + r.s("targetId"));
            return ok("msg", "举报成功");
        });
        // lastId defaults to Long.MAX_VALUE, so the first call returns every dynamic. Later calls
        // return those with smaller ids, and hasMore is false in every case.
        userRoute("getDynamics.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            long lastId = r.l("lastId", Long.MAX_VALUE);
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> d : u.dynamics) {
                if (num(d.get("dynamicId")).longValue() < lastId) {
                    list.add(dynamicJson(r, d));
                }
            }
            return ok("list", list, "hasMore", false, "nextPage", "0");
        });
        // Unknown theme ids give null entries in the list.
        userRoute("getWantGoList.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            List<Object> list = new ArrayList<>();
            for (Long id : u.wantGo) {
                list.add(themeJson(r, themes.get(id)));
            }
            return ok("list", list);
        });
        // ids and extraIds are comma lists merged into one set. They are compared with str() of
        // each photo id, which for a seeded whole number reads "3". The call fails only when
        // nothing was removed.
        userRoute("deletePhotos.do", r -> {
            Set<String> ids = new HashSet<>();
            for (String key : new String[] {"ids", "extraIds"}) {
                for (String id : r.s(key).split(",")) {
                    if (!id.trim().isEmpty()) {
                        ids.add(id.trim());
                    }
                }
            }
            int before = r.me.photos.size();
            r.me.photos.removeIf(p -> ids.contains(str(p.get("id"))));
            if (r.me.photos.size() == before) {
                return fail(1, "照片不存在");
            }
            return ok("msg", "删除成功");
        });
        // Fails when the target has blocked the caller. Each success appends another greeting, and
        // the extra field is a hand-built JSON string naming the sender.
        userRoute("obtainSayHelloInfo.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (blacks.contains(u.id + ">" + r.me.id)) {
                return fail(2, "对方已将你拉黑");
            }
            greetings.add(r.me.id + ">" + u.id);
            String extra = "{\"extratype\":\"sayhello\",\"next_step\":\"1\",\"sender\":\"" + r.me.id + "\"}";
            return ok("msg", "打招呼成功", "greet", map("type", 1, "nextStep", 1,
                    "content", "你好，" + u.nickname, "extra", extra));
        });
        userRoute("reportSayHelloAnswer.do", r -> {
            sayHelloAnswers.add(r.me.id + ">" + r.s("targetId") + ":" + r.s("questionId") + "=" + r.s("optionId"));
            return ok("status", 1);
        });
        // Without a positive mode this only reads the status. With one, it records the request as
        // "2" if the target had asked the caller first, else "1". A later request by the target
        // does not update the caller's entry.
        userRoute("requestContact.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            String key = r.me.id + ">" + u.id;
            int mode = r.i("mode", -1);
            if (mode > 0) {
                contacts.put(key, contacts.containsKey(u.id + ">" + r.me.id) ? "2" : "1");
            }
            String status = contacts.containsKey(key) ? contacts.get(key) : "0";
            return ok("isonline", u.online, "status", status);
        });
        userRoute("requestAgoraState.do", r -> ok("agora", map("serviceState",
                config().getAsJsonObject("callConfig").get("enabled").getAsBoolean() ? 1 : 0)));
        // The price is voiceCallPrice for talkType 2 and callPrice otherwise. Too little fcoin
        // still answers ret 0, with agora_operation 0. No fcoin is deducted here, and the channel
        // name joins both ids with the current time.
        userRoute("requestCallTalk.do", r -> {
            UserRec u = users.get(r.l("targetId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            if (blacks.contains(u.id + ">" + r.me.id)) {
                return fail(2, "对方暂时无法接听");
            }
            double price = r.i("talkType", 1) == 2 ? config().get("voiceCallPrice").getAsDouble()
                    : config().get("callPrice").getAsDouble();
            if (r.me.fcoin < price) {
                return ok("agora_operation", 0, "msg", "银币不足，请充值", "fcoin", r.me.fcoin);
            }
            String channel = "call_" + r.me.id + "_" + u.id + "_" + System.currentTimeMillis();
            return ok("agora_operation", 1, "fcoin", r.me.fcoin, "agora", map("serviceState", 1,
                    "callerId", String.valueOf(r.me.id), "calleeId", String.valueOf(u.id), "channel", channel));
        });
        // Needs no login. Only non-hosts with weekConsume above 0 appear, highest first, and the
        // amount is cut to a whole number.
        route("rankingList.do", r -> {
            List<UserRec> all = new ArrayList<>();
            for (UserRec u : users.values()) {
                if (!u.isHost && u.weekConsume > 0) {
                    all.add(u);
                }
            }
            all.sort((a, b) -> Double.compare(b.weekConsume, a.weekConsume));
            List<Object> list = new ArrayList<>();
            for (UserRec u : all) {
                list.add(map("userId", u.id, "nickname", u.nickname, "consumeAmount", String.valueOf((long) u.weekConsume),
                        "avatar", r.url(u.avatar), "vipLevel", isVip(u) ? 1 : 0));
            }
            return ok("ranking", list);
        });
    }

    /**
     * Unknown targets and the caller themself fail with ret 1. Adding is idempotent because the
     * collection is a set. Removing a key that is not there fails with ret 2.
     */
    Map<String, Object> relation(Req r, Set<String> set, boolean add, String msg) {
        UserRec u = users.get(r.l("targetId", -1));
        if (u == null || u == r.me) {
            return fail(1, "用户不存在");
        }
        String key = r.me.id + ">" + u.id;
        if (add) {
            set.add(key);
        } else if (!set.remove(key)) {
            return fail(2, "操作失败");
        }
        return ok("msg", msg);
    }

    /**
     * thumbUrl repeats url. A missing time gives day(0), the epoch day in GMT+8. videoCover is the
     * first picture's url or "".
     */
    Map<String, Object> dynamicJson(Req r, Map<String, Object> d) {
        List<Object> pictures = new ArrayList<>();
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> pics = (List<Map<String, Object>>) d.get("pictures");
        if (pics != null) {
            for (Map<String, Object> p : pics) {
                pictures.add(map("url", r.url(str(p.get("url"))), "thumbUrl", r.url(str(p.get("url"))), "type", p.get("type")));
            }
        }
        long time = d.get("time") == null ? 0 : num(d.get("time")).longValue();
        return map("dynamicId", d.get("dynamicId"), "mediaType", d.get("mediaType"), "content", d.get("content"),
                "replaceContent", "", "timeText", day(time), "type", d.get("mediaType"), "praiseCount", 0,
                "commentCount", 0, "pictures", pictures, "videoCover", pictures.isEmpty() ? "" : ((Map<?, ?>) pictures.get(0)).get("url"));
    }

    Map<String, Object> themeJson(Req r, Map<String, Object> t) {
        return t == null ? null : map("id", t.get("id"), "name", t.get("name"), "area", t.get("area"), "image", r.url(str(t.get("image"))));
    }

    /**
     * replyState is 1 once the viewer has replied. The sponsor must be a known user, because
     * userJson reads its fields.
     */
    Map<String, Object> appointmentJson(Req r, Appointment a, UserRec viewer) {
        int replyState = 0;
        for (Reply reply : a.replies) {
            if (viewer != null && reply.userId == viewer.id) {
                replyState = 1;
            }
        }
        UserRec sponsor = users.get(a.sponsor);
        return map("recordId", a.id, "appointmentId", a.id, "sponsor", userJson(r, sponsor, viewer),
                "description", a.description, "theme", a.theme, "date", a.date, "timeType", a.timeType,
                "location", a.location, "replyState", replyState, "status", a.status, "deleteFlag", 0,
                "charge", a.charge, "dateTypeName", a.dateTypeName, "dateType", a.dateType, "payType", a.payType);
    }

    /**
     * Counts every reply the user made, on any appointment, whose id is positive; no date is
     * checked.
     */
    int repliesToday(long userId) {
        int n = 0;
        for (Appointment a : appointments.values()) {
            for (Reply reply : a.replies) {
                if (reply.userId == userId && reply.id > 0) {
                    n++;
                }
            }
        }
        return n;
    }

    /**
     * Counts agreed replies on the appointments the user sponsored.
     */
    int agreedToday(long userId) {
        int n = 0;
        for (Appointment a : appointments.values()) {
            if (a.sponsor == userId) {
                for (Reply reply : a.replies) {
                    if (reply.agreed) {
                        n++;
                    }
                }
            }
        }
        return n;
    }

    private void registerDateRoutes() {
        // type -1 (the default) keeps all date types. An empty city keeps every appointment, and
        // so does an unknown sponsor; otherwise the sponsor's city must match.
        userRoute("getDateList.do", r -> {
            int type = r.i("type", -1);
            String city = r.s("city");
            List<Appointment> all = new ArrayList<>();
            for (Appointment a : appointments.values()) {
                UserRec sponsor = users.get(a.sponsor);
                if ((type == -1 || a.dateType == type) && (city.isEmpty() || sponsor == null || city.equals(sponsor.city))) {
                    all.add(a);
                }
            }
            int page = Math.max(1, r.i("page", 1));
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            f.setTimeZone(ZONE);
            List<Object> list = new ArrayList<>();
            for (Appointment a : page(all, page, PAGE_SIZE)) {
                UserRec sponsor = users.get(a.sponsor);
                list.add(map("id", a.id, "nickname", sponsor == null ? "" : sponsor.nickname, "theme", a.theme,
                        "description", a.description, "location", a.location, "date", f.format(new Date(a.date)),
                        "date_status", a.status));
            }
            return ok("list", list, "has_more", page * PAGE_SIZE < all.size());
        });
        // Lists non-host users whose sex differs from the caller's, optionally in one city; the
        // caller is excluded.
        userRoute("getFaceDateList.do", r -> {
            String city = r.s("city");
            List<UserRec> all = new ArrayList<>();
            for (UserRec u : users.values()) {
                if (u != r.me && !u.isHost && u.sex != r.me.sex && (city.isEmpty() || city.equals(u.city))) {
                    all.add(u);
                }
            }
            int page = Math.max(1, r.i("page", 1));
            List<Object> list = new ArrayList<>();
            for (UserRec u : page(all, page, PAGE_SIZE)) {
                list.add(map("id", u.id, "nickname", u.nickname, "age", u.age, "city", u.city, "description", u.signature));
            }
            return ok("list", list, "has_more", page * PAGE_SIZE < all.size());
        });
        // count is how many users list the theme in wantGo, found by scanning every user for each
        // theme on the page.
        userRoute("getTopicList.do", r -> {
            List<Map<String, Object>> all = new ArrayList<>(themes.values());
            int page = Math.max(1, r.i("page", 1));
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> t : page(all, page, PAGE_SIZE)) {
                long id = num(t.get("id")).longValue();
                int count = 0;
                for (UserRec u : users.values()) {
                    count += u.wantGo.contains(id) ? 1 : 0;
                }
                list.add(map("id", id, "name", t.get("name"), "description", str(t.get("area")), "count", count));
            }
            return ok("list", list, "has_more", page * PAGE_SIZE < all.size());
        });
        // Stores the caller's position only when both coordinates parse; otherwise the stored
        // location stays, apart from a latitude that already parsed.
        userRoute("getAppointmentDetail.do", r -> {
            Appointment a = appointments.get(r.l("appointmentId", -1));
            if (a == null) {
                return fail(1, "约会不存在");
            }
            try {
                r.me.lat = Double.parseDouble(r.s("latitude"));
                r.me.lng = Double.parseDouble(r.s("longitude"));
            } catch (NumberFormatException e) {
                // the stored location stays
            }
            return ok("appointment", appointmentJson(r, a, r.me));
        });
        // Checks run in order: the appointment exists, the caller is not its sponsor, the caller
        // has not replied yet, then the charge. A charge is taken from fcoin before the reply is
        // stored, and nothing refunds it.
        userRoute("addReply.do", r -> {
            Appointment a = appointments.get(r.l("dateId", -1));
            if (a == null) {
                return fail(1, "约会不存在");
            }
            if (a.sponsor == r.me.id) {
                return fail(2, "不能应约自己的约会");
            }
            for (Reply reply : a.replies) {
                if (reply.userId == r.me.id) {
                    return fail(3, "你已经应约过了");
                }
            }
            if (a.charge > 0) {
                if (r.me.fcoin < a.charge) {
                    return fail(4, "银币不足，请充值");
                }
                r.me.fcoin -= a.charge;
            }
            Reply reply = new Reply();
            reply.id = ++nextId;
            reply.appointmentId = a.id;
            reply.userId = r.me.id;
            reply.content = r.s("content");
            a.replies.add(reply);
            return ok("msg", "应约成功", "reply_id", String.valueOf(reply.id), "coin", r.me.coin, "fcoin", r.me.fcoin);
        });
        // Searches every appointment for the reply id. Only the sponsor may agree. Agreeing closes
        // the appointment (status 1), and later replies to it can still be agreed.
        userRoute("agreeDate.do", r -> {
            long replyId = r.l("replyId", -1);
            for (Appointment a : appointments.values()) {
                for (Reply reply : a.replies) {
                    if (reply.id == replyId) {
                        if (a.sponsor != r.me.id) {
                            return fail(2, "只有发起人可以同意");
                        }
                        reply.agreed = true;
                        a.status = 1;
                        return ok("msg", "已同意", "reply_id", String.valueOf(reply.id));
                    }
                }
            }
            return fail(1, "应约不存在");
        });
    }

    private void registerPayRoutes() {
        userRoute("getBalance.do", r -> ok("coin", r.me.coin, "fcoin", r.me.fcoin, "stamp", r.me.stamp));
        userRoute("obtainRecommendGift.do", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> g : goods.values()) {
                list.add(goodsJson(r, g));
            }
            return ok("goods", list);
        });
        // num is at least 1 and multiplies both prices, and both balances must cover their share.
        // weekConsume grows by coin plus fcoin, and level becomes worth / 100 (worth 250 gives 2).
        // The gift waits for the target in receivedGifts.
        userRoute("buyGood.do", r -> {
            Map<String, Object> g = goods.get(r.l("goodsId", -1));
            UserRec target = users.get(r.l("targetId", -1));
            if (g == null || target == null) {
                return fail(1, "礼物不存在");
            }
            int n = Math.max(1, r.i("num", 1));
            double priceCoin = num(g.get("price_coin")).doubleValue() * n;
            double priceFcoin = num(g.get("price_fcoin")).doubleValue() * n;
            if (r.me.coin < priceCoin || r.me.fcoin < priceFcoin) {
                return fail(2, "余额不足");
            }
            r.me.coin -= priceCoin;
            r.me.fcoin -= priceFcoin;
            r.me.weekConsume += priceCoin + priceFcoin;
            r.me.worth += num(g.get("worth")).longValue() * n;
            r.me.level = (int) (r.me.worth / 100);
            receivedGifts.put(target.id, g);
            return ok("msg", "赠送成功", "worth_level", r.me.level, "end_timgstamp", System.currentTimeMillis() + 86400000L,
                    "gift_id", g.get("id"), "coin", r.me.coin, "fcoin", r.me.fcoin);
        });
        // The pending gift is taken out before its id is compared, so a call with another goodsId
        // fails and leaves nothing pending. Only accept "true" adds charm and recomputes level.
        userRoute("acceptGift.do", r -> {
            Map<String, Object> g = receivedGifts.remove(r.me.id);
            if (g == null || num(g.get("id")).longValue() != r.l("goodsId", -1)) {
                return fail(1, "没有待接收的礼物");
            }
            if ("true".equals(r.s("accept"))) {
                r.me.charm += num(g.get("worth")).longValue();
                r.me.level = (int) (r.me.charm / 100);
            }
            return ok("user_level", r.me.level, "worthcharm", r.me.charm);
        });
        // type defaults to 2. is_enable is true when at least one present matches.
        userRoute("getPresentConfig.do", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : presents.values()) {
                if (r.i("type", 2) == num(p.get("type")).intValue()) {
                    list.add(map("id", p.get("id"), "name", p.get("name"), "src", r.url(str(p.get("src"))),
                            "type", p.get("type"), "price", p.get("price")));
                }
            }
            return ok("is_enable", !list.isEmpty(), "presents", list);
        });
        // Charges fcoin only and records no receipt for the target.
        userRoute("sendPresent.do", r -> {
            Map<String, Object> p = presents.get(r.l("presentId", -1));
            if (p == null || !users.containsKey(r.l("targetId", -1))) {
                return fail(1, "礼物不存在");
            }
            double price = num(p.get("price")).doubleValue();
            if (r.me.fcoin < price) {
                return fail(2, "银币不足，请充值");
            }
            r.me.fcoin -= price;
            r.me.weekConsume += price;
            return ok("msg", "赠送成功", "user_fcoin", r.me.fcoin);
        });
        userRoute("getCoinList.do", r -> ok("rechargemoney_limit", seed.get("rechargeMoneyLimit").getAsDouble(),
                "list", toJava(seed.getAsJsonArray("coinPackages"))));
        userRoute("getStampList.do", r -> ok("stampNumTags", toJava(seed.getAsJsonArray("stampPackages")),
                "priceTags", toJava(seed.getAsJsonArray("stampPackages"))));
        // nextId is consumed even when the package does not exist. packagePrice reports a missing
        // package as -1.
        userRoute("createOrder.do", r -> {
            Order order = new Order();
            order.orderId = "order" + (++nextId);
            order.userId = r.me.id;
            order.packageId = r.l("packageId", -1);
            order.price = packagePrice(order.packageId);
            if (order.price < 0) {
                return fail(1, "套餐不存在");
            }
            orders.add(order);
            return ok("orderId", order.orderId, "price", order.price, "paid", false);
        });
        // Finds only the caller's own orders; another user's orderId fails.
        userRoute("queryOrder.do", r -> {
            for (Order order : orders) {
                if (order.orderId.equals(r.s("orderId")) && order.userId == r.me.id) {
                    return ok("orderId", order.orderId, "paid", order.paid);
                }
            }
            return fail(1, "订单不存在");
        });
        // status is 4 without VIP, 1 for a VIP with no claim and 2 after a claim. The dates run
        // from day 1 of this month to its last day: day 1, plus one month, minus one day.
        // task_count counts all signed days ever.
        userRoute("getPrepaidStatus.do", r -> {
            int status;
            Map<String, String> claim = phoneBillOf(r.me.id);
            if (!isVip(r.me)) {
                status = 4;
            } else if (claim == null) {
                status = 1;
            } else {
                status = 2;
            }
            Calendar c = Calendar.getInstance(ZONE);
            c.set(Calendar.DAY_OF_MONTH, 1);
            String start = day(c.getTimeInMillis());
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DAY_OF_MONTH, -1);
            return ok("status", status, "start_date", start, "end_date", day(c.getTimeInMillis()),
                    "phone_num", claim == null ? "0" : claim.get("phone"), "task_count", signDays.getOrDefault(r.me.id,
                            Collections.emptyList()).size(), "all_task_count", 7);
        });
        // Each record reports a fixed amount of 30.
        userRoute("getVipBillRecords.do", r -> {
            List<Object> records = new ArrayList<>();
            for (Map<String, String> bill : phoneBills) {
                if (String.valueOf(r.me.id).equals(bill.get("userId"))) {
                    records.add(map("phone", bill.get("phone"), "amount", 30, "time", bill.get("time"),
                            "status", "done".equals(bill.get("state")) ? 1 : 0));
                }
            }
            return ok("records", records);
        });
        // Requires VIP and a valid number. Any earlier claim by the user, made in any month,
        // blocks a new one.
        userRoute("submitPhoneBill.do", r -> {
            if (!isVip(r.me)) {
                return fail(1, "开通VIP后才能领取话费");
            }
            if (!r.s("phone").matches("1\\d{10}")) {
                return fail(2, "手机号码格式不正确");
            }
            if (phoneBillOf(r.me.id) != null) {
                return fail(3, "本月已领取");
            }
            Map<String, String> bill = new LinkedHashMap<>();
            bill.put("userId", String.valueOf(r.me.id));
            bill.put("phone", r.s("phone"));
            bill.put("time", day(System.currentTimeMillis()));
            bill.put("state", "pending");
            phoneBills.add(bill);
            return ok("msg", "提交成功，话费将在3个工作日内到账");
        });
    }

    Map<String, String> phoneBillOf(long userId) {
        for (Map<String, String> bill : phoneBills) {
            if (String.valueOf(userId).equals(bill.get("userId"))) {
                return bill;
            }
        }
        return null;
    }

    /**
     * Looks through coinPackages first, then stampPackages. The first id match gives its price,
     * and -1 means no match.
     */
    double packagePrice(long id) {
        for (String key : new String[] {"coinPackages", "stampPackages"}) {
            for (JsonElement e : seed.getAsJsonArray(key)) {
                if (e.getAsJsonObject().get("id").getAsLong() == id) {
                    return e.getAsJsonObject().get("price").getAsDouble();
                }
            }
        }
        return -1;
    }

    Map<String, Object> goodsJson(Req r, Map<String, Object> g) {
        return map("id", g.get("id"), "name", g.get("name"), "image", r.url(str(g.get("image"))),
                "price_coin", g.get("price_coin"), "price_fcoin", g.get("price_fcoin"));
    }

    // ================================================================ host-library paths ("result")

    private void registerHostRoutes() {
        // The userId must name a user whose current token equals the token sent; otherwise the
        // reply is ret 1001. The IM token is registered with ImServer again, and the login token
        // comes back as both token and session.
        route("noss/meetLogin.do", r -> {
            UserRec u = users.get(r.l("userId", -1));
            if (u == null || u.token == null || !u.token.equals(r.s("token"))) {
                return fail(1001, "登录已失效");
            }
            io.rong.imlib.ImServer.registerToken(u.rcToken, String.valueOf(u.id));
            return result(map("id", String.valueOf(u.id), "rcId", String.valueOf(u.id), "nickname", u.nickname,
                    "avatar", r.url(u.avatar), "token", u.token, "session", u.token, "rcToken", u.rcToken, "sex", u.sex, "age", u.age,
                    "channel", r.s("channel")));
        });
        // The current version is the app's pluginVersion, or the seed's when the app sends none. A
        // download is offered whenever a plugin file is set and its version string differs,
        // whether newer or older.
        route("noss/checkUpdate.do", r -> {
            String current = r.s("pluginVersion").isEmpty() ? seed.get("pluginVersion").getAsString() : r.s("pluginVersion");
            if (pluginFile != null && !current.equals(pluginFileVersion)) {
                return result(map("pver", pluginFileVersion, "purl", r.url("plugin/boblive.apk")));
            }
            return result(map("pver", current));
        });
        route("spectator/getIsBlackChannelCity.do", r -> {
            boolean blocked = false;
            for (JsonElement e : seed.getAsJsonArray("blackCities")) {
                // The city parameter, with its city suffix character removed, must be a prefix of
                // a seed entry; an empty city never matches.
                if (!r.s("city").isEmpty() && e.getAsString().startsWith(r.s("city").replace("市", ""))) {
                    blocked = true;
                }
            }
            return result(map("isBlackCity", blocked ? 1 : 0, "city", r.s("city")));
        });
        // Login is optional. pagesize defaults to 200 and pagenum to 1.
        route("spectator/bubbles/videoTalk.do", r -> {
            List<UserRec> hosts = hostsFor(r.me);
            int pageSize = Math.max(1, r.i("pagesize", 200));
            List<Object> list = new ArrayList<>();
            for (UserRec h : page(hosts, Math.max(1, r.i("pagenum", 1)), pageSize)) {
                list.add(hostListJson(r, h, r.me));
            }
            return result(list);
        });
        // Hands out up to 3 hosts with liveStatus above 0 that this viewer has not seen. total
        // counts the unseen hosts before this batch. With 5 such hosts, call 1 gives 3 (total 5),
        // call 2 gives 2 (total 2), call 3 fails with 9900 and clears the set, and call 4 starts
        // over.
        route("spectator/bubbles/chooseTalk.do", r -> {
            long viewer = r.me == null ? 0 : r.me.id;
            Set<Long> shown = chooseTalkShown.computeIfAbsent(viewer, k -> new HashSet<>());
            List<UserRec> fresh = new ArrayList<>();
            for (UserRec h : hostsFor(r.me)) {
                if (!shown.contains(h.id) && h.liveStatus > 0) {
                    fresh.add(h);
                }
            }
            if (fresh.isEmpty()) {
                shown.clear();
                return fail(9900, "今日推荐已看完");
            }
            List<Object> list = new ArrayList<>();
            for (UserRec h : fresh.subList(0, Math.min(3, fresh.size()))) {
                shown.add(h.id);
                list.add(hostListJson(r, h, r.me));
            }
            return result(map("total", fresh.size(), "choostTalkList", list));
        });
        // distance, url and randomKey are taken from hostListJson. The video list uses the key
        // first_frame instead of firstFrame, and authenticate3 is "1" when the host has videos.
        route("spectator/mine/personalInfor/viewPersonalInfo.do", r -> {
            UserRec h = users.get(r.l("personId", -1));
            if (h == null) {
                return fail(1, "用户不存在");
            }
            Map<String, Object> list = hostListJson(r, h, r.me);
            List<Object> pics = new ArrayList<>();
            for (Map<String, Object> pic : h.pics) {
                pics.add(map("mImgType", pic.get("mImgType"), "mSmallImg", r.url(str(pic.get("img"))),
                        "mBigImg", r.url(str(pic.get("img")))));
            }
            List<Object> videos = new ArrayList<>();
            for (Map<String, Object> v : h.videos) {
                videos.add(map("id", v.get("id"), "url", r.url(str(v.get("url"))),
                        "first_frame", r.url(str(v.get("firstFrame"))), "type", v.get("type")));
            }
            boolean followed = r.me != null && follows.contains(r.me.id + ">" + h.id);
            return result(map("nickname", h.nickname, "age", String.valueOf(h.age), "temperament", h.temperamentTag,
                    "signature", h.signature, "live_id", "live" + h.id, "id", String.valueOf(h.id),
                    "silvers", String.valueOf((long) h.price), "avatar", r.url(h.avatar), "mini_avatar", r.url(h.avatar),
                    "ry_id", String.valueOf(h.id), "url", list.get("url"), "distance", list.get("distance"),
                    "isVip", "1", "isFollow", followed ? "1" : "0", "authenticate1", "1", "authenticate2", "1",
                    "authenticate3", h.videos.isEmpty() ? "0" : "1", "authenticate4", "0",
                    "height", String.valueOf((long) h.height), "weight", String.valueOf((long) h.weight),
                    "constellation", h.constellation, "emotional_state", h.emotionalState, "job", h.occupation,
                    "sex", h.sex, "liveStatus", h.liveStatus, "isLive", h.liveStatus == 2 ? 1 : 0,
                    "randomKey", list.get("randomKey"), "pics", pics, "video", videos));
        });
        // follow "1" adds the key and any other value removes it. The reply gives the resulting
        // state, and the anchor may be any known user.
        route("spectator/plaza/followOrCancel.do", r -> {
            if (r.me == null) {
                return fail(-1, "请先登录");
            }
            long anchorId = r.l("anchorId", -1);
            if (!users.containsKey(anchorId)) {
                return fail(1, "主播不存在");
            }
            String key = r.me.id + ">" + anchorId;
            if ("1".equals(r.s("follow"))) {
                follows.add(key);
            } else {
                follows.remove(key);
            }
            return result(map("isFollow", follows.contains(key) ? "1" : "0"));
        });
        route("spectator/rongYun/getUserInfos.do", r -> {
            UserRec u = users.get(r.l("userId", -1));
            if (u == null) {
                return fail(1, "用户不存在");
            }
            return result(map("live_id", u.isHost ? "live" + u.id : "", "nickname", u.nickname, "id", String.valueOf(u.id),
                    "ry_id", String.valueOf(u.id), "mini_avatar", r.url(u.avatar)));
        });
        // The present is looked up before the login check. A shortage of fcoin fails with ret
        // 1001, not 2.
        route("spectator/sendGift.do", r -> {
            Map<String, Object> p = presents.get(r.l("presentId", -1));
            if (r.me == null) {
                return needLogin();
            }
            if (p == null || !users.containsKey(r.l("anchorId", -1))) {
                return fail(1, "礼物不存在");
            }
            double price = num(p.get("price")).doubleValue();
            if (r.me.fcoin < price) {
                return fail(1001, "银币不足，请充值");
            }
            r.me.fcoin -= price;
            r.me.weekConsume += price;
            return result(map("coins", r.me.fcoin));
        });
        // Sorts by liveStatus, highest first; the sort is stable, so ties keep users order.
        // pagesize defaults to 30.
        route("spectator/plaza/getHotAnchors.do", r -> {
            List<UserRec> hosts = hostsFor(r.me);
            hosts.sort((a, b) -> Integer.compare(b.liveStatus, a.liveStatus));
            int pageSize = Math.max(1, r.i("pagesize", 30));
            List<Object> list = new ArrayList<>();
            for (UserRec h : page(hosts, Math.max(1, r.i("pagenum", 1)), pageSize)) {
                list.add(hostListJson(r, h, r.me));
            }
            return result(list);
        });
        // A key that is present changes its field even when empty, unlike completeUserInfo.do.
        // height and weight go through l(), so "170.5" keeps the old value.
        route("spectator/updateSpectatorInfo.do", r -> {
            if (r.me == null) {
                return fail(-1, "请先登录");
            }
            UserRec u = r.me;
            if (r.p.containsKey("nickName")) {
                u.nickname = r.s("nickName");
            }
            if (r.p.containsKey("birthday")) {
                u.birthday = r.s("birthday");
            }
            if (r.p.containsKey("signature")) {
                u.signature = r.s("signature");
            }
            if (r.p.containsKey("emotional_state")) {
                u.emotionalState = r.s("emotional_state");
            }
            if (r.p.containsKey("temperament")) {
                u.temperamentTag = r.s("temperament");
            }
            if (r.p.containsKey("height")) {
                u.height = r.l("height", (long) u.height);
            }
            if (r.p.containsKey("weight")) {
                u.weight = r.l("weight", (long) u.weight);
            }
            if (r.p.containsKey("hobby")) {
                u.hobby = r.s("hobby");
            }
            if (r.p.containsKey("places")) {
                u.places = r.s("places");
            }
            return result(map("id", String.valueOf(u.id), "nickname", u.nickname, "birthday", u.birthday,
                    "signature", u.signature, "emotional_state", u.emotionalState, "temperament", u.temperamentTag,
                    "height", (long) u.height, "weight", (long) u.weight, "hobby", u.hobby, "places", u.places));
        });
        // The MIME decoder accepts line breaks in the base64 text. Each upload gets a new name
        // from nextId and becomes the avatar, so file() now serves the uploaded bytes.
        route("spectator/updateThumb.do", r -> {
            if (r.me == null) {
                return fail(-1, "请先登录");
            }
            byte[] data;
            try {
                data = Base64.getMimeDecoder().decode(r.s("thumb"));
            } catch (IllegalArgumentException e) {
                return fail(1, "图片无效");
            }
            if (data.length == 0) {
                return fail(1, "图片无效");
            }
            String name = "img/thumb" + r.me.id + "_" + (++nextId) + ".png";
            files.put(name, data);
            r.me.avatar = name;
            return result(map("avatar", r.url(name), "mini_avatar", r.url(name)));
        });
        route("spectator/closePolicyCall.do", r -> {
            closedPolicyCalls.add(r.s("strategyId"));
            return result(map());
        });
        // count is how many recorded requests, this one included, share the caller's userId
        // parameter. For example, the third call with entry 2 gives "strategy2_3".
        route("spectator/getDidBecomeActivity.do", r -> {
            Map<String, String> request = new LinkedHashMap<>(r.p);
            strategyRequests.add(request);
            int count = 0;
            for (Map<String, String> m : strategyRequests) {
                if (str(m.get("userId")).equals(r.s("userId"))) {
                    count++;
                }
            }
            return result(map("strategyId", "strategy" + r.s("entry") + "_" + count, "entry", r.s("entry"), "count", count));
        });
    }

    // ================================================================ test helpers

    public synchronized UserRec user(long id) {
        return users.get(id);
    }

    public synchronized UserRec userByToken(String token) {
        Long id = tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** The code last sent to phone (what the SMS would have said). */
    public synchronized String codeFor(String phone) {
        return phoneCodes.get(phone);
    }

    /** Marks an order paid: only a test's own call does this; the server never does. */
    public synchronized void markPaid(String orderId) {
        for (Order order : orders) {
            if (order.orderId.equals(orderId)) {
                order.paid = true;
            }
        }
    }

    /** A copy of a seed array as plain JSON, e.g. "coinPackages". */
    public synchronized JsonArray seedArray(String key) {
        // Returns a deep copy, so changes by the caller do not reach the seed.
        return seed.getAsJsonArray(key).deepCopy();
    }
}
