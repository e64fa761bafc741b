// Stand-in for the app's servers (not reachable here): one HTTP+HTTPS server on 127.0.0.1 (JDK com.sun.net.httpserver) that serves every ApiService endpoint from in-memory state.
package devserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the hosts named in UrlConfig: account.example and member.example (members, auth tokens,
 * pricings, subscriptions, advertisements; code = HTTP status), cloud.example (files, code "0"),
 * converter.example:3014 (missions, convert types, code "0"), upload.qiniu.com (avatar upload),
 * api.weixin.qq.com (OAuth access token) and web.example (pages and ad images).
 * <p>
 * The code reaches it through settings only: -Djdk.net.hosts.file maps those names to 127.0.0.1 and
 * -Djavax.net.ssl.trustStore trusts its self-signed certificate (both under
 * src/test/resources/devserver). It listens on 80 (http), 443 and 3014 (https).
 * <p>
 * Orders are created unpaid and nothing here marks them paid; Play receipts are always refused.
 */
public final class DevServer {

    public static final String KEYSTORE_RESOURCE = "/devserver/server.p12";
    public static final String KEYSTORE_FILE = "src/test/resources/devserver/server.p12";
    public static final String KEYSTORE_PASSWORD = "devserver";

    private static final String CLOUD = "https://cloud.example";
    private static final String QINIU = "http://upload.qiniu.com";
    private static final String WEB = "https://web.example";
    private static final float FREE_SPACE_MB = 1024f;
    private static final int MAX_DEVICES = 3;

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer httpServer;
    private static HttpsServer httpsServer;
    private static HttpsServer converterServer;
    private static ExecutorService executor;
    private static State state = new State();
    private static volatile long conversionDelayMillis;

