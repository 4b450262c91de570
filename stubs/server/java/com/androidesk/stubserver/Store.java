// Stand-in for the app's content server, which no registry serves: its data (loaded from the JSON
// files in stubs/server/data) and what users change in it (logins, favourites, comments, uploads).
package com.androidesk.stubserver;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The content, the users and the answers built from them. Every public method takes the request
 * and returns the "res" object of the answer (or a whole answer holding "code"), or throws
 * {@link Fail}.
 */
final class Store {

    /** Content modules: name, type number, and other names the app may use for it. */
    private static final String[][] MODULES = {
            {"wallpaper", "1", "wp"},
            {"portrait", "301", "vertical"},
            {"livewallpaper", "2", "live", "lw"},
            {"screenlocker", "3", "sl", "locker"},
            {"ringtone", "4", "rt", "ring"},
            {"avatar", "30"},
            {"videowp", "40", "video", "vw", "videowallpaper"},
            {"album", "7"},
            {"subject", "8"},
            {"category", "9"},
    };

    /** An error answer: an HTTP status, a code != 0 and a message. */
    static final class Fail extends RuntimeException {
        final int status;
        final int code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** One request: the base URL the client used, its parameters, its user and its body. */
    static final class Req {
        String base;
        String method;
        Map<String, String> p = new HashMap<>();
        Map<String, Object> user;
        byte[] body = new byte[0];
        String contentType = "";
        /** Set by a login: sent back as the session header. */
        String newSession;

        String p(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        int skip() {
            return Math.max(0, num("skip", 0));
        }

        int limit() {
            return Math.min(100, Math.max(1, num("limit", 30)));
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Map<String, List<Map<String, Object>>> rows = new HashMap<>();
    private final Map<String, Map<String, Object>> urls;
    private final Map<String, Object> home, community, config, ads, skin;
    private final List<Map<String, Object>> users, comments;
    /** Generated and uploaded files by path under /files/ */
    final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** uid → module → favourite ids, oldest first */
    private final Map<String, Map<String, LinkedHashSet<String>>> favs = new HashMap<>();
    /** module → uploaded items, oldest first */
    private final Map<String, List<Map<String, Object>>> uploads = new HashMap<>();
    /** composer token → what may be uploaded with it */
    private final Map<String, Map<String, Object>> pending = new HashMap<>();
    private final List<Map<String, Object>> shares = new ArrayList<>();
    private final List<Object> analysis = new ArrayList<>();
    private final Map<String, Integer> adEvents = new HashMap<>();
    private int seq = 100;

    Store(Map<String, String> data) {
        Map<String, Object> items = map(Json.parse(data.get("items.json")));
        urls = new HashMap<>();
        for (Map.Entry<String, Object> e : map(items.get("urls")).entrySet())
            urls.put(e.getKey(), map(e.getValue()));
        Map<String, Object> catalog = map(Json.parse(data.get("catalog.json")));
        for (String[] m : MODULES) {
            Object list = items.containsKey(m[0]) ? items.get(m[0]) : catalog.get(m[0]);
            rows.put(m[0], list == null ? new ArrayList<>() : maps(list));
            uploads.put(m[0], new ArrayList<>());
        }
        home = map(Json.parse(data.get("home.json")));
        community = map(Json.parse(data.get("community.json")));
        config = map(Json.parse(data.get("config.json")));
        ads = map(Json.parse(data.get("ads.json")));
        skin = map(Json.parse(data.get("skin.json")));
        users = maps(community.get("users"));
        comments = maps(community.get("comments"));
    }

    // ---- modules and rows

    /** The module's own name for any name the app uses, or null. */
    static String module(String name) {
        for (String[] m : MODULES)
            for (int i = 0; i < m.length; i++)
                if (i != 1 && m[i].equalsIgnoreCase(name))
                    return m[0];
        return null;
    }

    static int type(String module) {
        for (String[] m : MODULES)
            if (m[0].equals(module))
                return Integer.parseInt(m[1]);
        return 0;
    }

    static String moduleOfType(long type) {
        for (String[] m : MODULES)
            if (Long.parseLong(m[1]) == type && type != 0)
                return m[0];
        return null;
    }

    private static String known(String name) {
        String m = module(name);
        if (m == null)
            throw new Fail(404, 3, "no such module: " + name);
        return m;
    }

    /** A row of a module, the uploads included. */
    synchronized Map<String, Object> row(String module, String id) {
        for (Map<String, Object> r : rows.get(module))
            if (str(r.get("id")).equals(id))
                return r;
        for (Map<String, Object> r : uploads.get(module))
            if (str(r.get("id")).equals(id))
                return r;
        return null;
    }

    private Map<String, Object> found(String module, String id) {
        Map<String, Object> r = row(module, id);
        if (r == null)
            throw new Fail(404, 3, "not found: " + module + "/" + id);
        return r;
    }

    synchronized Map<String, Object> user(String id) {
        for (Map<String, Object> u : users)
            if (str(u.get("id")).equals(id))
                return u;
        return null;
    }

    synchronized Map<String, Object> userBySession(String token) {
        return token == null ? null : user(sessions.get(token));
    }

    /** The colour of an image's subject: its "color" in the data, else one made from its id. */
    synchronized String color(String kind, String id) {
        Object c = null;
        String m = module(kind);
        if (m != null && row(m, id) != null)
            c = row(m, id).get("color");
        else if ("user".equals(kind) && user(id) != null)
            c = user(id).get("color");
        else if ("ad".equals(kind) || "splash".equals(kind) || "medal".equals(kind) || "banner".equals(kind)) {
            List<Map<String, Object>> list = "ad".equals(kind) ? maps(ads.get("ad"))
                    : "splash".equals(kind) ? maps(ads.get("splash"))
                    : "medal".equals(kind) ? maps(community.get("medals")) : banners();
            for (Map<String, Object> r : list)
                if (str(r.get("id")).equals(id))
                    c = r.get("color");
        }
        if (c != null)
            return c.toString();
        return String.format("#%06x", (kind + id).hashCode() & 0x7f7f7f);
    }

    private List<Map<String, Object>> banners() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> u : maps(home.get("units")))
            if (u.get("banners") != null)
                all.addAll(maps(u.get("banners")));
        return all;
    }

