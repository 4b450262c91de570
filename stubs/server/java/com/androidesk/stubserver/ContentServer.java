// Stand-in for the app's content server, which no registry serves: a small HTTP server (JDK only)
// answering every URL that UrlUtil and Const build, from the data set in stubs/server/data.
package com.androidesk.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The content server. JSON answers are {"code":0,"msg":"ok","res":{...}}, errors a code != 0 and
 * a msg. A login answers the header X-Transmission-Session-Id; requests carrying it act as that
 * user. Routes (module names as the app's ItemMetaInfo uses them; "res.{m}" echoes the name asked):
 * <pre>
 * GET  /v1/{m}, /v1/{m}/{id}, /v1/{m}/category, /v1/{m}/category/{cid}, /v1/{m}/category/batch?cids=
 *      /v1/{m}/keyword/{kw}, /v1/{m}/homepage, /v1/album/{id}/{m}   (skip, limit, order=new|hot)
 * GET|POST /v1/comment/{m}/{type}/{id}; POST .../add, .../{cid}/up
 * POST /v1/user/login, /v1/user/social/login, /v1/user/avatar; GET /v1/user/{uid},
 *      /v1/user/{uid}/arrival, /adclick, /album, /favor/{m}, /upload/{m};
 *      POST|DELETE /v1/user/{uid}/favor/{m}/{id}
 * GET  /v1/title; POST /v1/title/send, /v1/share, /v1/upload, /v1/qiniu/upload?key=&token=
 * GET  /v1/config, /v1/skin, /v1/ad?pos=, /v1/ad/splash, /v1/ad/config; POST /v1/ad/{id}/{event}
 * POST|GET /v1/analysis
 * GET  /img/{kind}/{id}[/thumb|/preview]?w=&h=, /files/..., /web/..., /web_html/..., /lives/list
 * GET  /data/?areaid=   the screen locker's weather service: the area's forecast, as kept in weather.json
 * </pre>
 */
public final class ContentServer {

    private static final String SESSION = "X-Transmission-Session-Id";
    private static final String[] DATA = {"items.json", "catalog.json", "home.json", "community.json",
            "config.json", "ads.json", "skin.json"};

    private final Store store;

    private ContentServer(Store store) {
        this.store = store;
    }

    /**
     * Starts one server per JVM on a free port, unless the system property androidesk.server is
     * already set, and points androidesk.server at it. It does not keep the JVM alive.
     */
    public static synchronized void ensureStarted() {
        if (System.getProperty("androidesk.server") != null)
            return;
        int port = start(0, true);
        System.setProperty("androidesk.server", "http://localhost:" + port);
    }

    /** Runs the server by itself on port 8960, or args[0]. */
    public static void main(String[] args) {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8960, false);
        System.out.println("Content server on http://localhost:" + port);
    }

    private static int start(int port, boolean daemon) {
        System.setProperty("java.awt.headless", "true");
        try {
            Map<String, String> data = new HashMap<>();
            for (String name : DATA)
                data.put(name, read(name));
            Store store = new Store(data);
            makeFiles(store, String.join("\n", data.values()));
            ContentServer server = new ContentServer(store);
            HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
            http.createContext("/", server::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            if (daemon) {
                // the dispatcher thread takes the daemon state of the thread that starts it
                Thread t = new Thread(http::start);
                t.setDaemon(true);
                t.start();
                t.join();
            } else {
                http.start();
            }
            return http.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("content server did not start", e);
        }
    }

    /** A data file: from the class path under /stubserver/, else from stubs/server/data. */
    static String read(String name) throws IOException {
        InputStream in = ContentServer.class.getResourceAsStream("/stubserver/" + name);
        if (in != null) {
            try (InputStream i = in) {
                return new String(i.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        File f = new File(System.getProperty("stubserver.data", "stubs/server/data"), name);
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            Store.Req q = request(ex);
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/v1/")) {
                Object answer = route(ex, q, segments(path.substring(4)));
                if (answer == null)
                    throw new Store.Fail(404, 3, "no such route: " + path);
                if (q.newSession != null)
                    ex.getResponseHeaders().add(SESSION, q.newSession);
                Map<String, Object> body = Store.map(answer);
                if (!body.containsKey("code"))
                    body = Store.answer(0, "ok", answer);
                send(ex, 200, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                List<String> s = segments(path.substring(5));
                if (s.size() < 2)
                    throw new Store.Fail(404, 3, "no image");
                send(ex, 200, "image/jpeg", image(s.get(0), s.get(1), s.size() > 2 ? s.get(2) : "", q));
            } else if (path.startsWith("/files/")) {
                byte[] file = store.files.get(path.substring(7));
                if (file == null)
                    throw new Store.Fail(404, 3, "no file: " + path);
                send(ex, 200, fileType(path), file);
            } else if (path.equals("/data/")) {
                Object area = Store.map(Json.parse(read("weather.json"))).get(q.p.get("areaid"));
                if (area == null)
                    throw new Store.Fail(404, 3, "no such area");
                send(ex, 200, "application/json; charset=utf-8", Json.write(area).getBytes(StandardCharsets.UTF_8));
            } else {
                String html = page(path, q);
                if (html == null)
                    throw new Store.Fail(404, 3, "no page: " + path);
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Store.Fail f) {
            send(ex, f.status, "application/json; charset=utf-8",
                    Json.write(Store.answer(f.code, f.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
        } catch (Sent sent) {
            // the answer is out already
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    Json.write(Store.answer(5, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Reads the query, a form or multipart body, the session's user and the base URL the client used. */
    private Store.Req request(HttpExchange ex) throws IOException {
        Store.Req q = new Store.Req();
        q.method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        q.base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
        form(ex.getRequestURI().getRawQuery(), q.p);
        q.body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        q.contentType = type == null ? "" : type;
        if (q.contentType.startsWith("application/x-www-form-urlencoded"))
            form(new String(q.body, StandardCharsets.UTF_8), q.p);
        q.user = store.userBySession(ex.getRequestHeaders().getFirst(SESSION));
        return q;
    }

    private static void form(String text, Map<String, String> into) {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(decode(k), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static List<String> segments(String path) {
        List<String> s = new ArrayList<>();
        for (String part : path.split("/"))
            if (!part.isEmpty())
                s.add(decode(part));
        return s;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String fileType(String path) {
        if (path.endsWith(".apk"))
            return "application/vnd.android.package-archive";
        if (path.endsWith(".zip"))
            return "application/zip";
        if (path.endsWith(".wav"))
            return "audio/wav";
        if (path.endsWith(".mp4"))
            return "video/mp4";
        return path.endsWith(".png") ? "image/png" : "image/jpeg";
    }

    // ---- routes under /v1/

    /** The answer (a "res" object or a whole answer), or null for an unknown route. */
    private Object route(HttpExchange ex, Store.Req q, List<String> s) throws IOException {
        boolean get = q.method.equals("GET");
        boolean post = q.method.equals("POST");
        int n = s.size();
        String a = n > 0 ? s.get(0) : "";
        String b = n > 1 ? s.get(1) : "";
        switch (a) {
            case "config":
                return n == 1 ? store.config(q) : null;
            case "analysis":
                if (post)
                    return store.addAnalysis(event(q));
                return get ? store.analysis() : null;
            case "skin":
                return n == 1 ? store.skin(q) : null;
            case "title":
                if (n == 1)
                    return store.titles(q);
                return post && b.equals("send") ? store.sendTitle(q) : null;
            case "share":
                return post && n == 1 ? store.share(q) : null;
            case "upload":
                return post && n == 1 ? store.composer(q) : null;
            case "qiniu":
                if (!post || !b.equals("upload"))
                    return null;
                // Qiniu's own answer shape, not the server's usual one
                Map<String, Object> done = store.qiniu(q.p("key"), q.p("token"), q.body);
                send(ex, done == null ? 401 : 200, "application/json; charset=utf-8",
                        Json.write(done == null ? Map.of("error", "bad token or key") : done).getBytes(StandardCharsets.UTF_8));
                throw new Sent();
            case "ad":
                if (n == 1)
                    return store.ads(q);
                if (n == 2)
                    return b.equals("splash") ? store.splash(q) : b.equals("config") ? store.adConfig() : null;
                return post && n == 3 ? store.adEvent(b, s.get(2)) : null;
            case "user":
                return user(q, s);
            case "comment":
                if (n == 4)
                    return store.comments(b, s.get(2), s.get(3), q);
                if (n == 5 && post && s.get(4).equals("add"))
                    return store.addComment(s.get(2), s.get(3), q);
                return n == 6 && post && s.get(5).equals("up") ? store.upComment(s.get(4), q) : null;
            default:
                if (Store.module(a) == null)
                    return null;
                if (n == 1)
                    return store.list(a, q);
                if (b.equals("homepage") && n == 2)
                    return store.homepage(a, q);
                if (b.equals("category"))
                    return n == 2 ? store.categories(a, q)
                            : s.get(2).equals("batch") ? store.inCategories(a, Arrays.asList(q.p("cids").split(",")), q)
                            : store.inCategories(a, List.of(s.get(2)), q);
                if (b.equals("keyword") && n == 3)
                    return store.keyword(a, s.get(2), q);
                if (n == 2)
                    return store.detail(a, b, q);
                return n == 3 && "album".equals(Store.module(a)) ? store.albumItems(b, s.get(2), q) : null;
        }
    }

    private Object user(Store.Req q, List<String> s) {
        boolean post = q.method.equals("POST");
        int n = s.size();
        if (n == 2 && post && s.get(1).equals("login"))
            return store.deviceLogin(q);
        if (n == 3 && post && s.get(1).equals("social") && s.get(2).equals("login"))
            return store.socialLogin(q);
        if (n == 2 && post && s.get(1).equals("avatar"))
            return store.avatar(multipartFile(q), q);
        if (n < 2)
            return null;
        String uid = s.get(1);
        String what = n > 2 ? s.get(2) : "";
        switch (what) {
            case "":
                return store.userInfo(uid, q);
            case "arrival":
                return store.arrival(uid, q);
            case "adclick":
                return store.adClick(uid, q);
            case "album":
                return store.userAlbums(uid, q);
            case "upload":
                return n == 4 ? store.userUploads(uid, s.get(3), q) : null;
            case "favor":
                if (n == 4)
                    return store.favourites(uid, s.get(3), q);
                if (n == 5 && (post || q.method.equals("DELETE")))
                    return store.favour(uid, s.get(3), s.get(4), post, q);
                return null;
            default:
                return null;
        }
    }

    /** An analytics event from a JSON body, else from the form. */
    private static Map<String, Object> event(Store.Req q) {
        String text = new String(q.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{"))
            return Store.map(Json.parse(text));
        return new LinkedHashMap<>(q.p);
    }

    /** The body's first file part when multipart, else the whole body. */
    private static byte[] multipartFile(Store.Req q) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(q.contentType);
        if (!q.contentType.startsWith("multipart/") || !m.find())
            return q.body;
        String raw = new String(q.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + m.group(1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("filename="))
                continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n"))
                content = content.substring(0, content.length() - 2);
            return content.getBytes(StandardCharsets.ISO_8859_1);
        }
        return new byte[0];
    }

    /** Thrown after an answer that is not JSON of the usual shape was sent. */
    private static final class Sent extends RuntimeException {
    }

    // ---- web pages

    /** Deep-link names of the modules (androidesk://detail/{name}/{id}), as TransferManager reads them. */
    private static final Map<String, String> LINK = Map.of("wallpaper", "wp", "portrait", "portrait",
            "livewallpaper", "lw", "screenlocker", "sl", "ringtone", "rt", "avatar", "avatar");

    /** The HTML of a web page, or null. */
    private String page(String path, Store.Req q) throws IOException {
        List<String> s = segments(path);
        String p = String.join("/", s);
        StringBuilder b = new StringBuilder();
        switch (p) {
            case "web/help/portrait":
                return read("web/portrait_help.html");
            case "web/upload/statement":
                return read("web/upload_statement.html");
            case "web_html/service_protocol.html":
                return read("web/service_protocol.html");
            case "web_html/wallpaper_privacy.html":
            case "web_html/private.html":
                return read("web/privacy.html");
            case "web/discover":
                b.append("<h3>专题</h3>");
                for (Map<String, Object> r : store.rows("subject"))
                    b.append(tile("/web/subject/" + r.get("id"), "/img/subject/" + r.get("id"), Store.str(r.get("name"))));
                b.append("<h3>专辑</h3>");
                for (Map<String, Object> r : store.rows("album"))
                    if (LINK.containsKey(Store.str(r.get("module"))) && !"portrait".equals(r.get("module")))
                        b.append(tile("androidesk://album/" + LINK.get(Store.str(r.get("module"))) + "/" + r.get("id"),
                                "/img/album/" + r.get("id") + "/thumb", Store.str(r.get("name"))));
                b.append("<h3>最新壁纸</h3>");
                for (Map<String, Object> r : newest(store.rows("wallpaper"), 6))
                    b.append(tile("androidesk://detail/wp/" + r.get("id"), "/img/wallpaper/" + r.get("id") + "/thumb", Store.str(r.get("name"))));
                b.append("<p><a href=\"/web/user/hot\">热门用户</a></p>");
                return html("发现", b);
            case "web/square":
                for (Map<String, Object> r : store.allUploads()) {
                    Map<String, Object> u = store.user(Store.str(r.get("user")));
                    b.append(tile("androidesk://user/" + r.get("user"), "/files/upload/" + r.get("upload"),
                            Store.str(r.get("desc")) + " · " + (u == null ? "" : Store.str(u.get("name")))));
                }
                if (b.length() == 0)
                    b.append("<p>还没有人上传，快来发布第一张吧</p>");
                return html("广场", b);
            case "web/notice":
                Map<String, Object> me = q.user != null ? q.user : store.user(q.p("uid"));
                if (me == null)
                    return html("消息", b.append("<p>登录后查看消息</p>"));
                for (Map<String, Object> c : store.replies(Store.str(me.get("id")))) {
                    Map<String, Object> from = store.user(Store.str(c.get("user")));
                    b.append("<p><a href=\"androidesk://detail/").append(LINK.getOrDefault(Store.str(c.get("module")), "wp"))
                            .append('/').append(esc(c.get("item"))).append("\">").append(esc(from == null ? "" : from.get("name")))
                            .append(" 回复了你：").append(esc(c.get("content"))).append("</a></p>");
                }
                Map<String, Object> info = store.userJson(me, q);
                for (Object t : Store.list(info.get("title")))
                    b.append("<p>你获得了称号「").append(esc(Store.map(t).get("name"))).append("」</p>");
                for (Object m : Store.list(info.get("medal")))
                    b.append("<p>你获得了勋章「").append(esc(Store.map(m).get("name"))).append("」</p>");
                if (b.length() == 0)
                    b.append("<p>暂无消息</p>");
                return html("消息", b);
            case "lives/list":
                for (Map<String, Object> r : store.rows("livewallpaper"))
                    b.append(tile("androidesk://detail/lw/" + r.get("id"), "/img/livewallpaper/" + r.get("id") + "/thumb", Store.str(r.get("name"))));
                return html("推荐动态壁纸", b);
            case "web/user/hot":
                int rank = 0;
                for (Map<String, Object> u : store.usersByScore())
                    b.append("<p>").append(++rank).append(". <a href=\"androidesk://user/").append(esc(u.get("id"))).append("\">")
                            .append(esc(u.get("name"))).append("</a> ").append(Store.num(u.get("score"))).append(" 分</p>");
                return html("热门用户", b);
            case "web/avatar/category":
                for (Map<String, Object> c : store.rows("category"))
                    if ("avatar".equals(c.get("module")))
                        b.append(tile("/web/avatar/category/" + c.get("id"), "/img/category/" + c.get("id"), Store.str(c.get("name"))));
                return html("头像分类", b);
            default:
                if (s.size() == 4 && p.startsWith("web/avatar/category/")) {
                    for (Map<String, Object> r : store.rows("avatar"))
                        if (Store.list(r.get("cid")).contains(s.get(3)))
                            b.append(tile("androidesk://detail/avatar/" + r.get("id"), "/img/avatar/" + r.get("id"), Store.str(r.get("desc"))));
                    return html("头像", b);
                }
                if (s.size() == 3 && p.startsWith("web/subject/")) {
                    Map<String, Object> sj = store.row("subject", s.get(2));
                    if (sj == null)
                        return null;
                    b.append("<p>").append(esc(sj.get("desc"))).append("</p>");
                    for (Object id : Store.list(sj.get("items")))
                        if (store.row("wallpaper", Store.str(id)) != null)
                            b.append(tile("androidesk://detail/wp/" + id, "/img/wallpaper/" + id + "/thumb",
                                    Store.str(store.row("wallpaper", Store.str(id)).get("name"))));
                    return html(Store.str(sj.get("name")), b);
                }
                return null;
        }
    }

    private static List<Map<String, Object>> newest(List<Map<String, Object>> rows, int n) {
        rows.sort((x, y) -> Long.compare(Store.num(y.get("atime")), Store.num(x.get("atime"))));
        return rows.subList(0, Math.min(n, rows.size()));
    }

    private static String tile(String href, String img, String text) {
        return "<p><a href=\"" + esc(href) + "\"><img src=\"" + esc(img) + "\" width=\"96\"> " + esc(text) + "</a></p>";
    }

    private static String html(String title, CharSequence body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head>\n<body>\n<h2>" + esc(title) + "</h2>\n" + body + "\n</body></html>\n";
    }

    private static String esc(Object o) {
        return Store.str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- images and files

    /** A plain image in the subject's colour: thumb 270x480 (square kinds 200x200), preview 540x960, else w x h. */
    private byte[] image(String kind, String id, String variant, Store.Req q) throws IOException {
        boolean square = Arrays.asList("avatar", "user", "album", "medal").contains(kind);
        int w, h;
        if (variant.equals("thumb")) {
            w = square ? 200 : 270;
            h = square ? 200 : 480;
        } else if (variant.equals("preview")) {
            w = square ? 400 : 540;
            h = square ? 400 : 960;
        } else {
            int[] size = defaultSize(kind);
            w = q.num("w", size[0]);
            h = q.num("h", size[1]);
        }
        return jpeg(Math.max(1, Math.min(2560, w)), Math.max(1, Math.min(2560, h)), store.color(kind, id), "jpg");
    }

    private static int[] defaultSize(String kind) {
        switch (kind) {
            case "banner": return new int[]{720, 300};
            case "category": return new int[]{340, 200};
            case "ad": case "subject": return new int[]{720, 400};
            case "album": case "avatar": return new int[]{400, 400};
            case "user": return new int[]{200, 200};
            case "medal": return new int[]{96, 96};
            default: return new int[]{1080, 1920};
        }
    }

    private static byte[] jpeg(int w, int h, String color, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * Builds the files the data names: live-wallpaper and locker packages (zip of the conf and a
     * preview), ringtones (a tone of the item's pitch and length), video stand-ins, the skin zip
     * and the APKs named under /files/app/.
     */
    private static void makeFiles(Store store, String allData) throws IOException {
        for (String module : new String[]{"livewallpaper", "screenlocker"})
            for (Map<String, Object> r : store.rows(module)) {
                Map<String, byte[]> zip = new LinkedHashMap<>();
                String conf = Store.str(r.get("conf")).isEmpty() ? "conf.json" : Store.str(r.get("conf"));
                zip.put(conf, Json.write(Map.of("id", r.get("id"), "name", r.get("name"))).getBytes(StandardCharsets.UTF_8));
                zip.put("preview.jpg", jpeg(270, 480, Store.str(r.get("color")), "jpg"));
                store.files.put(module + "/" + r.get("id") + ".zip", zip(zip));
                store.files.put(module + "/" + r.get("id") + ".mp4", ("video stand-in " + r.get("id")).getBytes(StandardCharsets.UTF_8));
            }
        for (Map<String, Object> r : store.rows("videowp"))
            store.files.put("videowp/" + r.get("id") + ".mp4", ("video stand-in " + r.get("id")).getBytes(StandardCharsets.UTF_8));
        for (Map<String, Object> r : store.rows("ringtone"))
            store.files.put("ringtone/" + r.get("id") + ".wav", wav((int) Store.num(r.get("duration")), (int) Store.num(r.get("hz"))));
        Map<String, byte[]> icons = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : Store.map(store.skinData().get("icons")).entrySet())
            icons.put(e.getKey(), jpeg(64, 64, Store.str(e.getValue()), "png"));
        store.files.put("skin/" + store.skinData().get("id") + ".zip", zip(icons));
        Matcher apk = Pattern.compile("/files/(app/[\\w.-]+\\.apk)").matcher(allData);
        while (apk.find())
            store.files.put(apk.group(1), zip(Map.of("assets/package.txt", ("package stand-in " + apk.group(1)).getBytes(StandardCharsets.UTF_8))));
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                z.putNextEntry(new ZipEntry(e.getKey()));
                z.write(e.getValue());
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A WAV file: 8 kHz, 8-bit mono sine tone. */
    private static byte[] wav(int seconds, int hz) {
        int n = 8000 * Math.max(1, seconds);
        byte[] b = new byte[44 + n];
        java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++)
            b[44 + i] = (byte) (128 + 60 * Math.sin(2 * Math.PI * hz * i / 8000.0));
        return b;
    }
}
