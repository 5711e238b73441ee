package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Replacement for the app's backend server (not to be had here), for runs and tests: a small
 * server in memory on 127.0.0.1 that keeps accounts, codes, sessions, points, likes, measure and
 * use records, tips and files, and computes every answer from them. It answers on whatever
 * follows "/app/" in the path, plus the /webHtml/html/ pages and /webFile/file/ files. A code sent
 * by sendCode_1 is printed instead of being sent by SMS or mail. Seed data (tips, their pages and
 * covers, the offered app version and its apk) comes from stubs/test/resources/stubs/.
 * Run alone: main [port].
 */
public class ShMaskServer {
    /** An account; its fields are open for the host to look at. */
    public static class Account {
        public String id = UUID.randomUUID().toString(), contact, username, phone, autograph, portrait, password, extJson = "{\"skin\":\"\",\"birthday\":\"\"}";
        public int sex, integrals, tops;
        public Set<String> likedBy = new HashSet<>();
        public List<String> useLogs = new ArrayList<>();
        public List<double[]> measures = new ArrayList<>();
    }

    static class Session {
        Account account;
        Map<String, String> codes = new HashMap<>();
    }

    /** A tip; its fields are open for the host to look at. */
    public static class Tip {
        public String id, createTime, htmlId, title, htmlDesc, page, cover;
        public int seeNum, topNum;
        public Set<String> topedBy = new HashSet<>();
    }

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final HttpServer http;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    public final List<Tip> tips = new ArrayList<>();
    /** The code last sent to each contact. */
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Random random = new Random();
    /** The offered version: its number, name, text and apk file */
    public int versionNum;
    public String versionCode, vesionDesc, appUrl;

    public ShMaskServer(int port) throws IOException {
        Map<String, Object> seed = gson.fromJson(new String(resource("seed.json"), StandardCharsets.UTF_8),
                new TypeToken<Map<String, Object>>() {}.getType());
        Map<?, ?> version = (Map<?, ?>) seed.get("version");
        versionNum = ((Number) version.get("versionNum")).intValue();
        versionCode = (String) version.get("versionCode");
        vesionDesc = (String) version.get("vesionDesc");
        appUrl = (String) version.get("appUrl");
        files.put(appUrl, resource(appUrl));
        for (Object o : (List<?>) seed.get("tips")) {
            Tip tip = gson.fromJson(gson.toJson(o), Tip.class);
            tip.topedBy = new HashSet<>();
            tips.add(tip);
            files.put(tip.cover, resource(tip.cover));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        ShMaskServer server = new ShMaskServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shmask server on " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = ShMaskServer.class.getResourceAsStream("/stubs/" + name)) {
            return in.readAllBytes();
        }
    }

    public synchronized Account account(String contact) {
        return accounts.values().stream().filter(a -> contact.equals(a.contact)).findFirst().orElse(null);
    }

