// Stand-in HTTP server for every host the client talks to: the signed JSON API (/api.php), the
// userapi (/data), the sign-in pages (/auth, /?act=login, /login.php), the banner/version host
// (/stats_new...), uploads, and the media URLs handed out in replies (http://media.stub/...).
// Used as an HTTP proxy (-Dhttp.proxyHost/-Dhttp.proxyPort), it dispatches on the request path.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {
    private final HttpServer server;
    private final State state;
    private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }
    });

    private StubServer(State state, int port) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    dispatch(new Req(ex));
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", ("stand-in error: " + e).getBytes("UTF-8"));
                } finally {
                    ex.close();
                }
            }
        });
        server.setExecutor(pool);
        server.start();
    }

    /** Starts the stand-in with stubs/seed.json (or -Dstub.seed=path, or the seed.json next to these classes). */
    public static StubServer start(int port) {
        try {
            return start(port, State.load(openSeed()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static StubServer start(int port, State state) {
        System.setProperty("java.awt.headless", "true");
        try {
            return new StubServer(state, port);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static InputStream openSeed() throws IOException {
        String[] candidates = {System.getProperty("stub.seed"), "stubs/seed.json", "seed.json", "../stubs/seed.json"};
        for (String c : candidates) if (c != null && new File(c).isFile()) return new FileInputStream(c);
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        if (in == null) throw new IOException("seed.json not found (set -Dstub.seed=path)");
        return in;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public State state() { return state; }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        StubServer s = start(port);
        System.out.println("stand-in server listening on port " + s.getPort());
    }

    // ---------------------------------------------------------------- request plumbing

    static final class Req {
        final HttpExchange ex;
        final String method, host, path;
        final Map<String, String> q = new LinkedHashMap<String, String>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            URI u = ex.getRequestURI();
            String h = u.getHost() != null ? u.getHost() : ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "localhost" : h.replaceAll(":\\d+$", "");
            path = u.getRawPath() == null || u.getRawPath().isEmpty() ? "/" : u.getRawPath();
            parseForm(u.getRawQuery(), q);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = out.toByteArray();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, "ISO-8859-1"), q);
        }
    }

    static void parseForm(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    static void sendJson(Req r, Object v) throws IOException { send(r.ex, 200, "application/json; charset=utf-8", Json.write(v).getBytes("UTF-8")); }

    static void sendText(Req r, int code, String type, String text) throws IOException { send(r.ex, code, type, text.getBytes("UTF-8")); }

    static void redirect(Req r, String location) throws IOException {
        r.ex.getResponseHeaders().set("Location", location);
        send(r.ex, 302, "text/html", new byte[0]);
    }

    private void dispatch(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/api.php")) api(r);
        else if (p.equals("/data")) userApi(r);
        else if (p.equals("/auth")) userApiLogin(r);
        else if (p.equals("/") && "login".equals(r.q.get("act"))) webLogin(r);
        else if (p.equals("/login.php")) authPage(r);
        else if (p.startsWith("/stats_new")) banner(r);
        else if (p.equals("/captcha.php")) png(r, 130, 50, state.captchaCode(r.q.get("sid")) != null ? state.captchaCode(r.q.get("sid")) : "expired");
        else if (p.startsWith("/upload/")) upload(r);
        else if (p.startsWith("/stub-admin/")) admin(r);
        else if (p.endsWith(".html")) sendText(r, 200, "text/html", "<html><body>" + p.substring(1) + "</body></html>");
        else media(r);
    }

    // ---------------------------------------------------------------- the signed API

    private void api(Req r) throws IOException {
        Map<String, String> p = r.q;
        State.Session s = p.get("sid") == null ? null : state.sessions.get(p.get("sid"));
        if (s == null) { sendJson(r, apiError(5, "User authorization failed: invalid session.", p, null)); return; }
        if (!signature(s, p).equals(p.get("sig"))) { sendJson(r, apiError(4, "Incorrect signature", p, null)); return; }
        Map<String, Object> args = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, String> e : p.entrySet()) {
            String k = e.getKey();
            if (!k.equals("api_id") && !k.equals("method") && !k.equals("v") && !k.equals("format") && !k.equals("sig") && !k.equals("sid"))
                args.put(k, e.getValue());
        }
        try {
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("response", state.call(s.uid, p.get("method") == null ? "" : p.get("method"), args, true));
            sendJson(r, reply);
        } catch (State.ApiError e) {
            sendJson(r, apiError(e.code, e.getMessage(), p, e.extra));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendJson(r, apiError(1, "Unknown error occurred: " + e.getMessage(), p, null));
        }
    }

    /** The signature the client computes: md5(mid + key=value over params sorted by upper case, sig/sid left out, + secret). */
    static String signature(State.Session s, Map<String, String> p) {
        List<String> keys = new ArrayList<String>();
        for (String k : p.keySet()) if (!k.equals("sig") && !k.equals("sid")) keys.add(k);
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                int c = a.toUpperCase().compareTo(b.toUpperCase());
                return c != 0 ? c : a.compareTo(b);
            }
        });
        StringBuilder b = new StringBuilder().append(s.uid);
        for (String k : keys) b.append(k).append('=').append(p.get(k));
        return State.md5(b.append(s.secret).toString());
    }

    static Map<String, Object> apiError(int code, String msg, Map<String, String> p, Map<String, Object> extra) {
        List<Object> params = new ArrayList<Object>();
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("sig")) params.add(State.obj("key", e.getKey(), "value", e.getValue()));
        Map<String, Object> err = State.obj("error_code", (long) code, "error_msg", msg);
        if (extra != null) err.putAll(extra);
        err.put("request_params", params);
        return State.obj("error", err);
    }

    // ---------------------------------------------------------------- userapi

    private void userApi(Req r) throws IOException {
        String act = r.q.get("act") == null ? "" : r.q.get("act");
        if (act.equals("captcha")) { png(r, 130, 50, state.userApiCaptchaCode); return; }
        String sid = r.q.get("sid");
        Long uid = state.userApiUid(sid);
        if (uid == null) { sendText(r, 200, "application/json", "{\"ok\":-1}"); return; }
        if (!state.userApiCaptchaPassed(sid, act, r.q.get("fcsid"), r.q.get("fccode"))) { sendText(r, 200, "application/json", "{\"ok\":-2}"); return; }
        int from = parseInt(r.q.get("from"), 0), to = parseInt(r.q.get("to"), 20);
        int lo = to <= from ? to : from, hi = to <= from ? to + from : to; // the client also sends (count, offset)
        List<Object> d = new ArrayList<Object>();
        int n = 0;
        synchronized (state) {
            if (act.equals("quick_search")) {
                String q = r.q.get("q") == null ? "" : r.q.get("q").toLowerCase();
                for (Map<String, Object> u : state.users) {
                    String name = State.opt(u, "first_name", "") + " " + State.opt(u, "last_name", "");
                    if (!name.toLowerCase().contains(q)) continue;
                    if (n >= lo && n < hi) {
                        long id = State.num(u.get("uid"));
                        d.add(list(id, name, state.mediaBase + "user/" + id + "_m.png", State.num(u.get("online"))));
                    }
                    n++;
                }
            } else if (act.equals("photos_new")) {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> ph : state.photos)
                    if (!State.deleted(ph) && State.set(state.friends, uid).contains(State.num(ph.get("owner_id")))) l.add(ph);
                State.sortByDesc(l, "created");
                for (Map<String, Object> ph : l) {
                    if (n >= lo && n < hi) {
                        Map<String, Object> o = state.photoObj(ph);
                        d.add(list(State.str(ph.get("owner_id")) + "_" + State.str(ph.get("pid")), o.get("src"), o.get("src_big")));
                    }
                    n++;
                }
            } else if (act.equals("history")) {
                sendJson(r, state.call(uid, "getCounters", new LinkedHashMap<String, Object>(), false));
                return;
            } else {
                sendText(r, 200, "application/json", "{\"ok\":0}");
                return;
            }
        }
        sendJson(r, State.obj("n", (long) n, "d", d));
    }

    private static List<Object> list(Object... v) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, v);
        return l;
    }

    static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    // ---------------------------------------------------------------- sign-in

    /** /auth?login=force&site=1&email=..&pass=.. : 302 whose Location ends with sid=<userapi sid>; wrong password: no sid. */
    private void userApiLogin(Req r) throws IOException {
        Map<String, Object> acc = state.account(r.q.get("email"), r.q.get("pass"));
        if (acc == null) { redirect(r, "http://" + r.host + "/auth_failed.html?login=failure"); return; }
        long uid = State.num(acc.get("uid"));
        r.ex.getResponseHeaders().add("Set-Cookie", "remixmid=" + uid + "; path=/");
        r.ex.getResponseHeaders().add("Set-Cookie", "remixpassword=" + State.md5(State.str(acc.get("password"))) + "; path=/");
        redirect(r, "http://" + r.host + "/auth_ok.html?login=success&sid=" + state.newUserApiSid(uid));
    }

    /** /?act=login&...&email=..&pass=.. : 302 to a page whose URL carries #session=..; wrong password: act=login_failed. */
    private void webLogin(Req r) throws IOException {
        Map<String, Object> acc = state.account(r.q.get("email"), r.q.get("pass"));
        if (acc == null) { redirect(r, "http://" + r.host + "/?act=login_failed&m=1"); return; }
        if (Boolean.TRUE.equals(acc.get("blocked"))) { redirect(r, "http://" + r.host + "/login.php?act=blocked"); return; }
        if (Boolean.TRUE.equals(acc.get("security_check"))) { redirect(r, "http://" + r.host + "/login.php?act=security_check"); return; }
        redirect(r, "http://" + r.host + "/login_success.html#session=" + State.enc(Json.write(sessionJson(acc))));
    }

    /**
     * /login.php (GET or POST): without email/pass a small login form; with the right email/pass a text
     * ending in "#session=<url-encoded JSON>", or with format=json {"response":{mid,secret,sid,expire}}.
     * Wrong password: a page without "#session=" (or {"error":{...}} with format=json).
     */
    private void authPage(Req r) throws IOException {
        boolean json = "json".equals(r.q.get("format"));
        if (r.q.get("email") == null || r.q.get("pass") == null) {
            if (json) { sendJson(r, apiError(5, "User authorization failed: no email or pass", r.q, null)); return; }
            sendText(r, 200, "text/html", "<html><body><form method=\"post\" action=\"/login.php\">email <input name=\"email\"> password "
                    + "<input name=\"pass\" type=\"password\"><input type=\"submit\"></form></body></html>");
            return;
        }
        Map<String, Object> acc = state.account(r.q.get("email"), r.q.get("pass"));
        if (acc == null) {
            if (json) sendJson(r, apiError(5, "User authorization failed: invalid login or password", r.q, null));
            else sendText(r, 200, "text/html", "<html><body>Incorrect login or password</body></html>");
            return;
        }
        Map<String, Object> session = sessionJson(acc);
        if (json) sendJson(r, State.obj("response", session));
        else sendText(r, 200, "text/plain", "http://" + r.host + "/login_success.html#session=" + State.enc(Json.write(session)));
    }

    private Map<String, Object> sessionJson(Map<String, Object> acc) {
        State.Session s = state.newSession(State.num(acc.get("uid")));
        return State.obj("expire", 0L, "mid", s.uid, "secret", s.secret, "sid", s.sid);
    }

    // ---------------------------------------------------------------- banner / version host

    private void banner(Req r) throws IOException {
        if (r.path.endsWith("/getversion")) sendJson(r, State.obj("version", State.opt(state.seed, "version", "3.0")));
        else sendText(r, 200, "application/json", "{}"); // no banner; transits acknowledged
    }

    // ---------------------------------------------------------------- uploads

    /** multipart/form-data POST to an upload_url from *.getUploadServer; answers what the save methods need. */
    private void upload(Req r) throws IOException {
        long uid = State.num(r.q.get("uid"));
        String ct = r.ex.getRequestHeaders().getFirst("Content-Type");
        List<String> ids = new ArrayList<String>();
        String lastName = null;
        int bi = ct == null ? -1 : ct.indexOf("boundary=");
        if (bi >= 0 && r.method.equals("POST")) {
            String boundary = ct.substring(bi + 9).trim();
            if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            String all = new String(r.body, "ISO-8859-1");
            String[] parts = all.split(Pattern.quote("--" + boundary));
            for (String part : parts) {
                int he = part.indexOf("\r\n\r\n");
                if (he < 0) continue;
                Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, he));
                if (!m.find()) continue;
                String data = part.substring(he + 4);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                lastName = m.group(1);
                ids.add(state.storeUpload(uid, lastName, data.getBytes("ISO-8859-1")));
            }
        }
        if (ids.isEmpty()) { sendJson(r, State.obj("error", "no file uploaded")); return; }
        String kind = r.path.substring("/upload/".length());
        StringBuilder joined = new StringBuilder();
        for (String id : ids) joined.append(joined.length() > 0 ? "," : "").append(id);
        if (kind.equals("photos")) {
            long aid = State.num(r.q.get("aid"));
            sendJson(r, State.obj("server", "1", "photos_list", joined.toString(), "aid", Long.toString(aid),
                    "hash", state.uploadHash(uid, joined.toString(), aid)));
        } else if (kind.equals("profile")) {
            sendJson(r, State.obj("server", "1", "photo", ids.get(0), "hash", state.uploadHash(uid, ids.get(0), 0)));
        } else {
            sendJson(r, State.obj("file", ids.get(0)));
        }
    }

    // ---------------------------------------------------------------- admin switches (for tests / manual runs)

    private void admin(Req r) throws IOException {
        if (r.path.equals("/stub-admin/expire-userapi")) state.expireUserApiSessions();
        else if (r.path.equals("/stub-admin/userapi-expired")) state.userApiExpired = !"0".equals(r.q.get("on"));
        else if (r.path.equals("/stub-admin/captcha")) {
            sendJson(r, state.captchaCodes());
            return;
        } else { sendText(r, 404, "text/plain", "unknown admin path"); return; }
        sendText(r, 200, "text/plain", "ok");
    }

    // ---------------------------------------------------------------- media

    private static final Pattern ITEM = Pattern.compile("/(photo|user|group|video_thumb|audio|doc|docfile|video_page)/(-?\\d+)(?:_(-?\\d+))?(?:_([a-z]+))?(?:\\.\\w+)?(/.*)?");
    private static final Pattern STREAM = Pattern.compile("/u\\d+/video/([0-9a-zA-Z]+)\\.(\\d+\\.mp4|flv)");

    private void media(Req r) throws IOException {
        Matcher s = STREAM.matcher(r.path);
        if (s.matches()) {
            Map<String, Object> v = state.videoByTag(s.group(1));
            if (v == null) { sendText(r, 404, "text/plain", "no such video"); return; }
            send(r.ex, 200, s.group(2).equals("flv") ? "video/x-flv" : "video/mp4", state.seedBytes(v, "video_b64"));
            return;
        }
        Matcher m = ITEM.matcher(r.path);
        if (!m.matches()) { sendText(r, 404, "text/plain", "not found: " + r.path); return; }
        String kind = m.group(1);
        long a = Long.parseLong(m.group(2)), b = m.group(3) == null ? 0 : Long.parseLong(m.group(3));
        int[] size = size(m.group(4));
        if (kind.equals("user")) {
            Map<String, Object> u = state.user(a);
            png(r, size[0], size[1], u == null ? "user " + a : State.opt(u, "first_name", "") + " " + State.opt(u, "last_name", ""));
        } else if (kind.equals("group")) {
            Map<String, Object> g = state.group(a);
            png(r, size[0], size[1], g == null ? "group " + a : State.opt(g, "name", ""));
        } else if (kind.equals("photo")) {
            byte[] up = state.uploadedPhotoBytes(a, b);
            if (up != null) send(r.ex, 200, up.length > 3 && up[1] == 'P' && up[2] == 'N' ? "image/png" : "image/jpeg", up);
            else if (state.findItem("photo", a, b) == null) sendText(r, 404, "text/plain", "no such photo");
            else png(r, size[0], size[1], "photo " + a + "_" + b);
        } else if (kind.equals("video_thumb")) {
            Map<String, Object> v = state.findItem("video", a, b);
            png(r, size[0], size[1], v == null ? "video" : State.opt(v, "title", "video"));
        } else {
            Map<String, Object> item = state.findItem(kind.equals("docfile") ? "doc" : kind.equals("video_page") ? "video" : kind, a, b);
            if (item == null) { sendText(r, 404, "text/plain", "no such " + kind); return; }
            if (kind.equals("audio")) send(r.ex, 200, "audio/mpeg", state.seedBytes(item, "mp3_b64"));
            else if (kind.equals("doc")) redirect(r, state.mediaBase + "docfile/" + a + "_" + b + "/" + State.enc(State.opt(item, "title", "file")));
            else if (kind.equals("docfile")) send(r.ex, 200, "application/octet-stream", state.docBytes(item));
            else videoPage(r, item);
        }
    }

    /** The player page: a flashvars param with uid, host, vtag, hd, no_flv, as the client's video page parser reads it. */
    private void videoPage(Req r, Map<String, Object> v) throws IOException {
        long owner = Math.abs(State.num(v.get("owner_id")));
        String vars = "uid=" + owner + "&amp;host=" + state.mediaBase + "&amp;vtag=" + State.videoTag(v)
                + "&amp;oid=" + State.str(v.get("owner_id")) + "&amp;vid=" + State.str(v.get("vid")) + "&amp;hd=" + State.opt(v, "hd", "1")
                + "&amp;no_flv=" + State.opt(v, "no_flv", "1");
        sendText(r, 200, "text/html; charset=utf-8", "<html><head><title>video</title></head><body><object><param name=\"movie\" value=\"player.swf\">"
                + "<param name=\"flashvars\" value=\"" + vars + "\"></object></body></html>");
    }

    private static int[] size(String s) {
        if ("s".equals(s)) return new int[] {50, 50};
        if ("b".equals(s)) return new int[] {200, 150};
        if ("x".equals(s)) return new int[] {320, 240};
        if ("xx".equals(s)) return new int[] {480, 360};
        return new int[] {130, 100};
    }

    /** A plain PNG with a colour derived from the text and the text drawn on it (also used for captcha codes). */
    static void png(Req r, int w, int h, String text) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int c = text.hashCode();
        g.setColor(new Color(160 + (c & 0x3f), 160 + ((c >> 6) & 0x3f), 160 + ((c >> 12) & 0x3f)));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(9, Math.min(h / 2, 22))));
        g.drawString(text, 4, h / 2 + 6);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(r.ex, 200, "image/png", out.toByteArray());
    }
}
