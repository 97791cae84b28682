// Stand-in for the app's API server: the calls of /work/shared/api.md and the IM calls of im-contract.md.
// All state (users, codes, sessions, orders, coins, coupons, comments, messages) lives in memory, seeded
// from seed.json; every answer is computed from it. StubServer does the HTTP side.
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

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
        String method, path;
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
    static final class Session { String token, refresh, salt, sig; long user, expires; boolean sigDead; }
    static final class Product { long id, user, skill, option, partition, coins; }
    static final class Coupon { long id, user, coins, expired; String name, brief, type, stype, key; boolean used; }
    static final class Order {
        String id, name, status = "pending"; long seq, buyer, seller, product, coupon, total, off, actual, created, updated; int quantity;
    }
    static final class Recharge { String id, dealer, status = "pending"; long user, coins, price; }
    static final class Comment {
        long id, user, anchor, skill, order, time; int star, wins; String content = "", replay = "", orderInfo = ""; List<Long> tags = new ArrayList<>();
    }
    static final class Msg { long seq, time; String id, from, to; JsonArray elems; }

    final JsonObject seed;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, JsonObject> skills = new LinkedHashMap<>(), accounts = new LinkedHashMap<>();
    final Map<Long, Product> products = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>(); // mobile -> {code, sent time}
    final List<Coupon> coupons = new ArrayList<>();
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, Recharge> recharges = new LinkedHashMap<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, Long> reads = new HashMap<>(); // reader|peer -> time the reader read the peer's messages
    final Map<String, byte[]> files = new HashMap<>(); // uploaded images by path on img.example
    final List<JsonObject> feedback = new ArrayList<>(), pushTokens = new ArrayList<>(), stats = new ArrayList<>();
    long nextId = 100001, seq;

    Api(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("skills")) skills.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("accounts")) accounts.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        long productId = 1;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            users.put(u.id, u);
            if (u.products != null) for (JsonElement pe : u.products) {
                JsonArray a = pe.getAsJsonArray();
                Product p = new Product();
                p.id = productId++; p.user = u.id; p.skill = a.get(0).getAsLong(); p.option = a.get(1).getAsLong();
                p.partition = a.get(2).getAsLong(); p.coins = a.get(3).getAsLong();
                products.put(p.id, p);
            }
            if (!"special".equals(u.role)) giveCoupons(u);
        }
        for (JsonElement e : seed.getAsJsonArray("comments")) {
            JsonObject o = e.getAsJsonObject();
            Comment c = new Comment();
            c.id = nextId++; c.user = o.get("user").getAsLong(); c.anchor = o.get("anchor").getAsLong(); c.skill = o.get("skill").getAsLong();
            c.star = o.get("star").getAsInt(); c.content = o.get("content").getAsString(); c.time = now() - 86400 * (3 + comments.size());
            c.replay = o.has("replay") ? o.get("replay").getAsString() : "";
            c.orderInfo = skills.get(c.skill).get("name").getAsString();
            for (JsonElement t : o.getAsJsonArray("tags")) c.tags.add(tagId(c.skill, c.star, t.getAsInt()));
            comments.add(0, c);
        }
    }

    static long now() { return System.currentTimeMillis() / 1000; }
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
            o.add((String) kv[i], v == null ? null : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }
    static <T> JsonArray arr(Collection<T> items, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : items) a.add(f.apply(t));
        return a;
    }
    /** The items after the one whose key is "after" (all when it is empty, none when it is unknown). */
    static <T> List<T> page(List<T> all, Function<T, String> key, String after, long limit) {
        int from = 0;
        if (!after.isEmpty()) {
            from = all.size();
            for (int i = 0; i < all.size(); i++) if (key.apply(all.get(i)).equals(after)) from = i + 1;
        }
        return all.subList(from, (int) Math.min(all.size(), from + (limit <= 0 ? 20 : limit)));
    }

    // ---- sessions and signatures ----

    Session session(Req r) {
        Session s = sessions.get(r.p("token"));
        if (s == null) throw new Fail(10005, "请重新登录");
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

    Session newSession(User u) {
        Session s = new Session();
        s.token = hex(16); s.refresh = hex(16); s.salt = hex(8); s.sig = hex(24); s.user = u.id; s.expires = now() + TOKEN_TTL;
        sessions.put(s.token, s);
        return s;
    }

    String sms(String mobile) {
        if (!mobile.matches("^1[0-9]{10}$")) throw new Fail(10001, "手机号格式不正确");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.put(mobile, new String[]{code, String.valueOf(now())});
        System.out.println("SMS code for " + mobile + ": " + code);
        return code;
    }
    void checkCode(String mobile, String code) {
        String[] c = codes.get(mobile);
        if (c == null || !c[0].equals(code) || now() - Long.parseLong(c[1]) > 600) throw new Fail(10001, "验证码错误或已过期");
        codes.remove(mobile);
    }
    static void checkPassword(String password) {
        if (!password.matches("^\\w{8,20}$")) throw new Fail(10001, "密码需为8-20位字母、数字或下划线");
    }
    User byMobile(String mobile) { return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null); }

    User newUser(String name) {
        User u = new User();
        u.id = users.keySet().stream().mapToLong(Long::longValue).max().orElse(20000) + 1;
        u.name = name;
        users.put(u.id, u);
        giveCoupons(u);
        return u;
    }
    void giveCoupons(User u) {
        for (JsonElement e : seed.getAsJsonArray("coupons")) {
            Coupon c = GSON.fromJson(e, Coupon.class);
            c.id = nextId++; c.user = u.id; c.expired = now() + 86400 * e.getAsJsonObject().get("days").getAsLong();
            coupons.add(c);
        }
    }
    List<Coupon> usable(User u) {
        return coupons.stream().filter(c -> c.user == u.id && !c.used && c.expired > now()).collect(Collectors.toList());
    }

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
    String skillName(long id) { return skills.containsKey(id) ? skills.get(id).get("name").getAsString() : ""; }
    static String nameIn(JsonArray a, long id) {
        for (JsonElement e : a) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject().get("name").getAsString();
        return "";
    }
    /** A skill with only the given option and partition, as a product carries it. */
    JsonObject skillJson(Product p) {
        JsonObject s = skills.get(p.skill).deepCopy();
        s.add("options", only(s.getAsJsonArray("options"), p.option));
        s.add("extra", obj("partition", only(s.getAsJsonObject("extra").getAsJsonArray("partition"), p.partition)));
        return s;
    }
    static JsonArray only(JsonArray a, long id) {
        JsonArray r = new JsonArray();
        for (JsonElement e : a) if (e.getAsJsonObject().get("id").getAsLong() == id) r.add(e);
        return r;
    }
    JsonObject productJson(Product p) { return obj("id", p.id, "coins", p.coins, "skill", skillJson(p)); }

    long tagId(long skill, int star, int index) { return skill * 100 + star * 10 + index; }
    /** The comment tags of settings comment.star: the seed's star_tags for every skill. */
    JsonArray starTags() {
        JsonArray a = new JsonArray();
        for (long skill : skills.keySet())
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("star_tags").entrySet()) {
                int star = Integer.parseInt(e.getKey()), i = 0;
                for (JsonElement n : e.getValue().getAsJsonArray())
                    a.add(obj("id", tagId(skill, star, i++), "star", star, "skill_id", skill, "name", n.getAsString()));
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
    List<Comment> commentsOf(long anchor, long skill) {
        return comments.stream().filter(c -> c.anchor == anchor && (skill == 0 || c.skill == skill)).collect(Collectors.toList());
    }
    JsonObject commentJson(Comment c) {
        JsonObject skill = skills.get(c.skill);
        return obj("id", c.id, "key", String.valueOf(c.id), "commenter", userJson(users.get(c.user)), "content", c.content,
                "replay", c.replay, "star", c.star, "order_info", c.orderInfo, "created_tm", c.time, "extra", obj("wins", c.wins),
                "segments", arr(c.tags, t -> obj("id", t, "name", tagName(t), "count", 1)),
                "skill", obj("id", c.skill, "name", skill.get("name"), "unit", skill.get("unit"), "icon", skill.get("icon")));
    }

    /** An anchor with ex_info: the seed's media and certification plus counts, stars and prices from the current state. */
    JsonObject exUser(User u) {
        JsonObject j = userJson(u);
        if (u.ex_info == null) return j;
        JsonObject ex = u.ex_info.deepCopy();
        List<Comment> all = commentsOf(u.id, 0);
        JsonArray skillPrices = new JsonArray();
        long orderCount = 0;
        for (JsonElement e : u.ex_info.getAsJsonArray("skills")) {
            long sid = e.getAsJsonObject().get("id").getAsLong();
            JsonObject s = skills.get(sid);
            long done = orders.values().stream().filter(o -> o.seller == u.id && "finished".equals(o.status) && products.get(o.product).skill == sid).count();
            long order = e.getAsJsonObject().get("order").getAsLong() + done;
            long min = products.values().stream().filter(p -> p.user == u.id && p.skill == sid).mapToLong(p -> p.coins).min().orElse(0);
            List<Comment> cs = commentsOf(u.id, sid);
            skillPrices.add(obj("id", sid, "name", s.get("name"), "icon", s.get("icon"), "unit", s.get("unit"), "coins", min,
                    "order", order, "comment", cs.size(), "comment_segments", segments(cs)));
            orderCount += order;
        }
        double avg = all.stream().mapToInt(c -> c.star).average().orElse(0);
        ex.add("skills", skillPrices);
        ex.addProperty("status", u.status);
        ex.addProperty("order", orderCount);
        ex.addProperty("comment", all.size());
        ex.addProperty("avg_star", Math.round(avg * 10) / 10.0);
        ex.add("comment_segments", segments(all));
        j.add("ex_info", ex);
        return j;
    }
    List<User> anchors(String masks) {
        Set<String> want = new HashSet<>(Arrays.asList(masks.split(",")));
        want.remove("");
        return users.values().stream().filter(u -> "special".equals(u.role) && (want.isEmpty() || u.masks.stream().anyMatch(want::contains)))
                .collect(Collectors.toList());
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

    Coupon coupon(User u, long id) {
        if (id <= 0) return null;
        return usable(u).stream().filter(c -> c.id == id).findFirst().orElseThrow(() -> new Fail(10010, "优惠券不可用"));
    }
    /** {total, off, actual} of quantity units of p with coupon c: a voucher sets the first unit's price, a stable one takes its value off. */
    static long[] price(Product p, long quantity, Coupon c) {
        long total = p.coins * quantity, off = 0;
        if (c != null) off = "voucher".equals(c.stype) ? Math.max(0, p.coins - c.coins) : Math.min(c.coins, total - 1);
        return new long[]{total, off, total - off};
    }
    Product product(long id) {
        Product p = products.get(id);
        if (p == null) throw new Fail(10001, "商品不存在");
        return p;
    }
    Order order(Req r) {
        Order o = orders.get(r.p("id"));
        if (o == null) throw new Fail(10001, "订单不存在");
        return o;
    }

    static final Map<String, String> NOTICE = Map.of("paid", "订单已支付", "processed", "订单已接单", "cancelling", "订单申请取消",
            "finished", "订单已完成", "closed", "订单已关闭", "discard", "订单已失效");

    /** Moves an order to a new status; refunds give back coins and coupon; the order account tells buyer and taker. */
    void move(Order o, String status) {
        o.status = status; o.updated = now();
        if (status.startsWith("refunded")) {
            users.get(o.buyer).coins += o.actual;
            coupons.stream().filter(c -> c.id == o.coupon).forEach(c -> c.used = false);
        }
        Product p = products.get(o.product);
        String title = NOTICE.getOrDefault(status, "订单已退款");
        String brief = users.get(o.buyer).name + " · " + skillName(p.skill) + " " + o.quantity + skills.get(p.skill).get("unit").getAsString();
        String data = obj("title", title, "brief", brief, "order_id", o.id, "status", status).toString();
        JsonArray elems = new JsonArray();
        elems.add(obj("type", "custom", "data", data, "desc", title, "ext", ""));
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
    void expect(Order o, User u, boolean seller, String... from) {
        if ((seller ? o.seller : o.buyer) != u.id) throw new Fail(10010, "无权操作该订单");
        if (!Arrays.asList(from).contains(o.status)) throw new Fail(10010, "订单状态已变化，请刷新");
    }

    // ---- IM ----

    Msg store(String from, String to, JsonArray elems) {
        Msg m = new Msg();
        m.seq = ++seq; m.id = hex(8); m.from = from; m.to = to; m.time = now(); m.elems = elems;
        messages.add(m);
        return m;
    }
    String imUser(Req r) {
        String id = r.p("identifier"), sig = r.p("sig");
        boolean ok = sessions.values().stream().anyMatch(s -> String.valueOf(s.user).equals(id) && s.sig.equals(sig) && !s.sigDead);
        if (!ok) throw new Fail(10004, "sig expired");
        return id;
    }
    String saveImage(byte[] data, String fileName) {
        if (data == null || data.length == 0) throw new Fail(10001, "没有图片");
        String ext = fileName != null && fileName.matches(".*\\.(png|jpg|jpeg|gif|webp)$") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String path = "/upload/" + hex(8) + ext;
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
                JsonObject d = r.body.has("data") && r.body.get("data").isJsonObject() ? r.body.getAsJsonObject("data") : new JsonObject();
                User u;
                if ("dayu".equals(source)) {
                    String mobile = text(d.get("mobile")), password = text(d.get("password")), code = text(d.get("code"));
                    u = byMobile(mobile);
                    if (!code.isEmpty()) {
                        checkPassword(password);
                        checkCode(mobile, code);
                        if (u == null) { u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4))); u.mobile = mobile; }
                        u.password = password;
                    } else if (u == null) throw new Fail(10001, "该手机号尚未注册");
                    else if (!password.equals(u.password)) throw new Fail(10001, "密码错误");
                } else if (Set.of("qq", "wechat", "weibo").contains(source)) {
                    String uid = text(d.get("oauth_uid"));
                    if (uid.isEmpty() || text(d.get("access_token")).isEmpty()) throw new Fail(10001, "第三方授权失败");
                    String key = source + ":" + uid;
                    u = users.values().stream().filter(x -> key.equals(x.oauth)).findFirst().orElse(null);
                    if (u == null) { u = newUser(source + "用户" + uid.substring(Math.max(0, uid.length() - 4))); u.oauth = key; }
                } else throw new Fail(10001, "不支持的登录方式");
                Session s = newSession(u);
                return obj("token", s.token, "refresh_token", s.refresh, "salt", s.salt, "sig", s.sig, "info", tokenInfo(u));
            }
            case "/us/v1/android/login/mobile/bind": {
                User u = me(r);
                String mobile = r.p("mobile");
                User other = byMobile(mobile);
                if (other != null && other != u) throw new Fail(10010, "该手机号已绑定其他账号");
                checkPassword(r.p("password"));
                checkCode(mobile, r.p("code"));
                u.mobile = mobile; u.password = r.p("password");
                JsonObject info = tokenInfo(u);
                return obj("identified", info.get("identified"), "reason", info.get("reason"));
            }
            case "/us/v1/android/user/autologin": {
                String refresh = r.p("refresh_token"), user = r.p("user_id");
                Session s = sessions.values().stream().filter(x -> x.refresh.equals(refresh) && String.valueOf(x.user).equals(user))
                        .findFirst().orElseThrow(() -> new Fail(10006, "登录已失效，请重新登录"));
                s.expires = now() + TOKEN_TTL; // the same token lives on, so the app's resent request goes through
                return obj("token", s.token, "refresh_token", s.refresh, "sig", s.sig, "salt", s.salt);
            }
            case "/us/v1/android/user/info/get":
                return tokenInfo(me(r));
            case "/us/v1/android/user/info/update": {
                User u = me(r);
                if (r.body.has("name")) {
                    String name = r.p("name").trim();
                    if (name.isEmpty() || name.length() > 12) throw new Fail(10001, "昵称需为1-12个字");
                    u.name = name;
                }
                if (r.body.has("gender")) {
                    if (!Set.of("male", "female").contains(r.p("gender"))) throw new Fail(10001, "性别不正确");
                    u.gender = r.p("gender");
                }
                if (r.body.has("avatar")) u.avatar = r.p("avatar");
                if (r.body.has("birthday")) u.birthday = r.n("birthday");
                if (r.body.has("brief")) u.brief = r.p("brief");
                return tokenInfo(u);
            }
            case "/api/v1/android/image/upload":
                me(r);
                return obj("avatar", saveImage(r.parts.get("image"), r.fileNames.get("image")));
            case "/us/v1/android/user/fund/get": {
                User u = me(r);
                long dayStart = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
                List<Order> done = orders.values().stream().filter(o -> o.seller == u.id && "finished".equals(o.status)).collect(Collectors.toList());
                List<Order> yesterday = done.stream().filter(o -> o.updated >= dayStart - 86400 && o.updated < dayStart).collect(Collectors.toList());
                return obj("coins", u.coins, "coupon", usable(u).size(),
                        "total", obj("income", done.stream().mapToLong(o -> o.total).sum(), "order", done.size()),
                        "yesterday", obj("income", yesterday.stream().mapToLong(o -> o.total).sum(), "order", yesterday.size()));
            }
            case "/us/v1/android/user/push_token/update":
                pushTokens.add(obj("user", me(r).id, "mi", r.p("mi"), "umeng", r.p("umeng"), "time", now()));
                return obj();
            case "/webapi/feedback/add": {
                if (r.p("text").trim().isEmpty()) throw new Fail(10001, "请填写反馈内容");
                JsonObject f = r.body.deepCopy();
                f.addProperty("time", now());
                feedback.add(f);
                System.out.println("Feedback: " + f);
                return obj();
            }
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
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    User u = "user".equals(text(s.get("type"))) ? users.get(Long.parseLong(text(s.get("data")))) : null;
                    if (u != null) {
                        JsonObject video = u.ex_info.getAsJsonObject("brief_video");
                        s.addProperty("video_url", video == null ? "" : text(video.get("url")));
                        s.addProperty("major_skill", skillName(u.ex_info.get("major_skill_id").getAsLong()));
                    }
                    slides.add(s);
                }
                return obj("slide", slides, "channels", seed.get("channels"), "contents", arr(page(anchors(r.p("masks")), u -> String.valueOf(u.id), "", 20), this::exUser));
            }
            case "/api/v1/android/channel/content/list":
                return obj("contents", arr(page(anchors(r.p("masks")), u -> String.valueOf(u.id), r.p("after"), r.n("limit")), this::exUser));
            case "/api/v1/android/channels": {
                JsonArray channels = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("channels")) if (e.getAsJsonObject().get("group_id").getAsLong() > 0) channels.add(e);
                return obj("group", seed.get("groups"), "channels", channels);
            }
            case "/us/v1/android/user/home": {
                User u = users.get(r.n("user_id"));
                if (u == null) throw new Fail(10001, "用户不存在");
                return obj("user", exUser(u), "comments", arr(page(commentsOf(u.id, 0), c -> "", "", 20), this::commentJson));
            }
            case "/comment/v1/android/comment/content/list":
            case "/comment/v1/android/content/list":
                return obj("comments", arr(page(commentsOf(r.n("user_id"), r.n("skill_id")), c -> String.valueOf(c.id), r.p("after"), r.n("limit")), this::commentJson));
            case "/us/v1/android/product/content/list":
                return obj("products", arr(products.values().stream().filter(p -> p.user == r.n("user_id")).collect(Collectors.toList()), this::productJson));
            case "/us/v1/android/product": {
                Product p = products.values().stream().filter(x -> x.user == r.n("user_id") && x.option == r.n("skill_option_id")
                        && x.partition == r.n("skill_partition_id")).findFirst().orElseThrow(() -> new Fail(10001, "该陪玩暂无此项服务"));
                return obj("id", p.id, "coins", p.coins);
            }
            case "/us/v1/android/skill/content/list":
                return obj("skills", seed.get("skills"));
            case "/api/v1/android/user/recommend/content/list": {
                JsonArray list = new JsonArray();
                for (Product p : products.values()) {
                    User u = users.get(p.user);
                    if (p.option == r.n("skill_option_id") && p.partition == r.n("skill_partition_id") && "receiving".equals(u.status)) {
                        JsonObject j = exUser(u);
                        j.add("attach", obj("product", productJson(p)));
                        list.add(j);
                    }
                }
                return obj("user", list);
            }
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
                String coupon = "";
                if (r.n("product2_id") > 0) {
                    JsonObject pack = null;
                    for (JsonElement e : seed.getAsJsonArray("product2s")) if (e.getAsJsonObject().get("id").getAsLong() == r.n("product2_id")) pack = e.getAsJsonObject();
                    if (pack == null) throw new Fail(10001, "充值档位不存在");
                    t.coins = pack.get("coins").getAsLong(); t.price = pack.get("price").getAsLong();
                } else {
                    Coupon c = coupon(u, r.n("coupon_id"));
                    t.coins = t.price = price(product(r.n("product_id")), Math.max(1, r.n("quantity")), c)[2];
                    coupon = c == null ? "" : c.name;
                }
                String yuan = String.format("%d.%02d", t.price / 100, t.price % 100);
                JsonObject extra;
                if ("alipay".equals(t.dealer)) {
                    extra = obj("order_string", "out_trade_no=" + t.id + "&total_amount=" + yuan + "&subject="
                            + URLEncoder.encode("充值" + yuan + "元", StandardCharsets.UTF_8));
                } else if ("weixin".equals(t.dealer)) {
                    String nonce = hex(8), ts = String.valueOf(now());
                    extra = obj("appid", "wxstub", "partnerid", "stub", "prepayid", t.id, "package", "Sign=WXPay", "noncestr", nonce,
                            "timestamp", ts, "sign", md5(t.id + nonce + ts));
                } else throw new Fail(10001, "不支持的支付方式");
                recharges.put(t.id, t);
                return obj("id", t.id, "extra", extra, "price", t.price, "coupon", coupon);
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
                Product p = product(r.n("product_id"));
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
                Order o = order(r);
                expect(o, u, false, "pending");
                if (u.coins < o.actual) throw new Fail(1000, "余额不足，请先充值");
                if (o.coupon > 0) {
                    Coupon c = coupons.stream().filter(x -> x.id == o.coupon && !x.used).findFirst().orElseThrow(() -> new Fail(10010, "优惠券已被使用"));
                    c.used = true;
                }
                u.coins -= o.actual;
                move(o, "paid");
                return obj("coins", u.coins);
            }
            case "/pay/v1/android/purchase/order/bill": {
                User u = me(r);
                boolean income = "income".equals(r.p("type"));
                String option = r.p("option");
                Predicate<Order> keep = o -> switch (option) {
                    case "waiting" -> o.status.equals("paid");
                    case "processing" -> o.status.equals("processed") || o.status.equals("cancelling");
                    case "finished" -> !Set.of("pending", "paid", "processed", "cancelling").contains(o.status);
                    default -> true;
                };
                List<Order> list = orders.values().stream().filter(o -> (income ? o.seller : o.buyer) == u.id && keep.test(o))
                        .sorted((a, b) -> Long.compare(b.seq, a.seq)).collect(Collectors.toList());
                return obj("orders", arr(page(list, o -> o.id, r.p("after"), r.n("limit")), this::orderJson));
            }
            case "/pay/v1/android/purchase/order/cancel": {
                User u = signed(r);
                Order o = order(r);
                expect(o, u, false, "pending", "paid", "processed");
                move(o, o.status.equals("pending") ? "closed" : o.status.equals("paid") ? "refunded_by_user" : "cancelling");
                return obj();
            }
            case "/pay/v1/android/purchase/order/confirm": {
                User u = signed(r);
                Order o = order(r);
                if (o.seller == u.id) expect(o, u, true, "processed", "cancelling");
                else expect(o, u, false, "processed");
                move(o, "finished");
                return obj();
            }
            case "/pay/v1/android/purchase/order/accept": {
                Order o = order(r);
                expect(o, signed(r), true, "paid");
                move(o, "processed");
                return obj();
            }
            case "/pay/v1/android/purchase/order/refound": {
                Order o = order(r);
                expect(o, signed(r), true, "paid", "processed", "cancelling");
                move(o, "refunded_by_seller");
                return obj();
            }
            case "/us/v1/android/user/status/get": {
                User u = me(r);
                List<Order> mine = orders.values().stream().filter(o -> o.seller == u.id && !"pending".equals(o.status))
                        .sorted((a, b) -> Long.compare(b.seq, a.seq)).collect(Collectors.toList());
                LinkedHashSet<Long> buyers = mine.stream().map(o -> o.buyer).collect(Collectors.toCollection(LinkedHashSet::new));
                return obj("status", u.status, "visit", buyers.size(), "order_pending", mine.stream().filter(o -> "paid".equals(o.status)).count(),
                        "visitors", arr(buyers, id -> obj("id", id, "name", users.get(id).name, "avatar", users.get(id).avatar)));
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
                Comment c = comments.stream().filter(x -> x.order != 0 && String.valueOf(x.order).equals(r.p("order_id"))).findFirst().orElse(null);
                return c == null ? obj() : commentJson(c);
            }
            case "/comment/v1/android/commit": {
                User u = me(r);
                Order o = orders.get(r.p("order_id"));
                if (o == null) throw new Fail(10001, "订单不存在");
                long star = r.n("star");
                if (r.n("id") == 0) {
                    expect(o, u, false, "finished");
                    if (comments.stream().anyMatch(x -> x.order == o.seq)) throw new Fail(10010, "该订单已评价");
                    if (star < 1 || star > 5) throw new Fail(10001, "请选择评分");
                    Product p = products.get(o.product);
                    Comment c = new Comment();
                    c.id = nextId++; c.user = u.id; c.anchor = o.seller; c.skill = p.skill; c.order = o.seq; c.time = now();
                    c.star = (int) star; c.content = r.p("content");
                    c.orderInfo = skillName(p.skill) + " " + nameIn(skills.get(p.skill).getAsJsonArray("options"), p.option) + " · " + o.quantity
                            + skills.get(p.skill).get("unit").getAsString();
                    if (r.body.has("segments") && r.body.get("segments").isJsonArray())
                        for (JsonElement t : r.body.getAsJsonArray("segments")) c.tags.add(t.getAsLong());
                    if (r.body.has("extra") && r.body.get("extra").isJsonObject()) c.wins = (int) Api.num(r.body.getAsJsonObject("extra").get("wins"));
                    comments.add(0, c);
                } else {
                    Comment c = comments.stream().filter(x -> x.id == r.n("id") && x.order == o.seq).findFirst()
                            .orElseThrow(() -> new Fail(10001, "评价不存在"));
                    if (o.seller != u.id) throw new Fail(10010, "只有陪玩可以回复");
                    c.replay = r.p("content");
                }
                return obj();
            }
            // IM (im-contract.md)
            case "/im/v1/login":
                return obj("identifier", imUser(r));
            case "/im/v1/send": {
                String me = imUser(r);
                if (r.p("peer").isEmpty() || !r.body.has("elems") || !r.body.get("elems").isJsonArray()) throw new Fail(10001, "消息不完整");
                Msg m = store(me, r.p("peer"), r.body.getAsJsonArray("elems"));
                return obj("seq", m.seq, "id", m.id, "time", m.time);
            }
            case "/im/v1/sync": {
                String me = imUser(r);
                long after = r.n("after");
                JsonArray receipts = new JsonArray();
                reads.forEach((k, t) -> { if (k.endsWith("|" + me)) receipts.add(obj("peer", k.substring(0, k.indexOf('|')), "time", t)); });
                return obj("messages", arr(messages.stream().filter(m -> m.seq > after && (m.to.equals(me) || m.from.equals(me))).collect(Collectors.toList()),
                        m -> obj("seq", m.seq, "id", m.id, "from", m.from, "to", m.to, "time", m.time, "elems", m.elems)), "receipts", receipts);
            }
            case "/im/v1/read":
                reads.put(imUser(r) + "|" + r.p("peer"), now());
                return obj();
            case "/im/v1/profiles": {
                imUser(r);
                JsonArray list = new JsonArray();
                for (String id : r.p("ids").split(",")) {
                    long n;
                    try { n = Long.parseLong(id.trim()); } catch (NumberFormatException e) { continue; }
                    User u = users.get(n);
                    JsonObject a = accounts.get(n);
                    if (u != null) list.add(obj("identifier", id.trim(), "nickname", u.name, "face_url", u.avatar));
                    else if (a != null) list.add(obj("identifier", id.trim(), "nickname", a.get("name"), "face_url", a.get("avatar")));
                }
                return obj("profiles", list);
            }
            case "/im/v1/image/upload":
                imUser(r);
                return obj("url", saveImage(r.parts.get("image"), r.fileNames.get("image")));
            // payment services and test hooks
            case "/alipay/v1/notify":
            case "/weixin/v1/notify": {
                Recharge t = recharges.get(r.p("out_trade_no"));
                if (t == null) throw new Fail(10001, "unknown out_trade_no");
                String status = r.path.startsWith("/alipay") ? r.p("trade_status") : r.p("result_code");
                if (Set.of("TRADE_SUCCESS", "TRADE_FINISHED", "SUCCESS").contains(status)) {
                    if ("pending".equals(t.status)) { users.get(t.user).coins += t.coins; t.status = "finished"; }
                } else if ("pending".equals(t.status)) t.status = "cancelled";
                System.out.println("Payment notify " + t.id + ": " + status + " -> " + t.status);
                return obj("status", t.status);
            }
            case "/stub/v1/sms": {
                String[] c = codes.get(r.p("mobile"));
                if (c == null) throw new Fail(10001, "no code sent to " + r.p("mobile"));
                return obj("mobile", r.p("mobile"), "code", c[0]);
            }
            case "/stub/v1/token/expire": {
                Session s = sessions.get(r.p("token"));
                Session t = sessions.values().stream().filter(x -> x.sig.equals(r.p("sig"))).findFirst().orElse(null);
                if (s == null && t == null) throw new Fail(10001, "no such token or sig");
                if (s != null) s.expires = 0;
                if (t != null) t.sigDead = true;
                return obj();
            }
            case "/stub/v1/stats":
                return obj("uploads", arr(stats, x -> x), "feedback", arr(feedback, x -> x), "push_tokens", arr(pushTokens, x -> x));
            default:
                return null;
        }
    }

    static long num(JsonElement e) { try { return Long.parseLong(text(e)); } catch (NumberFormatException x) { return 0; } }
}