    /** The code last sent to contact, as the user reads it from the SMS or mail. */
    public synchronized String codeFor(String contact) {
        return lastCodes.get(contact);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/webHtml/html/") || path.startsWith("/webFile/file/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Tip tip = tips.stream().filter(t -> name.equals(t.htmlId)).findFirst().orElse(null);
                byte[] file = tip != null ? tip.page.getBytes(StandardCharsets.UTF_8) : files.get(name);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            JsonObject json = type != null && type.startsWith("application/json")
                    ? JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject() : new JsonObject();
            Session session = session(ex);
            Map<String, Object> answer = answer(path.substring(path.indexOf("/app/") + 5), params, json, body, session);
            if (answer.containsKey("cookie")) {
                ex.getResponseHeaders().add("cookie", "JSESSIONID=" + answer.remove("cookie") + "; Path=/");
            }
            send(ex, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, gson.toJson(status("500", e.toString())).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The answer to one call, sent as JSON; its "cookie" entry, if any, goes out as the cookie
     * header that hands out the session.
     */
    private Map<String, Object> answer(String call, Map<String, String> p, JsonObject json, byte[] body, Session session) {
        switch (call) {
            case "sendCode_1": {
                String contact = p.get("contactKey");
                if (contact == null || !(contact.matches("\\d{11}") || contact.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) {
                    return status("500", "请输入正确的手机号码或者邮箱地址");
                }
                if (session == null) {
                    session = new Session();
                    sessions.put(UUID.randomUUID().toString().replace("-", ""), session);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                session.codes.put(contact, code);
                lastCodes.put(contact, code);
                System.out.println("shmask server: code for " + contact + " is " + code);
                Map<String, Object> sent = status("200", "发送成功");
                sent.put("cookie", sessionId(session));
                return sent;
            }
            case "loginAndRegiWithCode":
            case "loginAndReg": {
                String contact = json.has("contactKey") ? json.get("contactKey").getAsString() : p.get("phone");
                String code = json.has("code") ? json.get("code").getAsString() : p.get("code");
                if (session == null || code == null || !code.equals(session.codes.get(contact))) {
                    Map<String, Object> refused = status("302", "验证码错误");
                    refused.put("data", "验证码错误");
                    return refused;
                }
                session.codes.remove(contact);
                Account account = account(contact);
                if (account == null) {
                    account = new Account();
                    account.contact = contact;
                    account.username = contact;
                    account.phone = contact.contains("@") ? "" : contact;
                    accounts.put(account.id, account);
                }
                if (json.has("sex")) {
                    account.sex = json.get("sex").getAsInt();
                    JsonObject ext = new JsonObject();
                    ext.addProperty("skin", json.get("skin").getAsString());
                    ext.addProperty("birthday", json.get("birthday").getAsString());
                    account.extJson = ext.toString();
                }
                session.account = account;
                Map<String, Object> in = status("201", "登录成功");
                in.put("cookie", sessionId(session));
                return in;
            }
            case "checkSession":
                return session != null && session.account != null ? status("200", "已登录") : status("401", "未登录");
            case "updatePwdByCode":
            case "updatePhoneOrEmailByCode": {
                String contact = p.get("contactKey");
                if (session == null || !p.get("code").equals(session.codes.get(contact))) {
                    Map<String, Object> refused = status("500", "验证码错误");
                    refused.put("data", "验证码错误");
                    return refused;
                }
                session.codes.remove(contact);
                if (call.equals("updatePwdByCode")) {
                    Account account = account(contact);
                    if (account == null) {
                        return status("500", "账号不存在");
                    }
                    account.password = p.get("newPwd");
                } else if (session.account != null) {
                    session.account.phone = contact;
                } else {
                    return status("401", "未登录");
                }
                return status("200", "修改成功");
            }
        }
        if (session == null || session.account == null) {
            return status("401", "未登录");
        }
        Account me = session.account;
        Map<String, Object> ok = status("200", "成功");
        switch (call) {
            case "logout":
                session.account = null;
                return status("202", "已退出");
            case "clientUser/getSelfInfo":
                ok.put("data", user(me, true));
                return ok;
            case "clientUser/update":
                if (json.has("username")) me.username = json.get("username").getAsString();
                if (json.has("phone")) me.phone = json.get("phone").getAsString();
                if (json.has("sex")) me.sex = json.get("sex").getAsInt();
                if (json.has("autograph")) me.autograph = json.get("autograph").getAsString();
                if (json.has("clientUserInfo")) {
                    me.extJson = json.getAsJsonObject("clientUserInfo").get("extJson").getAsString();
                }
                return ok;
            case "clientUser/updatePortrait": {
                String name = "portrait-" + me.id + "-" + System.nanoTime() + ".jpg";
                files.put(name, body);
                me.portrait = url() + "/webFile/file/" + name;
                return ok;
            }
            case "integral/getSelf": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("integrals", me.integrals);
                data.put("tops", me.tops);
                data.put("rank", ranking().indexOf(me) + 1);
                data.put("User", user(me, false));
                ok.put("data", data);
                return ok;
            }
            case "integral/rankingUserWithSelf": {
                List<Account> ranking = ranking();
                int limit = Integer.parseInt(p.get("limit")), from = (Integer.parseInt(p.get("page")) - 1) * limit;
                List<Object> records = new ArrayList<>();
                for (Account a : ranking.subList(Math.min(from, ranking.size()), Math.min(from + limit, ranking.size()))) {
                    Map<String, Object> record = new LinkedHashMap<>();
                    record.put("integrals", a.integrals);
                    record.put("tops", a.tops);
                    record.put("toped", a.likedBy.contains(me.id));
                    record.put("user", user(a, false));
                    record.put("userInfo", user(a, false));
                    records.add(record);
                }
                ok.put("data", java.util.Collections.singletonMap("records", records));
                return ok;
            }
            case "top/addWithUser": {
                Account to = accounts.get(p.get("toId"));
                if (to == null || !to.likedBy.add(me.id)) {
                    return status("500", "已经点过赞了");
                }
                to.tops++;
                return ok;
            }
            case "integral/add":
                me.integrals += json.get("integral").getAsInt();
                return ok;
            case "facialMask/add":
                me.measures.add(new double[]{json.get("water").getAsDouble(), json.get("oil").getAsDouble()});
                return ok;
            case "facialMask/getLast": {
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("status", 200);
                answer.put("message", "成功");
                if (me.measures.isEmpty()) {
                    answer.put("data", new ArrayList<>());
                    return answer;
                }
                double[] last = me.measures.get(me.measures.size() - 1);
                Map<String, Object> data = new LinkedHashMap<>();
                Map<String, Object> lastRecord = new LinkedHashMap<>();
                lastRecord.put("water", last[0]);
                lastRecord.put("oil", last[1]);
                data.put("last", lastRecord);
                if (me.measures.size() > 1) {
                    double[] before = me.measures.get(me.measures.size() - 2);
                    data.put("waterGrowthRate", rate(before[0], last[0]));
                    data.put("oilrGrowthRate", rate(before[1], last[1]));
                }
                answer.put("data", data);
                return answer;
            }
            case "facialMaskUseLog/add":
                me.useLogs.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                return ok;
            case "facialMaskUseLog/getByMouth": {
                String month = p.get("yyyyMM");
                List<Object> logs = new ArrayList<>();
                for (String time : me.useLogs) {
                    if (time.replace("-", "").startsWith(month)) {
                        logs.add(java.util.Collections.singletonMap("createTime", time));
                    }
                }
                ok.put("data", logs);
                return ok;
            }
            case "tips/getTipsList": {
                String cut = p.get("cutTimeYYYYMMddHHmmss");
                boolean older = "1".equals(p.get("newOrOld"));
                List<Object> records = new ArrayList<>();
                tips.stream().filter(t -> older ? cursor(t).compareTo(cut) < 0 : cursor(t).compareTo(cut) <= 0)
                        .sorted(Comparator.comparing(ShMaskServer::cursor).reversed())
                        .limit(Integer.parseInt(p.get("limit")))
                        .forEach(t -> records.add(tip(t, me)));
                ok.put("data", java.util.Collections.singletonMap("records", records));
                return ok;
            }
            case "see/addWithHtml":
            case "top/addWithHtml": {
                Tip tip = tips.stream().filter(t -> t.htmlId.equals(p.get("toId"))).findFirst().orElse(null);
                if (tip == null) {
                    return status("500", "没有这篇文章");
                }
                if (call.equals("see/addWithHtml")) {
                    tip.seeNum++;
                } else if (tip.topedBy.add(me.id)) {
                    tip.topNum++;
                } else {
                    return status("500", "已经点过赞啦");
                }
                return ok;
            }
            case "appVersion/lastVersion": {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("versionCode", versionCode);
                data.put("versionNum", versionNum);
                data.put("vesionDesc", vesionDesc);
                data.put("appUrl", appUrl);
                ok.put("data", data);
                return ok;
            }
        }
        return status("404", "没有这个接口: " + call);
    }

    private List<Account> ranking() {
        List<Account> ranking = new ArrayList<>(accounts.values());
        ranking.sort((a, b) -> b.integrals - a.integrals);
        return ranking;
    }

    private static String cursor(Tip tip) {
        return tip.createTime.replaceAll("[-: ]", "");
    }

    private static String rate(double before, double now) {
        return String.format("%.1f%%", before == 0 ? 0 : (now - before) * 100 / before);
    }

    private Map<String, Object> user(Account a, boolean self) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("username", a.username);
        user.put("portrait", a.portrait);
        if (self) {
            user.put("autograph", a.autograph);
            user.put("phone", a.phone);
            user.put("sex", a.sex);
            user.put("clientUserInfo", java.util.Collections.singletonMap("extJson", a.extJson));
        }
        return user;
    }

    private Map<String, Object> tip(Tip t, Account me) {
        Map<String, Object> html = new LinkedHashMap<>();
        html.put("coverUrl", url() + "/webFile/file/" + t.cover);
        html.put("title", t.title);
        html.put("contentUrl", t.htmlId);
        html.put("htmlDesc", t.htmlDesc);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("id", t.id);
        record.put("createTime", t.createTime);
        record.put("htmlId", t.htmlId);
        record.put("seeNum", t.seeNum);
        record.put("topNum", t.topNum);
        record.put("toped", t.topedBy.contains(me.id));
        record.put("html", html);
        return record;
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    private String sessionId(Session session) {
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            if (e.getValue() == session) {
                return e.getKey();
            }
        }
        return null;
    }

    /** The session named by the Cookie header "JSESSIONID=<id>". */
    private Session session(HttpExchange ex) {
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !cookie.contains("=")) {
            return null;
        }
        String id = cookie.substring(cookie.indexOf('=') + 1);
        id = id.contains(";") ? id.substring(0, id.indexOf(';')) : id;
        return sessions.get(id.trim());
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
