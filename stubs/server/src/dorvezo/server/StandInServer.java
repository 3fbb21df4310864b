// Backend stand-in for the app's server, written for this project: answers the app's index.php?m=app&c=..&a=.. calls.
package dorvezo.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

import static dorvezo.server.Catalog.d;
import static dorvezo.server.Catalog.s;
import static dorvezo.server.Catalog.strings;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    /** Name of the session cookie the server sets. */
    public static final String COOKIE = "SESSION";
    private static final int PAGE = 10;
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private static final class Session {
        final String id;
        User user;
        String hasSeen;
        List<String> select = new ArrayList<>();
        final Set<String> noInterest = new LinkedHashSet<>();
        Double lat, lng;

        Session(String id) {
            this.id = id;
        }
    }

    private static final class User {
        String id, phone, nickname, avatar, sex = "", birthday = "", hasSeen;
        List<String> select = new ArrayList<>();
        final Set<String> noInterest = new LinkedHashSet<>();
        final List<Fav> favs = new ArrayList<>();
        final List<Rec> records = new ArrayList<>();
        final List<Pk> pks = new ArrayList<>();
    }

    private static final class Fav {
        long id;
        String modelid, objectId, addtime;
    }

    private static final class Rec {
        long id;
        String reason, time, hospitalName, hospitalId, expenses, method;
    }

    private static final class Pk {
        long id, addTime;
        String h1, h2, date;
    }

    private static final class Sms {
        final String code;
        final long expires;

        Sms(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Ends a request with a non-2xx status and a JSON body. */
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        Fail(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    /** One request: its parameters from the query and a form body, the first non-empty value of a key counting. */
    private static final class Req {
        final HttpExchange ex;
        final Map<String, List<String>> params = new HashMap<>();
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parse(ex.getRequestURI().getRawQuery());
            body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8));
        }

        private void parse(String query) {
            if (query == null) return;
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String p(String key) {
            for (String v : params.getOrDefault(key, Collections.emptyList())) {
                if (!v.trim().isEmpty()) return v.trim();
            }
            return "";
        }
    }

    private final Catalog cat;
    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    /**
     * Sessions, accounts and everything users save are held only in these in-memory maps. They are
     * lost when the process stops.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> codes = new HashMap<>();
    private final List<String[]> smsLog = new ArrayList<>();
    private final List<Map<String, String>> requestLog = new ArrayList<>();
    private final List<Map<String, Object>> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private int nextUserId = 10001;
    private long nextRowId = 1;

    private StandInServer(int port, Catalog cat) throws IOException {
        this.cat = cat;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port), content from -Ddorvezo.server.data or stubs/server/data.json. */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port, new Catalog(Paths.get(System.getProperty("dorvezo.server.data", "stubs/server/data.json"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code the SMS log shows for the phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            if (smsLog.get(i)[0].equals(phone)) return smsLog.get(i)[1];
        }
        return null;
    }

    /** What the server received, oldest first: each request's parameters (query and form), first non-empty values. */
    public synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requestLog);
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            Reply reply;
            try {
                Req r = new Req(ex);
                synchronized (this) {
                    Map<String, String> logged = new LinkedHashMap<>();
                    for (String key : r.params.keySet()) logged.put(key, r.p(key));
                    requestLog.add(logged);
                    reply = route(r);
                }
            } catch (Fail f) {
                reply = json(f.status, f.body);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = json(500, err("服务器开小差了，请稍后再试"));
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            ex.close();
        }
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(UTF_8));
    }

    private Session session(Req r) {
        String id = null;
        for (String line : r.ex.getRequestHeaders().getOrDefault("Cookie", Collections.emptyList())) {
            for (String part : line.split("[;,]")) {
                part = part.trim();
                if (part.startsWith(COOKIE + "=")) id = part.substring(COOKIE.length() + 1).replace("\"", "");
            }
        }
        if (id == null || !id.matches("[A-Za-z0-9_-]{8,128}")) {
            id = token();
            r.ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Max-Age=2592000; HttpOnly");
        }
        return sessions.computeIfAbsent(id, Session::new);
    }

    private String token() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static Map<String, Object> ok() {
        return m("err_code", "0", "msg", "");
    }

    private static Map<String, Object> err(String msg) {
        return m("err_code", "1", "msg", msg);
    }

    private static Fail notFound() {
        return new Fail(404, err("内容不存在或已下架"));
    }

    private String img(String path) {
        return path.startsWith("http") ? path : base + path;
    }

    private static long number(String s, long fallback) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isDate(String s) {
        try {
            LocalDate.parse(s);
            return true;
        } catch (DateTimeParseException e) {
            return false;
        }
    }

    private static boolean contains(String query, String... texts) {
        String q = query.toLowerCase();
        for (String t : texts) {
            if (t.toLowerCase().contains(q)) return true;
        }
        return false;
    }

    /** The absolute URL of this request's endpoint carrying the kept filter keys that have a value. */
    private String link(Req r, String... keep) {
        StringBuilder sb = new StringBuilder(base).append("index.php?m=app&c=").append(r.p("c")).append("&a=").append(r.p("a"));
        for (String k : keep) {
            if (!r.p(k).isEmpty()) sb.append('&').append(k).append('=').append(URLEncoder.encode(r.p(k), UTF_8));
        }
        return sb.toString();
    }

    /**
     * One page of rows. With a key the rows are ordered by it descending and the cursor is last_id (rows
     * removed meanwhile don't shift later pages); without one the cursor is the page number.
     */
    private <T> Map<String, Object> page(Req r, List<T> rows, ToLongFunction<T> key, Function<T, Object> render, String... keep) {
        List<T> rest = rows;
        int from = 0;
        long pageNo = Math.max(1, number(r.p("page"), 1));
        if (key != null) {
            long last = number(r.p("last_id"), Long.MAX_VALUE);
            rest = new ArrayList<>();
            for (T t : rows) if (key.applyAsLong(t) < last) rest.add(t);
        } else {
            from = (int) Math.min(rows.size(), (pageNo - 1) * PAGE);
        }
        List<T> slice = rest.subList(from, Math.min(rest.size(), from + PAGE));
        boolean more = from + PAGE < rest.size();
        String next = "";
        if (more) {
            next = link(r, keep) + (key != null ? "&last_id=" + key.applyAsLong(slice.get(slice.size() - 1)) : "&page=" + (pageNo + 1));
        }
        List<Object> list = new ArrayList<>();
        for (T t : slice) list.add(render.apply(t));
        return m("has_next", more ? "1" : "0", "list", list, "next_url", next);
    }

    private static Map<String, Object> emptyPage() {
        return m("has_next", "0", "list", new ArrayList<>(), "next_url", "");
    }

    private static Map<String, Object> loginFirstList() {
        return m("err_code", "1", "msg", "请先登录", "is_login", false, "data", emptyPage());
    }

    // ---------------------------------------------------------------- routing

    private Reply route(Req r) {
        String path = r.ex.getRequestURI().getPath();
        if (path.startsWith("/img/")) return new Reply(200, "image/png", Catalog.png(path));
        if (path.startsWith("/upload/")) {
            byte[] file = uploads.get(path.substring("/upload/".length()));
            if (file == null) throw notFound();
            return new Reply(200, "image/jpeg", file);
        }
        if (path.equals("/chat.html")) return new Reply(200, "text/html; charset=utf-8", cat.text("chat_page").getBytes(UTF_8));
        Session s = session(r);
        if (path.equals("/")) {
            return json(200, m("err_code", "0", "msg", "", "is_login", s.user != null, "user_info", userInfo(s.user),
                    "dialog_url", base + "chat.html", "data", emptyPage()));
        }
        if (!path.equals("/index.php")) throw notFound();
        Object out;
        switch (r.p("c") + "/" + r.p("a")) {
            case "member/send_sms": out = sendSms(r); break;
            case "member/login": out = login(r, s); break;
            case "member/destory": out = destroy(s); break;
            case "my/logout": s.user = null; out = ok(); break;
            case "my/index": out = mine(s); break;
            case "my/user_info": out = userInfoPage(s); break;
            case "my/update_info": out = updateInfo(r, s); break;
            case "my/update_avatar": out = updateAvatar(r, s); break;
            case "home/index": out = home(s); break;
            case "home/banner": out = banner(s); break;
            case "home/near_hospital_list": out = nearHospitals(r, s); break;
            case "home/news": out = news(r, s); break;
            case "content/get_news_content": out = article(r, s); break;
            case "home/set_no_interest": out = noInterest(r, s); break;
            case "search/hot_keywords": out = hotKeywords("article"); break;
            case "search/hospital_hot_keywords": out = hotKeywords("hospital"); break;
            case "home/area_list": out = areaList(r, s); break;
            case "home/area_hospital_list": out = areaHospitals(r, s); break;
            case "shopping/list_select_data": out = conditions(s); break;
            case "hospital_page/hospital_list": out = hospitalList(r, s); break;
            case "hospital_page/hospital_content": out = hospital(r, s); break;
            case "content/add_favorite": out = toggleFavorite(r, s); break;
            case "my/collect_list": out = favorites(r, s); break;
            case "my/seeing_doctor_list": out = records(r, s); break;
            case "my/add_seeing_doctor": out = saveRecord(r, s, false); break;
            case "my/update_seeing_doctor": out = saveRecord(r, s, true); break;
            case "my/delete_seeing_doctor": out = deleteRecord(r, s); break;
            case "home/set_hospital_pk_info": out = newComparison(r, s); break;
            case "my/hospital_pk_list": out = comparisons(r, s); break;
            case "content/hospital_pk_content": out = comparison(r, s); break;
            case "my/delete_hospital_pk": out = deleteComparison(r, s); break;
            case "shopping/index": out = shopping(r, s); break;
            case "shopping/app_shopping_detail": out = goods(r); break;
            case "my/relate_licenses": out = licenses(); break;
            case "my/user_agreement": out = m("err_code", "0", "msg", "", "data", m("content", cat.text("agreement"))); break;
            case "my/privacy": out = m("err_code", "0", "msg", "", "data", m("content", cat.text("privacy"))); break;
            case "my/feedback": out = saveFeedback(r, s); break;
            case "preload/set_select": out = guide(r, s); break;
            default: throw notFound();
        }
        return json(200, out);
    }

    // ---------------------------------------------------------------- account

    private Object sendSms(Req r) {
        String phone = r.p("phone");
        if (!phone.matches("1\\d{10}")) return err("请输入正确的手机号");
        StringBuilder digits = new StringBuilder().append(1 + random.nextInt(9));
        for (int n = 3 + random.nextInt(3); n > 0; n--) digits.append(random.nextInt(10));
        String code = digits.toString();
        codes.put(phone, new Sms(code, System.currentTimeMillis() + 10 * 60_000));
        smsLog.add(new String[]{phone, code});
        // No text message is sent. The code is only printed here and kept in smsLog so that
        // lastSmsCode can return it.
        System.out.println("SMS to " + phone + ": " + code);
        return ok();
    }

    private Object login(Req r, Session s) {
        String phone = r.p("phone");
        Sms sms = codes.get(phone);
        String problem = null;
        if (!phone.matches("1\\d{10}")) problem = "请输入正确的手机号";
        else if (sms == null) problem = "请先获取验证码";
        else if (System.currentTimeMillis() > sms.expires) problem = "验证码已过期，请重新获取";
        else if (!sms.code.equals(r.p("code"))) problem = "验证码错误";
        if (problem != null) return m("err_code", "1", "msg", problem, "data", m("new_member", false));
        codes.remove(phone);
        User u = users.get(phone);
        boolean created = u == null;
        if (created) {
            u = new User();
            u.id = String.valueOf(nextUserId++);
            u.phone = phone;
            u.nickname = "用户" + phone.substring(7);
            u.avatar = img(cat.text("default_avatar"));
            users.put(phone, u);
        }
        if (s.hasSeen != null) {
            u.hasSeen = s.hasSeen;
            u.select = new ArrayList<>(s.select);
        }
        u.noInterest.addAll(s.noInterest);
        s.hasSeen = null;
        s.select = new ArrayList<>();
        s.noInterest.clear();
        s.user = u;
        return m("err_code", "0", "msg", "", "data", m("new_member", created));
    }

    private Object destroy(Session s) {
        User u = s.user;
        if (u == null) return err("请先登录");
        users.remove(u.phone);
        for (Session other : sessions.values()) {
            if (other.user == u) other.user = null;
        }
        for (Map<String, Object> f : feedback) {
            if (u.id.equals(f.get("userid"))) f.put("userid", null);
        }
        return ok();
    }

    private Map<String, Object> userInfo(User u) {
        return u == null ? m("userid", "", "username", "", "nickname", "", "avatar", "")
                : m("userid", u.id, "username", u.phone, "nickname", u.nickname, "avatar", u.avatar);
    }

    private String tag(String hasSeen) {
        JsonObject tags = cat.root.getAsJsonObject("tags");
        return s(tags, hasSeen == null ? "none" : hasSeen.equals("1") ? "seen" : "not_seen");
    }

    private List<String> labels(List<String> select) {
        List<String> out = new ArrayList<>();
        for (String code : select) out.add(s(cat.root.getAsJsonObject("problems"), code));
        return out;
    }

    private Object mine(Session s) {
        User u = s.user;
        if (u == null) return m("err_code", "0", "msg", "", "is_login", false, "user_info", userInfo(null), "data", null);
        return m("err_code", "0", "msg", "", "is_login", true, "user_info", userInfo(u),
                "data", m("tag", tag(u.hasSeen), "select", labels(u.select)));
    }

    private Object userInfoPage(Session s) {
        User u = s.user;
        if (u == null) {
            return m("err_code", "1", "msg", "请先登录", "data", m("avatar", "", "nickname", "", "brithday", "", "sex", ""),
                    "user_info", userInfo(null));
        }
        String sex = u.sex.equals("1") ? "男" : u.sex.equals("2") ? "女" : "";
        return m("err_code", "0", "msg", "", "data", m("avatar", u.avatar, "nickname", u.nickname, "brithday", u.birthday, "sex", sex),
                "user_info", userInfo(u));
    }

    private Object updateInfo(Req r, Session s) {
        User u = s.user;
        if (u == null) return err("请先登录");
        String nickname = r.p("nickname"), sex = r.p("sex"), birthday = r.p("brithday");
        if (nickname.isEmpty()) return err("昵称不能为空");
        if (nickname.length() > 16) return err("昵称不能超过16个字");
        if (!sex.equals("1") && !sex.equals("2")) return err("请选择性别");
        if (!birthday.isEmpty() && (!isDate(birthday) || LocalDate.parse(birthday).isAfter(LocalDate.now()))) return err("生日格式不正确");
        u.nickname = nickname;
        u.sex = sex;
        u.birthday = birthday;
        if (!r.p("avatar").isEmpty()) u.avatar = r.p("avatar");
        return ok();
    }

    private Object updateAvatar(Req r, Session s) {
        User u = s.user;
        if (u == null) return m("err_code", "1", "msg", "请先登录", "data", m("avatar_url", ""));
        String type = String.valueOf(r.ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        String text = new String(r.body, ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        if (b < 0 || part < 0) return m("err_code", "1", "msg", "请选择图片", "data", m("avatar_url", ""));
        String boundary = type.substring(b + 9).replace("\"", "");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        int end = text.indexOf("\r\n--" + boundary, start);
        if (start < 4 || end <= start) return m("err_code", "1", "msg", "图片上传失败", "data", m("avatar_url", ""));
        String name = "avatar_" + u.id + "_" + (nextRowId++) + ".jpg";
        uploads.put(name, Arrays.copyOfRange(r.body, start, end));
        return m("err_code", "0", "msg", "", "data", m("avatar_url", base + "upload/" + name));
    }

    private Object guide(Req r, Session s) {
        String hasSeen = r.p("has_seeing_doctor");
        if (!hasSeen.equals("0") && !hasSeen.equals("1")) return err("请选择是否就诊过");
        List<String> select = new ArrayList<>();
        for (String code : r.p("select_ids").split(",")) {
            code = code.trim();
            if (cat.root.getAsJsonObject("problems").has(code) && !select.contains(code)) select.add(code);
        }
        if (s.user != null) {
            s.user.hasSeen = hasSeen;
            s.user.select = select;
        } else {
            s.hasSeen = hasSeen;
            s.select = select;
        }
        return ok();
    }

    private Object saveFeedback(Req r, Session s) {
        String content = r.p("content"), contact = r.p("contact");
        if (content.isEmpty()) return err("请填写反馈内容");
        if (contact.isEmpty()) return err("请填写联系方式");
        if (content.length() > 500) return err("反馈内容不能超过500字");
        feedback.add(m("userid", s.user == null ? null : s.user.id, "session", s.id, "content", content, "contact", contact,
                "time", LocalDateTime.now().format(MINUTE)));
        return ok();
    }

    // ---------------------------------------------------------------- home

    private Object home(Session s) {
        User u = s.user;
        String hasSeen = u != null ? u.hasSeen : s.hasSeen;
        List<String> select = u != null ? u.select : s.select;
        JsonObject tips = cat.root.getAsJsonObject("tips");
        StringBuilder push = new StringBuilder();
        for (String code : select) push.append(s(tips, code));
        if (push.length() == 0) push.append(s(tips, "default"));
        JsonObject suggest = cat.root.getAsJsonObject("suggest");
        Object record = null, pk = null;
        String advice = s(suggest, "default");
        if (u != null && !u.records.isEmpty()) {
            Rec last = u.records.get(u.records.size() - 1);
            record = m("reason", last.reason, "seeing_time", last.time, "hospital_name", last.hospitalName, "method", last.method,
                    "expenses", last.expenses);
            advice = s(suggest, "record");
        }
        if (u != null && !u.pks.isEmpty()) {
            Pk last = u.pks.get(u.pks.size() - 1);
            Map<String, Object> c = compare(cat.hospitals.get(last.h1), cat.hospitals.get(last.h2));
            pk = m("hospital_name", c.get("hospital_name"), "hospital_id", m("hospital1", last.h1, "hospital2", last.h2),
                    "thumb", c.get("thumb"), "rank", c.get("rank"), "chair_num", c.get("chair_num"));
        }
        Map<String, Object> status = m("user", m("tag", u == null ? "" : tag(hasSeen)),
                "content", m("push_content", push.toString(), "suggest", advice));
        return m("err_code", "0", "msg", "", "is_login", u != null, "user_info", userInfo(u),
                "data", m("status", status, "seeing_doctor", record, "hospital_pk", pk), "dialog_url", base + "chat.html");
    }

    private Object banner(Session s) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : cat.root.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            list.add(m("type", s(b, "type"), "id", s(b, "id"), "thumb", img(s(b, "thumb"))));
        }
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", m("banner", list));
    }

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    /** Distance in km from the session's last known location, or null when none is known. */
    private static Double distance(Session s, JsonObject h) {
        return s.lat == null ? null : km(s.lat, s.lng, d(h, "lat"), d(h, "lng"));
    }

    private Object nearHospitals(Req r, Session s) {
        double lat, lng, range;
        try {
            lat = Double.parseDouble(r.p("lat"));
            lng = Double.parseDouble(r.p("lng"));
            range = r.p("range").isEmpty() ? 5 : Double.parseDouble(r.p("range"));
        } catch (NumberFormatException e) {
            return m("err_code", "1", "msg", "定位信息有误", "data", null, "is_login", s.user != null);
        }
        s.lat = lat;
        s.lng = lng;
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject h : cat.hospitals.values()) {
            if (distance(s, h) <= range) near.add(h);
        }
        near.sort(Comparator.comparingDouble(h -> distance(s, h)));
        List<Object> list = new ArrayList<>();
        for (JsonObject h : near) {
            list.add(m("id", s(h, "id"), "companyname", s(h, "name"), "address", s(h, "address"), "logo", logo(h),
                    "lat", s(h, "lat"), "lng", s(h, "lng")));
        }
        return m("err_code", "0", "msg", "", "data", list, "is_login", s.user != null);
    }

    // ---------------------------------------------------------------- articles

    private Set<String> hidden(Session s) {
        return s.user != null ? s.user.noInterest : s.noInterest;
    }

    private JsonObject author(JsonObject a) {
        return cat.root.getAsJsonArray("authors").get(a.get("author").getAsInt()).getAsJsonObject();
    }

    private List<String> articleImages(JsonObject a) {
        List<String> imgs = new ArrayList<>();
        for (int i = 1; i <= a.get("imgs").getAsInt(); i++) imgs.add(img("img/article_" + s(a, "id") + "_" + i + ".png"));
        return imgs;
    }

    private Object news(Req r, Session s) {
        String project = r.p("oral_project"), search = r.p("search");
        Set<String> hidden = hidden(s);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : cat.articles) {
            if (hidden.contains(s(a, "id"))) continue;
            if (!project.isEmpty() && !s(a, "cat").equals(project)) continue;
            if (!search.isEmpty() && !contains(search, s(a, "title"), s(a, "desc"), s(a, "body"))) continue;
            rows.add(a);
        }
        Map<String, Object> data = page(r, rows, a -> Long.parseLong(s(a, "id")), a -> {
            List<String> imgs = articleImages(a);
            return m("id", s(a, "id"), "title", s(a, "title"), "description", s(a, "desc"), "nickname", s(author(a), "nickname"),
                    "avatar", img(s(author(a), "avatar")), "date", s(a, "date"), "view_num", s(a, "views"),
                    "url", base + "index.php?m=app&c=content&a=get_news_content&id=" + s(a, "id"),
                    "img_info", m("img_type", imgs.size() >= 3 ? "3" : "1", "imgs", imgs));
        }, "oral_project", "search");
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "user_info", userInfo(s.user),
                "dialog_url", base + "chat.html", "data", data);
    }

    private boolean favorited(Session s, String modelid, String id) {
        return s.user != null && findFav(s.user, modelid, id) != null;
    }

    private static Fav findFav(User u, String modelid, String id) {
        for (Fav f : u.favs) {
            if (f.modelid.equals(modelid) && f.objectId.equals(id)) return f;
        }
        return null;
    }

    private Object article(Req r, Session s) {
        JsonObject a = cat.articleById.get(r.p("id"));
        if (a == null) throw notFound();
        String category = s(a, "cat");
        List<Object> news = new ArrayList<>();
        for (JsonObject other : cat.articles) {
            if (news.size() < 3 && other != a && s(other, "cat").equals(category)) {
                news.add(m("id", s(other, "id"), "title", s(other, "title"), "thumb", articleImages(other).get(0),
                        "description", s(other, "desc"), "nickname", s(author(other), "nickname"),
                        "avatar", img(s(author(other), "avatar")), "date", s(other, "date"), "view_num", s(other, "views")));
            }
        }
        List<JsonObject> offering = new ArrayList<>();
        for (JsonObject h : cat.hospitals.values()) {
            if (cat.offers(h, category)) offering.add(h);
        }
        if (offering.isEmpty()) offering.addAll(cat.hospitals.values());
        offering.sort(Comparator.comparingDouble((JsonObject h) -> d(h, "rank")).reversed());
        List<Object> hospitals = new ArrayList<>();
        for (JsonObject h : offering.subList(0, Math.min(2, offering.size()))) {
            hospitals.add(m("id", s(h, "id"), "companyname", s(h, "name"), "logo", logo(h), "description", s(h, "tag"),
                    "nickname", "", "grandparent_type", s(h, "grandparent_type"), "type", s(h, "type"), "category", s(h, "category"),
                    "address", s(h, "address"), "rank", s(h, "rank"), "dianping_count", s(h, "dianping")));
        }
        return m("err_code", "0", "msg", "", "data", m("id", s(a, "id"), "catid", category, "typeid", "0", "title", s(a, "title"),
                "content", "<p>" + s(a, "desc") + "</p>" + s(a, "body"), "nickname", s(author(a), "nickname"),
                "avatar", img(s(author(a), "avatar")), "date", s(a, "date"), "relation_news", news, "relation_hospital", hospitals,
                "modelid", "33", "has_favorited", favorited(s, "33", s(a, "id")) ? 1 : 0));
    }

    private Object noInterest(Req r, Session s) {
        String id = r.p("id");
        if (!cat.articleById.containsKey(id)) return err("文章不存在");
        (s.user != null ? s.user.noInterest : s.noInterest).add(id);
        return ok();
    }

    private Object hotKeywords(String kind) {
        return m("err_code", "0", "msg", "", "data", m("hot_keywords", cat.root.getAsJsonObject("hot_keywords").get(kind)));
    }

    // ---------------------------------------------------------------- areas and filters

    private Map<String, Object> areaRow(Catalog.Area a) {
        return m("name", a.name, "linkageid", a.id, "type", "area", "level", a.level, "child", a.children.isEmpty() ? "0" : "1",
                "has_hospital", cat.hasHospital(a) ? "1" : "0");
    }

    private Object areaList(Req r, Session s) {
        String id = r.p("linkageid");
        List<Object> data = new ArrayList<>();
        List<Object> recommend = new ArrayList<>();
        if (id.isEmpty()) {
            List<Catalog.Area> provinces = new ArrayList<>(cat.provinces);
            provinces.sort(Comparator.comparing(a -> a.initial));
            String initial = null;
            for (Catalog.Area p : provinces) {
                if (!p.initial.equals(initial)) {
                    initial = p.initial;
                    data.add(m("name", initial, "linkageid", "", "type", "index", "level", 1, "child", "0", "has_hospital", "0"));
                }
                data.add(areaRow(p));
            }
            for (String cityId : strings(cat.root, "recommend_cities")) {
                Catalog.Area c = cat.areas.get(cityId);
                recommend.add(m("parentid", c.parent.id, "linkageid", c.id, "parent_name", c.parent.name, "name", c.name));
            }
        } else if (cat.areas.containsKey(id)) {
            for (Catalog.Area a : cat.areas.get(id).children) data.add(areaRow(a));
        }
        Catalog.Area city = null;
        double best = 50;
        for (JsonObject h : cat.hospitals.values()) {
            Double dist = distance(s, h);
            if (dist != null && dist < best) {
                best = dist;
                city = cat.cityOf(h);
            }
        }
        Map<String, Object> location = city == null
                ? m("province", m("linkageid", "", "name", ""), "city", m("linkageid", "", "name", ""))
                : m("province", m("linkageid", city.parent.id, "name", city.parent.name), "city", m("linkageid", city.id, "name", city.name));
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", data, "location_area", location,
                "recommend_area", recommend);
    }

    private Object areaHospitals(Req r, Session s) {
        String id = r.p("linkageid");
        List<Object> data = new ArrayList<>();
        for (JsonObject h : cat.hospitals.values()) {
            if (!id.isEmpty() && cat.within(s(h, "area"), id)) data.add(m("id", s(h, "id"), "companyname", s(h, "name"), "logo", logo(h)));
        }
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", data);
    }

    private List<Object> cityTree(List<Catalog.Area> areas) {
        List<Object> out = new ArrayList<>();
        for (Catalog.Area a : areas) {
            out.add(m("linkageid", a.id, "name", a.name, "parentid", a.parent == null ? "0" : a.parent.id, "child", cityTree(a.children)));
        }
        return out;
    }

    private Object conditions(Session s) {
        JsonObject data = cat.filters.deepCopy();
        List<Object> cities = new ArrayList<>();
        cities.add(m("linkageid", "0", "name", "全国", "parentid", "0", "child", new ArrayList<>()));
        cities.addAll(cityTree(cat.provinces));
        data.add("city_info", gson.toJsonTree(cities));
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", data);
    }

    // ---------------------------------------------------------------- hospitals

    private String logo(JsonObject h) {
        return img("img/hospital_" + s(h, "id") + ".png");
    }

    private static String km(Double dist) {
        return dist == null ? "" : String.format("%.1fkm", dist);
    }

    private List<JsonObject> goodsOf(JsonObject h) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : cat.goods.values()) {
            if (s(g, "hospital").equals(s(h, "id"))) out.add(g);
        }
        out.sort(Comparator.comparingDouble(g -> d(g, "price")));
        return out;
    }

    private Object hospitalList(Req r, Session s) {
        String search = r.p("search"), area = r.p("linkageid"), item = r.p("item"), level = r.p("level"), service = r.p("service");
        long within = number(r.p("distance"), 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : cat.hospitals.values()) {
            if (!search.isEmpty() && !contains(search, s(h, "name"), s(h, "address"), s(h, "category"), s(h, "grandparent_type"))) continue;
            if (!area.isEmpty() && !area.equals("0") && !cat.within(s(h, "area"), area)) continue;
            if (!item.isEmpty() && !item.equals("0") && !cat.offers(h, item)) continue;
            if (!level.isEmpty() && !s(h, "level").equals(level)) continue;
            if (!service.isEmpty() && !strings(h, "service").contains(service)) continue;
            if (within > 0 && s.lat != null && distance(s, h) > within) continue;
            rows.add(h);
        }
        rows.sort(hospitalOrder(r.p("order"), s));
        Map<String, Object> data = page(r, rows, null, h -> {
            List<JsonObject> offers = goodsOf(h);
            return m("id", s(h, "id"), "companyname", s(h, "name"), "logo", logo(h), "grandparent_type", s(h, "grandparent_type"),
                    "type", s(h, "type"), "category", s(h, "category"),
                    "min_price", offers.isEmpty() ? "" : s(offers.get(0), "price"),
                    "min_price_item_name", offers.isEmpty() ? "" : s(offers.get(0), "title"),
                    "rank", m("all", s(h, "rank"), "count", m("dianping_count", s(h, "dianping"))), "address", s(h, "address"),
                    "distance", km(distance(s, h)), "alert_type", 0, "alert_msg", "");
        }, "level", "service", "distance", "item", "order", "search", "linkageid");
        data.put("select_static_data", m("level", cat.filters.getAsJsonObject("level").get("child"), "item", cat.filters.get("item")));
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", data);
    }

    private Comparator<JsonObject> hospitalOrder(String order, Session s) {
        switch (order) {
            case "rank": return Comparator.comparingDouble((JsonObject h) -> d(h, "rank")).reversed();
            case "comment": return Comparator.comparingDouble((JsonObject h) -> d(h, "dianping")).reversed();
            case "distance": return s.lat == null ? (a, b) -> 0 : Comparator.comparingDouble(h -> distance(s, h));
            case "price": return Comparator.comparingDouble(h -> goodsOf(h).isEmpty() ? Double.MAX_VALUE : d(goodsOf(h).get(0), "price"));
            case "sales": return Comparator.comparingDouble((JsonObject h) -> goodsOf(h).stream().mapToDouble(g -> d(g, "sales")).sum()).reversed();
            default: return (a, b) -> 0;
        }
    }

    private Object hospital(Req r, Session s) {
        JsonObject h = cat.hospitals.get(r.p("id"));
        if (h == null) throw notFound();
        List<Object> imgs = new ArrayList<>();
        for (int i = 1; i <= h.get("imgs").getAsInt(); i++) {
            imgs.add(m("id", s(h, "id") + i, "title", s(h, "name"), "thumb", img("img/hospital_" + s(h, "id") + "_" + i + ".png"),
                    "inputtime", s(h, "time")));
        }
        List<Object> services = new ArrayList<>();
        for (String v : strings(h, "service")) services.add(m("name", cat.option("service", v), "img", img("img/service_" + v + ".png")));
        return m("err_code", "0", "msg", "", "data", m("id", s(h, "id"), "userid", "0", "companyname", s(h, "name"),
                "address", s(h, "address"), "status", "1", "regtime", s(h, "regtime"), "introduce", s(h, "intro"),
                "grandparent_type", s(h, "grandparent_type"), "type", s(h, "type"), "category", s(h, "category"),
                "areas", s(h, "areas"), "chair", s(h, "chairs"), "dianping_num", s(h, "dianping"), "time", s(h, "time"),
                "modelid", "12", "has_favorited", favorited(s, "12", s(h, "id")) ? "1" : "0",
                "logo", new ArrayList<>(Arrays.asList(logo(h))), "device", strings(h, "devices"), "imgs", imgs, "service_info", services,
                "rank", m("count_rank", s(h, "rank"), "tag", s(h, "tag")), "lat", d(h, "lat"), "lng", d(h, "lng")));
    }

    // ---------------------------------------------------------------- favourites

    private Object toggleFavorite(Req r, Session s) {
        User u = s.user;
        if (u == null) throw new Fail(401, m("err_code", "1", "msg", "请先登录", "data", m("info", "请先登录")));
        String id = r.p("id"), modelid = r.p("modelid");
        boolean known = modelid.equals("33") ? cat.articleById.containsKey(id) : modelid.equals("12") && cat.hospitals.containsKey(id);
        if (!known) return m("err_code", "1", "msg", "收藏的内容不存在", "data", m("info", "收藏的内容不存在"));
        Fav f = findFav(u, modelid, id);
        if (f != null) {
            u.favs.remove(f);
            return m("err_code", "0", "msg", "", "data", m("info", "已取消收藏"));
        }
        f = new Fav();
        f.id = nextRowId++;
        f.modelid = modelid;
        f.objectId = id;
        f.addtime = LocalDateTime.now().format(MINUTE);
        u.favs.add(f);
        return m("err_code", "0", "msg", "", "data", m("info", "收藏成功"));
    }

    private static <T> List<T> newestFirst(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.reverse(out);
        return out;
    }

    private Object favorites(Req r, Session s) {
        User u = s.user;
        if (u == null) return loginFirstList();
        Map<String, Object> data = page(r, newestFirst(u.favs), f -> f.id, f -> {
            String title, description, thumb, url;
            if (f.modelid.equals("33")) {
                JsonObject a = cat.articleById.get(f.objectId);
                title = s(a, "title");
                description = s(a, "desc");
                thumb = articleImages(a).get(0);
                url = base + "index.php?m=app&c=content&a=get_news_content&id=" + f.objectId;
            } else {
                JsonObject h = cat.hospitals.get(f.objectId);
                title = s(h, "name");
                description = s(h, "address");
                thumb = logo(h);
                url = base + "index.php?m=app&c=hospital_page&a=hospital_content&id=" + f.objectId;
            }
            return m("id", String.valueOf(f.id), "userid", u.id, "addtime", f.addtime, "modelid", f.modelid, "title", title,
                    "description", description, "url", url, "thumb", thumb, "article_id", f.objectId);
        });
        return m("err_code", "0", "msg", "", "is_login", true, "data", data);
    }

    // ---------------------------------------------------------------- treatment records

    private Object records(Req r, Session s) {
        User u = s.user;
        if (u == null) return loginFirstList();
        Map<String, Object> data = page(r, newestFirst(u.records), x -> x.id, x -> m("id", String.valueOf(x.id), "reason", x.reason,
                "seeing_time", x.time, "hospital_name", x.hospitalName, "hospital_id", x.hospitalId, "method", x.method,
                "expenses", x.expenses));
        return m("err_code", "0", "msg", "", "is_login", true, "data", data);
    }

    private Rec findRecord(User u, String id) {
        for (Rec x : u.records) {
            if (String.valueOf(x.id).equals(id)) return x;
        }
        return null;
    }

    private Object saveRecord(Req r, Session s, boolean update) {
        User u = s.user;
        if (u == null) return err("请先登录");
        String reason = r.p("reason"), time = r.p("seeing_time"), name = r.p("hospital_name"), hospitalId = r.p("hospital_id");
        String expenses = r.p("expenses"), method = r.p("method");
        Rec x = update ? findRecord(u, r.p("id")) : new Rec();
        if (x == null) return err("就诊记录不存在");
        if (reason.isEmpty() || time.isEmpty() || name.isEmpty() || expenses.isEmpty() || method.isEmpty()) return err("请把就诊信息填写完整");
        if (!isDate(time)) return err("就诊时间格式不正确");
        if (!expenses.replace("元", "").matches("\\d+(\\.\\d{1,2})?")) return err("费用请填写数字");
        if (!hospitalId.isEmpty() && !cat.hospitals.containsKey(hospitalId)) return err("就诊医院不存在");
        x.reason = reason;
        x.time = time;
        x.hospitalName = name;
        x.hospitalId = hospitalId;
        x.expenses = expenses;
        x.method = method;
        if (!update) {
            x.id = nextRowId++;
            u.records.add(x);
        }
        return ok();
    }

    private Object deleteRecord(Req r, Session s) {
        User u = s.user;
        if (u == null) return err("请先登录");
        Rec x = findRecord(u, r.p("id"));
        if (x == null) return err("就诊记录不存在");
        u.records.remove(x);
        return ok();
    }

    // ---------------------------------------------------------------- comparisons

    private static int percent(double v, double a, double b) {
        double max = Math.max(a, b);
        return max <= 0 ? 0 : (int) Math.round(100 * v / max);
    }

    private static Map<String, Object> pair(Object one, Object two) {
        return m("hospital1", one, "hospital2", two);
    }

    private static Map<String, Object> numbers(JsonObject a, JsonObject b, String key) {
        double x = d(a, key), y = d(b, key);
        return pair(m("value", s(a, key), "percent", percent(x, x, y)), m("value", s(b, key), "percent", percent(y, x, y)));
    }

    private Map<String, Object> compare(JsonObject a, JsonObject b) {
        double ra = d(a, "rank"), rb = d(b, "rank"), la = d(a, "level"), lb = d(b, "level");
        int da = strings(a, "devices").size(), db = strings(b, "devices").size();
        Function<JsonObject, Object> chain = h -> m("value", cat.option("chain", s(h, "chain")), "percent", s(h, "chain").equals("1") ? 100 : 50);
        return m("hospital_name", pair(s(a, "name"), s(b, "name")), "thumb", pair(logo(a), logo(b)),
                "rank", pair(m("value", (float) ra, "percent", percent(ra, ra, rb)), m("value", (float) rb, "percent", percent(rb, ra, rb))),
                "doctor_num", numbers(a, b, "doctors"), "chair_num", numbers(a, b, "chairs"), "areas", numbers(a, b, "areas"),
                "level", pair(m("value", cat.option("level", s(a, "level")), "percent", percent(la, la, lb)),
                        m("value", cat.option("level", s(b, "level")), "percent", percent(lb, la, lb))),
                "type", pair(m("value", s(a, "type"), "percent", 100), m("value", s(b, "type"), "percent", 100)),
                "chain_type", pair(chain.apply(a), chain.apply(b)),
                "device_info", pair(m("count", da, "info", strings(a, "devices"), "percent", percent(da, da, db)),
                        m("count", db, "info", strings(b, "devices"), "percent", percent(db, da, db))));
    }

    private Object newComparison(Req r, Session s) {
        String id1 = r.p("hospital_id1"), id2 = r.p("hospital_id2");
        JsonObject a = cat.hospitals.get(id1), b = cat.hospitals.get(id2);
        String problem = a == null || b == null ? "请选择两家要对比的医院" : id1.equals(id2) ? "请选择两家不同的医院" : null;
        if (problem != null) return m("err_code", "1", "msg", problem, "is_login", s.user != null, "data", null);
        if (s.user != null) {
            Pk pk = new Pk();
            pk.id = nextRowId++;
            pk.h1 = id1;
            pk.h2 = id2;
            pk.addTime = System.currentTimeMillis() / 1000;
            pk.date = LocalDateTime.now().format(MINUTE);
            s.user.pks.add(pk);
        }
        return m("err_code", "0", "msg", "", "is_login", s.user != null, "data", compare(a, b));
    }

    private Pk findComparison(User u, String id) {
        for (Pk pk : u.pks) {
            if (String.valueOf(pk.id).equals(id)) return pk;
        }
        return null;
    }

    private Object comparisons(Req r, Session s) {
        User u = s.user;
        if (u == null) return loginFirstList();
        Map<String, Object> data = page(r, newestFirst(u.pks), pk -> pk.id, pk -> {
            JsonObject a = cat.hospitals.get(pk.h1), b = cat.hospitals.get(pk.h2);
            return m("id", String.valueOf(pk.id), "userid", u.id, "add_time", String.valueOf(pk.addTime), "hospital_id1", pk.h1,
                    "hospital_id2", pk.h2, "hospital_name1", s(a, "name"), "hospital_name2", s(b, "name"), "hospital_logo1", logo(a),
                    "hospital_logo2", logo(b), "date", pk.date);
        });
        return m("err_code", "0", "msg", "", "is_login", true, "data", data);
    }

    private Object comparison(Req r, Session s) {
        User u = s.user;
        if (u == null) return m("err_code", "1", "msg", "请先登录", "is_login", false, "data", null);
        Pk pk = findComparison(u, r.p("id"));
        if (pk == null) return m("err_code", "1", "msg", "对比记录不存在", "is_login", true, "data", null);
        return m("err_code", "0", "msg", "", "is_login", true, "data", compare(cat.hospitals.get(pk.h1), cat.hospitals.get(pk.h2)));
    }

    private Object deleteComparison(Req r, Session s) {
        User u = s.user;
        if (u == null) return err("请先登录");
        Pk pk = findComparison(u, r.p("id"));
        if (pk == null) return err("对比记录不存在");
        u.pks.remove(pk);
        return ok();
    }

    // ---------------------------------------------------------------- shopping

    private Predicate<JsonObject> priceFilter(String price) {
        String[] bounds = price.split("_", -1);
        if (price.isEmpty() || price.equals("0") || bounds.length != 2) return g -> true;
        try {
            double low = bounds[0].isEmpty() ? 0 : Double.parseDouble(bounds[0]);
            double high = bounds[1].isEmpty() ? Double.MAX_VALUE : Double.parseDouble(bounds[1]);
            return g -> d(g, "price") >= Math.min(low, high) && d(g, "price") <= Math.max(low, high);
        } catch (NumberFormatException e) {
            return g -> true;
        }
    }

    private Object shopping(Req r, Session s) {
        String search = r.p("search"), area = r.p("linkageid"), item = r.p("item"), order = r.p("order");
        long within = number(r.p("distance"), 0);
        Predicate<JsonObject> price = priceFilter(r.p("price"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject g : cat.goods.values()) {
            JsonObject h = cat.hospitals.get(s(g, "hospital"));
            if (!search.isEmpty() && !contains(search, s(g, "title"), s(g, "subject"), s(g, "other_name"), s(h, "name"))) continue;
            if (!area.isEmpty() && !area.equals("0") && !cat.within(s(h, "area"), area)) continue;
            if (!item.isEmpty() && !item.equals("0") && !cat.itemCodes(item).contains(s(g, "item"))) continue;
            if (within > 0 && s.lat != null && distance(s, h) > within) continue;
            if (!price.test(g)) continue;
            rows.add(g);
        }
        Comparator<JsonObject> byHospital = hospitalOrder(order, s);
        switch (order) {
            case "sales": rows.sort(Comparator.comparingDouble((JsonObject g) -> d(g, "sales")).reversed()); break;
            case "price": rows.sort(Comparator.comparingDouble(g -> d(g, "price"))); break;
            default: rows.sort((x, y) -> byHospital.compare(cat.hospitals.get(s(x, "hospital")), cat.hospitals.get(s(y, "hospital"))));
        }
        Map<String, Object> data = page(r, rows, null, g -> m("title", s(g, "title"), "thumb", img("img/goods_" + s(g, "id") + "_1.png"),
                "price", s(g, "price"), "id", g.get("id").getAsInt(), "city", cat.cityOf(cat.hospitals.get(s(g, "hospital"))).name),
                "price", "distance", "item", "order", "linkageid", "search");
        return m("err_code", "0", "msg", "", "data", data);
    }

    private Object goods(Req r) {
        JsonObject g = cat.goods.get(r.p("id"));
        if (g == null) throw notFound();
        JsonObject h = cat.hospitals.get(s(g, "hospital"));
        List<String> exhibit = new ArrayList<>();
        for (int i = 1; i <= g.get("imgs").getAsInt(); i++) exhibit.add(img("img/goods_" + s(g, "id") + "_" + i + ".png"));
        long balance = Math.round(d(g, "price") - d(g, "subscription"));
        return m("err_code", "0", "msg", "", "data", m("id", s(g, "id"), "title", s(g, "title"), "thumb", exhibit.get(0),
                "price", s(g, "price"), "marketprice", s(g, "marketprice"), "updatetime", s(g, "updatetime"), "subject", s(g, "subject"),
                "content", s(g, "body"), "hospital_logo", logo(h), "hospital_id", s(h, "id"), "companyname", s(h, "name"),
                "type", s(h, "type"), "category", s(h, "category"), "city", cat.cityOf(h).name, "other_name", s(g, "other_name"),
                "grandparent_type", s(h, "grandparent_type"), "subscription", s(g, "subscription"), "balance", String.valueOf(balance),
                "exhibit", exhibit));
    }

    private Object licenses() {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : cat.root.getAsJsonArray("licenses")) {
            list.add(m("title", s(e.getAsJsonObject(), "title"), "url", img(s(e.getAsJsonObject(), "url"))));
        }
        return m("err_code", "0", "msg", "", "data", m("has_next", "0", "list", list, "next_url", ""));
    }
}