    // ---- JSON of rows

    /** A row as the app reads it: URLs made absolute, the user expanded. */
    synchronized Map<String, Object> json(String module, Map<String, Object> r, Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : r.entrySet())
            if (!Arrays.asList("color", "user", "items", "hz", "module", "upload", "up").contains(e.getKey()))
                j.put(e.getKey(), e.getValue());
        String id = str(r.get("id"));
        Map<String, Object> tpl = urls.get(module);
        if (tpl != null) {
            for (Map.Entry<String, Object> e : tpl.entrySet()) {
                String v = str(e.getValue()).replace("{id}", id);
                if (r.get("upload") != null && v.startsWith("/img/"))
                    v = "/files/upload/" + r.get("upload");
                j.put(e.getKey(), v.startsWith("/") ? q.base + v : v);
                if (v.startsWith("/files/") && files.containsKey(v.substring(7)))
                    j.putIfAbsent("size", files.get(v.substring(7)).length);
            }
        }
        if ("album".equals(module)) {
            j.put("type", type(str(r.get("module"))));
            j.put("cover", q.base + "/img/album/" + id);
            j.put("lcover", q.base + "/img/album/" + id + "/preview");
            j.put("isfav", q.user != null && favSet(str(q.user.get("id")), "album").contains(id));
        } else if ("category".equals(module)) {
            j.put("type", type(str(r.get("module"))));
            j.put("cover", q.base + "/img/category/" + id);
        } else if ("subject".equals(module)) {
            j.put("cover", q.base + "/img/subject/" + id);
        }
        if (r.get("user") != null && user(str(r.get("user"))) != null)
            j.put("user", userJson(user(str(r.get("user"))), q));
        return j;
    }

    private List<Object> json(String module, List<Map<String, Object>> list, Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : list)
            out.add(json(module, r, q));
        return out;
    }

    /** A user as the app reads it. Nobody is VIP. */
    synchronized Map<String, Object> userJson(Map<String, Object> u, Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        String id = str(u.get("id"));
        j.put("id", id);
        j.put("name", str(u.get("name")));
        String avatar = u.get("avatar") != null ? str(u.get("avatar")) : "/img/user/" + id;
        j.put("avatar", avatar.startsWith("/") ? q.base + avatar : avatar);
        j.put("gender", str(u.get("gender")));
        j.put("score", num(u.get("score")));
        j.put("level", level(num(u.get("score"))));
        j.put("vip", false);
        j.put("email", "");
        j.put("open", str(u.get("auth")));
        j.put("medal", pick(maps(community.get("medals")), list(u.get("medal")), q));
        j.put("title", pick(maps(community.get("titles")), list(u.get("title")), q));
        return j;
    }

