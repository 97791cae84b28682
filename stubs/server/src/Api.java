// Stand-in for the app's API server: the calls of /work/shared/api.md and the IM calls of im-contract.md.
// All state (users, codes, sessions, orders, coins, coupons, comments, messages) lives in memory, seeded
// from seed.json; every answer is computed from it. StubServer does the HTTP side.
import com.google.gson.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {
    static final Gson GSON = new Gson();
    static final long TOKEN_TTL = Long.getLong("stub.tokenTtl", 7200);
    static final SecureRandom RANDOM = new SecureRandom();

    /** A business error: answered as HTTP 200 with this errno and message. */
    static final class Fail extends RuntimeException {
        final int errno;
        Fail(int errno, String message) { super(message); this.errno = errno; }
    }

    /** One request: query, JSON or form body, multipart parts (name -> bytes, with file names). */
    static final class Req {
        String path;
        JsonObject query = new JsonObject(), body = new JsonObject();
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        String p(String k) {
            if (body.has(k)) return text(body.get(k));
            if (query.has(k)) return text(query.get(k));
            return parts.containsKey(k) ? new String(parts.get(k), StandardCharsets.UTF_8) : "";
        }
        long n(String k) { try { return Long.parseLong(p(k).trim()); } catch (NumberFormatException e) { return 0; } }
    }

    static final class User {
        long id, birthday, coins;
        String mobile, password, name = "", avatar = "", gender = "", brief = "", role = "normal", status = "terminated", oauth;
        JsonArray tags = new JsonArray(), products;
        List<String> masks = new ArrayList<>();
        JsonObject ex_info;
    }
    static final class Session { String token, refresh, salt, sig; long user, expires; boolean sigDead, imOnline, imKicked; }
    static final class Product { long id, user, skill, option, partition, coins; }
    static final class Coupon { long id, user, coins, expired, days; String name, brief, type, stype, key; boolean used; }
    static final class Order {
        String id, name, status = "pending"; long seq, buyer, seller, product, coupon, total, off, actual, created, updated; int quantity;
    }
    static final class Recharge { String id, dealer, status = "pending"; long user, coins, price; }
    static final class Comment {
        long id, user, anchor, skill, order, time; int star, wins; String content = "", replay = "", orderInfo; List<Long> tags = new ArrayList<>();
    }
    static final class Msg { long seq, time; String id, from, to; JsonArray elems; }

    final JsonObject seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> skills = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, sent time}
    final List<Coupon> coupons = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Recharge> recharges = new HashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Long> reads = new HashMap<>(); // reader|peer -> time the reader read the peer's messages
    final Map<String, byte[]> files = new HashMap<>(); // uploaded images by path on img.example
    final List<JsonObject> feedback = new ArrayList<>(), pushTokens = new ArrayList<>(), stats = new ArrayList<>();
    long nextId = 100001, seq;

    Api(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("skills")) skills.put(id(e), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.id, u);
            if (u.products != null) for (JsonElement pe : u.products) { // [skill, option, partition, coins]
                Product p = new Product();
                long[] a = GSON.fromJson(pe, long[].class);
                p.id = products.size() + 1; p.user = u.id; p.skill = a[0]; p.option = a[1]; p.partition = a[2]; p.coins = a[3];
                products.put(p.id, p);
            }
            if (!"special".equals(u.role)) giveCoupons(u);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            Comment c = GSON.fromJson(e, Comment.class);
            c.id = nextId++; c.time = now() - 86400 * (3 + comments.size()); c.orderInfo = skillName(c.skill);
            comments.add(0, c);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }
    static long id(JsonElement e) { return e.getAsJsonObject().get("id").getAsLong(); }
    static String yuan(long coins) { return String.format("%d.%02d", coins / 100, coins % 100); }
    static String text(JsonElement e) { return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }
    static String hex(int bytes) { byte[] b = new byte[bytes]; RANDOM.nextBytes(b); return HexFormat.of().formatHex(b); }
    static String md5(String s) {
        try { return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))); }
        catch (Exception e) { throw new IllegalStateException(e); }
    }
    /** Builds a JSON object from key, value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null || v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }
    static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }
    static <T> List<T> where(Collection<T> items, Predicate<T> f) { return items.stream().filter(f).collect(Collectors.toList()); }
    static <T> T first(Collection<T> items, Predicate<T> f) { return items.stream().filter(f).findFirst().orElse(null); }
    static <T> T must(T t, int errno, String message) {
        if (t == null) throw new Fail(errno, message);
        return t;
    }
    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }
    static JsonArray byId(JsonArray a, long id) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) if (id(e) == id) r.add(e);
        return r;
    }
    static String nameIn(JsonArray a, long id) {
        JsonArray r = byId(a, id);
        return r.size() == 0 ? "" : r.get(0).getAsJsonObject().get("name").getAsString();
    }
    /** The items after the one whose key is "after" (all when it is empty, none when it is unknown). */
    static <T> List<T> page(List<T> all, Function<T, String> key, String after, long limit) {
        int from = after.isEmpty() ? 0 : all.size();
        for (int i = 0; i < all.size() && !after.isEmpty(); i++) if (key.apply(all.get(i)).equals(after)) from = i + 1;
        return all.subList(from, (int) Math.min(all.size(), from + (limit <= 0 ? 20 : limit)));
    }

    // ---- accounts, sessions and signatures ----

    Session session(Req r) {
        Session s = must(sessions.get(r.p("token")), 10005, "请重新登录");
        if (s.expires <= now()) throw new Fail(10004, "token expired");
        return s;
    }
    User me(Req r) { return users.get(session(r).user); }

    /** Checks "s" as SignUtils computes it: sorted keys, non-empty values, "&salt=" + the session's salt, MD5. */
    User signed(Req r) {
        Session s = session(r);
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeSet<>(r.body.keySet())) {
            String v = r.body.get(k).isJsonNull() ? "null" : text(r.body.get(k));
            if (!k.equals("s") && !v.isEmpty()) sb.append(sb.length() > 0 ? "&" : "").append(k).append('=').append(v);
        }
        if (!md5(sb + "&salt=" + s.salt).equals(r.p("s"))) throw new Fail(10009, "签名校验失败");
        return users.get(s.user);
    }

    void sms(String mobile) {
        if (!mobile.matches("^1[0-9]{10}$")) throw new Fail(10001, "手机号格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile, new String[]{code, String.valueOf(now())});
        // The code only goes to the server's console and into codes, never out as a text message;
        // a test can read it back through /stub/v1/sms.
        System.out.println("SMS code for " + mobile + ": " + code);
    }
    void checkCode(String mobile, String code, String password) {
        if (!password.matches("^\\w{8,20}$")) throw new Fail(10001, "密码需为8-20位字母、数字或下划线");
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(code) || now() - Long.parseLong(c[1]) > 600) throw new Fail(10001, "验证码错误或已过期");
        codes.remove(mobile);
    }
    User byMobile(String mobile) { return first(users.values(), u -> mobile.equals(u.mobile)); }

    User newUser(String name) {
        User u = new User();
        u.id = Collections.max(users.keySet()) + 1;
        u.name = name;
        users.put(u.id, u);
        giveCoupons(u);
        return u;
    }
    void giveCoupons(User u) {
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            Coupon c = GSON.fromJson(e, Coupon.class);
            c.id = nextId++; c.user = u.id; c.expired = now() + 86400 * c.days;
            coupons.add(c);
        }
    }
    List<Coupon> usable(User u) { return where(coupons, c -> c.user == u.id && !c.used && c.expired > now()); }

    // ---- JSON shapes the app reads ----

    JsonObject userJson(User u) {
        return obj("id", u.id, "key", String.valueOf(u.id), "type", "user", "name", u.name, "avatar", u.avatar, "gender", u.gender,
                "birthday", u.birthday, "brief", u.brief, "tags", u.tags);
    }
    JsonObject tokenInfo(User u) {
        String reason = u.mobile == null ? "mobile" : u.avatar.isEmpty() || u.gender.isEmpty() || u.birthday == 0 ? "info" : "";
        return obj("id", u.id, "name", u.name, "avatar", u.avatar, "birthday", u.birthday, "gender", u.gender, "brief", u.brief,
                "coins", u.coins, "coupon", usable(u).size(), "role", u.role, "identified", reason.isEmpty() ? 1 : 0, "reason", reason);
    }
    String skillName(long id) { return skills.get(id).get("name").getAsString(); }
    /** A product: its skill carries only the product's option and partition. */
    JsonObject productJson(Product p) {
        JsonObject s = skills.get(p.skill).deepCopy();
        s.add("options", byId(s.getAsJsonArray("options"), p.option));
        s.add("extra", obj("partition", byId(s.getAsJsonObject("extra").getAsJsonArray("partition"), p.partition)));
        return obj("id", p.id, "coins", p.coins, "skill", s);
    }

    /** Comment tags (settings comment.star): the seed's star_tags for every skill, id = skill * 100 + star * 10 + index. */
    JsonArray starTags() {
        JsonArray a = new JsonArray();
        for (long skill : skills.keySet())
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("star_tags").entrySet()) {
                int star = Integer.parseInt(e.getKey()), i = 0;
                for (JsonElement n : e.getValue().getAsJsonArray()) a.add(obj("id", skill * 100 + star * 10 + i++, "star", star, "skill_id", skill, "name", n));
            }
        return a;
    }
    String tagName(long id) {
        JsonArray names = seed.getAsJsonObject("star_tags").getAsJsonArray(String.valueOf(id / 10 % 10));
        return names != null && id % 10 < names.size() ? names.get((int) (id % 10)).getAsString() : "";
    }
    /** Comment tags with how often they were given, most given first. */
    JsonArray segments(List<Comment> cs) {
        Map<Long, Integer> count = new LinkedHashMap<>();
        for (Comment c : cs) for (long t : c.tags) count.merge(t, 1, Integer::sum);
        List<Long> ids = new ArrayList<>(count.keySet());
        ids.sort((a, b) -> count.get(b) - count.get(a));
        return arr(ids, t -> obj("id", t, "name", tagName(t), "count", count.get(t)));
    }
    List<Comment> commentsOf(long anchor, long skill) { return where(comments, c -> c.anchor == anchor && (skill == 0 || c.skill == skill)); }
    JsonObject commentJson(Comment c) {
        return obj("id", c.id, "key", String.valueOf(c.id), "commenter", userJson(users.get(c.user)), "content", c.content,
                "replay", c.replay, "star", c.star, "order_info", c.orderInfo, "created_tm", c.time, "extra", obj("wins", c.wins),
                "segments", arr(c.tags, t -> obj("id", t, "name", tagName(t), "count", 1)), "skill", skills.get(c.skill));
    }

    /** An anchor with ex_info: the seed's media and certification plus counts, stars and prices from the current state. */
    JsonObject exUser(User u) {
        JsonObject j = userJson(u);
        if (u.ex_info == null) return j;
        JsonObject ex = u.ex_info.deepCopy();
        List<Comment> all = commentsOf(u.id, 0);
        JsonArray prices = new JsonArray();
        long orderCount = 0;
        for (JsonElement e : u.ex_info.getAsJsonArray("skills")) { // {id, order}: a skill and the orders finished before the seed
            long sid = id(e), order = e.getAsJsonObject().get("order").getAsLong()
                    + where(orders.values(), o -> o.seller == u.id && "finished".equals(o.status) && products.get(o.product).skill == sid).size();
            JsonObject s = skills.get(sid);
            List<Comment> cs = commentsOf(u.id, sid);
            prices.add(obj("id", sid, "name", s.get("name"), "icon", s.get("icon"), "unit", s.get("unit"), "order", order, "comment", cs.size(),
                    "coins", products.values().stream().filter(p -> p.user == u.id && p.skill == sid).mapToLong(p -> p.coins).min().orElse(0),
                    "comment_segments", segments(cs)));
            orderCount += order;
        }
        ex.add("skills", prices);
        ex.addProperty("status", u.status);
        ex.addProperty("order", orderCount);
        ex.addProperty("comment", all.size());
        ex.addProperty("avg_star", Math.round(all.stream().mapToInt(c -> c.star).average().orElse(0) * 10) / 10.0);
        ex.add("comment_segments", segments(all));
        j.add("ex_info", ex);
        return j;
    }
    JsonArray anchors(Req r, String after) {
        List<String> want = where(Arrays.asList(r.p("masks").split(",")), m -> !m.isEmpty());
        List<User> list = where(users.values(), u -> "special".equals(u.role) && (want.isEmpty() || u.masks.stream().anyMatch(want::contains)));
        return arr(page(list, u -> String.valueOf(u.id), after, r.n("limit")), this::exUser);
    }

    JsonObject orderJson(Order o) {
        Product p = products.get(o.product);
        JsonObject s = skills.get(p.skill);
        return obj("id", o.id, "key", o.id, "type", "purchase", "user", userJson(users.get(o.buyer)), "seller", userJson(users.get(o.seller)),
                "quantity", o.quantity, "unit", s.get("unit"), "coupon_coins", o.off, "actual_coins", o.actual, "total_coins", o.total,
                "status", o.status, "created_tm", o.created, "updated_tm", o.updated, "display_win", s.get("display_win"),
                "brief", obj("name", o.name, "skill", s.get("name"), "option", nameIn(s.getAsJsonArray("options"), p.option),
                        "partition", nameIn(s.getAsJsonObject("extra").getAsJsonArray("partition"), p.partition)),
                "product", obj("id", String.valueOf(p.id), "skill_id", p.skill, "skill_option_id", p.option, "skill_partition_id", p.partition));
    }

    // ---- orders, coins, coupons ----

    Coupon coupon(User u, long id) { return id <= 0 ? null : must(first(usable(u), c -> c.id == id), 10010, "优惠券不可用"); }
    /** {total, off, actual} of quantity units of p with coupon c: a voucher sets the first unit's price, a stable one takes its value off. */
    static long[] price(Product p, long quantity, Coupon c) {
        long total = p.coins * quantity, off = 0;
        if (c != null) off = "voucher".equals(c.stype) ? Math.max(0, p.coins - c.coins) : Math.min(c.coins, total - 1);
        return new long[]{total, off, total - off};
    }

    static final Map<String, String> NOTICE = Map.of("paid", "订单已支付", "processed", "订单已接单", "cancelling", "订单申请取消",
            "finished", "订单已完成", "closed", "订单已关闭", "discard", "订单已失效");

    /** Moves an order to a new status; refunds give back coins and coupon; the order account tells buyer and taker. */
    void move(Order o, String status) {
        o.status = status; o.updated = now();
        if (status.startsWith("refunded")) {
            users.get(o.buyer).coins += o.actual;
            coupons.forEach(c -> c.used &= c.id != o.coupon);
        }
        Product p = products.get(o.product);
        String title = NOTICE.getOrDefault(status, "订单已退款");
        String brief = users.get(o.buyer).name + " · " + skillName(p.skill) + " " + o.quantity + skills.get(p.skill).get("unit").getAsString();
        JsonArray elems = new JsonArray();
        elems.add(obj("type", "custom", "data", obj("title", title, "brief", brief, "order_id", o.id, "status", status).toString(), "desc", title, "ext", ""));
        String from = seed.getAsJsonObject("settings").getAsJsonObject("stable").get("order").getAsString();
        for (long to : new long[]{o.buyer, o.seller}) store(from, String.valueOf(to), elems);
    }
    /** Timeouts, applied before each call: unpaid orders lapse, untaken or unanswered cancels are refunded. */
    void sweep() {
        long t = now();
        for (Order o : orders.values()) {
            if ("pending".equals(o.status) && t - o.updated > 1800) move(o, "discard");
            else if ("paid".equals(o.status) && t - o.updated > 86400) move(o, "refunded_by_timeout");
            else if ("cancelling".equals(o.status) && t - o.updated > 86400) move(o, "refunded_by_timeout2");
        }
    }
    /** The order named by "id", when u is its buyer (or seller) and it is in one of the given statuses. */
    Order order(Req r, User u, boolean seller, String... from) {
        Order o = must(orders.get(r.p("id")), 10001, "订单不存在");
        if ((seller ? o.seller : o.buyer) != u.id) throw new Fail(10010, "无权操作该订单");
        if (!Arrays.asList(from).contains(o.status)) throw new Fail(10010, "订单状态已变化，请刷新");
        return o;
    }

    // ---- IM ----

    Msg store(String from, String to, JsonArray elems) {
        Msg m = new Msg();
        m.seq = ++seq; m.id = hex(8); m.from = from; m.to = to; m.time = now(); m.elems = elems;
        messages.add(m);
        return m;
    }
    String imUser(Req r) {
        imSession(r);
        return r.p("identifier");
    }
    Session imSession(Req r) {
        String id = r.p("identifier"), sig = r.p("sig");
        return must(first(sessions.values(), s -> String.valueOf(s.user).equals(id) && s.sig.equals(sig) && !s.sigDead), 10004, "sig expired");
    }
    String saveImage(Req r) {
        byte[] data = must(r.parts.get("image"), 10001, "没有图片");
        String name = String.valueOf(r.fileNames.get("image"));
        String path = "/upload/" + hex(8) + (name.matches(".*\\.(png|jpg|jpeg|gif|webp)$") ? name.substring(name.lastIndexOf('.')) : ".jpg");
        files.put(path, data);
        return "http://img.example" + path;
    }

    // ---- calls ----

    Object call(Req r) {
        sweep();
        switch (r.path) {
            // account
            case "/us/v1/android/resource/check": {
                boolean known = byMobile(r.p("mobile")) != null;
                if (!known && "smscode".equals(r.p("action"))) sms(r.p("mobile"));
                return obj("status", known ? 1 : 0);
            }
            case "/api/v1/android/login/smscode/get":
                sms(r.p("mobile"));
                return obj();
            case "/us/v1/android/login/token/get": {
                String source = r.p("source");
                Req d = new Req();
                if (r.body.get("data") instanceof JsonObject) d.body = r.body.getAsJsonObject("data");
                String mobile = d.p("mobile"), password = d.p("password"), uid = d.p("oauth_uid");
                User u;
                if ("dayu".equals(source)) {
                    u = byMobile(mobile);
                    if (!d.p("code").isEmpty()) {
                        checkCode(mobile, d.p("code"), password);
                        if (u == null) { u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4))); u.mobile = mobile; }
                        u.password = password;
                    } else if (!password.equals(must(u, 10001, "该手机号尚未注册").password)) throw new Fail(10001, "密码错误");
                } else {
                    String label = Map.of("qq", "QQ", "wechat", "微信", "weibo", "微博").get(source), key = source + ":" + uid;
                    if (label == null || uid.isEmpty() || d.p("access_token").isEmpty()) throw new Fail(10001, "第三方授权失败");
                    u = first(users.values(), x -> key.equals(x.oauth));
                    if (u == null) { u = newUser(label + "用户" + uid.substring(Math.max(0, uid.length() - 4))); u.oauth = key; }
                }
                Session s = new Session();
                s.token = hex(16); s.refresh = hex(16); s.salt = hex(8); s.sig = hex(24); s.user = u.id; s.expires = now() + TOKEN_TTL;
                sessions.put(s.token, s);
                return obj("token", s.token, "refresh_token", s.refresh, "salt", s.salt, "sig", s.sig, "info", tokenInfo(u));
            }
            case "/us/v1/android/login/mobile/bind": {
                User u = me(r), other = byMobile(r.p("mobile"));
                if (other != null && other != u) throw new Fail(10010, "该手机号已绑定其他账号");
                checkCode(r.p("mobile"), r.p("code"), r.p("password"));
                u.mobile = r.p("mobile"); u.password = r.p("password");
                JsonObject info = tokenInfo(u);
                return obj("identified", info.get("identified"), "reason", info.get("reason"));
            }
            case "/us/v1/android/user/autologin": {
                Session s = must(first(sessions.values(), x -> x.refresh.equals(r.p("refresh_token")) && String.valueOf(x.user).equals(r.p("user_id"))),
                        10006, "登录已失效，请重新登录");
                s.expires = now() + TOKEN_TTL; // the same token lives on, so the request the app sends again goes through
                return obj("token", s.token, "refresh_token", s.refresh, "sig", s.sig, "salt", s.salt);
            }
            case "/us/v1/android/user/info/get":
                return tokenInfo(me(r));
            case "/us/v1/android/user/info/update": {
                User u = me(r);
                if (r.body.has("name")) {
                    u.name = r.p("name").trim();
                    if (u.name.isEmpty() || u.name.length() > 12) throw new Fail(10001, "昵称需为1-12个字");
                }
                if (r.body.has("gender") && !Set.of("male", "female").contains(r.p("gender"))) throw new Fail(10001, "性别不正确");
                if (r.body.has("gender")) u.gender = r.p("gender");
                if (r.body.has("avatar")) u.avatar = r.p("avatar");
                if (r.body.has("birthday")) u.birthday = r.n("birthday");
                if (r.body.has("brief")) u.brief = r.p("brief");
                return tokenInfo(u);
            }
            case "/api/v1/android/image/upload":
                me(r);
                return obj("avatar", saveImage(r));
            case "/us/v1/android/user/fund/get": {
                User u = me(r);
                long day = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                List<Order> done = where(orders.values(), o -> o.seller == u.id && "finished".equals(o.status));
                List<Order> yesterday = where(done, o -> o.updated >= day - 86400 && o.updated < day);
                return obj("coins", u.coins, "coupon", usable(u).size(),
                        "total", obj("income", done.stream().mapToLong(o -> o.total).sum(), "order", done.size()),
                        "yesterday", obj("income", yesterday.stream().mapToLong(o -> o.total).sum(), "order", yesterday.size()));
            }
            case "/us/v1/android/user/push_token/update":
                pushTokens.add(obj("user", me(r).id, "mi", r.p("mi"), "umeng", r.p("umeng"), "time", now()));
                return obj();
            case "/webapi/feedback/add":
                if (r.p("text").trim().isEmpty()) throw new Fail(10001, "请填写反馈内容");
                JsonObject f = r.body.deepCopy();
                f.addProperty("time", now());
                feedback.add(f);
                return obj();
            // config
            case "/api/v1/android/time":
                return obj("time", now());
            case "/api/v1/android/settings": {
                JsonObject s = seed.getAsJsonObject("settings").deepCopy();
                s.add("comment", obj("star", starTags()));
                return s;
            }
            // home and anchors
            case "/api/v1/android/navi":
                return obj("navi", seed.get("navi"));
            case "/api/v1/android/recommend/home": {
                JsonArray slides = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("slides")) {
                    JsonObject s = e.getAsJsonObject().deepCopy(), video;
                    if ("user".equals(text(s.get("type")))) {
                        JsonObject ex = users.get(s.get("data").getAsLong()).ex_info;
                        s.addProperty("video_url", (video = ex.getAsJsonObject("brief_video")) == null ? "" : text(video.get("url")));
                        s.addProperty("major_skill", skillName(ex.get("major_skill_id").getAsLong()));
                    }
                    slides.add(s);
                }
                return obj("slide", slides, "channels", seed.get("channels"), "contents", anchors(r, ""));
            }
            case "/api/v1/android/channel/content/list":
                return obj("contents", anchors(r, r.p("after")));
            case "/api/v1/android/channels":
                return obj("group", seed.get("groups"), "channels", arr(where(list(seed.getAsJsonArray("channels")),
                        e -> e.getAsJsonObject().get("group_id").getAsLong() > 0), e -> e));
            case "/us/v1/android/user/home": {
                User u = must(users.get(r.n("user_id")), 10001, "用户不存在");
                return obj("user", exUser(u), "comments", arr(page(commentsOf(u.id, 0), c -> "", "", 20), this::commentJson));
            }
            case "/comment/v1/android/comment/content/list":
                return obj("comments", arr(page(commentsOf(r.n("user_id"), r.n("skill_id")), c -> String.valueOf(c.id), r.p("after"), r.n("limit")), this::commentJson));
            case "/us/v1/android/product/content/list":
                return obj("products", arr(where(products.values(), p -> p.user == r.n("user_id")), this::productJson));
            case "/us/v1/android/product": {
                Product p = must(first(products.values(), x -> x.user == r.n("user_id") && x.option == r.n("skill_option_id")
                        && x.partition == r.n("skill_partition_id")), 10001, "该陪玩暂无此项服务");
                return obj("id", p.id, "coins", p.coins);
            }
            case "/us/v1/android/skill/content/list":
                return obj("skills", seed.get("skills"));
            case "/api/v1/android/user/recommend/content/list": // anchors taking orders who sell this option and partition
                return obj("user", arr(where(products.values(), p -> p.option == r.n("skill_option_id") && p.partition == r.n("skill_partition_id")
                        && "receiving".equals(users.get(p.user).status)), p -> {
                    JsonObject j = exUser(users.get(p.user));
                    j.add("attach", obj("product", productJson(p)));
                    return j;
                }));
            // money and orders
            case "/us/v1/android/coupon/content/list":
                return obj("coupons", arr(usable(me(r)), c -> obj("id", c.id, "name", c.name, "brief", c.brief, "type", c.type,
                        "stype", c.stype, "coins", c.coins, "key", c.key, "expired_tm", c.expired)));
            case "/pay/v1/android/product2/content/list":
                return obj("product2s", seed.get("product2s"));
            case "/api/v1/android/recharge/order/create": {
                User u = signed(r);
                Recharge t = new Recharge();
                t.id = "R" + nextId++; t.user = u.id; t.dealer = r.p("dealer");
                Coupon c = null;
                if (r.n("product2_id") > 0) { // a pack: pay its price, get its coins
                    JsonObject pack = must(first(list(seed.getAsJsonArray("product2s")), e -> id(e) == r.n("product2_id")), 10001, "充值档位不存在")
                            .getAsJsonObject();
                    t.coins = pack.get("coins").getAsLong(); t.price = pack.get("price").getAsLong();
                } else { // exactly what the order will cost, paid in before it is placed
                    c = coupon(u, r.n("coupon_id"));
                    t.coins = t.price = price(must(products.get(r.n("product_id")), 10001, "商品不存在"), Math.max(1, r.n("quantity")), c)[2];
                }
                String nonce = hex(8), ts = String.valueOf(now());
                // Unlike an order string from Alipay, this one has only the trade number, the
                // amount in yuan and the subject, with no app id, biz_content or sign.
                JsonObject extra = "alipay".equals(t.dealer) ? obj("order_string", "out_trade_no=" + t.id + "&total_amount=" + yuan(t.price)
                        + "&subject=" + URLEncoder.encode("充值" + yuan(t.price) + "元", StandardCharsets.UTF_8))
                        : "weixin".equals(t.dealer) ? obj("appid", "wxstub", "partnerid", "stub", "prepayid", t.id, "package", "Sign=WXPay",
                        "noncestr", nonce, "timestamp", ts, "sign", md5(t.id + nonce + ts)) : null;
                must(extra, 10001, "不支持的支付方式");
                recharges.put(t.id, t);
                return obj("id", t.id, "extra", extra, "price", t.price, "coupon", c == null ? "" : c.name);
            }
            case "/api/v1/android/recharge/order/check": {
                User u = signed(r);
                Recharge t = recharges.get(r.p("id"));
                if (t == null || t.user != u.id) throw new Fail(10001, "充值订单不存在");
                if ("pending".equals(t.status)) throw new Fail(10002, "订单尚未支付");
                return obj("status", t.status);
            }
            case "/api/v1/android/purchase/order/create": {
                User u = signed(r);
                Product p = must(products.get(r.n("product_id")), 10001, "商品不存在");
                if (p.user == u.id) throw new Fail(10010, "不能给自己下单");
                Coupon c = coupon(u, r.n("coupon_id"));
                Order o = new Order();
                o.seq = nextId++; o.id = String.valueOf(o.seq); o.buyer = u.id; o.seller = p.user; o.product = p.id;
                o.quantity = (int) Math.max(1, Math.min(99, r.n("quantity"))); o.coupon = c == null ? 0 : c.id; o.name = r.p("name");
                long[] m = price(p, o.quantity, c);
                o.total = m[0]; o.off = m[1]; o.actual = m[2]; o.created = o.updated = now();
                orders.put(o.id, o);
                return obj("id", o.id, "total_coins", o.total, "coupon_coins", o.off, "actual_coins", o.actual);
            }
            case "/api/v1/android/purchase/order/pay": {
                User u = signed(r);
                Order o = orders.get(r.p("id"));
                if (o != null && o.buyer == u.id && !"pending".equals(o.status)) throw new Fail(10010, "订单已支付，请勿重复支付");
                order(r, u, false, "pending");
                if (u.coins < o.actual) throw new Fail(1000, "余额不足，请先充值");
                if (o.coupon > 0) must(first(coupons, x -> x.id == o.coupon && !x.used), 10010, "优惠券已被使用").used = true;
                u.coins -= o.actual;
                move(o, "paid");
                return obj("coins", u.coins);
            }
            case "/pay/v1/android/purchase/order/bill": { // type expenses (buyer) or income (taker); option all, waiting, processing, finished
                User u = me(r);
                boolean income = "income".equals(r.p("type"));
                List<String> open = List.of("pending", "paid", "processed", "cancelling");
                Predicate<Order> keep = o -> switch (r.p("option")) {
                    case "waiting" -> o.status.equals("paid");
                    case "processing" -> o.status.equals("processed") || o.status.equals("cancelling");
                    case "finished" -> !open.contains(o.status);
                    default -> true;
                };
                List<Order> list = where(orders.values(), o -> (income ? o.seller : o.buyer) == u.id && keep.test(o));
                Collections.reverse(list);
                return obj("orders", arr(page(list, o -> o.id, r.p("after"), r.n("limit")), this::orderJson));
            }
            case "/pay/v1/android/purchase/order/cancel": { // buyer: unpaid closes, unaccepted refunds, in service asks the taker
                Order o = order(r, signed(r), false, "pending", "paid", "processed");
                move(o, o.status.equals("pending") ? "closed" : o.status.equals("paid") ? "refunded_by_user" : "cancelling");
                return obj();
            }
            case "/pay/v1/android/purchase/order/confirm": { // buyer confirms the service; the taker finishes it or turns a cancel down
                User u = signed(r);
                Order o = must(orders.get(r.p("id")), 10001, "订单不存在");
                if (o.seller == u.id) order(r, u, true, "processed", "cancelling");
                else order(r, u, false, "processed");
                move(o, "finished");
                return obj();
            }
            case "/pay/v1/android/purchase/order/accept":
                move(order(r, signed(r), true, "paid"), "processed");
                return obj();
            case "/pay/v1/android/purchase/order/refound":
                move(order(r, signed(r), true, "paid", "processed", "cancelling"), "refunded_by_seller");
                return obj();
            case "/us/v1/android/user/status/get": { // visitors: the buyers who ordered from this taker, latest first
                User u = me(r);
                List<Order> mine = where(orders.values(), o -> o.seller == u.id && !"pending".equals(o.status));
                Collections.reverse(mine);
                LinkedHashSet<Long> buyers = mine.stream().map(o -> o.buyer).collect(Collectors.toCollection(LinkedHashSet::new));
                return obj("status", u.status, "visit", buyers.size(), "order_pending", where(mine, o -> "paid".equals(o.status)).size(),
                        "visitors", arr(buyers, b -> obj("id", b, "name", users.get(b).name, "avatar", users.get(b).avatar)));
            }
            case "/us/v1/android/user/set/status": {
                User u = me(r);
                if (!"special".equals(u.role)) throw new Fail(10010, "仅陪玩可以接单");
                if (!Set.of("receiving", "terminated").contains(r.p("status"))) throw new Fail(10001, "状态不正确");
                u.status = r.p("status");
                return obj();
            }
            // comments
            case "/comment/v1/android/comment": {
                Comment c = first(comments, x -> x.order != 0 && String.valueOf(x.order).equals(r.p("order_id")));
                return c == null ? obj() : commentJson(c);
            }
            case "/comment/v1/android/commit": { // id 0: the buyer's review of a finished order; else the taker's reply to comment id
                User u = me(r);
                Order o = must(orders.get(r.p("order_id")), 10001, "订单不存在");
                if (r.n("id") != 0) {
                    Comment c = must(first(comments, x -> x.id == r.n("id") && x.order == o.seq), 10001, "评价不存在");
                    if (o.seller != u.id) throw new Fail(10010, "只有陪玩可以回复");
                    c.replay = r.p("content");
                    return obj();
                }
                if (o.buyer != u.id || !"finished".equals(o.status)) throw new Fail(10010, "订单完成后才能评价");
                if (first(comments, x -> x.order == o.seq) != null) throw new Fail(10010, "该订单已评价");
                if (r.n("star") < 1 || r.n("star") > 5) throw new Fail(10001, "请选择评分");
                Product p = products.get(o.product);
                Comment c = new Comment();
                c.id = nextId++; c.user = u.id; c.anchor = o.seller; c.skill = p.skill; c.order = o.seq; c.time = now();
                c.star = (int) r.n("star"); c.content = r.p("content");
                c.orderInfo = skillName(p.skill) + " " + nameIn(skills.get(p.skill).getAsJsonArray("options"), p.option) + " · " + o.quantity
                        + skills.get(p.skill).get("unit").getAsString();
                if (r.body.get("segments") instanceof JsonArray) for (JsonElement t : r.body.getAsJsonArray("segments")) c.tags.add(t.getAsLong());
                JsonElement wins = r.body.get("extra") instanceof JsonObject ? r.body.getAsJsonObject("extra").get("wins") : null;
                c.wins = wins == null ? 0 : wins.getAsInt();
                comments.add(0, c);
                return obj();
            }
            // IM (im-contract.md)
            case "/im/v1/login": { // ends the identifier's earlier IM session: its next sync is told so (10013)
                Session me = imSession(r);
                for (Session s : sessions.values()) if (s.user == me.user && s.imOnline && s != me) { s.imOnline = false; s.imKicked = true; }
                me.imOnline = true; me.imKicked = false;
                return obj("identifier", r.p("identifier"));
            }
            case "/im/v1/send": {
                String me = imUser(r);
                if (r.p("peer").isEmpty() || !(r.body.get("elems") instanceof JsonArray)) throw new Fail(10001, "消息不完整");
                Msg m = store(me, r.p("peer"), r.body.getAsJsonArray("elems"));
                return obj("seq", m.seq, "id", m.id, "time", m.time);
            }
            case "/im/v1/sync": {
                String me = r.p("identifier");
                if (imSession(r).imKicked) throw new Fail(10013, "帐号已在其他设备登录");
                JsonArray receipts = new JsonArray();
                reads.forEach((k, t) -> { if (k.endsWith("|" + me)) receipts.add(obj("peer", k.substring(0, k.indexOf('|')), "time", t)); });
                return obj("messages", arr(where(messages, m -> m.seq > r.n("after") && (m.to.equals(me) || m.from.equals(me))),
                        m -> obj("seq", m.seq, "id", m.id, "from", m.from, "to", m.to, "time", m.time, "elems", m.elems)), "receipts", receipts);
            }
            case "/im/v1/read":
                reads.put(imUser(r) + "|" + r.p("peer"), now());
                return obj();
            case "/im/v1/profiles": { // app users, and the order, notice and service accounts of the seed
                imUser(r);
                JsonArray list = new JsonArray();
                for (String id : r.p("ids").split(",")) {
                    User u = users.get(id.matches("\\d+") ? Long.parseLong(id) : 0L);
                    JsonElement a = u != null ? obj("name", u.name, "avatar", u.avatar) : first(list(seed.getAsJsonArray("accounts")), e -> String.valueOf(id(e)).equals(id));
                    if (a != null) list.add(obj("identifier", id, "nickname", a.getAsJsonObject().get("name"), "face_url", a.getAsJsonObject().get("avatar")));
                }
                return obj("profiles", list);
            }
            case "/im/v1/image/upload":
                imUser(r);
                return obj("url", saveImage(r));
            // the payment services' notifications and the test hooks
            case "/alipay/v1/notify":
            case "/weixin/v1/notify": {
                Recharge t = must(recharges.get(r.p("out_trade_no")), 10001, "unknown out_trade_no");
                String status = r.path.startsWith("/alipay") ? r.p("trade_status") : r.p("result_code");
                if (!r.p("total_amount").isEmpty() && !r.p("total_amount").equals(yuan(t.price))) throw new Fail(10001, "total_amount mismatch");
                // Real Alipay and WeChat Pay notifications carry a sign field; this stub never
                // reads one, so any request naming a known out_trade_no with a success status
                // credits the coins.
                if (Set.of("TRADE_SUCCESS", "TRADE_FINISHED", "SUCCESS").contains(status)) {
                    if ("pending".equals(t.status)) { users.get(t.user).coins += t.coins; t.status = "finished"; }
                } else if ("pending".equals(t.status)) t.status = "cancelled";
                System.out.println("Payment notify " + t.id + ": " + status + " -> " + t.status);
                return obj("status", t.status);
            }
            case "/stub/v1/sms": {
                String[] c = must(codes.get(r.p("mobile")), 10001, "no code sent to " + r.p("mobile"));
                return obj("mobile", r.p("mobile"), "code", c[0]);
            }
            case "/stub/v1/stats": // what the app reported: statistics uploads, feedback, push tokens
                return obj("uploads", arr(stats, x -> x), "feedback", arr(feedback, x -> x), "push_tokens", arr(pushTokens, x -> x));
            case "/stub/v1/token/expire": {
                Session s = sessions.get(r.p("token")), t = first(sessions.values(), x -> x.sig.equals(r.p("sig")));
                if (s != null) s.expires = 0;
                if (t != null) t.sigDead = true;
                return must(s != null || t != null ? obj() : null, 10001, "no such token or sig");
            }
            default:
                return null;
        }
    }
}
