// Stand-in for the social network's data store: the in-memory model behind the stand-in API,
// loaded from stubs/seed.json at start. Every API method answers from (and changes) this state.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class State {

    /** An API error reply ({"error":{...}}). */
    public static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final Map<String, Object> extra = new LinkedHashMap<String, Object>();
        public ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    /** An API session issued at sign-in. */
    public static final class Session {
        public final long uid; public final String sid, secret;
        Session(long uid, String sid, String secret) { this.uid = uid; this.sid = sid; this.secret = secret; }
    }

    public final Map<String, Object> seed;
    public final String mediaBase;
    public final List<Map<String, Object>> accounts, users, cities, countries, groups, messages, posts, albums,
            photos, audios, audioAlbums, videos, notes, docs, pages, links, friendLists;
    /** uid -> friend uids (kept symmetric). */
    public final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
    /** "uid_friend" -> when they became friends (only friendships made after the start have one): the news' new friends. */
    public final Map<String, Long> friendsSince = new HashMap<String, Long>();
    /** uid -> uids that asked to be his friends (incoming requests). */
    public final Map<Long, Set<Long>> requests = new HashMap<Long, Set<Long>>();
    /** follower uid -> followed uids. */
    public final Map<Long, Set<Long>> subscriptions = new HashMap<Long, Set<Long>>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();
    /** userapi sid -> uid. */
    public final Map<String, Long> userApiSids = new HashMap<String, Long>();
    public boolean userApiExpired;
    /** captcha sid -> code. */
    public final Map<String, String> captchas = new HashMap<String, String>();
    public final Set<String> captchaMethods = new HashSet<String>();
    public boolean captchaSolveOnce;
    private final Set<String> captchaSolved = new HashSet<String>();
    public final Set<String> userApiCaptchaActs = new HashSet<String>();
    public String userApiCaptchaCode;
    private final Set<String> userApiCaptchaSolved = new HashSet<String>();
    /** upload id -> {bytes, name, uid}. */
    public final Map<String, Map<String, Object>> uploads = new HashMap<String, Map<String, Object>>();
    private long nextId = 1000;
    private final Random random = new Random();

    public State(String seedJson) {
        seed = (Map<String, Object>) Json.parse(seedJson);
        mediaBase = "http://" + opt(seed, "media_host", "media.stub") + "/";
        accounts = list("accounts"); users = list("users"); cities = list("cities"); countries = list("countries");
        groups = list("groups"); messages = list("messages"); posts = list("wall"); albums = list("albums");
        photos = list("photos"); audios = list("audio"); audioAlbums = list("audio_albums"); videos = list("videos");
        notes = list("notes"); docs = list("docs"); pages = list("pages"); links = list("links"); friendLists = list("friend_lists");
        for (Map.Entry<String, Object> e : map(seed.get("friends")).entrySet())
            for (Object f : (List<Object>) e.getValue()) makeFriends(Long.parseLong(e.getKey()), num(f));
        for (Map.Entry<String, Object> e : map(seed.get("friend_requests")).entrySet())
            for (Object f : (List<Object>) e.getValue()) set(requests, Long.parseLong(e.getKey())).add(num(f));
        for (Map.Entry<String, Object> e : map(seed.get("subscriptions")).entrySet())
            for (Object f : (List<Object>) e.getValue()) set(subscriptions, Long.parseLong(e.getKey())).add(num(f));
        Map<String, Object> cap = map(seed.get("captcha"));
        if (cap.get("methods") != null) for (Object m : (List<Object>) cap.get("methods")) captchaMethods.add(str(m));
        captchaSolveOnce = Boolean.TRUE.equals(cap.get("solve_once"));
        Map<String, Object> ucap = map(seed.get("userapi_captcha"));
        if (ucap.get("acts") != null) for (Object m : (List<Object>) ucap.get("acts")) userApiCaptchaActs.add(str(m));
        userApiCaptchaCode = opt(ucap, "code", "stub7");
        userApiExpired = Boolean.TRUE.equals(seed.get("userapi_expired"));
        for (List<Map<String, Object>> l : allLists()) for (Map<String, Object> m : l) for (Object v : m.values())
            if (v instanceof Number && ((Number) v).longValue() >= nextId && ((Number) v).longValue() < 1000000000L) nextId = ((Number) v).longValue() + 1;
    }

    public static State load(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } finally {
            in.close();
        }
        return new State(new String(out.toByteArray(), "UTF-8"));
    }

    private List<List<Map<String, Object>>> allLists() {
        List<List<Map<String, Object>>> l = new ArrayList<List<Map<String, Object>>>();
        Collections.addAll(l, groups, messages, posts, albums, photos, audios, audioAlbums, videos, notes, docs, pages, friendLists);
        for (Map<String, Object> p : posts) l.add(list(p, "comments"));
        for (Map<String, Object> p : photos) l.add(list(p, "comments"));
        for (Map<String, Object> p : videos) l.add(list(p, "comments"));
        for (Map<String, Object> p : notes) l.add(list(p, "comments"));
        return l;
    }

    // ---------------------------------------------------------------- small helpers

    private List<Map<String, Object>> list(String key) { return list(seed, key); }

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof List)) { v = new ArrayList<Object>(); m.put(key, v); }
        return (List<Map<String, Object>>) v;
    }

    static Map<String, Object> map(Object o) { return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>(); }

    static String str(Object o) {
        if (o == null) return null;
        if (o instanceof Double && ((Double) o) == Math.floor((Double) o)) return Long.toString(((Double) o).longValue());
        return o.toString();
    }

    static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try { return Long.parseLong(str(o).trim()); } catch (Exception e) { return 0; }
    }

    static String opt(Map<String, Object> m, String k, String def) { return m.get(k) == null ? def : str(m.get(k)); }

    static long lng(Map<String, Object> a, String k, long def) {
        Object v = a.get(k);
        if (v == null || str(v).length() == 0) return def;
        return num(v);
    }

    /** A list of ids given as a JSON array, a number, or a comma/space separated string. */
    static List<String> ids(Object v) {
        List<String> r = new ArrayList<String>();
        if (v instanceof List) {
            for (Object o : (List<Object>) v) if (o != null) r.addAll(ids(o));
        } else if (v != null) {
            for (String s : str(v).split("[ ,]+")) if (s.length() > 0) r.add(s);
        }
        return r;
    }

    static Set<Long> set(Map<Long, Set<Long>> m, long k) {
        Set<Long> s = m.get(k);
        if (s == null) { s = new LinkedHashSet<Long>(); m.put(k, s); }
        return s;
    }

    static boolean deleted(Map<String, Object> m) { return Boolean.TRUE.equals(m.get("deleted")); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static List<Object> page(List<?> items, Map<String, Object> a, String countKey, boolean withCount) {
        int off = (int) Math.max(0, lng(a, "offset", 0));
        int cnt = (int) lng(a, countKey, 100);
        List<Object> r = new ArrayList<Object>();
        if (withCount) r.add((long) items.size());
        for (int i = off; i < items.size() && i < off + cnt; i++) r.add(items.get(i));
        return r;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, long id, Long owner) {
        for (Map<String, Object> m : l)
            if (num(m.get(key)) == id && (owner == null || num(m.get("owner_id")) == owner)) return m;
        return null;
    }

    private Map<String, Object> need(List<Map<String, Object>> l, String key, long id, Long owner) {
        Map<String, Object> m = find(l, key, id, owner);
        if (m == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: " + key + " not found");
        return m;
    }

    synchronized long newId() { return nextId++; }

    static long now() { return System.currentTimeMillis() / 1000; }

    static void sortByDesc(List<Map<String, Object>> l, final String key) {
        Collections.sort(l, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> x, Map<String, Object> y) { return Long.compare(num(y.get(key)), num(x.get(key))); }
        });
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    String randomHex(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append("0123456789abcdef".charAt(random.nextInt(16)));
        return b.toString();
    }

    static String enc(String s) {
        try { return URLEncoder.encode(s, "UTF-8"); } catch (UnsupportedEncodingException e) { throw new RuntimeException(e); }
    }

    // ---------------------------------------------------------------- accounts, sessions, captcha

    public synchronized Map<String, Object> account(String email, String pass) {
        for (Map<String, Object> a : accounts)
            if (str(a.get("email")).equalsIgnoreCase(email == null ? "" : email.trim()) && str(a.get("password")).equals(pass)) return a;
        return null;
    }

    public synchronized Session newSession(long uid) {
        Session s = new Session(uid, randomHex(32), randomHex(10));
        sessions.put(s.sid, s);
        return s;
    }

    public synchronized String newUserApiSid(long uid) {
        String sid = randomHex(24);
        userApiSids.put(sid, uid);
        return sid;
    }

    /** Makes every issued userapi sid unknown, so /data answers {"ok":-1}. */
    public synchronized void expireUserApiSessions() { userApiSids.clear(); }

    public synchronized Long userApiUid(String sid) {
        if (userApiExpired || sid == null) return null;
        return userApiSids.get(sid);
    }

    /** The code shown by the captcha image of an issued captcha_sid (null if unknown or already used). */
    public synchronized String captchaCode(String sid) { return sid == null ? null : captchas.get(sid); }

    public synchronized Map<String, Object> captchaCodes() { return new LinkedHashMap<String, Object>(captchas); }

    public synchronized boolean userApiCaptchaPassed(String sid, String act, String csid, String code) {
        if (!userApiCaptchaActs.contains(act) || userApiCaptchaSolved.contains(sid)) return true;
        if ("100000000".equals(csid) && userApiCaptchaCode.equalsIgnoreCase(code == null ? "" : code)) {
            userApiCaptchaSolved.add(sid);
            return true;
        }
        return false;
    }

    /** Throws error 14 unless the call carries the right captcha_key (for methods named in the captcha rule). */
    synchronized void checkCaptcha(long uid, String method, Map<String, Object> a) {
        if (!captchaMethods.contains(method) || captchaSolved.contains(uid + "/" + method)) return;
        String csid = str(a.get("captcha_sid"));
        String key = str(a.get("captcha_key"));
        if (csid != null && captchas.containsKey(csid) && captchas.get(csid).equalsIgnoreCase(key == null ? "" : key)) {
            captchas.remove(csid);
            if (captchaSolveOnce) captchaSolved.add(uid + "/" + method);
            return;
        }
        String sid = Long.toString(100000 + random.nextInt(900000));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 5; i++) code.append("abdefhkmnpqrstuvxyz2345678".charAt(random.nextInt(26)));
        captchas.put(sid, code.toString());
        ApiError e = new ApiError(14, "Captcha needed");
        e.extra.put("captcha_sid", sid);
        e.extra.put("captcha_img", mediaBase + "captcha.php?sid=" + sid + "&s=1");
        throw e;
    }

    // ---------------------------------------------------------------- object builders (reply shapes)

    public synchronized Map<String, Object> user(long uid) { return find(users, "uid", uid, null); }

    public synchronized Map<String, Object> group(long gid) { return find(groups, "gid", gid, null); }

    Map<String, Object> userObj(long uid, String fields, String nameCase) {
        Map<String, Object> u = user(uid);
        if (u == null) return null;
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        o.put("uid", uid);
        String nc = nameCase == null || nameCase.equals("nom") ? "" : "_" + nameCase;
        o.put("first_name", opt(u, "first_name" + nc, opt(u, "first_name", "")));
        o.put("last_name", opt(u, "last_name" + nc, opt(u, "last_name", "")));
        // Every seeded field of the user is copied whatever fields asks for, unlike the real API,
        // which returns only the requested optional fields. Only counters depends on fields.
        for (Map.Entry<String, Object> e : u.entrySet()) {
            String k = e.getKey();
            if (!o.containsKey(k) && !k.startsWith("first_name_") && !k.startsWith("last_name_") && !k.equals("auto_accept") && !k.equals("photo_pid"))
                o.put(k, e.getValue());
        }
        if (!o.containsKey("online")) o.put("online", 0L);
        String img = u.get("photo_pid") != null ? mediaBase + "photo/" + uid + "_" + str(u.get("photo_pid")) : mediaBase + "user/" + uid;
        o.put("photo", img + "_s.png");
        o.put("photo_rec", img + "_s.png");
        o.put("photo_medium", img + "_m.png");
        o.put("photo_big", img + "_b.png");
        // domain is always "id" plus the uid here, even when the seed gives one, since this put
        // overwrites the value copied above. The real API returns a user's chosen short name when
        // one is set.
        o.put("domain", "id" + uid);
        if (fields != null && fields.contains("counters")) o.put("counters", counters(uid));
        return o;
    }

    List<Object> users(List<String> uids, String fields, String nameCase) {
        List<Object> r = new ArrayList<Object>();
        for (String id : new LinkedHashSet<String>(uids)) {
            Map<String, Object> u = userObj(num(id), fields, nameCase);
            if (u != null) r.add(u);
        }
        return r;
    }

    private List<Object> usersOf(Set<Long> uids) {
        List<String> l = new ArrayList<String>();
        for (Long u : uids) if (u > 0) l.add(u.toString());
        return users(l, null, null);
    }

    private List<Object> groupsOf(Set<Long> owners) {
        List<Object> r = new ArrayList<Object>();
        for (Long o : owners) if (o < 0 && group(-o) != null) r.add(groupObj(group(-o)));
        return r;
    }

    Map<String, Object> counters(long uid) {
        int albumsN = 0, photosTagged = 0, videosN = 0, videosTagged = 0, audiosN = 0, notesN = 0;
        for (Map<String, Object> a : albums) if (num(a.get("owner_id")) == uid && !deleted(a)) albumsN++;
        for (Map<String, Object> p : photos) if (!deleted(p) && taggedWith(p, uid)) photosTagged++;
        for (Map<String, Object> v : videos) if (!deleted(v)) { if (num(v.get("owner_id")) == uid) videosN++; if (taggedWith(v, uid)) videosTagged++; }
        for (Map<String, Object> a : audios) if (num(a.get("owner_id")) == uid && !deleted(a)) audiosN++;
        for (Map<String, Object> n : notes) if (num(n.get("owner_id")) == uid && !deleted(n)) notesN++;
        int online = 0, followers = 0;
        for (Long f : set(friends, uid)) if (num(map(user(f)).get("online")) == 1) online++;
        for (Map.Entry<Long, Set<Long>> e : subscriptions.entrySet()) if (e.getValue().contains(uid)) followers++;
        return obj("albums", (long) albumsN, "videos", (long) videosN, "audios", (long) audiosN, "notes", (long) notesN,
                "friends", (long) set(friends, uid).size(), "online_friends", (long) online, "user_photos", (long) photosTagged,
                "user_videos", (long) videosTagged, "followers", (long) followers, "subscriptions", (long) set(subscriptions, uid).size());
    }

    static boolean taggedWith(Map<String, Object> item, long uid) {
        for (Map<String, Object> t : list(item, "tags")) if (num(t.get("uid")) == uid) return true;
        return false;
    }

    Map<String, Object> groupObj(Map<String, Object> g) {
        long gid = num(g.get("gid"));
        return obj("gid", gid, "name", g.get("name"), "screen_name", opt(g, "screen_name", "club" + gid),
                "is_closed", g.containsKey("is_closed") ? g.get("is_closed") : 0L, "type", opt(g, "type", "group"),
                "photo", mediaBase + "group/" + gid + "_s.png", "photo_medium", mediaBase + "group/" + gid + "_m.png",
                "photo_big", mediaBase + "group/" + gid + "_b.png");
    }

    Map<String, Object> photoObj(Map<String, Object> p) {
        String base = mediaBase + "photo/" + str(p.get("owner_id")) + "_" + str(p.get("pid"));
        return obj("pid", p.get("pid"), "aid", p.get("aid"), "owner_id", p.get("owner_id"), "src", base + "_m.png",
                "src_small", base + "_s.png", "src_big", base + "_b.png", "src_xbig", base + "_x.png", "src_xxbig", base + "_xx.png",
                "text", opt(p, "text", ""), "created", p.get("created"));
    }

    Map<String, Object> albumObj(Map<String, Object> a) {
        int size = 0;
        for (Map<String, Object> p : photos) if (!deleted(p) && num(p.get("aid")) == num(a.get("aid"))) size++;
        return obj("aid", a.get("aid"), "owner_id", a.get("owner_id"), "title", a.get("title"), "description", opt(a, "description", ""),
                "created", a.get("created"), "updated", a.containsKey("updated") ? a.get("updated") : a.get("created"), "size", (long) size,
                "privacy", a.containsKey("privacy") ? a.get("privacy") : 0L);
    }

    Map<String, Object> audioObj(Map<String, Object> a) {
        return obj("aid", a.get("aid"), "owner_id", a.get("owner_id"), "artist", a.get("artist"), "title", a.get("title"),
                "duration", a.get("duration"), "url", mediaBase + "audio/" + str(a.get("owner_id")) + "_" + str(a.get("aid")) + ".mp3",
                "album_id", a.get("album_id"));
    }

    Map<String, Object> videoObj(Map<String, Object> v) {
        String key = str(v.get("owner_id")) + "_" + str(v.get("vid"));
        return obj("vid", v.get("vid"), "owner_id", v.get("owner_id"), "title", v.get("title"), "description", opt(v, "description", ""),
                "duration", v.get("duration"), "link", "video" + key, "image", mediaBase + "video_thumb/" + key + "_s.png",
                "image_medium", mediaBase + "video_thumb/" + key + "_m.png", "date", v.get("date"), "player", mediaBase + "video_page/" + key);
    }

    Map<String, Object> docObj(Map<String, Object> d) {
        String title = opt(d, "title", "file");
        return obj("did", d.get("did"), "owner_id", d.get("owner_id"), "title", title, "size", (long) docBytes(d).length,
                "ext", opt(d, "ext", title.indexOf('.') >= 0 ? title.substring(title.lastIndexOf('.') + 1) : ""),
                "url", mediaBase + "doc/" + str(d.get("owner_id")) + "_" + str(d.get("did")) + "?name=" + enc(title));
    }

    byte[] docBytes(Map<String, Object> d) {
        if (d.get("content_b64") != null) return java.util.Base64.getDecoder().decode(str(d.get("content_b64")));
        try { return opt(d, "content", "").getBytes("UTF-8"); } catch (UnsupportedEncodingException e) { return new byte[0]; }
    }

    Map<String, Object> noteObj(Map<String, Object> n) {
        int ncom = 0;
        for (Map<String, Object> c : list(n, "comments")) if (!deleted(c)) ncom++;
        return obj("nid", n.get("nid"), "id", n.get("nid"), "owner_id", n.get("owner_id"), "uid", n.get("owner_id"),
                "user_id", n.get("owner_id"), "title", n.get("title"), "text", opt(n, "text", ""), "date", n.get("date"),
                "ncom", (long) ncom, "privacy", n.containsKey("privacy") ? n.get("privacy") : 0L,
                "comment_privacy", n.containsKey("comment_privacy") ? n.get("comment_privacy") : 0L, "can_comment", 1L);
    }

    Map<String, Object> postObj(Map<String, Object> p, long me) {
        int comments = 0;
        for (Map<String, Object> c : list(p, "comments")) if (!deleted(c)) comments++;
        List<Object> likes = likes(p);
        // comments.can_post and likes.can_publish are fixed at 1 here, while the real API sets
        // them from the viewer's rights on the post.
        Map<String, Object> o = obj("id", p.get("id"), "to_id", p.get("owner_id"), "from_id", p.get("from_id"), "date", p.get("date"),
                "text", opt(p, "text", ""), "comments", obj("count", (long) comments, "can_post", 1L),
                "likes", obj("count", (long) likes.size(), "user_likes", likes.contains(me) ? 1L : 0L, "can_like", likes.contains(me) ? 0L : 1L, "can_publish", 1L));
        List<Object> att = attachments(str(p.get("attachment")));
        if (!att.isEmpty()) o.put("attachments", att);
        return o;
    }

    static List<Object> likes(Map<String, Object> item) {
        if (!(item.get("likes") instanceof List)) item.put("likes", new ArrayList<Object>());
        List<Object> l = (List<Object>) item.get("likes");
        for (int i = 0; i < l.size(); i++) l.set(i, num(l.get(i)));
        return l;
    }

    /** Attachment objects for "photo1_5,doc1_2,link2_7,..." as sent by wall.post / messages.send. */
    List<Object> attachments(String spec) {
        List<Object> r = new ArrayList<Object>();
        if (spec == null) return r;
        for (String t : spec.split(",")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([a-z]+)(-?\\d+)_(\\d+)").matcher(t.trim());
            if (!m.matches()) continue;
            String type = m.group(1);
            long owner = Long.parseLong(m.group(2)), id = Long.parseLong(m.group(3));
            Map<String, Object> item = null;
            if (type.equals("photo") && (item = find(photos, "pid", id, owner)) != null) item = photoObj(item);
            else if (type.equals("video") && (item = find(videos, "vid", id, owner)) != null) item = videoObj(item);
            else if (type.equals("audio") && (item = find(audios, "aid", id, owner)) != null) item = audioObj(item);
            else if (type.equals("doc") && (item = find(docs, "did", id, owner)) != null) item = docObj(item);
            else if (type.equals("note") && (item = find(notes, "nid", id, owner)) != null) item = noteObj(item);
            else if (type.equals("page") && (item = find(pages, "pid", id, null)) != null && num(item.get("gid")) == -owner) item = pageObj(item);
            else if (type.equals("link") && (item = find(links, "lid", id, owner)) != null)
                item = obj("url", item.get("url"), "title", item.get("title"), "description", item.get("description"));
            if (item != null) r.add(obj("type", type, type, item));
        }
        return r;
    }

    Map<String, Object> msgObj(Map<String, Object> m, long me, int preview) {
        long from = num(m.get("from")), to = num(m.get("to"));
        String body = opt(m, "body", "");
        if (preview > 0 && body.length() > preview) body = body.substring(0, preview);
        Map<String, Object> o = obj("mid", m.get("mid"), "date", m.get("date"), "out", from == me ? 1L : 0L, "uid", from == me ? to : from,
                "from_id", from, "read_state", m.containsKey("read_state") ? m.get("read_state") : 1L, "title", opt(m, "title", " ... "),
                "body", body, "chat_id", m.get("chat_id"));
        List<Object> att = attachments(str(m.get("attachment")));
        if (!att.isEmpty()) o.put("attachments", att);
        return o;
    }

    // ---------------------------------------------------------------- the API

    /** Runs one API method for the signed-in user; returns the value of "response". */
    public synchronized Object call(final long me, String method, Map<String, Object> a, boolean checkCaptcha) {
        // Error 14 comes here only for the methods named in the seed's captcha rule, never from
        // how often calls are made.
        if (checkCaptcha) checkCaptcha(me, method, a);
        String fields = str(a.get("fields"));
        long uid = lng(a, "uid", me);
        long owner = a.containsKey("owner_id") ? lng(a, "owner_id", me) : a.containsKey("oid") ? lng(a, "oid", me)
                : a.containsKey("gid") ? -lng(a, "gid", 0) : uid;
        List<Object> r = new ArrayList<Object>();
        switch (method) {
            case "execute":
                try {
                    return Script.run(opt(a, "code", ""), new Script.Api() {
                        public Object call(String m, Map<String, Object> args) {
                            if (m.equals("execute")) throw new ApiError(3, "Unknown method passed");
                            // An ApiError from an inner call ends the whole execute with that
                            // error, whereas the real API gives false for the failed call, goes on
                            // with the script and lists the failure under execute_errors.
                            return State.this.call(me, m, args, false);
                        }
                    });
                } catch (IllegalArgumentException e) {
                    throw new ApiError(12, "Unable to compile code: " + e.getMessage());
                } catch (IndexOutOfBoundsException e) {
                    throw new ApiError(12, "Unable to compile code: unexpected end");
                }
            // ---- profiles, status, places, counters
            case "getProfiles": {
                List<String> ids = ids(a.get("uids"));
                if (!a.containsKey("uids")) ids.add(Long.toString(me));
                return users(ids, fields, str(a.get("name_case")));
            }
            case "status.get": return obj("text", opt(map(user(uid)), "activity", ""));
            case "status.set": map(user(me)).put("activity", opt(a, "text", "")); return 1L;
            case "places.getCityById":
            case "places.getCountryById":
                for (String id : ids(a.get("cids"))) {
                    Map<String, Object> c = find(method.equals("places.getCityById") ? cities : countries, "cid", num(id), null);
                    if (c != null) r.add(obj("cid", c.get("cid"), "name", c.get("name")));
                }
                return r;
            case "getCounters": {
                long unread = 0;
                for (Map<String, Object> m : messages) if (!deleted(m) && num(m.get("to")) == me && num(m.get("read_state")) == 0) unread++;
                return obj("friends", (long) set(requests, me).size(), "messages", unread, "photos", 0L, "videos", 0L, "events", 0L, "groups", 0L);
            }
            // ---- friends
            case "friends.get": {
                List<String> ids = new ArrayList<String>();
                if (a.containsKey("lid")) {
                    Map<String, Object> l = need(friendLists, "lid", lng(a, "lid", 0), null);
                    for (Object o : (List<Object>) l.get("uids")) if (set(friends, me).contains(num(o))) ids.add(str(o));
                } else {
                    for (Long f : set(friends, uid)) ids.add(f.toString());
                }
                List<Object> pg = page(ids, a, "count", false);
                if (fields == null) { for (Object o : pg) r.add(num(o)); return r; }
                return users((List<String>) (List<?>) pg, fields, str(a.get("name_case")));
            }
            case "friends.getRequests": for (Object o : page(new ArrayList<Long>(set(requests, me)), a, "count", false)) r.add(o); return r;
            case "friends.getOnline":
                for (Long f : set(friends, uid)) if (num(map(user(f)).get("online")) == 1) r.add(f);
                return r;
            case "friends.getMutual":
                for (Long f : set(friends, me)) if (set(friends, lng(a, "target_uid", 0)).contains(f)) r.add(f);
                return r;
            case "friends.getLists":
                for (Map<String, Object> l : friendLists) if (lng(l, "owner_id", me) == me) r.add(obj("lid", l.get("lid"), "name", l.get("name")));
                return r;
            case "friends.areFriends":
                for (String id : ids(a.get("uids"))) r.add(obj("uid", num(id), "friend_status", (long) friendStatus(me, num(id))));
                return r;
            case "friends.add": {
                long t = lng(a, "uid", 0);
                if (user(t) == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: uid");
                if (set(requests, me).remove(t) || Boolean.TRUE.equals(user(t).get("auto_accept"))) { makeFriends(me, t); friendsSince.put(me + "_" + t, now()); friendsSince.put(t + "_" + me, now()); return 2L; }
                return set(requests, t).add(me) ? 1L : 4L;
            }
            case "friends.delete": {
                long t = lng(a, "uid", 0);
                if (set(requests, me).remove(t)) return 2L;
                set(requests, t).remove(me);
                set(friends, t).remove(me);
                return set(friends, me).remove(t) ? 1L : 0L;
            }
            // ---- subscriptions
            case "subscriptions.get": return obj("count", (long) set(subscriptions, uid).size(), "users", page(new ArrayList<Long>(set(subscriptions, uid)), a, "count", false));
            case "subscriptions.getFollowers": {
                List<Long> f = new ArrayList<Long>();
                for (Map.Entry<Long, Set<Long>> e : subscriptions.entrySet()) if (e.getValue().contains(uid)) f.add(e.getKey());
                return obj("count", (long) f.size(), "users", page(f, a, "count", false));
            }
            case "subscriptions.follow": set(subscriptions, me).add(lng(a, "uid", 0)); return 1L;
            case "subscriptions.unfollow": set(subscriptions, me).remove(lng(a, "uid", 0)); return 1L;
            // ---- groups
            case "groups.get":
                for (Map<String, Object> g : groups) if (list(g, "members").contains((Object) uid)) r.add(g.get("gid"));
                return r;
            case "groups.getById":
                for (String id : ids(a.get("gids"))) { Map<String, Object> g = group(Math.abs(num(id))); if (g != null) r.add(groupObj(g)); }
                return r;
            case "groups.getMembers": {
                List<?> m = list(need(groups, "gid", lng(a, "gid", 0), null), "members");
                return obj("count", (long) m.size(), "users", page(m, a, "count", false));
            }
            // ---- messages
            case "messages.get": {
                boolean out = lng(a, "out", 0) == 1;
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : messages) {
                    if (deleted(m) || num(m.get(out ? "from" : "to")) != me) continue;
                    if (lng(a, "filters", 0) == 1 && num(m.get("read_state")) != 0) continue;
                    l.add(m);
                }
                return msgList(l, a, me);
            }
            case "messages.getHistory": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : messages) {
                    if (deleted(m)) continue;
                    if (a.containsKey("chat_id") ? num(m.get("chat_id")) == lng(a, "chat_id", 0)
                            : (num(m.get("from")) == me && num(m.get("to")) == uid || num(m.get("from")) == uid && num(m.get("to")) == me)) l.add(m);
                }
                return msgList(l, a, me);
            }
            case "messages.getDialogs": {
                Map<Long, Map<String, Object>> last = new LinkedHashMap<Long, Map<String, Object>>();
                for (Map<String, Object> m : messages) {
                    if (deleted(m) || num(m.get("from")) != me && num(m.get("to")) != me) continue;
                    long peer = num(m.get("from")) == me ? num(m.get("to")) : num(m.get("from"));
                    if (!last.containsKey(peer) || num(last.get(peer).get("date")) <= num(m.get("date"))) last.put(peer, m);
                }
                return msgList(new ArrayList<Map<String, Object>>(last.values()), a, me);
            }
            case "messages.search": {
                String q = opt(a, "q", "").toLowerCase();
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> m : messages)
                    if (!deleted(m) && (num(m.get("from")) == me || num(m.get("to")) == me) && opt(m, "body", "").toLowerCase().contains(q)) l.add(m);
                return msgList(l, a, me);
            }
            case "messages.getById": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                List<String> mids = ids(a.containsKey("mids") ? a.get("mids") : a.get("mid"));
                for (String id : mids) { Map<String, Object> m = find(messages, "mid", num(id), null); if (m != null && !deleted(m)) l.add(m); }
                return msgList(l, a, me);
            }
            case "messages.send": {
                String text = opt(a, "message", "");
                if (text.length() == 0 && a.get("attachment") == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: message");
                long mid = newId();
                messages.add(obj("mid", mid, "from", me, "to", a.containsKey("chat_id") ? 0L : uid, "chat_id", a.get("chat_id") == null ? null : lng(a, "chat_id", 0),
                        "date", now(), "body", text, "title", opt(a, "title", " ... "), "read_state", 0L, "attachment", a.get("attachment")));
                return mid;
            }
            case "messages.markAsRead":
                for (String id : ids(a.get("mids"))) { Map<String, Object> m = find(messages, "mid", num(id), null); if (m != null) m.put("read_state", 1L); }
                return 1L;
            case "messages.delete":
            case "messages.restore":
                need(messages, "mid", lng(a, "mid", 0), null).put("deleted", method.endsWith("delete"));
                return 1L;
            case "messages.deleteDialog":
                for (Map<String, Object> m : messages)
                    if (num(m.get("from")) == me && num(m.get("to")) == uid || num(m.get("from")) == uid && num(m.get("to")) == me) m.put("deleted", true);
                return 1L;
            // ---- wall, likes, news
            case "wall.get": {
                String filter = opt(a, "filter", "all");
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : posts) {
                    if (deleted(p) || num(p.get("owner_id")) != owner) continue;
                    boolean own = num(p.get("from_id")) == owner;
                    if (filter.equals("owner") && !own || filter.equals("others") && own) continue;
                    l.add(p);
                }
                sortByDesc(l, "date");
                List<Object> wall = new ArrayList<Object>();
                Set<Long> who = new LinkedHashSet<Long>();
                who.add(owner);
                for (Object o : page(l, a, "count", true)) {
                    if (o instanceof Map) { wall.add(postObj((Map<String, Object>) o, me)); who.add(num(((Map<String, Object>) o).get("from_id"))); }
                    else wall.add(o);
                }
                // The extended argument is ignored: the reply is always the object with wall,
                // profiles and groups, which the real wall.get gives only for extended=1.
                return obj("wall", wall, "profiles", usersOf(who), "groups", groupsOf(who));
            }
            case "wall.post": {
                if (a.get("message") == null && a.get("attachment") == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: message");
                long id = newId();
                posts.add(obj("id", id, "owner_id", owner, "from_id", me, "date", now(), "text", opt(a, "message", ""), "attachment", a.get("attachment"),
                        "likes", new ArrayList<Object>(), "comments", new ArrayList<Object>()));
                return obj("post_id", id);
            }
            case "wall.delete":
            case "wall.restore":
                need(posts, "id", lng(a, "post_id", 0), owner).put("deleted", method.endsWith("delete"));
                return 1L;
            case "wall.getComments": {
                List<Map<String, Object>> l = alive(list(need(posts, "id", lng(a, "post_id", 0), owner), "comments"));
                if ("desc".equals(str(a.get("sort")))) sortByDesc(l, "date");
                for (Object o : page(l, a, "count", true))
                    r.add(o instanceof Map ? obj("cid", ((Map<String, Object>) o).get("cid"), "uid", ((Map<String, Object>) o).get("uid"),
                            "from_id", ((Map<String, Object>) o).get("uid"), "date", ((Map<String, Object>) o).get("date"), "text", ((Map<String, Object>) o).get("text")) : o);
                return r;
            }
            case "wall.addComment": {
                long cid = newId();
                list(need(posts, "id", lng(a, "post_id", 0), owner), "comments").add(obj("cid", cid, "uid", me, "date", now(), "text", opt(a, "text", "")));
                return obj("cid", cid);
            }
            case "wall.deleteComment":
            case "wall.restoreComment":
                for (Map<String, Object> p : posts) {
                    Map<String, Object> c = num(p.get("owner_id")) == owner ? find(list(p, "comments"), "cid", lng(a, "cid", 0), null) : null;
                    if (c != null) { c.put("deleted", method.endsWith("deleteComment")); return 1L; }
                }
                throw new ApiError(100, "One of the parameters specified was missing or invalid: cid");
            case "wall.addLike":
            case "wall.deleteLike": {
                List<Object> l = likes(need(posts, "id", lng(a, "post_id", 0), owner));
                l.remove((Object) me);
                if (method.equals("wall.addLike")) l.add(me);
                return obj("likes", (long) l.size());
            }
            case "likes.getList": {
                String type = opt(a, "type", "post");
                long item = lng(a, "item_id", 0);
                // Only photo, video and note are told apart. Any other type, including those the
                // real API adds such as comments, is looked up among wall posts.
                Map<String, Object> it = type.equals("photo") ? find(photos, "pid", item, owner) : type.equals("video") ? find(videos, "vid", item, owner)
                        : type.equals("note") ? find(notes, "nid", item, owner) : find(posts, "id", item, owner);
                if (it == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: item_id");
                return obj("count", (long) likes(it).size(), "users", page(likes(it), a, "count", false));
            }
            case "newsfeed.get": return newsfeed(me, a);
            // ---- photos
            case "photos.getAlbums": {
                List<String> aids = ids(a.get("aids"));
                for (Map<String, Object> al : albums)
                    if (!deleted(al) && num(al.get("owner_id")) == owner && (aids.isEmpty() || aids.contains(str(al.get("aid"))))) r.add(albumObj(al));
                return r;
            }
            case "photos.createAlbum": {
                Map<String, Object> al = obj("aid", newId(), "owner_id", me, "title", opt(a, "title", ""), "description", opt(a, "description", ""),
                        "created", now(), "privacy", lng(a, "privacy", 0));
                albums.add(al);
                return albumObj(al);
            }
            case "photos.deleteAlbum": {
                Map<String, Object> al = need(albums, "aid", lng(a, "aid", 0), me);
                al.put("deleted", true);
                for (Map<String, Object> p : photos) if (num(p.get("aid")) == num(al.get("aid"))) p.put("deleted", true);
                return 1L;
            }
            case "photos.get": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : photos)
                    if (!deleted(p) && num(p.get("owner_id")) == owner && (!a.containsKey("aid") || num(p.get("aid")) == lng(a, "aid", 0))) l.add(p);
                sortByDesc(l, "created");
                for (Object o : page(l, a, "limit", false)) r.add(photoObj((Map<String, Object>) o));
                return r;
            }
            case "photos.getById":
                for (String id : ids(a.get("photos"))) {
                    String[] k = id.split("_");
                    Map<String, Object> p = k.length == 2 ? find(photos, "pid", num(k[1]), num(k[0])) : null;
                    if (p != null && !deleted(p)) r.add(photoObj(p));
                }
                return r;
            case "photos.getAll":
            case "photos.getUserPhotos": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : photos)
                    if (!deleted(p) && (method.equals("photos.getAll") ? num(p.get("owner_id")) == owner : taggedWith(p, uid))) l.add(p);
                sortByDesc(l, "created");
                for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? photoObj((Map<String, Object>) o) : o);
                return r;
            }
            case "photos.getComments": {
                // newest first: the photo's comment screen shows page 1 as the latest and puts a comment it adds on top
                Map<String, Object> p = new HashMap<String, Object>(need(photos, "pid", lng(a, "pid", 0), owner));
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(list(p, "comments"));
                Collections.reverse(l);
                p.put("comments", l);
                return comments(p, a);
            }
            case "photos.createComment": return addComment(need(photos, "pid", lng(a, "pid", 0), owner), me, opt(a, "message", ""));
            case "photos.deleteComment":
            case "photos.restoreComment": return markComment(photos, owner, lng(a, "cid", 0), method.endsWith("deleteComment"));
            case "photos.getTags": return tags(need(photos, "pid", lng(a, "pid", 0), owner));
            case "photos.getUploadServer":
                need(albums, "aid", lng(a, "aid", 0), me);
                return obj("upload_url", mediaBase + "upload/photos?aid=" + lng(a, "aid", 0) + "&uid=" + me);
            case "photos.getProfileUploadServer": return obj("upload_url", mediaBase + "upload/profile?uid=" + me);
            case "docs.getUploadServer": return obj("upload_url", mediaBase + "upload/doc?uid=" + me);
            case "photos.save": {
                String list = opt(a, "photos_list", "");
                long aid = lng(a, "aid", 0);
                need(albums, "aid", aid, me);
                if (!uploadHash(me, list, aid).equals(str(a.get("hash")))) throw new ApiError(100, "One of the parameters specified was missing or invalid: hash");
                for (String up : ids(list)) {
                    Map<String, Object> p = obj("pid", newId(), "aid", aid, "owner_id", me, "created", now(), "upload", takeUpload(up, me));
                    photos.add(p);
                    r.add(photoObj(p));
                }
                return r;
            }
            case "photos.saveProfilePhoto": {
                String up = opt(a, "photo", "");
                if (!uploadHash(me, up, 0).equals(str(a.get("hash")))) throw new ApiError(100, "One of the parameters specified was missing or invalid: hash");
                Map<String, Object> al = null;
                for (Map<String, Object> x : albums) if (num(x.get("owner_id")) == me && "profile".equals(x.get("kind")) && !deleted(x)) al = x;
                if (al == null) { al = obj("aid", newId(), "owner_id", me, "title", "Profile photos", "kind", "profile", "created", now()); albums.add(al); }
                Map<String, Object> p = obj("pid", newId(), "aid", al.get("aid"), "owner_id", me, "created", now(), "upload", takeUpload(up, me));
                photos.add(p);
                user(me).put("photo_pid", p.get("pid"));
                return obj("photo_hash", randomHex(16), "photo_src", photoObj(p).get("src_big"));
            }
            // ---- audio
            case "audio.get":
            case "audio.search": {
                String q = opt(a, "q", "").toLowerCase();
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> x : audios) {
                    if (deleted(x)) continue;
                    if (method.equals("audio.search") ? (opt(x, "artist", "") + " " + opt(x, "title", "")).toLowerCase().contains(q)
                            : num(x.get("owner_id")) == owner && (!a.containsKey("album_id") || num(x.get("album_id")) == lng(a, "album_id", 0))) l.add(x);
                }
                for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? audioObj((Map<String, Object>) o) : o);
                return r;
            }
            case "audio.getById":
                for (String id : ids(a.get("audios"))) {
                    String[] k = id.split("_");
                    Map<String, Object> x = k.length == 2 ? find(audios, "aid", num(k[1]), num(k[0])) : null;
                    if (x != null) r.add(audioObj(x));
                }
                return r;
            case "audio.getAlbums": {
                List<Object> l = new ArrayList<Object>();
                for (Map<String, Object> al : audioAlbums) if (num(al.get("owner_id")) == owner) l.add(obj("album_id", al.get("album_id"), "owner_id", owner, "title", al.get("title")));
                return page(l, a, "count", true);
            }
            case "audio.delete":
            case "audio.restore":
                need(audios, "aid", lng(a, "aid", 0), owner).put("deleted", method.endsWith("delete"));
                return 1L;
            case "audio.add": {
                Map<String, Object> x = new LinkedHashMap<String, Object>(need(audios, "aid", lng(a, "aid", 0), owner));
                x.put("aid", newId()); x.put("owner_id", me); x.remove("album_id"); x.remove("deleted");
                audios.add(x);
                return x.get("aid");
            }
            // ---- video
            case "video.get":
            case "video.search":
            case "video.getUserVideos": {
                String q = opt(a, "q", "").toLowerCase();
                List<String> vids = ids(a.get("videos"));
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> v : videos) {
                    if (deleted(v)) continue;
                    if (method.equals("video.search") ? opt(v, "title", "").toLowerCase().contains(q) && (lng(a, "hd", 0) != 1 || num(v.get("hd")) == 1)
                            : method.equals("video.getUserVideos") ? taggedWith(v, uid)
                            : !vids.isEmpty() ? vids.contains(str(v.get("owner_id")) + "_" + str(v.get("vid"))) || vids.contains(str(v.get("vid")) + "_" + str(v.get("owner_id")))
                            : num(v.get("owner_id")) == owner) l.add(v);
                }
                sortByDesc(l, method.equals("video.search") && lng(a, "sort", 0) == 1 ? "duration" : "date");
                for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? videoObj((Map<String, Object>) o) : o);
                return r;
            }
            case "video.add": {
                Map<String, Object> v = new LinkedHashMap<String, Object>(need(videos, "vid", lng(a, "vid", 0), owner));
                v.put("vid", newId()); v.put("owner_id", me); v.put("comments", new ArrayList<Object>()); v.put("tags", new ArrayList<Object>());
                v.put("likes", new ArrayList<Object>()); v.put("date", now());
                videos.add(v);
                return 1L;
            }
            case "video.delete": need(videos, "vid", lng(a, "vid", 0), owner).put("deleted", true); return 1L;
            case "video.getComments": { // newest first: the client takes offset 0 as the comment just added
                List<Map<String, Object>> c = new ArrayList<Map<String, Object>>(list(need(videos, "vid", lng(a, "vid", 0), owner), "comments"));
                sortByDesc(c, "date");
                return comments(obj("comments", c), a);
            }
            case "video.createComment": return addComment(need(videos, "vid", lng(a, "vid", 0), owner), me, opt(a, "message", ""));
            case "video.deleteComment":
            case "video.restoreComment": return markComment(videos, owner, lng(a, "cid", 0), method.endsWith("deleteComment"));
            case "video.getTags": return tags(need(videos, "vid", lng(a, "vid", 0), owner));
            // ---- notes
            case "notes.get":
            case "notes.getFriendsNotes": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> n : notes)
                    if (!deleted(n) && (method.equals("notes.get") ? num(n.get("owner_id")) == uid : set(friends, me).contains(num(n.get("owner_id"))))) l.add(n);
                sortByDesc(l, "date");
                for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? noteObj((Map<String, Object>) o) : o);
                return r;
            }
            case "notes.getById": return noteObj(need(notes, "nid", lng(a, "nid", 0), a.containsKey("owner_id") ? owner : null));
            case "notes.add": {
                Map<String, Object> n = obj("nid", newId(), "owner_id", me, "title", opt(a, "title", ""), "text", opt(a, "text", ""), "date", now(),
                        "privacy", lng(a, "privacy", 0), "comment_privacy", lng(a, "comment_privacy", 0), "comments", new ArrayList<Object>());
                notes.add(n);
                return n.get("nid");
            }
            case "notes.edit": {
                Map<String, Object> n = need(notes, "nid", lng(a, "nid", 0), me);
                for (String k : new String[] {"title", "text"}) if (a.containsKey(k)) n.put(k, str(a.get(k)));
                for (String k : new String[] {"privacy", "comment_privacy"}) if (a.containsKey(k)) n.put(k, lng(a, k, 0));
                return 1L;
            }
            case "notes.delete": need(notes, "nid", lng(a, "nid", 0), me).put("deleted", true); return 1L;
            case "notes.getComments": {
                Map<String, Object> n = need(notes, "nid", lng(a, "nid", 0), a.containsKey("owner_id") ? owner : null);
                List<Map<String, Object>> cs = alive(list(n, "comments"));
                if (lng(a, "sort", 0) == 1) java.util.Collections.reverse(cs); // sort 1: newest first
                for (Object o : page(cs, a, "count", true))
                    r.add(o instanceof Map ? obj("id", ((Map<String, Object>) o).get("id"), "uid", ((Map<String, Object>) o).get("uid"), "nid", n.get("nid"),
                            "oid", n.get("owner_id"), "date", ((Map<String, Object>) o).get("date"), "message", ((Map<String, Object>) o).get("message")) : o);
                return r;
            }
            case "notes.createComment": {
                long id = newId();
                list(need(notes, "nid", lng(a, "nid", 0), a.containsKey("owner_id") ? owner : null), "comments")
                        .add(obj("id", id, "uid", me, "date", now(), "message", opt(a, "message", "")));
                return id;
            }
            case "notes.deleteComment":
            case "notes.restoreComment":
                for (Map<String, Object> n : notes) {
                    Map<String, Object> c = find(list(n, "comments"), "id", lng(a, "cid", 0), null);
                    if (c != null) { c.put("deleted", method.endsWith("deleteComment")); return 1L; }
                }
                throw new ApiError(100, "One of the parameters specified was missing or invalid: cid");
            // ---- documents
            case "docs.get": {
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> d : docs) if (!deleted(d) && num(d.get("owner_id")) == owner) l.add(d);
                for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? docObj((Map<String, Object>) o) : o);
                return r;
            }
            case "docs.delete": need(docs, "did", lng(a, "did", 0), owner).put("deleted", true); return 1L;
            case "docs.save": {
                String up = opt(a, "file", "");
                Map<String, Object> u = uploads.get(up);
                String name = u == null ? "file" : opt(u, "name", "file");
                Map<String, Object> d = obj("did", newId(), "owner_id", me, "title", opt(a, "title", name),
                        "content_b64", java.util.Base64.getEncoder().encodeToString(takeUpload(up, me)));
                docs.add(d);
                r.add(docObj(d));
                return r;
            }
            // ---- wiki pages
            case "pages.get": {
                Map<String, Object> p = a.containsKey("pid") ? need(pages, "pid", lng(a, "pid", 0), null) : null;
                if (p == null) for (Map<String, Object> x : pages) if (num(x.get("gid")) == lng(a, "gid", 0)) { p = x; break; }
                if (p == null) throw new ApiError(100, "One of the parameters specified was missing or invalid: pid");
                Map<String, Object> o = pageObj(p);
                o.put("source", opt(p, "html", ""));
                if ("1".equals(str(a.get("need_html")))) o.put("html", opt(p, "html", ""));
                return o;
            }
            case "pages.getTitles":
                for (Map<String, Object> p : pages) if (num(p.get("gid")) == lng(a, "gid", 0)) r.add(pageObj(p));
                return r;
            default:
                throw new ApiError(3, "Unknown method passed");
        }
    }

    private Map<String, Object> pageObj(Map<String, Object> p) {
        return obj("pid", p.get("pid"), "title", p.get("title"), "group_id", p.get("gid"), "gid", p.get("gid"), "creator_id", p.get("creator_id"),
                "created", p.get("created"), "edited", p.containsKey("edited") ? p.get("edited") : p.get("created"));
    }

    private List<Object> msgList(List<Map<String, Object>> l, Map<String, Object> a, long me) {
        sortByDesc(l, "date");
        int preview = (int) lng(a, "preview_length", 0);
        List<Object> r = new ArrayList<Object>();
        for (Object o : page(l, a, "count", true)) r.add(o instanceof Map ? msgObj((Map<String, Object>) o, me, preview) : o);
        return r;
    }

    private static List<Map<String, Object>> alive(List<Map<String, Object>> l) {
        List<Map<String, Object>> r = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : l) if (!deleted(m)) r.add(m);
        return r;
    }

    /** Photo/video comments: [count, {cid,id,from_id,date,message}...]. */
    private List<Object> comments(Map<String, Object> item, Map<String, Object> a) {
        List<Object> r = new ArrayList<Object>();
        for (Object o : page(alive(list(item, "comments")), a, "count", true)) {
            if (!(o instanceof Map)) { r.add(o); continue; }
            Map<String, Object> c = (Map<String, Object>) o;
            r.add(obj("cid", c.get("cid"), "id", c.get("cid"), "from_id", c.get("from_id"), "date", c.get("date"), "message", c.get("message")));
        }
        return r;
    }

    private long addComment(Map<String, Object> item, long me, String text) {
        long cid = newId();
        list(item, "comments").add(obj("cid", cid, "from_id", me, "date", now(), "message", text));
        return cid;
    }

    private long markComment(List<Map<String, Object>> items, long owner, long cid, boolean delete) {
        for (Map<String, Object> it : items) {
            Map<String, Object> c = num(it.get("owner_id")) == owner ? find(list(it, "comments"), "cid", cid, null) : null;
            if (c != null) { c.put("deleted", delete); return 1L; }
        }
        throw new ApiError(100, "One of the parameters specified was missing or invalid: cid");
    }

    private List<Object> tags(Map<String, Object> item) {
        List<Object> r = new ArrayList<Object>();
        long i = 1;
        for (Map<String, Object> t : list(item, "tags")) {
            Map<String, Object> u = user(num(t.get("uid")));
            String name = opt(t, "tagged_name", u == null ? "" : opt(u, "first_name", "") + " " + opt(u, "last_name", ""));
            r.add(obj("uid", t.get("uid"), "tag_id", i++, "placer_id", t.containsKey("placer_id") ? t.get("placer_id") : item.get("owner_id"),
                    "tagged_name", name, "date", item.containsKey("created") ? item.get("created") : item.get("date"),
                    "viewed", t.containsKey("viewed") ? t.get("viewed") : 1L));
        }
        return r;
    }

    private int friendStatus(long me, long other) {
        if (set(friends, me).contains(other)) return 3;
        if (set(requests, other).contains(me)) return 1;
        if (set(requests, me).contains(other)) return 2;
        return 0;
    }

    public synchronized void makeFriends(long a, long b) {
        set(friends, a).add(b);
        set(friends, b).add(a);
        set(requests, a).remove(b);
        set(requests, b).remove(a);
    }

    /** News: posts on the walls of the user, his friends and his groups, plus friends' photos, photo tags and new friends, newest first. */
    private Map<String, Object> newsfeed(long me, Map<String, Object> a) {
        Set<Long> sources = new LinkedHashSet<Long>();
        if (a.get("source_ids") != null) {
            for (String s : ids(a.get("source_ids"))) sources.add(s.startsWith("g") ? -num(s.substring(1)) : num(s));
        } else {
            sources.add(me);
            sources.addAll(set(friends, me));
            for (Map<String, Object> g : groups) if (list(g, "members").contains((Object) me)) sources.add(-num(g.get("gid")));
        }
        List<String> filters = java.util.Arrays.asList(opt(a, "filters", "post,photo").split(","));
        long from = lng(a, "start_time", 0), to = lng(a, "end_time", Long.MAX_VALUE);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        if (filters.contains("post")) {
            for (Map<String, Object> p : posts) {
                long d = num(p.get("date"));
                if (deleted(p) || !sources.contains(num(p.get("owner_id"))) || num(p.get("owner_id")) != num(p.get("from_id")) || d < from || d > to) continue;
                Map<String, Object> o = postObj(p, me);
                Map<String, Object> it = obj("type", "post", "source_id", p.get("owner_id"), "date", p.get("date"), "post_id", p.get("id"),
                        "text", o.get("text"), "comments", o.get("comments"), "likes", o.get("likes"), "attachments", o.get("attachments"));
                items.add(it);
            }
        }
        if (filters.contains("photo")) {
            for (Long src : sources) {
                if (src == me) continue;
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : photos)
                    if (!deleted(p) && num(p.get("owner_id")) == src && num(p.get("created")) >= from && num(p.get("created")) <= to) l.add(p);
                if (l.isEmpty()) continue;
                sortByDesc(l, "created");
                List<Object> ph = new ArrayList<Object>();
                ph.add((long) l.size());
                for (Map<String, Object> p : l) ph.add(photoObj(p));
                items.add(obj("type", "photo", "source_id", src, "date", l.get(0).get("created"), "photos", ph));
            }
        }
        if (filters.contains("photo_tag")) {
            for (Long src : sources) {
                if (src == me) continue;
                List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : photos)
                    for (Map<String, Object> t : list(p, "tags"))
                        if (!deleted(p) && num(t.get("uid")) == src && lng(t, "date", num(p.get("created"))) >= from && lng(t, "date", num(p.get("created"))) <= to) l.add(p);
                if (l.isEmpty()) continue;
                sortByDesc(l, "created");
                List<Object> ph = new ArrayList<Object>();
                ph.add((long) l.size());
                for (Map<String, Object> p : l) ph.add(photoObj(p));
                items.add(obj("type", "photo_tag", "source_id", src, "date", l.get(0).get("created"), "photo_tags", ph));
            }
        }
        if (filters.contains("friend")) {
            for (Long src : sources) {
                if (src == me) continue;
                List<Object> fr = new ArrayList<Object>();
                long last = 0;
                for (Long f : set(friends, src)) {
                    Long d = friendsSince.get(src + "_" + f);
                    if (d != null && d >= from && d <= to) { fr.add(obj("uid", f)); last = Math.max(last, d); }
                }
                if (fr.isEmpty()) continue;
                fr.add(0, (long) fr.size());
                items.add(obj("type", "friend", "source_id", src, "date", last, "friends", fr));
            }
        }
        sortByDesc(items, "date");
        if (items.size() > lng(a, "count", 15)) items = items.subList(0, (int) lng(a, "count", 15));
        Set<Long> who = new LinkedHashSet<Long>();
        for (Map<String, Object> it : items) who.add(num(it.get("source_id")));
        return obj("items", new ArrayList<Object>(items), "profiles", usersOf(who), "groups", groupsOf(who));
    }

    // ---------------------------------------------------------------- uploads

    public synchronized String storeUpload(long uid, String name, byte[] data) {
        String id = "u" + newId();
        uploads.put(id, obj("uid", uid, "name", name, "bytes", data));
        return id;
    }

    public String uploadHash(long uid, String list, long aid) { return md5("upload:" + uid + ":" + list + ":" + aid).substring(0, 16); }

    private byte[] takeUpload(String id, long uid) {
        Map<String, Object> u = uploads.get(id);
        if (u == null || num(u.get("uid")) != uid) throw new ApiError(100, "One of the parameters specified was missing or invalid: upload " + id);
        return (byte[]) u.get("bytes");
    }

    // ---------------------------------------------------------------- media lookups for the HTTP side

    public synchronized byte[] uploadedPhotoBytes(long owner, long pid) {
        Map<String, Object> p = find(photos, "pid", pid, owner);
        return p == null || !(p.get("upload") instanceof byte[]) ? null : (byte[]) p.get("upload");
    }

    public synchronized Map<String, Object> findItem(String kind, long owner, long id) {
        if (kind.equals("audio")) return find(audios, "aid", id, owner);
        if (kind.equals("video")) return find(videos, "vid", id, owner);
        if (kind.equals("doc")) return find(docs, "did", id, owner);
        if (kind.equals("photo")) return find(photos, "pid", id, owner);
        return null;
    }

    public synchronized Map<String, Object> videoByTag(String vtag) {
        for (Map<String, Object> v : videos) if (vtag.equals(videoTag(v))) return v;
        return null;
    }

    public static String videoTag(Map<String, Object> v) { return opt(v, "vtag", md5("v" + str(v.get("owner_id")) + "_" + str(v.get("vid"))).substring(0, 10)); }

    public byte[] seedBytes(Map<String, Object> item, String defaultKey) {
        Object b64 = item != null && item.get("content_b64") != null ? item.get("content_b64") : map(seed.get("media")).get(defaultKey);
        return b64 == null ? new byte[0] : java.util.Base64.getDecoder().decode(str(b64));
    }
}