    private List<Object> pick(List<Map<String, Object>> all, List<Object> ids, Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : all)
            if (ids.contains(r.get("id")))
                out.add(medalJson(r, q));
        return out;
    }

    private Map<String, Object> medalJson(Map<String, Object> r, Req q) {
        Map<String, Object> j = new LinkedHashMap<>(r);
        j.remove("rule");
        j.remove("color");
        if (r.containsKey("rule"))
            j.put("icon", q.base + "/img/medal/" + r.get("id"));
        return j;
    }

    private String level(long score) {
        String name = "";
        for (Map<String, Object> l : maps(community.get("levels")))
            if (score >= num(l.get("score")))
                name = str(l.get("name"));
        return name;
    }

    // ---- paging

    /** One page of a list under "res.<key>", with res.meta {skip, limit, total, more}. */
    Map<String, Object> page(String key, String module, List<Map<String, Object>> list, Req q) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put(key, json(module, slice(list, q), q));
        res.put("meta", meta(list.size(), q));
        return res;
    }

    /** The part of a list that the request's skip (0) and limit (30, at most 100) ask for. */
    static <T> List<T> slice(List<T> list, Req q) {
        int skip = q.skip();
        return skip >= list.size() ? new ArrayList<>() : list.subList(skip, Math.min(list.size(), skip + q.limit()));
    }

    static Map<String, Object> meta(int total, Req q) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("skip", q.skip());
        meta.put("limit", q.limit());
        meta.put("total", total);
        meta.put("more", q.skip() + q.limit() < total);
        return meta;
    }

    /** "hot" puts the most ranked, favoured and viewed first; any other order the newest. Ties keep the list's order. */
    private static List<Map<String, Object>> sorted(List<Map<String, Object>> list, String order) {
        List<Map<String, Object>> out = new ArrayList<>(list);
        Comparator<Map<String, Object>> c = "hot".equalsIgnoreCase(order)
                ? Comparator.comparingLong(r -> num(r.get("rank")) * 10 + num(r.get("favs")) * 5 + num(r.get("views")))
                : Comparator.comparingLong(r -> num(r.get("atime")));
        out.sort(c.reversed());
        return out;
    }

    // ---- lists

    /** GET /v1/{m}: the module's rows; albums may be narrowed to one content type. */
    synchronized Map<String, Object> list(String name, Req q) {
        String m = known(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows.get(m))
            if (!"album".equals(m) || q.p("type").isEmpty() || q.p("type").equals("" + type(str(r.get("module")))))
                list.add(r);
        return page(name, m, sorted(list, q.p("order")), q);
    }

    /** GET /v1/{m}/{id}: one row; a look counts as a view. */
    synchronized Map<String, Object> detail(String name, String id, Req q) {
        String m = known(name);
        Map<String, Object> r = found(m, id);
        if (r.containsKey("views"))
            r.put("views", num(r.get("views")) + 1);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put(name, json(m, r, q));
        return res;
    }

    /** GET /v1/{m}/category: the module's categories. */
    synchronized Map<String, Object> categories(String name, Req q) {
        String m = known(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : rows.get("category"))
            if (m.equals(c.get("module")))
                list.add(c);
        return page("category", "category", list, q);
    }

    /**
     * GET /v1/{m}/category/{cid}, or /v1/{m}/category/batch?cids=a,b: rows of those categories.
     * The batch is what the one-key change draws from, at a random skip of 0-490 (a catalogue of
     * hundreds): there the few rows here go round, a skip past the end counting on from the first.
     */
    synchronized Map<String, Object> inCategories(String name, List<String> cids, Req q) {
        String m = known(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : rows.get(m))
            for (Object cid : list(r.get("cid")))
                if (cids.contains(str(cid))) {
                    list.add(r);
                    break;
                }
        if (!q.p("cids").isEmpty() && !list.isEmpty())
            q.p.put("skip", String.valueOf(q.skip() % list.size()));
        return page(name, m, sorted(list, q.p("order")), q);
    }

    /** GET /v1/{m}/keyword/{kw}: rows whose name, description or tags hold the keyword; the first page also the albums of that content. */
    synchronized Map<String, Object> keyword(String name, String kw, Req q) {
        String m = known(name);
        Map<String, Object> res = page(name, m, sorted(matching(rows.get(m), kw), q.p("order")), q);
        if (!"album".equals(m) && q.skip() == 0) {
            List<Map<String, Object>> albums = new ArrayList<>();
            for (Map<String, Object> a : matching(rows.get("album"), kw))
                if (m.equals(a.get("module")))
                    albums.add(a);
            res.put("album", json("album", albums, q));
        }
        return res;
    }

    private static List<Map<String, Object>> matching(List<Map<String, Object>> list, String kw) {
        List<Map<String, Object>> out = new ArrayList<>();
        String k = kw.trim().toLowerCase();
        for (Map<String, Object> r : list) {
            String text = str(r.get("name")) + " " + str(r.get("desc")) + " " + str(r.get("tag"));
            if (!k.isEmpty() && text.toLowerCase().contains(k))
                out.add(r);
        }
        return out;
    }

    /** GET /v1/album/{id}/{m}: an album's rows in the album's order. */
    synchronized Map<String, Object> albumItems(String id, String name, Req q) {
        String m = known(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object rid : list(found("album", id).get("items")))
            if (row(m, str(rid)) != null)
                list.add(row(m, str(rid)));
        return page(name, m, list, q);
    }

    /** GET /v1/{m}/homepage: the module's hot list; its first page also carries the home units and the alert. */
    synchronized Map<String, Object> homepage(String name, Req q) {
        Map<String, Object> res = list(name, q);
        if (q.skip() > 0)
            return res;
        List<Object> units = new ArrayList<>();
        for (Map<String, Object> u : maps(home.get("units"))) {
            Map<String, Object> j = new LinkedHashMap<>();
            j.put("type", u.get("type"));
            j.put("title", u.get("title"));
            j.put("hometype", str(u.get("hometype")));
            j.put("stime", System.currentTimeMillis());
            List<Object> items = new ArrayList<>();
            if (u.get("banners") != null) {
                for (Map<String, Object> b : maps(u.get("banners")))
                    items.add(banner(b, q));
            } else if (u.get("upgrade") != null) {
                for (Map<String, Object> g : maps(u.get("upgrade"))) {
                    Map<String, Object> c = new LinkedHashMap<>(g);
                    c.put("url", q.base + g.get("url"));
                    items.add(c);
                }
            } else {
                String m = moduleOfType(num(u.get("type")));
                for (Object id : list(u.get("items")))
                    if (m != null && row(m, str(id)) != null)
                        items.add(json(m, row(m, str(id)), q));
            }
            j.put("total", items.size());
            j.put("items", items);
            units.add(j);
        }
        res.put("homepage", units);
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("msg", str(home.get("alert")));
        res.put("alert", alert);
        return res;
    }

    /** A banner or column: its picture, the kind of what it opens ("type") and that content ("value"). */
    private Map<String, Object> banner(Map<String, Object> b, Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", b.get("id"));
        j.put("thumb", q.base + "/img/banner/" + b.get("id"));
        j.put("type", b.get("type"));
        String m = moduleOfType(num(b.get("type")));
        if (m != null && row(m, str(b.get("ref"))) != null) {
            j.put("value", json(m, row(m, str(b.get("ref"))), q));
        } else {
            Map<String, Object> web = new LinkedHashMap<>();
            web.put("url", q.base + b.get("url"));
            j.put("value", web);
        }
        return j;
    }

    // ---- users and sessions

    private Map<String, Object> me(Req q) {
        if (q.user == null)
            throw new Fail(200, 4, "请先登录");
        return q.user;
    }

    private Map<String, Object> me(Req q, String uid) {
        Map<String, Object> u = me(q);
        if (!str(u.get("id")).equals(uid))
            throw new Fail(200, 4, "请重新登录");
        return u;
    }

    private Map<String, Object> newUser(String name) {
        Map<String, Object> u = new LinkedHashMap<>();
        String id = "u" + (++seq);
        u.put("id", id);
        u.put("name", name.isEmpty() ? "壁纸用户" + seq : name);
        u.put("score", 0L);
        u.put("medal", new ArrayList<>());
        u.put("title", new ArrayList<>());
        users.add(u);
        return u;
    }

    /** Logs a user in: a new session token for the answer's header, and the user. */
    private Map<String, Object> loggedIn(Map<String, Object> u, Req q) {
        q.newSession = UUID.randomUUID().toString().replace("-", "");
        sessions.put(q.newSession, str(u.get("id")));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("user", userJson(u, q));
        return answer(0, "", res);
    }

    /** POST /v1/user/login (did or device_id): the session's user, else this device's user, made on first use. */
    synchronized Map<String, Object> deviceLogin(Req q) {
        if (q.user != null)
            return loggedIn(q.user, q);
        String did = q.p("did").isEmpty() ? q.p("device_id") : q.p("did");
        if (did.isEmpty())
            throw new Fail(200, 2, "缺少设备号");
        for (Map<String, Object> u : users)
            if (did.equals(u.get("did")) && u.get("auth") == null)
                return loggedIn(u, q);
        Map<String, Object> u = newUser("");
        u.put("did", did);
        return loggedIn(u, q);
    }

    /** POST /v1/user/social/login (auth, uid, nickname, avatar, gender, token): the account's user, made on first login. */
    synchronized Map<String, Object> socialLogin(Req q) {
        String auth = q.p("auth"), openId = q.p("uid");
        if (auth.isEmpty() || openId.isEmpty() || q.p("token").isEmpty())
            throw new Fail(200, 2, "登录信息不完整");
        for (Map<String, Object> u : users)
            if (auth.equals(u.get("auth")) && openId.equals(u.get("openid")))
                return loggedIn(u, q);
        Map<String, Object> u = newUser(q.p("nickname"));
        u.put("auth", auth);
        u.put("openid", openId);
        u.put("gender", q.p("gender"));
        String avatar = q.p("avatar").isEmpty() ? q.p("thumb") : q.p("avatar");
        if (!avatar.isEmpty())
            u.put("avatar", avatar);
        return loggedIn(u, q);
    }

    /** GET /v1/user/{uid} */
    synchronized Map<String, Object> userInfo(String uid, Req q) {
        Map<String, Object> u = user(uid);
        if (u == null)
            throw new Fail(404, 3, "没有这个用户");
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("user", userJson(u, q));
        return res;
    }

    /** POST /v1/user/avatar: the image as the body (raw or multipart); it becomes the session user's avatar. */
    synchronized Map<String, Object> avatar(byte[] image, Req q) {
        Map<String, Object> u = me(q);
        if (image.length == 0)
            throw new Fail(200, 2, "没有图片");
        String key = "avatar-" + u.get("id") + "-" + (++seq) + ".jpg";
        files.put("upload/" + key, image);
        u.put("avatar", "/files/upload/" + key);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("user", userJson(u, q));
        return res;
    }

    /** Gives the user the medal of a rule the first time; the medals given. */
    private List<Object> award(Map<String, Object> u, String rule, Req q) {
        List<Object> got = new ArrayList<>();
        List<Object> held = list(u.get("medal"));
        for (Map<String, Object> m : maps(community.get("medals")))
            if (rule.equals(m.get("rule")) && !held.contains(m.get("id"))) {
                held.add(m.get("id"));
                got.add(medalJson(m, q));
            }
        u.put("medal", held);
        return got;
    }

    /** GET /v1/user/{uid}/arrival: the day's check-in; points once a day. */
    synchronized Map<String, Object> arrival(String uid, Req q) {
        Map<String, Object> u = me(q, uid);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        long score = 0;
        String msg = "今天已经签到过了";
        if (!today.equals(u.get("arrival"))) {
            u.put("arrival", today);
            score = num(map(community.get("scores")).get("arrival"));
            u.put("score", num(u.get("score")) + score);
            award(u, "arrival", q);
            msg = "签到成功，积分+" + score;
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("score", score);
        res.put("level", level(num(u.get("score"))));
        res.put("msg", msg);
        return res;
    }

    /** GET /v1/user/{uid}/adclick: the medals an ad click earns (none after the first). */
    synchronized Map<String, Object> adClick(String uid, Req q) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("medal", award(me(q, uid), "adclick", q));
        return res;
    }

    /** POST /v1/share?id=&kind=&share_kind=: records a share of the session user, with points. */
    synchronized Map<String, Object> share(Req q) {
        Map<String, Object> u = me(q);
        Map<String, Object> s = new LinkedHashMap<>();
        s.put("uid", u.get("id"));
        s.put("id", q.p("id"));
        s.put("kind", q.p("kind"));
        s.put("share_kind", q.p("share_kind"));
        s.put("atime", now());
        shares.add(s);
        long score = num(map(community.get("scores")).get("share"));
        u.put("score", num(u.get("score")) + score);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("score", score);
        res.put("medal", award(u, "share", q));
        return res;
    }

    // ---- titles

    synchronized Map<String, Object> titles(Req q) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("title", new ArrayList<Object>(maps(community.get("titles"))));
        return res;
    }

    /** POST /v1/title/send (uid, receive_uid, tid): the receiver gets the title. Every failure is code 1. */
    synchronized Map<String, Object> sendTitle(Req q) {
        if (q.user == null || !str(q.user.get("id")).equals(q.p("uid")))
            throw new Fail(200, 1, "请先登录");
        Map<String, Object> to = user(q.p("receive_uid"));
        Map<String, Object> title = null;
        for (Map<String, Object> t : maps(community.get("titles")))
            if (str(t.get("id")).equals(q.p("tid")))
                title = t;
        if (to == null || title == null)
            throw new Fail(200, 1, "称号或用户不存在");
        if (to.get("id").equals(q.user.get("id")))
            throw new Fail(200, 1, "不能送给自己");
        List<Object> held = list(to.get("title"));
        if (!held.contains(title.get("id")))
            held.add(title.get("id"));
        to.put("title", held);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("own", true);
        res.put("medal", award(q.user, "title", q));
        return answer(0, "已将称号「" + title.get("name") + "」送给" + to.get("name"), res);
    }

    // ---- favourites

    private LinkedHashSet<String> favSet(String uid, String module) {
        return favs.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(module, k -> new LinkedHashSet<>());
    }

    /** GET /v1/user/{uid}/favor/{m}: the user's favourites of a module, the latest first. */
    synchronized Map<String, Object> favourites(String uid, String name, Req q) {
        String m = known(name);
        if (user(uid) == null)
            throw new Fail(404, 3, "没有这个用户");
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : favSet(uid, m))
            if (row(m, id) != null)
                list.add(0, row(m, id));
        return page(name, m, list, q);
    }

    /** POST (add) or DELETE (remove) /v1/user/{uid}/favor/{m}/{id}: the item's favour state and count. */
    synchronized Map<String, Object> favour(String uid, String name, String id, boolean add, Req q) {
        me(q, uid);
        String m = known(name);
        Map<String, Object> r = found(m, id);
        LinkedHashSet<String> set = favSet(uid, m);
        if (add ? set.add(id) : set.remove(id))
            r.put("favs", Math.max(0, num(r.get("favs")) + (add ? 1 : -1)));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("isfavor", add);
        res.put("favs", num(r.get("favs")));
        return res;
    }

    /** GET /v1/user/{uid}/album: the albums the user made. */
    synchronized Map<String, Object> userAlbums(String uid, Req q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : rows.get("album"))
            if (uid.equals(a.get("user")))
                list.add(a);
        return page("album", "album", sorted(list, "new"), q);
    }

    /** GET /v1/user/{uid}/upload/{m}: the user's uploads of a module, the latest first. */
    synchronized Map<String, Object> userUploads(String uid, String name, Req q) {
        String m = known(name);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : uploads.get(m))
            if (uid.equals(r.get("user")))
                list.add(0, r);
        return page(name, m, list, q);
    }

    // ---- comments

    private List<Map<String, Object>> thread(String module, String id) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments)
            if (module.equals(c.get("module")) && id.equals(c.get("item")))
                list.add(0, c);
        return sorted(list, "new");
    }

    private Map<String, Object> comment(String cid) {
        for (Map<String, Object> c : comments)
            if (str(c.get("id")).equals(cid))
                return c;
        return null;
    }

    private Map<String, Object> commentJson(Map<String, Object> c, String voter, Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        List<Object> up = list(c.get("up"));
        j.put("id", c.get("id"));
        j.put("content", c.get("content"));
        j.put("size", up.size());
        j.put("isup", up.contains(voter));
        j.put("atime", c.get("atime"));
        if (user(str(c.get("user"))) != null)
            j.put("user", userJson(user(str(c.get("user"))), q));
        Map<String, Object> to = comment(str(c.get("reply")));
        if (to != null) {
            if (user(str(to.get("user"))) != null)
                j.put("reply_user", userJson(user(str(to.get("user"))), q));
            Map<String, Object> meta = new LinkedHashMap<>();
            meta.put("id", to.get("id"));
            meta.put("parent_id", str(c.get("parent")));
            meta.put("content", to.get("content"));
            j.put("reply_meta", meta);
        }
        return j;
    }

    private List<Object> commentsJson(List<Map<String, Object>> list, String voter, Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list)
            out.add(commentJson(c, voter, q));
        return out;
    }

    /**
     * /v1/comment/{m}/{type}/{id}: a page of the item's comments, the latest first. The first page
     * also holds the most up-voted ("hot"), the albums and subjects holding the item, and under
     * res.{m} whether the user favours it.
     */
    synchronized Map<String, Object> comments(String name, String typeName, String id, Req q) {
        String m = known(typeName);
        found(m, id);
        String voter = q.user != null ? str(q.user.get("id")) : q.p("uid");
        List<Map<String, Object>> all = thread(m, id);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("comment", commentsJson(slice(all, q), voter, q));
        res.put("meta", meta(all.size(), q));
        if (q.skip() == 0) {
            List<Map<String, Object>> hot = new ArrayList<>();
            for (Map<String, Object> c : all)
                if (list(c.get("up")).size() >= 2)
                    hot.add(c);
            hot.sort(Comparator.comparingInt((Map<String, Object> c) -> list(c.get("up")).size()).reversed());
            res.put("hot", commentsJson(hot.subList(0, Math.min(3, hot.size())), voter, q));
            List<Map<String, Object>> albums = new ArrayList<>(), subjects = new ArrayList<>();
            for (Map<String, Object> a : rows.get("album"))
                if (m.equals(a.get("module")) && list(a.get("items")).contains(id))
                    albums.add(a);
            for (Map<String, Object> s : rows.get("subject"))
                if ("wallpaper".equals(m) && list(s.get("items")).contains(id))
                    subjects.add(s);
            res.put("album", json("album", albums, q));
            res.put("subject", json("subject", subjects, q));
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("isfavor", !voter.isEmpty() && favSet(voter, m).contains(id));
            res.put(name, state);
        }
        return res;
    }

    /** .../add (content, comment_id, parent_id): the session user's comment, 2 to 70 characters; res.comment = [it]. */
    synchronized Map<String, Object> addComment(String typeName, String id, Req q) {
        Map<String, Object> u = me(q);
        String m = known(typeName);
        found(m, id);
        String content = q.p("content").trim();
        if (content.length() < 2 || content.length() > 70)
            throw new Fail(200, 2, "评论长度为 2 到 70 个字");
        Map<String, Object> c = new LinkedHashMap<>();
        c.put("id", "cm" + (++seq));
        c.put("module", m);
        c.put("item", id);
        c.put("user", u.get("id"));
        c.put("content", content);
        c.put("atime", now());
        c.put("up", new ArrayList<>());
        Map<String, Object> to = comment(q.p("comment_id"));
        if (to != null) {
            c.put("reply", to.get("id"));
            c.put("parent", q.p("parent_id").isEmpty() ? to.get("id") : q.p("parent_id"));
        }
        comments.add(c);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("comment", Collections.singletonList(commentJson(c, str(u.get("id")), q)));
        return res;
    }

    /** .../{cid}/up (did): one up-vote per user or device, not for one's own comment. */
    synchronized Map<String, Object> upComment(String cid, Req q) {
        Map<String, Object> c = comment(cid);
        if (c == null)
            throw new Fail(404, 3, "评论不存在");
        String voter = q.user != null ? str(q.user.get("id")) : "did:" + q.p("did").trim();
        if (voter.equals("did:"))
            throw new Fail(200, 2, "缺少设备号");
        if (voter.equals(c.get("user")))
            throw new Fail(200, 2, "不能赞自己的评论");
        List<Object> up = list(c.get("up"));
        if (up.contains(voter))
            throw new Fail(200, 2, "已经赞过了");
        up.add(voter);
        c.put("up", up);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("size", up.size());
        return res;
    }

    // ---- uploads

    /** POST /v1/upload (desc, fnum, cids): keys and a token for the session user's next fnum images. */
    synchronized Map<String, Object> composer(Req q) {
        Map<String, Object> u = me(q);
        int fnum = q.num("fnum", 0);
        if (fnum < 1 || fnum > 9)
            throw new Fail(200, 2, "一次上传 1 到 9 张");
        List<String> cids = new ArrayList<>();
        for (String cid : q.p("cids").split(","))
            if (!cid.trim().isEmpty())
                cids.add(cid.trim());
        if (cids.isEmpty() || row("category", cids.get(0)) == null)
            throw new Fail(200, 2, "请选择分类");
        List<Object> keys = new ArrayList<>();
        for (int i = 0; i < fnum; i++)
            keys.add("up" + (++seq) + ".jpg");
        String token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> job = new LinkedHashMap<>();
        job.put("uid", u.get("id"));
        job.put("desc", q.p("desc"));
        job.put("module", row("category", cids.get(0)).get("module"));
        job.put("cids", cids);
        job.put("keys", keys);
        pending.put(token, job);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("file_keys", new ArrayList<>(keys));
        res.put("token", token);
        return res;
    }

    /** POST /v1/qiniu/upload?key=&token=: stores one granted file as the user's upload; {key, hash} or null for a bad token. */
    synchronized Map<String, Object> qiniu(String key, String token, byte[] data) {
        Map<String, Object> job = pending.get(token);
        // A real Qiniu upload token is a signed policy that Qiniu verifies. Here the token only
        // has to name a job in pending, and each granted key works once, because a successful
        // remove takes it out of the job's key list.
        if (job == null || !list(job.get("keys")).remove(key))
            return null;
        files.put("upload/" + key, data);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", "up" + (++seq));
        r.put("name", job.get("desc"));
        r.put("desc", job.get("desc"));
        r.put("tag", new ArrayList<>());
        r.put("cid", new ArrayList<>(list(job.get("cids"))));
        r.put("atime", now());
        r.put("rank", 0L);
        r.put("views", 0L);
        r.put("favs", 0L);
        r.put("cr", false);
        r.put("xr", false);
        r.put("user", job.get("uid"));
        r.put("upload", key);
        uploads.get(str(job.get("module"))).add(r);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("key", key);
        // Qiniu's answer gives "hash" as its etag, a URL-safe Base64 string built from SHA-1 over
        // 4 MB blocks. Here it is the plain lowercase hex SHA-1 of the whole body, so the value
        // never has Qiniu's format.
        a.put("hash", sha1(data));
        return a;
    }

    // ---- config, skin, ads, analytics

    /** GET /v1/config: config.json with {host} made the client's base URL. */
    synchronized Map<String, Object> config(Req q) {
        return map(Json.parse(Json.write(config).replace("{host}", q.base)));
    }

    synchronized Map<String, Object> skin(Req q) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("id", skin.get("id"));
        j.put("zip", q.base + "/files/skin/" + skin.get("id") + ".zip");
        j.put("online", skin.get("online"));
        j.put("offline", skin.get("offline"));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("skin", j);
        return res;
    }

    Map<String, Object> skinData() {
        return skin;
    }

    /** GET /v1/ad?pos=&skip=&limit=: the ads of a position in index order. */
    synchronized Map<String, Object> ads(Req q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : maps(ads.get("ad")))
            if (q.p("pos").isEmpty() || q.p("pos").equals(a.get("pos")))
                list.add(a);
        list.sort(Comparator.comparingLong(a -> num(a.get("index"))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> a : slice(list, q)) {
            Map<String, Object> j = new LinkedHashMap<>(a);
            j.remove("color");
            j.put("target", str(a.get("target")).startsWith("/") ? q.base + a.get("target") : a.get("target"));
            j.put("img", q.base + "/img/ad/" + a.get("id"));
            Map<String, Object> material = new LinkedHashMap<>();
            material.put("img", j.get("img"));
            j.put("material", material);
            out.add(j);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("ad", out);
        res.put("meta", meta(list.size(), q));
        return res;
    }

    synchronized Map<String, Object> splash(Req q) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : maps(ads.get("splash"))) {
            Map<String, Object> j = new LinkedHashMap<>(s);
            j.remove("color");
            j.put("target", q.base + s.get("target"));
            j.put("img", q.base + "/img/splash/" + s.get("id"));
            out.add(j);
        }
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("splash", out);
        return res;
    }

    synchronized Map<String, Object> adConfig() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("appdetail", ads.get("appdetail"));
        return res;
    }

    /** POST /v1/ad/{id}/{event}: counts an ad's show, click or download. */
    synchronized Map<String, Object> adEvent(String id, String event) {
        String k = id + "/" + event;
        adEvents.put(k, adEvents.getOrDefault(k, 0) + 1);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put(event, adEvents.get(k));
        return res;
    }

    synchronized Map<String, Object> addAnalysis(Map<String, Object> event) {
        event.put("time", System.currentTimeMillis());
        analysis.add(event);
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", 0);
        return a;
    }

    synchronized Map<String, Object> analysis() {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("analysis", new ArrayList<>(analysis));
        return res;
    }

    // ---- for the web pages

    synchronized List<Map<String, Object>> rows(String module) {
        return new ArrayList<>(rows.get(module));
    }

    synchronized List<Map<String, Object>> allUploads() {
        List<Map<String, Object>> all = new ArrayList<>();
        for (List<Map<String, Object>> l : uploads.values())
            all.addAll(l);
        return sorted(all, "new");
    }

    synchronized List<Map<String, Object>> usersByScore() {
        List<Map<String, Object>> list = new ArrayList<>(users);
        list.sort(Comparator.comparingLong((Map<String, Object> u) -> num(u.get("score"))).reversed());
        return list;
    }

    /** The replies to a user's comments, the latest first. */
    synchronized List<Map<String, Object>> replies(String uid) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : comments) {
            Map<String, Object> to = comment(str(c.get("reply")));
            if (to != null && uid.equals(to.get("user")))
                list.add(c);
        }
        return sorted(list, "new");
    }

    // ---- helpers

    /** A whole answer: code, msg and res. */
    static Map<String, Object> answer(int code, String msg, Object res) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("code", code);
        a.put("msg", msg);
        if (res != null)
            a.put("res", res);
        return a;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static long num(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        try {
            return Long.parseLong(str(o));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o instanceof List ? (List<Object>) o : new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> maps(Object o) {
        return o instanceof List ? (List<Map<String, Object>>) o : new ArrayList<>();
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(data))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