    private DevServer() {
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the three listeners once; later calls do nothing while they run.
     */
    public static synchronized void start() {
        if (httpServer != null) {
            return;
        }
        try {
            SSLContext ssl = serverSslContext();
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "DevServer");
                thread.setDaemon(true);
                return thread;
            });
            httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            httpsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            converterServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 3014), 0);
            httpsServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            converterServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{httpServer, httpsServer, converterServer}) {
                server.createContext("/", DevServer::handle);
                server.setExecutor(executor);
                server.start();
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("DevServer could not start", e);
        }
    }

    public static synchronized void stop() {
        for (HttpServer server : new HttpServer[]{httpServer, httpsServer, converterServer}) {
            if (server != null) {
                server.stop(0);
            }
        }
        httpServer = null;
        httpsServer = null;
        converterServer = null;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Forgets every member, file, mission and order.
     */
    public static void reset() {
        synchronized (DevServer.class) {
            state = new State();
        }
        conversionDelayMillis = 0;
    }

    /**
     * How long a submitted mission stays "processing" before it finishes (0: done at the next
     * request).
     */
    public static void setConversionDelayMillis(long millis) {
        conversionDelayMillis = millis;
    }

    /**
     * Test hook: adds conversion points to the member with this e-mail or phone. Returns false
     * when there is no such member.
     */
    public static boolean grantPoints(String account, int points) {
        State s = state();
        synchronized (s) {
            Member member = s.findByAccount(account);
            if (member == null) {
                return false;
            }
            member.points += points;
            return true;
        }
    }

    /**
     * Test hook: sets when the member's plan ends (epoch seconds), as a renewal reminder needs.
     * Returns false when there is no such member.
     */
    public static boolean setPlanEnd(String account, long endDate) {
        State s = state();
        synchronized (s) {
            Member member = s.findByAccount(account);
            if (member == null) {
                return false;
            }
            member.endDate = endDate;
            return true;
        }
    }

    /**
     * Test hook (read only): the orders of the member with this e-mail or phone, oldest first, each
     * as "targetId price status" (e.g. "2 10.00 unpaid").
     */
    public static List<String> orders(String account) {
        State s = state();
        List<String> out = new ArrayList<>();
        synchronized (s) {
            Member member = s.findByAccount(account);
            for (Order order : s.orders.values()) {
                if (member != null && order.memberId.equals(member.id)) {
                    String price = "";
                    for (JsonObject p : pricings()) {
                        if (p.get("id").getAsInt() == order.targetId) {
                            price = p.get("price").getAsString();
                        }
                    }
                    out.add(order.targetId + " " + price + " " + order.status);
                }
            }
        }
        return out;
    }

    /**
     * Test hook (read only): the device records the member sent (PUT devices/update_info), as JSON.
     */
    public static List<String> devices(String account) {
        State s = state();
        List<String> out = new ArrayList<>();
        synchronized (s) {
            Member member = s.findByAccount(account);
            if (member != null) {
                for (JsonObject device : member.devices.values()) {
                    out.add(device.toString());
                }
            }
        }
        return out;
    }

    /**
     * Test hook (read only): what is held for the member with this e-mail, phone or name (name,
     * avatar_url, sessions = live tokens, reset_mails = reset links mailed), or null.
     */
    public static JsonObject account(String account) {
        State s = state();
        synchronized (s) {
            for (Member m : s.members.values()) {
                if (account.equalsIgnoreCase(m.email) || account.equals(m.phone) || account.equals(m.name)) {
                    JsonObject o = memberBean(s, m);
                    o.addProperty("avatar_url", m.avatarUrl);
                    o.addProperty("sessions", Collections.frequency(s.tokens.values(), m.id));
                    o.addProperty("reset_mails", Collections.frequency(s.resetMails, m.email));
                    return o;
                }
            }
        }
        return null;
    }

    private static SSLContext serverSslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = DevServer.class.getResourceAsStream(KEYSTORE_RESOURCE);
        if (in == null) {
            in = new FileInputStream(new File(KEYSTORE_FILE));
        }
        try {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = conscryptContext();
        if (context == null) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * TLS from Conscrypt when it is on the class path (Robolectric brings it and installs it as
     * the first provider; the JDK's own TLS engine then fails its handshakes), else null.
     */
    private static SSLContext conscryptContext() {
        try {
            Class<?> conscrypt = Class.forName("org.conscrypt.Conscrypt");
            java.security.Provider provider = (java.security.Provider) conscrypt.getMethod("newProvider").invoke(null);
            return SSLContext.getInstance("TLS", provider);
        } catch (Exception | LinkageError e) {
            return null;
        }
    }

    private static synchronized State state() {
        return state;
    }

    // ------------------------------------------------------------------ state

    private static final class Member {
        String id;
        String name;
        String email;
        String phone;
        String salt;
        String passwordHash;
        String avatarUrl;
        int points;
        float totalSpace = FREE_SPACE_MB;
        int subscriberType;
        long endDate;
        Map<String, JsonObject> devices = new LinkedHashMap<>();
    }

    private static final class CloudFile {
        String id;
        String memberId;
        String folder;
        String filename;
        byte[] bytes;
        boolean uploaded;
        boolean deleted;
        long lastModified;
        long createdAt;
        long updatedAt;
        String secret = randomToken(12);
        String policy;
    }

    private static final class MissionFile {
        String singleMid;
        String sourceId;
        String sourceLink;
        String originalFilename;
        String sourceType;
        String targetType;
        String ocrLang;
        double sizeBytes;
        int price;
        String status = "created";
        String path;
        String failReason;
        String failAdvise;
        long createdAt;
        long readyAt;
        long timeTaken;
    }

    private static final class Mission {
        String id;
        String memberId;
        boolean ocr;
        String targetType;
        long createdAt;
        List<MissionFile> files = new ArrayList<>();
    }

    private static final class Order {
        String id;
        String memberId;
        int targetId;
        String targetType;
        String status = "unpaid";
    }

    private static final class State {
        int nextId = 1;
        final Map<String, Member> members = new LinkedHashMap<>();
        final Map<String, String> tokens = new HashMap<>();
        final Map<String, String> tokenDevices = new HashMap<>();
        final List<String> resetMails = new ArrayList<>();
        final Map<String, String> thirdParty = new HashMap<>();
        final Map<String, String> upTokens = new HashMap<>();
        final Map<String, CloudFile> files = new LinkedHashMap<>();
        final Map<String, String> shares = new HashMap<>();
        final Map<String, String> shareSecrets = new HashMap<>();
        final List<Mission> missions = new ArrayList<>();
        final Map<String, Order> orders = new LinkedHashMap<>();
        final Map<String, byte[]> avatars = new HashMap<>();
        final Set<String> usedWxCodes = new LinkedHashSet<>();
        final Map<String, String> wxTokens = new HashMap<>();
        final String storageKey = randomToken(24);

        String newId() {
            return String.valueOf(nextId++);
        }

        Member findByAccount(String account) {
            if (isEmpty(account)) {
                return null;
            }
            for (Member m : members.values()) {
                if (account.equalsIgnoreCase(m.email) || account.equals(m.phone)) {
                    return m;
                }
            }
            return null;
        }

        float usedSpace(String memberId) {
            long bytes = 0;
            for (CloudFile f : files.values()) {
                if (f.memberId.equals(memberId) && f.uploaded && !f.deleted) {
                    bytes += f.bytes.length;
                }
            }
            return bytes / 1024f / 1024f;
        }

        CloudFile findFile(String memberId, String folder, String filename) {
            for (CloudFile f : files.values()) {
                if (f.memberId.equals(memberId) && !f.deleted && f.folder.equals(folder) && f.filename.equals(filename)) {
                    return f;
                }
            }
            return null;
        }
    }

    // ------------------------------------------------------------------ routing

    /**
     * One request: its method, host, path below the server's base, query, headers and body.
     */
    private static final class Call {
        HttpExchange exchange;
        String method;
        String host;
        String path;
        Map<String, String> query;
        byte[] body;

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                return new JsonObject();
            }
        }

        Map<String, String> form() {
            return parseQuery(new String(body, StandardCharsets.UTF_8));
        }
    }

    /**
     * Answer of a handler: status, content type and bytes.
     */
    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = new Call();
            call.exchange = exchange;
            call.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            call.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
            call.path = exchange.getRequestURI().getRawPath();
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            call.body = readAll(exchange.getRequestBody());
            State s = state();
            synchronized (s) {
                advanceMissions(s);
                reply = route(s, call);
            }
        } catch (Exception e) {
            reply = json(500, error("500", "server", String.valueOf(e), 500));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        // Answers differ per signed-in member, so a client cache keys them on the token too.
        exchange.getResponseHeaders().set("Vary", "Authorization");
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    private static Reply route(State s, Call c) throws Exception {
        String p = c.path;
        switch (c.host) {
            case "account.example":
            case "member.example":
                if (p.startsWith("/api/")) {
                    return account(s, c, p.substring(5));
                }
                break;
            case "cloud.example":
                if (p.startsWith("/api/")) {
                    return cloud(s, c, p.substring(5));
                }
                if (p.equals("/oss/upload") && c.method.equals("POST")) {
                    return storageUpload(s, c);
                }
                if (p.startsWith("/storage/") && c.method.equals("GET")) {
                    return storageDownload(s, c, p.substring(9));
                }
                if (p.startsWith("/s/") && c.method.equals("GET")) {
                    return sharedDownload(s, c, p.substring(3));
                }
                break;
            case "converter.example":
                if (p.startsWith("/api/")) {
                    return converter(s, c, p.substring(5));
                }
                break;
            case "upload.qiniu.com":
                if (p.equals("/") && c.method.equals("POST")) {
                    return avatarUpload(s, c);
                }
                // In this stub, files under /avatars/ are read back from the upload host itself;
                // on Qiniu, upload.qiniu.com only takes uploads, and stored files are read from
                // the bucket's own download domain.
                if (p.startsWith("/avatars/") && c.method.equals("GET")) {
                    byte[] image = s.avatars.get(p);
                    if (image == null && p.startsWith("/avatars/default/")) {
                        image = jpeg(p.hashCode());
                    }
                    return image == null ? notFound() : new Reply(200, "image/jpeg", image);
                }
                break;
            case "api.weixin.qq.com":
                if (p.equals("/sns/oauth2/access_token") && c.method.equals("GET")) {
                    return wxAccessToken(s, c);
                }
                break;
            case "web.example":
                if (p.startsWith("/ads/") && p.endsWith(".jpg")) {
                    return new Reply(200, "image/jpeg", jpeg(p.hashCode()));
                }
                if (p.equals("/pricing") || p.equals("/usermanual.html")) {
                    String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.substring(1)
                            + "</title></head><body><h1>" + p.substring(1) + "</h1></body></html>";
                    return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                }
                break;
            default:
                break;
        }
        return notFound();
    }

    // ------------------------------------------------------------------ account server

    private static Reply account(State s, Call c, String path) throws Exception {
        String m = c.method;
        if (m.equals("POST") && path.equals("members")) {
            return register(s, c);
        }
        if (m.equals("POST") && path.equals("auth_tokens")) {
            return login(s, c);
        }
        if (m.equals("POST") && path.equals("password_resets")) {
            return resetPassword(s, c);
        }
        if (m.equals("POST") && path.equals("internal/members/check_exists")) {
            String name = c.json().has("name") ? str(c.json(), "name") : "";
            JsonArray exists = new JsonArray();
            for (Member member : s.members.values()) {
                if (!isEmpty(name) && name.equalsIgnoreCase(member.name)) {
                    exists.add(member.id);
                }
            }
            JsonObject data = new JsonObject();
            data.add("exists", exists);
            return accountOk(200, data);
        }
        if (m.equals("GET") && path.equals("advertisements/fetch_one")) {
            JsonObject data = new JsonObject();
            JsonObject attributes = advertisement(c.query.get("slug"), c.query.get("dimension"), 0);
            data.add("attributes", attributes);
            if (attributes != null) {
                data.addProperty("id", attributes.get("slug").getAsString());
                data.addProperty("type", "advertisements");
            }
            return accountOk(200, data);
        }
        if (m.equals("GET") && path.equals("advertisements")) {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 2; i++) {
                JsonObject attributes = advertisement(c.query.get("slug"), c.query.get("dimension"), i);
                if (attributes != null) {
                    JsonObject ad = new JsonObject();
                    ad.addProperty("id", attributes.get("slug").getAsString());
                    ad.addProperty("type", "advertisements");
                    ad.add("attributes", attributes);
                    list.add(ad);
                }
            }
            JsonObject data = new JsonObject();
            data.add("advertisements", list);
            return accountOk(200, data);
        }

        Member me = authorize(s, c);
        if (me == null) {
            return json(401, error("401", "auth_token", "invalid", 401));
        }
        if (m.equals("GET") && path.equals("internal/members/me")) {
            return accountOk(200, memberResource(s, me));
        }
        if (m.equals("POST") && path.equals("auth_tokens/logout")) {
            s.tokens.remove(bearer(c));
            return accountOk(200, new JsonObject());
        }
        if (m.equals("PUT") && path.equals("devices/update_info")) {
            JsonObject data = obj(c.json(), "data");
            JsonObject attributes = obj(data, "attributes");
            String uuid = str(attributes, "uuid");
            if (isEmpty(uuid)) {
                return json(422, error("422", "uuid", "can't be blank", 422));
            }
            me.devices.put(uuid, attributes);
            JsonObject reply = new JsonObject();
            reply.addProperty("id", uuid);
            reply.addProperty("type", "devices");
            reply.add("attributes", attributes);
            return accountOk(200, reply);
        }
        if (m.equals("GET") && path.equals("avatars")) {
            JsonArray list = new JsonArray();
            for (int i = 1; i <= 6; i++) {
                JsonObject urls = new JsonObject();
                urls.addProperty("jpg", QINIU + "/avatars/default/" + i + ".jpg");
                JsonObject attributes = new JsonObject();
                attributes.add("avatar_urls", urls);
                JsonObject avatar = new JsonObject();
                avatar.addProperty("id", String.valueOf(i));
                avatar.addProperty("type", "avatars");
                avatar.add("attributes", attributes);
                list.add(avatar);
            }
            return accountOk(200, list);
        }
        if (path.startsWith("members/")) {
            String rest = urlDecode(path.substring(8));
            boolean edit = rest.endsWith("/edit");
            String id = edit ? rest.substring(0, rest.length() - 5) : rest;
            if (!me.id.equals(id)) {
                return json(403, error("403", "member", "forbidden", 403));
            }
            if (m.equals("GET") && edit) {
                String upToken = randomToken(16);
                s.upTokens.put(upToken, me.id);
                JsonObject attributes = new JsonObject();
                attributes.addProperty("token", upToken);
                JsonObject tokenData = new JsonObject();
                tokenData.addProperty("type", "uptokens");
                tokenData.add("attributes", attributes);
                JsonObject uptoken = new JsonObject();
                uptoken.add("data", tokenData);
                JsonObject relationships = new JsonObject();
                relationships.add("uptoken", uptoken);
                JsonObject data = new JsonObject();
                data.addProperty("id", me.id);
                data.addProperty("type", "members");
                data.add("relationships", relationships);
                return accountOk(200, data);
            }
            if (m.equals("PUT") && !edit) {
                String name = str(obj(obj(c.json(), "data"), "attributes"), "name");
                if (isEmpty(name)) {
                    return json(422, error("422", "name", "can't be blank", 422));
                }
                me.name = name;
                JsonObject data = new JsonObject();
                data.addProperty("id", me.id);
                data.addProperty("type", "members");
                data.add("attributes", memberBean(s, me));
                return accountOk(200, data);
            }
        }
        if (m.equals("GET") && path.equals("internal/pricings")) {
            JsonArray list = new JsonArray();
            for (JsonObject pricing : pricings()) {
                list.add(pricing);
            }
            JsonObject data = new JsonObject();
            data.add("pricings", list);
            return accountOk(200, data);
        }
        if (m.equals("POST") && path.equals("internal/subscriptions")) {
            return createOrder(s, c, me);
        }
        if (m.equals("POST") && path.equals("internal/subscriptions/play_receipt")) {
            return json(422, error("422", "receipt", "invalid", 422));
        }
        if (m.equals("GET") && path.equals("internal/subscriptions/remind_renew")) {
            JsonObject data = new JsonObject();
            float used = s.usedSpace(me.id);
            if (me.endDate > 0 && me.endDate < now() + 3 * 24 * 3600) {
                data.addProperty("remind_type", "set_pricing");
                data.add("remind_pricing", remindPricing("plan_" + me.id, "space", me.endDate));
            } else if (used >= me.totalSpace * 0.9f) {
                data.addProperty("remind_type", "space");
                data.add("remind_pricing", remindPricing("space_" + me.id + "_" + (int) me.totalSpace, "space", me.endDate));
            } else {
                data.addProperty("remind_type", "none");
            }
            return accountOk(200, data);
        }
        return notFound();
    }

    private static Reply register(State s, Call c) {
        JsonObject attributes = obj(obj(c.json(), "data"), "attributes");
        String email = str(attributes, "email").trim();
        String phone = str(attributes, "phone").trim();
        String password = str(attributes, "password");
        if (isEmpty(email) && isEmpty(phone)) {
            return json(422, error("422", "account", "can't be blank", 422));
        }
        if (!isEmpty(email) && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return json(422, error("422", "email", "是无效的", 422));
        }
        if (isEmpty(password)) {
            return json(422, error("422", "password", "can't be blank", 422));
        }
        if (s.findByAccount(email) != null || s.findByAccount(phone) != null) {
            return json(422, error("422", "account", "已经被使用", 422));
        }
        Member member = new Member();
        member.id = s.newId();
        member.email = email;
        member.phone = phone;
        member.name = !isEmpty(email) ? email.substring(0, email.indexOf('@')) : phone;
        setPassword(member, password);
        s.members.put(member.id, member);
        JsonObject data = new JsonObject();
        data.addProperty("id", member.id);
        data.addProperty("type", "members");
        data.add("attributes", memberBean(s, member));
        return accountOk(201, data);
    }

    private static Reply login(State s, Call c) {
        JsonObject attributes = obj(obj(c.json(), "data"), "attributes");
        Member member;
        if (attributes.has("open_id") || attributes.has("provider")) {
            String provider = str(attributes, "provider");
            String openId = str(attributes, "open_id");
            if (isEmpty(str(attributes, "access_token"))) {
                return json(401, error("401", "open_id", "invalid", 401));
            }
            // QQ logins send no open id; the provider's token then stands for the account.
            openId = isEmpty(openId) ? str(attributes, "access_token") : openId;
            String issuedFor = s.wxTokens.get(str(attributes, "access_token"));
            // A WeChat login needs a token the WeChat stand-in issued for that open id.
            if ((issuedFor != null || "wechat".equals(provider)) && !openId.equals(issuedFor)) {
                return json(401, error("401", "open_id", "invalid", 401));
            }
            String key = provider + ":" + openId;
            String memberId = s.thirdParty.get(key);
            if (memberId == null) {
                member = new Member();
                member.id = s.newId();
                member.name = provider + "_" + member.id;
                member.email = "";
                member.phone = "";
                s.members.put(member.id, member);
                s.thirdParty.put(key, member.id);
            } else {
                member = s.members.get(memberId);
            }
        } else {
            member = s.findByAccount(str(attributes, "account").trim());
            if (member == null) {
                return json(401, error("401", "account", "not found", 401));
            }
            if (member.passwordHash == null || !member.passwordHash.equals(hash(member.salt, str(attributes, "password")))) {
                return json(401, error("401", "password", "invalid", 401));
            }
            // At most MAX_DEVICES devices hold a session of one member at a time.
            String uuid = str(obj(obj(obj(c.json(), "device"), "data"), "attributes"), "uuid");
            Set<String> signedIn = new LinkedHashSet<>();
            for (Map.Entry<String, String> t : s.tokens.entrySet()) {
                if (t.getValue().equals(member.id) && s.tokenDevices.containsKey(t.getKey())) {
                    signedIn.add(s.tokenDevices.get(t.getKey()));
                }
            }
            if (!signedIn.contains(uuid) && signedIn.size() >= MAX_DEVICES) {
                return json(401, error("401", "exceed_max_device", "too many devices", 401));
            }
        }
        String token = randomToken(24);
        s.tokens.put(token, member.id);
        s.tokenDevices.put(token, str(obj(obj(obj(c.json(), "device"), "data"), "attributes"), "uuid"));

        JsonObject tokenAttributes = new JsonObject();
        tokenAttributes.addProperty("access_token", token);
        tokenAttributes.addProperty("token_type", "Bearer");
        JsonObject memberAttributes = new JsonObject();
        memberAttributes.addProperty("name", member.name);
        memberAttributes.addProperty("email", member.email);
        memberAttributes.addProperty("phone", member.phone);
        memberAttributes.add("avatar_urls", avatarUrls(member));
        JsonObject memberData = new JsonObject();
        memberData.addProperty("id", member.id);
        memberData.addProperty("type", "members");
        memberData.add("attributes", memberAttributes);
        JsonObject memberRel = new JsonObject();
        memberRel.add("data", memberData);
        JsonObject relationships = new JsonObject();
        relationships.add("member", memberRel);
        JsonObject data = new JsonObject();
        data.addProperty("id", token.substring(0, 8));
        data.addProperty("type", "auth_tokens");
        data.add("attributes", tokenAttributes);
        data.add("relationships", relationships);
        return accountOk(201, data);
    }

    private static Reply resetPassword(State s, Call c) {
        JsonObject attributes = obj(obj(c.json(), "data"), "attributes");
        Member member = s.findByAccount(str(attributes, "account").trim());
        if (member == null) {
            return json(404, error("404", "member", "not exist", 404));
        }
        String password = str(attributes, "password");
        if (isEmpty(password) && !isEmpty(member.email) && member.email.equalsIgnoreCase(str(attributes, "account").trim())) {
            // An e-mail account alone asks for the reset link by mail.
            s.resetMails.add(member.email);
            JsonObject data = new JsonObject();
            data.addProperty("id", member.id);
            data.addProperty("type", "password_resets");
            return accountOk(201, data);
        }
        if (isEmpty(password)) {
            return json(422, error("422", "password", "can't be blank", 422));
        }
        setPassword(member, password);
        // Signed-in sessions end with the old password.
        s.tokens.values().removeIf(member.id::equals);
        JsonObject data = new JsonObject();
        data.addProperty("id", member.id);
        data.addProperty("type", "password_resets");
        return accountOk(201, data);
    }

    private static Reply createOrder(State s, Call c, Member me) {
        JsonObject attributes = obj(obj(c.json(), "data"), "attributes");
        int targetId = attributes.has("target_id") ? attributes.get("target_id").getAsInt() : -1;
        JsonObject pricing = null;
        for (JsonObject p : pricings()) {
            if (p.get("id").getAsInt() == targetId) {
                pricing = p;
            }
        }
        if (pricing == null) {
            return json(404, error("404", "pricing", "not found", 404));
        }
        Order order = new Order();
        order.id = "order_" + s.newId();
        order.memberId = me.id;
        order.targetId = targetId;
        order.targetType = str(attributes, "target_type");
        s.orders.put(order.id, order);

        String nonce = randomToken(8);
        String timestamp = String.valueOf(now());
        String prepayId = "prepay_" + order.id;
        JsonObject sign = new JsonObject();
        sign.addProperty("appid", "wxdevserver");
        sign.addProperty("partnerid", "devserver");
        sign.addProperty("prepayid", prepayId);
        sign.addProperty("noncestr", nonce);
        sign.addProperty("timestamp", timestamp);
        sign.addProperty("sign", hmac(s.storageKey, "wxdevserver" + "devserver" + prepayId + nonce + timestamp));
        JsonObject wxpay = new JsonObject();
        wxpay.add("wx_android_sign", sign);
        JsonObject result = new JsonObject();
        result.addProperty("status", order.status);
        result.addProperty("target_type", order.targetType);
        result.addProperty("target_id", order.targetId);
        result.addProperty("price", pricing.get("price").getAsString());
        result.add("wxpay_order", wxpay);
        String aliOrder = "app_id=devserver&out_trade_no=" + order.id + "&total_amount=" + pricing.get("price").getAsString();
        result.addProperty("alipay_order", aliOrder + "&sign=" + hmac(s.storageKey, aliOrder));
        JsonObject data = new JsonObject();
        data.addProperty("id", order.id);
        data.addProperty("type", "subscriptions");
        data.add("attributes", result);
        return accountOk(201, data);
    }

    private static List<JsonObject> pricings() {
        List<JsonObject> list = new ArrayList<>();
        int[] spaces = {50, 100, 200, 500};
        String[] spacePrices = {"6.00", "10.00", "18.00", "40.00"};
        for (int i = 0; i < spaces.length; i++) {
            list.add(pricing(i + 1, "space", spacePrices[i], "cloud_" + spaces[i]));
        }
        int[] points = {10, 20, 50, 100};
        String[] pointPrices = {"3.00", "5.00", "12.00", "22.00"};
        for (int i = 0; i < points.length; i++) {
            list.add(pricing(11 + i, "points", pointPrices[i], "points_" + points[i]));
        }
        return list;
    }

    private static JsonObject pricing(int id, String mode, String price, String productCode) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("mode", mode);
        p.addProperty("price", price);
        p.addProperty("slogan", "space".equals(mode) ? "More cloud space" : "Credits for conversion and OCR");
        p.addProperty("product_code", productCode);
        return p;
    }

    private static JsonObject remindPricing(String id, String mode, long endDate) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("mode", mode);
        p.addProperty("end_date", endDate);
        return p;
    }

    /**
     * The advertisement of a slug (index 0) or its banners (1, 2); null for an unknown slug.
     */
    private static JsonObject advertisement(String slug, String dimension, int index) {
        String title;
        String link;
        String adSlug;
        if ("flash_ads".equals(slug) && index == 0) {
            adSlug = "flash_ads_identify_countdown";
            title = "Welcome";
            link = WEB + "/pricing";
        } else if ("user_my_subscription_dynamic_ads".equals(slug) && index == 0) {
            adSlug = slug;
            title = "Upgrade your plan";
            link = WEB + "/pricing";
        } else if (("17pdf_reader_sketchpi".equals(slug) || "17pdf_reader_welike".equals(slug)) && index == 0) {
            adSlug = slug;
            title = slug.substring(slug.lastIndexOf('_') + 1);
            link = WEB + "/ads/" + adSlug;
        } else if ("home_banner_ads".equals(slug) && index > 0) {
            adSlug = index == 1 ? "home_banner_identify_subscription" : "home_banner_user_manual";
            title = index == 1 ? "Subscribe" : "User manual";
            link = index == 1 ? WEB + "/pricing" : "http://web.example/usermanual.html";
        } else {
            return null;
        }
        JsonObject urls = new JsonObject();
        urls.addProperty("jpg", WEB + "/ads/" + adSlug + ".jpg");
        JsonObject a = new JsonObject();
        a.addProperty("slug", adSlug);
        a.addProperty("title", title);
        a.addProperty("description", title);
        a.addProperty("dimension", isEmpty(dimension) ? "1600x512" : dimension);
        a.addProperty("link_text", title);
        a.addProperty("link_url", link);
        a.add("image_urls", urls);
        return a;
    }

    private static JsonObject memberResource(State s, Member me) {
        JsonObject target = new JsonObject();
        target.addProperty("mode", me.subscriberType == 0 ? "free" : "space");
        JsonObject plan = new JsonObject();
        plan.addProperty("status", "actived");
        plan.addProperty("end_date", me.endDate);
        plan.addProperty("subscriber_type", me.subscriberType);
        plan.add("target", target);
        JsonArray plans = new JsonArray();
        plans.add(plan);
        JsonObject data = new JsonObject();
        data.addProperty("type", "members");
        data.add("attributes", memberBean(s, me));
        data.add("subs_set_pricings", plans);
        data.add("subs_pricings", new JsonArray());
        return data;
    }

    private static JsonObject memberBean(State s, Member me) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", me.id);
        bean.addProperty("name", me.name);
        bean.addProperty("email", me.email);
        bean.addProperty("phone", me.phone);
        bean.addProperty("points", me.points);
        bean.addProperty("total_space", me.totalSpace);
        bean.addProperty("used_space", s.usedSpace(me.id));
        bean.addProperty("subscriber_type", me.subscriberType);
        bean.addProperty("end_date", me.endDate);
        return bean;
    }

    private static JsonObject avatarUrls(Member member) {
        JsonObject urls = new JsonObject();
        urls.addProperty("jpg", member.avatarUrl == null ? "" : member.avatarUrl);
        return urls;
    }

    // ------------------------------------------------------------------ qiniu, wechat

    private static Reply avatarUpload(State s, Call c) {
        Map<String, Part> parts = parseMultipart(c);
        String upToken = parts.containsKey("token") ? parts.get("token").text() : "";
        String authToken = parts.containsKey("x:auth_token") ? parts.get("x:auth_token").text() : "";
        // Here the upload token is removed on its first use, so each GET of members/<id>/edit
        // allows exactly one avatar upload. A Qiniu upload token is a signed policy that stays
        // valid for any number of uploads until its deadline.
        String memberId = s.upTokens.remove(upToken);
        Part file = parts.get("file");
        // This stub refuses the upload unless x:auth_token is a live session of the token's
        // member. Qiniu does not check x: variables; it only passes them on to the callback or the
        // return body.
        if (memberId == null || !memberId.equals(s.tokens.get(authToken.trim()))) {
            return json(401, error("401", "token", "invalid", 401));
        }
        if (file == null || file.data.length == 0) {
            return json(422, error("422", "file", "can't be blank", 422));
        }
        Member member = s.members.get(memberId);
        // The stored path is chosen here, and any key part in the multipart body is ignored. Qiniu
        // stores the file under the key given in the request, or under the save key set in the
        // token's policy.
        String path = "/avatars/" + memberId + "/" + s.newId() + ".jpg";
        s.avatars.put(path, file.data);
        member.avatarUrl = QINIU + path;
        JsonObject attributes = new JsonObject();
        attributes.add("avatar_urls", avatarUrls(member));
        JsonObject data = new JsonObject();
        data.addProperty("id", member.id);
        data.addProperty("type", "members");
        data.add("attributes", attributes);
        return accountOk(200, data);
    }

    private static Reply wxAccessToken(State s, Call c) {
        String code = c.query.get("code");
        JsonObject reply = new JsonObject();
        // Only the presence of appid and code and the grant_type value are checked, so any
        // non-empty code is accepted once. WeChat's endpoint also requires the app secret, and it
        // rejects an unknown appid, a wrong secret or a code it never issued.
        if (isEmpty(c.query.get("appid")) || isEmpty(code) || !"authorization_code".equals(c.query.get("grant_type"))) {
            reply.addProperty("errcode", 40029);
            reply.addProperty("errmsg", "invalid code");
        } else if (!s.usedWxCodes.add(code)) {
            reply.addProperty("errcode", 40163);
            reply.addProperty("errmsg", "code been used");
        } else {
            // The open id is derived from the app id and the one-off code, so each new code gives
            // a new open id, and login then makes a new member for it. For one app, WeChat gives a
            // user the same open id whatever the code.
            String openId = "o" + hmac(s.storageKey, c.query.get("appid") + ":" + code).replaceAll("[^A-Za-z0-9]", "").substring(0, 20);
            String token = randomToken(24);
            s.wxTokens.put(token, openId);
            reply.addProperty("access_token", token);
            reply.addProperty("expires_in", 7200);
            reply.addProperty("refresh_token", randomToken(24));
            reply.addProperty("openid", openId);
            reply.addProperty("scope", "snsapi_userinfo");
            // In this stub the unionid is always the open id. WeChat returns a unionid only when
            // the app is bound to an Open Platform account, and it is a different value from the
            // open id.
            reply.addProperty("unionid", openId);
        }
        return json(200, reply);
    }

    // ------------------------------------------------------------------ cloud server

    private static Reply cloud(State s, Call c, String path) {
        Member me = authorize(s, c);
        if (me == null) {
            return json(401, error("401", "auth_token", "invalid", 401));
        }
        String m = c.method;
        if (m.equals("POST") && path.equals("files")) {
            return uploadFirstStep(s, c, me);
        }
        if (m.equals("GET") && path.equals("files")) {
            if (c.query.containsKey("last_refresh_time")) {
                return changedFiles(s, c, me);
            }
            return listFolder(s, c, me);
        }
        if (m.equals("POST") && path.equals("files/batch_delete")) {
            JsonElement delete = c.json().get("delete");
            int count = 0;
            if (delete != null && delete.isJsonArray()) {
                for (JsonElement e : delete.getAsJsonArray()) {
                    CloudFile f = s.files.get(str(e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(), "uuid"));
                    if (f != null && f.memberId.equals(me.id) && !f.deleted) {
                        f.deleted = true;
                        f.bytes = new byte[0];
                        f.updatedAt = now();
                        count++;
                    }
                }
            }
            if (count == 0) {
                return cloudError("404,1", "uuid", "not found");
            }
            JsonObject data = new JsonObject();
            data.addProperty("deleted", count);
            return cloudOk(data);
        }
        if (m.equals("POST") && path.equals("files/share")) {
            CloudFile f = s.files.get(str(c.json(), "uuid"));
            if (f == null || !f.memberId.equals(me.id) || f.deleted || !f.uploaded) {
                return cloudError("404,1", "uuid", "not found");
            }
            String shareCode = randomToken(10);
            String secret = randomToken(4).toLowerCase(Locale.ROOT);
            s.shares.put(shareCode, f.id);
            s.shareSecrets.put(shareCode, secret);
            JsonObject sharing = new JsonObject();
            sharing.addProperty("share_link", CLOUD + "/s/" + shareCode);
            sharing.addProperty("secret", secret);
            JsonObject data = new JsonObject();
            data.addProperty("id", f.id);
            data.addProperty("filename", f.filename);
            data.add("sharing", sharing);
            return cloudOk(data);
        }
        return notFound();
    }

    private static Reply uploadFirstStep(State s, Call c, Member me) {
        Map<String, String> form = c.form();
        String filename = form.getOrDefault("filename", "").trim();
        if (isEmpty(filename) || filename.contains("/")) {
            return cloudError("422,1", "filename", "invalid");
        }
        String folder = normalizeFolder(form.get("folder"));
        long modified = parseLong(form.get("modify_time"), System.currentTimeMillis());
        String uuid = form.getOrDefault("uuid", "");
        CloudFile f;
        if (!isEmpty(uuid)) {
            f = s.files.get(uuid);
            if (f == null || !f.memberId.equals(me.id) || f.deleted) {
                return cloudError("404,1", "uuid", "not found");
            }
            // An existing id renames or moves the file; the bytes may follow.
            f.filename = filename;
            f.folder = folder;
            f.updatedAt = now();
        } else {
            f = s.findFile(me.id, folder, filename);
            if (f == null) {
                f = new CloudFile();
                f.id = "f" + s.newId();
                f.memberId = me.id;
                f.folder = folder;
                f.filename = filename;
                f.bytes = new byte[0];
                f.createdAt = now();
                f.updatedAt = f.createdAt;
                s.files.put(f.id, f);
            }
        }
        f.lastModified = modified;
        f.policy = randomToken(16);
        JsonObject authorize = new JsonObject();
        authorize.addProperty("accessid", "devserver");
        authorize.addProperty("policy", f.policy);
        authorize.addProperty("signature", hmac(s.storageKey, f.policy));
        authorize.addProperty("dir", "u" + me.id);
        authorize.addProperty("callback", Base64.getEncoder().encodeToString(("{\"file\":\"" + f.id + "\"}").getBytes(StandardCharsets.UTF_8)));
        authorize.addProperty("host", CLOUD + "/oss/upload");
        JsonObject data = new JsonObject();
        data.addProperty("id", f.id);
        data.add("authorize", authorize);
        return cloudOk(data);
    }

    private static Reply storageUpload(State s, Call c) {
        Map<String, Part> parts = parseMultipart(c);
        String key = parts.containsKey("key") ? parts.get("key").text() : "";
        String policy = parts.containsKey("policy") ? parts.get("policy").text() : "";
        String signature = parts.containsKey("Signature") ? parts.get("Signature").text() : "";
        int slash = key.lastIndexOf('/');
        CloudFile f = slash < 0 ? null : s.files.get(key.substring(slash + 1));
        if (f == null || f.deleted || f.policy == null || !f.policy.equals(policy)
                || !hmac(s.storageKey, policy).equals(signature) || !key.substring(0, slash).equals("u" + f.memberId)) {
            return json(403, error("403", "policy", "invalid", 403));
        }
        Part file = parts.get("file");
        if (file == null) {
            return cloudError("422,1", "file", "can't be blank");
        }
        Member owner = s.members.get(f.memberId);
        float afterMb = s.usedSpace(f.memberId) - (f.uploaded ? f.bytes.length : 0) / 1024f / 1024f
                + file.data.length / 1024f / 1024f;
        if (afterMb > owner.totalSpace) {
            return cloudError("413,1", "space", "not enough");
        }
        f.bytes = file.data;
        f.uploaded = true;
        f.policy = null;
        f.updatedAt = now();
        JsonObject data = fileBean(f);
        data.addProperty("access_type", "private");
        data.addProperty("content_type", contentType(f.filename));
        data.add("thumbnail", JsonNull.INSTANCE);
        data.addProperty("created_at", f.createdAt);
        data.addProperty("updated_at", f.updatedAt);
        data.remove("is_deleted");
        return cloudOk(data);
    }

    private static Reply storageDownload(State s, Call c, String id) {
        CloudFile f = s.files.get(urlDecode(id));
        if (f == null || f.deleted || !f.uploaded || !f.secret.equals(c.query.get("sig"))) {
            return notFound();
        }
        return new Reply(200, contentType(f.filename), f.bytes);
    }

    private static Reply sharedDownload(State s, Call c, String code) {
        CloudFile f = s.files.get(s.shares.get(code));
        if (f == null || f.deleted || !f.uploaded) {
            return notFound();
        }
        if (!s.shareSecrets.get(code).equals(c.query.get("password"))) {
            return json(403, error("403", "password", "invalid", 403));
        }
        return new Reply(200, contentType(f.filename), f.bytes);
    }

    private static Reply listFolder(State s, Call c, Member me) {
        String folder = normalizeFolder(c.query.get("folder"));
        int page = Math.max(1, (int) parseLong(c.query.get("page"), 1));
        int per = Math.max(1, (int) parseLong(c.query.get("per"), 50));
        Set<String> subFolders = new java.util.TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        List<CloudFile> files = new ArrayList<>();
        String prefix = folder.equals("/") ? "/" : folder + "/";
        for (CloudFile f : s.files.values()) {
            if (!f.memberId.equals(me.id) || f.deleted || !f.uploaded) {
                continue;
            }
            if (f.folder.equals(folder)) {
                files.add(f);
            } else if (f.folder.startsWith(prefix)) {
                String rest = f.folder.substring(prefix.length());
                subFolders.add(rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest);
            }
        }
        files.sort(Comparator.comparing((CloudFile f) -> f.filename.toLowerCase(Locale.ROOT)));
        int totalPages = Math.max(1, (files.size() + per - 1) / per);
        JsonArray fileList = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(files.size(), page * per); i++) {
            fileList.add(fileBean(files.get(i)));
        }
        JsonArray folderList = new JsonArray();
        // Folders are listed with the first page only.
        if (page == 1) {
            for (String name : subFolders) {
                JsonObject sub = new JsonObject();
                sub.addProperty("name", name);
                folderList.add(sub);
            }
        }
        JsonObject pageBean = new JsonObject();
        pageBean.addProperty("current_page", page);
        pageBean.addProperty("page_size", per);
        pageBean.addProperty("total_pages", totalPages);
        pageBean.addProperty("total", files.size());
        JsonObject data = new JsonObject();
        data.addProperty("folder", folder);
        data.add("page", pageBean);
        data.add("sub_folders", folderList);
        data.add("files", fileList);
        return cloudOk(data);
    }

    /**
     * Files changed (uploaded, renamed or deleted) at or after last_refresh_time, in seconds.
     */
    private static Reply changedFiles(State s, Call c, Member me) {
        long since = parseLong(c.query.get("last_refresh_time"), 0);
        List<CloudFile> changed = new ArrayList<>();
        for (CloudFile f : s.files.values()) {
            if (f.memberId.equals(me.id) && (f.uploaded || f.deleted) && f.updatedAt >= since) {
                changed.add(f);
            }
        }
        changed.sort(Comparator.comparingLong((CloudFile f) -> f.updatedAt));
        JsonArray list = new JsonArray();
        for (CloudFile f : changed) {
            list.add(fileBean(f));
        }
        JsonObject pageBean = new JsonObject();
        pageBean.addProperty("current_page", 1);
        pageBean.addProperty("page_size", changed.size());
        pageBean.addProperty("total_pages", 1);
        pageBean.addProperty("total", changed.size());
        JsonObject data = new JsonObject();
        data.addProperty("folder", "/");
        data.add("page", pageBean);
        data.add("sub_folders", new JsonArray());
        data.add("files", list);
        return cloudOk(data);
    }

    /**
     * A CloudFileBean: size in KiB, last_modified_time in milliseconds.
     */
    private static JsonObject fileBean(CloudFile f) {
        JsonObject bean = new JsonObject();
        bean.addProperty("id", f.id);
        bean.addProperty("filename", f.filename);
        bean.addProperty("folder", f.folder);
        bean.addProperty("size", f.bytes.length / 1024f);
        bean.addProperty("download_link", downloadLink(f));
        bean.addProperty("last_modified_time", f.lastModified);
        bean.addProperty("is_deleted", f.deleted);
        return bean;
    }

    private static String downloadLink(CloudFile f) {
        return f.deleted ? "" : CLOUD + "/storage/" + f.id + "?sig=" + f.secret;
    }

    // ------------------------------------------------------------------ converter server

    private static Reply converter(State s, Call c, String path) {
        Member me = authorize(s, c);
        if (me == null) {
            return json(401, error("401", "auth_token", "invalid", 401));
        }
        String m = c.method;
        if (m.equals("GET") && path.equals("convert_types")) {
            boolean ocr = "1".equals(c.query.get("ocr"));
            String in = c.query.getOrDefault("in", "");
            String out = c.query.getOrDefault("out", "");
            JsonArray types = new JsonArray();
            for (JsonObject type : convertTypes(ocr)) {
                if ((isEmpty(in) || in.equalsIgnoreCase(str(type, "input_type")))
                        && (isEmpty(out) || out.equalsIgnoreCase(str(type, "output_type")))) {
                    types.add(type);
                }
            }
            JsonArray langs = new JsonArray();
            if (ocr) {
                String[][] all = {{"en", "英语", "English", "1"}, {"zh", "中文", "Chinese", "1"},
                        {"ja", "日语", "Japanese", "0"}, {"fr", "法语", "French", "0"}, {"de", "德语", "German", "0"}};
                for (String[] l : all) {
                    JsonObject lang = new JsonObject();
                    lang.addProperty("lang_code", l[0]);
                    lang.addProperty("zh_title", l[1]);
                    lang.addProperty("en_title", l[2]);
                    lang.addProperty("is_default", "1".equals(l[3]));
                    langs.add(lang);
                }
            }
            JsonObject data = new JsonObject();
            data.add("convert_types", types);
            data.add("ocr_langs", langs);
            return cloudOk(data);
        }
        if (m.equals("POST") && path.equals("missions")) {
            return submitMission(s, c, me);
        }
        if (m.equals("GET") && path.equals("missions")) {
            return listMissions(s, c, me);
        }
        if (m.equals("POST") && path.equals("mission_files/retry")) {
            JsonArray retried = new JsonArray();
            for (String mid : c.form().getOrDefault("mf_ids", "").split(",")) {
                for (Mission mission : s.missions) {
                    if (!mission.memberId.equals(me.id)) {
                        continue;
                    }
                    for (MissionFile old : new ArrayList<>(mission.files)) {
                        if (old.singleMid.equals(mid.trim()) && "failed".equals(old.status)) {
                            MissionFile again = new MissionFile();
                            again.singleMid = "mf" + s.newId();
                            again.sourceId = old.sourceId;
                            again.sourceLink = old.sourceLink;
                            again.originalFilename = old.originalFilename;
                            again.sourceType = old.sourceType;
                            again.targetType = old.targetType;
                            again.ocrLang = old.ocrLang;
                            again.sizeBytes = old.sizeBytes;
                            again.price = old.price;
                            again.createdAt = now();
                            again.readyAt = System.currentTimeMillis() + conversionDelayMillis;
                            mission.files.add(again);
                            retried.add(missionFileJson(again));
                        }
                    }
                }
            }
            JsonObject data = new JsonObject();
            data.add("mission_files", retried);
            return retried.size() == 0 ? cloudError("404,1", "mf_ids", "not found") : cloudOk(data);
        }
        if (m.equals("DELETE") && path.equals("mission_files/delete")) {
            int count = 0;
            for (String mid : c.query.getOrDefault("ids", "").split(",")) {
                for (Mission mission : s.missions) {
                    if (mission.memberId.equals(me.id)) {
                        int before = mission.files.size();
                        mission.files.removeIf(f -> f.singleMid.equals(mid.trim()));
                        count += before - mission.files.size();
                    }
                }
            }
            s.missions.removeIf(mission -> mission.files.isEmpty());
            if (count == 0) {
                return cloudError("404,1", "ids", "not found");
            }
            JsonObject data = new JsonObject();
            data.addProperty("deleted", count);
            return cloudOk(data);
        }
        return notFound();
    }

    private static List<JsonObject> convertTypes(boolean ocr) {
        List<JsonObject> list = new ArrayList<>();
        String[][] pairs = ocr
                ? new String[][]{{"jpg", "docx"}, {"jpg", "txt"}, {"jpg", "pdf"}, {"jpg", "xlsx"},
                {"png", "docx"}, {"png", "txt"}, {"png", "pdf"}}
                : new String[][]{{"pdf", "docx"}, {"pdf", "xlsx"}, {"pdf", "pptx"}, {"pdf", "txt"}, {"pdf", "jpg"},
                {"pdf", "epub"}, {"docx", "pdf"}, {"xlsx", "pdf"}, {"pptx", "pdf"}, {"jpg", "pdf"}, {"png", "pdf"}};
        for (String[] pair : pairs) {
            JsonObject type = new JsonObject();
            type.addProperty("input_type", pair[0]);
            type.addProperty("output_type", pair[1]);
            // epub output is for subscribers only.
            type.addProperty("consumer_type", "epub".equals(pair[1]) ? 1 : 0);
            type.addProperty("price", ocr ? 2 : 1);
            type.addProperty("sp_price", ocr ? 1 : 0);
            type.addProperty("ocr", ocr);
            list.add(type);
        }
        return list;
    }

    private static Reply submitMission(State s, Call c, Member me) {
        JsonElement files = c.json().get("files");
        if (files == null || !files.isJsonArray() || files.getAsJsonArray().size() == 0) {
            return cloudError("422,1", "files", "can't be blank");
        }
        Mission mission = new Mission();
        mission.id = "m" + s.newId();
        mission.memberId = me.id;
        mission.createdAt = now();
        int total = 0;
        for (JsonElement e : files.getAsJsonArray()) {
            JsonObject file = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            MissionFile mf = new MissionFile();
            mf.singleMid = "mf" + s.newId();
            mf.sourceId = str(file, "uuid");
            mf.sourceLink = str(file, "file_link");
            mf.originalFilename = str(file, "original_filename");
            mf.sourceType = str(file, "input").toLowerCase(Locale.ROOT);
            mf.targetType = str(file, "output").toLowerCase(Locale.ROOT);
            mf.ocrLang = file.has("ocr_lang") && !file.get("ocr_lang").isJsonNull() ? str(file, "ocr_lang") : null;
            mf.sizeBytes = file.has("size") ? file.get("size").getAsDouble() : 0;
            mf.createdAt = mission.createdAt;
            mf.readyAt = System.currentTimeMillis() + conversionDelayMillis;
            JsonObject type = null;
            for (JsonObject t : convertTypes(mf.ocrLang != null)) {
                if (str(t, "input_type").equals(mf.sourceType) && str(t, "output_type").equals(mf.targetType)) {
                    type = t;
                }
            }
            if (type == null) {
                return cloudError("422,2", "output", "not supported");
            }
            if (type.get("consumer_type").getAsInt() == 1 && me.subscriberType == 0) {
                return cloudError("403,1", "consumer_type", "subscribers only");
            }
            mf.price = me.subscriberType == 0 ? type.get("price").getAsInt() : type.get("sp_price").getAsInt();
            total += mf.price;
            mission.ocr = mf.ocrLang != null;
            mission.targetType = mf.targetType;
            mission.files.add(mf);
        }
        if (me.points < total) {
            return cloudError("402,1", "points", "not enough");
        }
        me.points -= total;
        s.missions.add(mission);
        JsonArray list = new JsonArray();
        for (MissionFile mf : mission.files) {
            list.add(missionFileJson(mf));
        }
        JsonObject missionJson = new JsonObject();
        missionJson.addProperty("id", mission.id);
        missionJson.add("mission_files", list);
        JsonObject data = new JsonObject();
        data.add("mission", missionJson);
        return cloudOk(data);
    }

    private static Reply listMissions(State s, Call c, Member me) {
        boolean ocr = "1".equals(c.query.get("ocr"));
        Set<String> statuses = new LinkedHashSet<>();
        for (String status : c.query.getOrDefault("status", "").split(",")) {
            if (!status.trim().isEmpty()) {
                statuses.add(status.trim());
            }
        }
        Set<String> mids = new LinkedHashSet<>();
        for (String mid : c.query.getOrDefault("mids", "").split(",")) {
            if (!mid.trim().isEmpty()) {
                mids.add(mid.trim());
            }
        }
        List<Mission> missions = new ArrayList<>();
        for (Mission mission : s.missions) {
            if (mission.memberId.equals(me.id) && mission.ocr == ocr && (mids.isEmpty() || mids.contains(mission.id))) {
                missions.add(mission);
            }
        }
        Collections.reverse(missions);
        int page = Math.max(1, (int) parseLong(c.query.get("page"), 1));
        int per = Math.max(1, (int) parseLong(c.query.get("per"), 20));
        List<JsonObject> matching = new ArrayList<>();
        for (Mission mission : missions) {
            JsonArray files = new JsonArray();
            double totalSize = 0;
            int totalPrice = 0;
            for (MissionFile mf : mission.files) {
                if (statuses.isEmpty() || statuses.contains(mf.status)) {
                    files.add(remoteFileJson(mf));
                    totalSize += mf.sizeBytes;
                    totalPrice += mf.price;
                }
            }
            if (files.size() > 0) {
                JsonObject m = new JsonObject();
                m.addProperty("id", mission.id);
                m.addProperty("target_type", mission.targetType);
                m.addProperty("total_size", totalSize / 1024);
                m.addProperty("total_price", totalPrice);
                m.addProperty("created_at", mission.createdAt);
                m.add("files", files);
                matching.add(m);
            }
        }
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(matching.size(), page * per); i++) {
            list.add(matching.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("missions", list);
        return cloudOk(data);
    }

    /**
     * Finishes the missions whose time has come: the source file, found by id or link, is copied
     * into /Converted (or /OCR) under its base name with the target extension. A missing source
     * fails the file, which may then be retried.
     */
    private static void advanceMissions(State s) {
        long nowMillis = System.currentTimeMillis();
        for (Mission mission : s.missions) {
            for (MissionFile mf : mission.files) {
                if (!"created".equals(mf.status) || mf.readyAt > nowMillis) {
                    continue;
                }
                CloudFile source = s.files.get(mf.sourceId);
                if (source == null || !source.memberId.equals(mission.memberId)) {
                    source = null;
                    for (CloudFile f : s.files.values()) {
                        if (f.memberId.equals(mission.memberId) && !isEmpty(mf.sourceLink) && mf.sourceLink.equals(downloadLink(f))) {
                            source = f;
                        }
                    }
                }
                if (source == null || source.deleted || !source.uploaded) {
                    mf.status = "failed";
                    mf.failReason = "source file not found";
                    mf.failAdvise = "upload the file again";
                    continue;
                }
                String base = isEmpty(mf.originalFilename) ? source.filename : mf.originalFilename;
                if (base.contains(".")) {
                    base = base.substring(0, base.lastIndexOf('.'));
                }
                String folder = mission.ocr ? "/OCR" : "/Converted";
                String name = base + "." + mf.targetType;
                CloudFile result = s.findFile(mission.memberId, folder, name);
                if (result == null) {
                    result = new CloudFile();
                    result.id = "f" + s.newId();
                    result.memberId = mission.memberId;
                    result.folder = folder;
                    result.filename = name;
                    result.createdAt = now();
                    s.files.put(result.id, result);
                }
                result.bytes = source.bytes.clone();
                result.uploaded = true;
                result.lastModified = nowMillis;
                result.updatedAt = now();
                mf.status = "success";
                mf.path = downloadLink(result);
                mf.timeTaken = Math.max(0, nowMillis - mf.createdAt * 1000) / 1000;
            }
        }
    }

    private static JsonObject missionFileJson(MissionFile mf) {
        JsonObject o = new JsonObject();
        o.addProperty("single_mid", mf.singleMid);
        o.addProperty("filename", mf.sourceId);
        o.addProperty("original_filename", mf.originalFilename);
        o.addProperty("source_type", mf.sourceType);
        o.addProperty("target_type", mf.targetType);
        o.addProperty("file_link", mf.path != null ? mf.path : mf.sourceLink);
        o.addProperty("status", mf.status);
        o.addProperty("size", mf.sizeBytes);
        o.addProperty("created_at", mf.createdAt);
        o.addProperty("ocr_code", mf.ocrLang);
        return o;
    }

    /**
     * A RemoteConvertOrOcrFileBean: size in KiB, path the result link once converted.
     */
    private static JsonObject remoteFileJson(MissionFile mf) {
        JsonObject o = new JsonObject();
        o.addProperty("single_mid", mf.singleMid);
        o.addProperty("filename", mf.sourceId);
        o.addProperty("original_filename", mf.originalFilename);
        o.addProperty("source_type", mf.sourceType);
        o.addProperty("target_type", mf.targetType);
        o.addProperty("size", mf.sizeBytes / 1024);
        o.addProperty("path", mf.path != null ? mf.path : mf.sourceLink);
        o.addProperty("price", mf.price);
        o.addProperty("new_price", mf.price);
        o.addProperty("status", mf.status);
        o.addProperty("fail_reason", mf.failReason);
        o.addProperty("fail_advise", mf.failAdvise);
        o.addProperty("retry_enabled", "failed".equals(mf.status));
        o.addProperty("created_at", mf.createdAt);
        o.addProperty("time_taken_for_convert", mf.timeTaken);
        o.addProperty("ocr_code", mf.ocrLang);
        return o;
    }

    // ------------------------------------------------------------------ helpers

    private static Member authorize(State s, Call c) {
        String memberId = s.tokens.get(bearer(c));
        return memberId == null ? null : s.members.get(memberId);
    }

    /**
     * The token of "Bearer abc" or of a bare "abc".
     */
    private static String bearer(Call c) {
        String auth = c.header("Authorization");
        if (auth == null) {
            return "";
        }
        auth = auth.trim();
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : auth;
    }

    private static Reply accountOk(int status, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", String.valueOf(status));
        o.addProperty("msg", "ok");
        o.add("data", data);
        return json(status, o);
    }

    private static Reply cloudOk(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", "success");
        o.add("data", data);
        return json(200, o);
    }

    /**
     * Cloud and converter refusals come with HTTP 200, a code such as "404,1" and an errors list.
     */
    private static Reply cloudError(String code, String key, String detail) {
        return json(200, error(code, key, detail, Integer.parseInt(code.split(",")[0])));
    }

    private static JsonObject error(String code, String key, String detail, int status) {
        JsonObject e = new JsonObject();
        e.addProperty("key", key);
        e.addProperty("detail", detail);
        e.addProperty("status", status);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", detail);
        o.add("errors", errors);
        return o;
    }

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply notFound() {
        return json(404, error("404", "path", "not found", 404));
    }

    private static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * "" or null is the root "/"; "/Docs/" and "Docs" are "/Docs".
     */
    private static String normalizeFolder(String folder) {
        String f = folder == null ? "" : folder.trim().replace('\\', '/');
        while (f.contains("//")) {
            f = f.replace("//", "/");
        }
        if (!f.startsWith("/")) {
            f = "/" + f;
        }
        while (f.length() > 1 && f.endsWith("/")) {
            f = f.substring(0, f.length() - 1);
        }
        return f;
    }

    private static String contentType(String filename) {
        String type = URLConnection.guessContentTypeFromName(filename);
        return type == null ? "application/octet-stream" : type;
    }

    private static void setPassword(Member member, String password) {
        member.salt = randomToken(8);
        member.passwordHash = hash(member.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] out = digest.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /**
     * A small single-colour JPEG, for avatars and advertisement images.
     */
    private static byte[] jpeg(int seed) {
        try {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = new Color(seed & 0xffffff);
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (isEmpty(raw)) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(key, eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
        return map;
    }

    /**
     * One part of a multipart/form-data body.
     */
    private static final class Part {
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Part> parseMultipart(Call c) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = c.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.indexOf('"', 1));
        }
        byte[] body = c.body;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            String name = null;
            Part part = new Part();
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            int dataStart = headerEnd + 4;
            part.data = new byte[Math.max(0, next - dataStart)];
            System.arraycopy(body, dataStart, part.data, 0, part.data.length);
            if (name != null) {
                parts.put(name, part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        String key = " " + name + "=\"";
        int i = header.indexOf(key);
        if (i < 0) {
            key = ";" + name + "=\"";
            i = header.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length();
        int end = header.indexOf('"', start);
        return end < 0 ? null : header.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
