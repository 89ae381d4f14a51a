/*
 * FakeServer: a stand-in replacement for the Meishi app's own server and for the Sina Weibo
 * OAuth 1.0 API, for local runs and tests. It keeps all data in memory and uses the JDK only.
 *
 * Run:   java stubs/server/src/fakeserver/FakeServer.java [port]      (default port 8765)
 * Tests: FakeServer server = FakeServer.start(port); ... server.stop();
 *
 * App API (see shared/api.md): POST <path>.html with the form field inqVal = a JSON object
 * holding rid and the params; the reply is HTTP 200 with a JSON object whose code 1 means ok.
 * Uploads: POST /file-upload (multipart/form-data). Pictures: GET /picture?id=<id>&size=<n>.
 * Sina Weibo stand-in under /sina: oauth/request_token, oauth/authorize, oauth/access_token,
 * account/verify_credentials.json, statuses/upload.json.
 */
package fakeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class FakeServer {

    static final int DEFAULT_PORT = 8765;
    static final int PAGE_SIZE = 10;
    static final long TEMP_PASSWORD_SECONDS = 24 * 3600;

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Op> ops = new HashMap<>();
    private final Set<String> apiPaths = new HashSet<>();

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Picture> pictures = new HashMap<>();
    private final Map<String, Restaurant> restaurants = new LinkedHashMap<>();
    private final Map<String, Food> foods = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final Map<String, SinaAccount> sinaAccounts = new LinkedHashMap<>();
    private final Map<String, Token> sinaTokens = new HashMap<>();
    private final List<Map<String, Object>> sinaStatuses = new ArrayList<>();
    private String coverPicture = "";
    private String lastMail;
    private int nextId = 1;

    private FakeServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        route("/user-register.html", "11", this::register);
        route("/user-login.html", "12", this::login);
        route("/user-login.html", "21", this::oauthLogin);
        route("/user-logout.html", "13", this::logout);
        route("/user-info.html", "14", this::userInfo);
        route("/user-fans.html", "15", this::fans);
        route("/user-follows.html", "16", this::follows);
        route("/user-addfollow.html", "17", this::follow);
        route("/user-cancelfollow.html", "18", this::unfollow);
        route("/user-update.html", "19", this::updateUser);
        route("/user-friendship.html", "20", this::friendship);
        route("/user-bindoauth.html", "22", this::bind);
        route("/user-unbindoauth.html", "23", this::unbind);
        route("/user-emailpassword.html", "25", this::emailPassword);
        route("/user-recoverypassword.html", "26", this::recoverPassword);
        route("/user-inquire.html", "27", this::searchUsers);
        route("/food-inquire.html", "31", this::inquireFoods);
        route("/food-postedby.html", "32", this::foodsPostedBy);
        route("/food-hots.html", "34", this::hotFoods);
        route("/food-comments.html", "36", this::foodComments);
        route("/food-postcomment.html", "38", this::postFoodComment);
        route("/food-praise.html", "41", this::praiseFood);
        route("/food-post.html", "42", this::postFood);
        route("/food-praisedby.html", "46", this::foodsPraisedBy);
        route("/food-praisestatus.html", "48", this::foodPraiseStatus);
        route("/restaurant-inquire.html", "61", this::inquireRestaurants);
        route("/restaurant-recommendation.html", "62", this::recommendRestaurants);
        route("/restaurant-pictures.html", "64", this::restaurantPictures);
        route("/restaurant-comments.html", "69", this::restaurantComments);
        route("/restaurant-postcomment.html", "70", this::postRestaurantComment);
        route("/restaurant-praise.html", "71", this::praiseRestaurant);
        route("/restaurant-praisedby.html", "72", this::restaurantsPraisedBy);
        route("/restaurant-praisestatus.html", "74", this::restaurantPraiseStatus);
        route("/message-inquire.html", "81", this::inquireMessages);
        route("/message-send.html", "82", this::sendMessage);
        route("/message-unreadcount.html", "84", this::unreadCount);
        route("/message-delete.html", "86", this::deleteMessage);
        route("/message-clear.html", "87", this::clearMessages);
        route("/cover.html", "92", this::cover);
        route("/ref-status.html", "101", this::refStatus);
    }

    /** Starts a server on the port (0 = any free port) and returns it running. */
    public static FakeServer start(int port) throws IOException {
        FakeServer server = new FakeServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        FakeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("FakeServer listening on http://localhost:" + server.port()
                + " (Sina stand-in at http://localhost:" + server.port() + "/sina)");
    }

    // ---- Test and seeding helpers ------------------------------------------------------------

    /** Adds a restaurant and returns its id. */
    public synchronized String addRestaurant(String name, String address, String phone, String city,
            String district, String bd, double lng, double lat) {
        Restaurant r = new Restaurant(newId(), name, lng, lat, "");
        r.address = address;
        r.phone = phone;
        r.city = city;
        r.district = district;
        r.bd = bd;
        restaurants.put(r.id, r);
        return r.id;
    }

    /** Adds a notice to the cover reply (rid 92). */
    public synchronized void addNotice(String content, String objectType, String objectId) {
        notices.add(obj("content", content, "object_id", objectId, "object_type", objectType));
    }

    /** Stores a picture and returns its id; with cover true it becomes the cover picture_id. */
    public synchronized String addPicture(byte[] bytes, boolean cover) {
        String id = storePicture(bytes);
        if (cover) {
            coverPicture = id;
        }
        return id;
    }

    /** Sends a message of a category ("2" system, "3" advertisement) with no sender user. */
    public synchronized String addMessage(String recipient, String category, String content) {
        Message m = new Message(newId(), "", recipient, category, content);
        messages.add(m);
        return m.id;
    }

    /** The text of the last mail the server would have sent (rid 25), or null. */
    public synchronized String lastMail() {
        return lastMail;
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void route(String path, String rid, Op op) {
        ops.put(path + "#" + rid, op);
        apiPaths.add(path);
    }

    private void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.equals("/picture")) {
                servePicture(ex);
            } else if (path.startsWith("/sina/")) {
                serveSina(ex, path.substring(5), body);
            } else if (path.equals("/file-upload")) {
                sendJson(ex, 200, upload(ex, body));
            } else if (apiPaths.contains(path)) {
                sendJson(ex, 200, api(ex, path, body));
            } else {
                send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            sendJson(ex, ex.getRequestURI().getPath().startsWith("/sina/") ? 400 : 200,
                    obj("code", f.code, "msg", f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Map<String, Object> api(HttpExchange ex, String path, byte[] body) {
        Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
        if (isForm(ex)) {
            form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        try {
            Object value = Json.parse(form.getOrDefault("inqVal", ""));
            if (!(value instanceof Map)) {
                throw new Fail(1001, "inqVal must be a JSON object");
            }
            @SuppressWarnings("unchecked")
            P p = new P((Map<String, Object>) value);
            Op op = ops.get(path + "#" + p.s("rid"));
            if (op == null) {
                throw new Fail(1001, "wrong rid for " + path);
            }
            synchronized (this) {
                return op.run(p);
            }
        } catch (Fail f) {
            return obj("code", f.code, "msg", f.getMessage());
        } catch (IllegalArgumentException e) {
            return obj("code", 1001, "msg", e.getMessage());
        }
    }

    private static boolean isForm(HttpExchange ex) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        return type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded");
    }

    private static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- Pictures and upload -----------------------------------------------------------------

    private void servePicture(HttpExchange ex) throws IOException {
        Picture pic;
        synchronized (this) {
            pic = pictures.get(parseForm(ex.getRequestURI().getRawQuery()).get("id"));
        }
        if (pic == null) {
            sendText(ex, 404, "no such picture");
        } else {
            send(ex, 200, pic.type(), pic.bytes);
        }
    }

    private Map<String, Object> upload(HttpExchange ex, byte[] body) {
        Map<String, List<byte[]>> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] file = Multipart.first(parts, "files[]");
        if (file == null || file.length == 0) {
            return obj("code", 1001, "msg", "no file");
        }
        synchronized (this) {
            String key = Multipart.text(parts, "access_key");
            String name = Multipart.text(parts, "username");
            if (key != null && !key.isEmpty() && !String.valueOf(name).equals(sessions.get(key))) {
                return obj("code", 1002, "msg", "wrong access_key");
            }
            return obj("code", 1, "id", storePicture(file));
        }
    }

    private String storePicture(byte[] bytes) {
        String id = newId();
        pictures.put(id, new Picture(bytes));
        return id;
    }

    /** The picture id if this server knows it, else "". */
    private String knownPicture(String id) {
        return id != null && pictures.containsKey(id) ? id : "";
    }

    // ---- Users -------------------------------------------------------------------------------

    private Map<String, Object> register(P p) {
        String name = p.need("username").trim();
        String password = p.need("password");
        String email = p.need("email").trim();
        if (name.contains(",")) {
            throw new Fail(1001, "the user name may not contain ','");
        }
        if (users.containsKey(name)) {
            return obj("code", 7, "msg", "user name exists");
        }
        if (userByEmail(email) != null) {
            return obj("code", 6, "msg", "e-mail exists");
        }
        User u = new User(name, password);
        u.email = email;
        u.picture = knownPicture(p.s("picture"));
        users.put(name, u);
        return ok("msg", "");
    }

    private Map<String, Object> login(P p) {
        User u = users.get(p.or("username", "").trim());
        if (u == null) {
            return obj("code", 1101, "msg", "no such user");
        }
        if (!u.password.equals(p.or("password", "").trim())) {
            return obj("code", 4, "msg", "wrong password");
        }
        return newSession(u);
    }

    private Map<String, Object> oauthLogin(P p) {
        String type = p.need("app_type");
        String oauthId = p.need("oauth_id");
        User u = userByLink(type, oauthId);
        if (u == null) {
            String base = (type.equals("1") ? "sina_" : "qq_") + oauthId.replace(',', '_');
            String name = base;
            for (int i = 2; users.containsKey(name); i++) {
                name = base + "_" + i;
            }
            u = new User(name, randomText(16));
            u.nickname = p.or("oauth_name", "").isBlank() ? name : p.s("oauth_name");
            users.put(name, u);
        }
        Link link = u.links.computeIfAbsent(type, t -> new Link());
        link.appType = type;
        // For Sina the client shows app_key as the Weibo account name (as rid 22 stores it).
        link.appKey = type.equals("1") && !p.or("oauth_username", "").isBlank() ? p.s("oauth_username") : p.or("app_key", "");
        link.tokenKey = p.or("oauth_token_key", "");
        // For QQ the client reads oauth_token_secret back as the openid, which a QQ login sends as oauth_id.
        link.tokenSecret = type.equals("1") ? p.or("oauth_token_secret", "") : oauthId;
        link.oauthId = oauthId;
        return newSession(u);
    }

    private Map<String, Object> newSession(User u) {
        String key = randomText(32);
        sessions.put(key, u.username);
        List<Object> links = new ArrayList<>();
        for (Link l : u.links.values()) {
            links.add(obj("app_type", l.appType, "app_key", l.appKey,
                    "oauth_token_key", l.tokenKey, "oauth_token_secret", l.tokenSecret));
        }
        return ok("timestamp", String.valueOf(System.currentTimeMillis() / 1000), "access_key", key,
                "username", u.username, "picture", u.picture, "oauth_size", links.size(), "oauth_list", links);
    }

    private Map<String, Object> logout(P p) {
        session(p);
        sessions.remove(p.s("access_key"));
        return ok();
    }

    private Map<String, Object> userInfo(P p) {
        User t = user(p.need("target_username"));
        String key = p.s("access_key");
        boolean self = false;
        if (key != null && !key.isEmpty()) {
            self = session(p) == t;
        }
        return ok("username", t.username, "nickname", t.nickname,
                "fan_num", String.valueOf(t.fans.size()), "follow_num", String.valueOf(t.follows.size()),
                "rest_praised_num", String.valueOf(t.praisedRests.size()),
                "food_praised_num", String.valueOf(t.praisedFoods.size()),
                "food_post_num", String.valueOf(postCount(t)), "picture", t.picture,
                "email", self ? t.email : "", "mobile", self ? t.mobile : "", "mood", t.mood);
    }

    private Map<String, Object> updateUser(P p) {
        User u = session(p);
        String email = p.s("email");
        if (email != null && !email.isBlank()) {
            User owner = userByEmail(email.trim());
            if (owner != null && owner != u) {
                return obj("code", 2, "msg", "e-mail exists");
            }
            u.email = email.trim();
        }
        if (p.s("nickname") != null) {
            u.nickname = p.s("nickname");
        }
        if (p.s("mood") != null) {
            u.mood = p.s("mood");
        }
        if (p.s("mobile") != null) {
            u.mobile = p.s("mobile");
        }
        if (p.s("password") != null && !p.s("password").isEmpty()) {
            u.password = p.s("password");
        }
        if (!knownPicture(p.s("picture")).isEmpty()) {
            u.picture = p.s("picture");
        }
        return ok();
    }

    private Map<String, Object> bind(P p) {
        User u = session(p);
        String type = p.need("app_type");
        String oauthId = p.need("oauth_id");
        User owner = userByLink(type, oauthId);
        if (owner != null && owner != u) {
            return obj("code", 2, "msg", "the account is bound to another user");
        }
        Link link = u.links.computeIfAbsent(type, t -> new Link());
        link.appType = type;
        link.appKey = p.or("app_key", "");
        link.tokenKey = p.or("oauth_token_key", "");
        link.tokenSecret = p.or("oauth_token_secret", "");
        link.oauthId = oauthId;
        return ok();
    }

    private Map<String, Object> unbind(P p) {
        User u = session(p);
        return u.links.remove(p.need("app_type")) != null ? ok() : obj("code", 2, "msg", "not bound");
    }

    private Map<String, Object> emailPassword(P p) {
        String name = p.need("username");
        User u = users.containsKey(name) ? users.get(name) : user(name.trim());
        if (u.email.isEmpty()) {
            return obj("code", 2, "msg", "the user has no e-mail address");
        }
        u.tempPassword = randomText(8);
        u.tempExpiry = System.currentTimeMillis() / 1000 + TEMP_PASSWORD_SECONDS;
        lastMail = "To: " + u.email + "\nSubject: Meishi temporary password\n\nHello " + u.username
                + ",\nyour temporary password is " + u.tempPassword + "\nIt expires at "
                + time(u.tempExpiry * 1000) + ".\n";
        System.out.println("---- mail (not sent) ----\n" + lastMail + "-------------------------");
        return ok("expire_time", u.tempExpiry, "email", u.email);
    }

    private Map<String, Object> recoverPassword(P p) {
        User u = user(p.need("username").trim());
        String temp = p.need("temp_password");
        String password = p.need("new_password");
        if (u.tempPassword == null || !u.tempPassword.equals(temp.trim())
                || u.tempExpiry < System.currentTimeMillis() / 1000) {
            return obj("code", 2, "msg", "wrong or expired temporary password");
        }
        u.password = password;
        u.tempPassword = null;
        return ok();
    }

    private Map<String, Object> searchUsers(P p) {
        String keyword = p.or("keyword", "").trim().toLowerCase();
        List<User> found = filter(users.values(), u -> u.nickname.toLowerCase().contains(keyword)
                || u.username.toLowerCase().contains(keyword));
        return paged(p, "user_list", found, this::userJson);
    }

    private Map<String, Object> fans(P p) {
        return paged(p, "fan_list", usersOf(user(p.need("target_username")).fans), this::userJson);
    }

    private Map<String, Object> follows(P p) {
        return paged(p, "follow_list", usersOf(user(p.need("target_username")).follows), this::userJson);
    }

    private Map<String, Object> follow(P p) {
        User u = actor(p);
        User t = user(p.need("target_username"));
        if (u == t) {
            return obj("code", 2, "msg", "cannot follow oneself");
        }
        if (!u.follows.add(t.username)) {
            return obj("code", 3, "msg", "already following");
        }
        t.fans.add(u.username);
        return ok();
    }

    private Map<String, Object> unfollow(P p) {
        User u = actor(p);
        User t = user(p.need("target_username"));
        if (!u.follows.remove(t.username)) {
            return obj("code", 3, "msg", "not following");
        }
        t.fans.remove(u.username);
        return ok();
    }

    private Map<String, Object> friendship(P p) {
        String source = p.or("source_username", "");
        User s = users.get(source);
        List<Object> list = new ArrayList<>();
        for (String target : ids(p.s("target_username"))) {
            int f = 0;
            if (s != null && s.follows.contains(target)) {
                f |= 1;
            }
            if (s != null && s.fans.contains(target)) {
                f |= 2;
            }
            list.add(obj("source_username", source, "target_username", target, "friendship", String.valueOf(f)));
        }
        return ok("friendship_list", list);
    }

    private Map<String, Object> userJson(User u) {
        return obj("username", u.username, "nickname", u.nickname, "email", "", "mobile", "",
                "fan_num", String.valueOf(u.fans.size()), "follow_num", String.valueOf(u.follows.size()),
                "picture", u.picture, "food_follow_num", String.valueOf(u.praisedFoods.size()),
                "rest_follow_num", String.valueOf(u.praisedRests.size()),
                "food_praised_num", String.valueOf(u.praisedFoods.size()),
                "rest_praised_num", String.valueOf(u.praisedRests.size()),
                "food_post_num", String.valueOf(postCount(u)), "like", "0", "dislike", "0", "mood", u.mood);
    }

    /** The session user: username + access_key must match a login, else code 1002. */
    private User session(P p) {
        String key = p.s("access_key");
        User u = users.get(p.or("username", ""));
        if (u == null || key == null || !u.username.equals(sessions.get(key))) {
            throw new Fail(1002, "wrong access_key");
        }
        return u;
    }

    /** Like session, but the follow calls' access_key "debug" stands for the user named by username. */
    private User actor(P p) {
        return "debug".equals(p.s("access_key")) ? user(p.need("username")) : session(p);
    }

    private User user(String name) {
        User u = users.get(name);
        if (u == null) {
            throw new Fail(1101, "no such user");
        }
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) {
            if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** A QQ login sends the openid as oauth_id, which a QQ bind stored as oauth_token_secret. */
    private User userByLink(String type, String oauthId) {
        for (User u : users.values()) {
            Link l = u.links.get(type);
            if (l != null && (oauthId.equals(l.oauthId) || type.equals("2") && oauthId.equals(l.tokenSecret))) {
                return u;
            }
        }
        return null;
    }

    private List<User> usersOf(Set<String> names) {
        List<User> list = new ArrayList<>();
        for (String name : names) {
            list.add(users.get(name));
        }
        Collections.reverse(list);
        return list;
    }

    private int postCount(User u) {
        return filter(foods.values(), f -> f.provider.equals(u.username)).size();
    }

    private String nickname(String username) {
        User u = users.get(username);
        return u == null ? "" : u.nickname;
    }

    private String avatar(String username) {
        User u = users.get(username);
        return u == null ? "" : u.picture;
    }

    // ---- Foods -------------------------------------------------------------------------------

    private Map<String, Object> postFood(P p) {
        User u = session(p);
        String name = p.need("name");
        Double lng = coordinate(p.s("loc_lng"));
        Double lat = coordinate(p.s("loc_lat"));
        Restaurant r = restaurants.get(p.or("rest_id", ""));
        if (r == null) {
            // A restaurant the server doesn't know: found by name, else created at the post's place.
            String restName = p.or("rest_name", p.or("rest_id", "")).trim();
            if (restName.isEmpty()) {
                throw new Fail(1001, "missing rest_id");
            }
            for (Restaurant known : restaurants.values()) {
                if (known.name.equalsIgnoreCase(restName)) {
                    r = known;
                }
            }
            if (r == null) {
                r = new Restaurant(newId(), restName, lng == null ? 0 : lng, lat == null ? 0 : lat, u.username);
                restaurants.put(r.id, r);
            }
        }
        Food f = new Food(newId(), name, r.id, u.username);
        f.picture = knownPicture(p.s("picture"));
        f.price = p.or("price", "");
        f.tag = p.or("tag", "");
        f.description = p.or("description", "");
        foods.put(f.id, f);
        return ok("id", f.id);
    }

    private Map<String, Object> inquireFoods(P p) {
        List<Food> list = newestFirst(foods.values());
        String keyword = p.or("keyword", "").trim().toLowerCase();
        if (!keyword.isEmpty()) {
            list = filter(list, f -> (f.name + "\n" + f.description + "\n" + f.tag + "\n"
                    + restaurants.get(f.restId).name).toLowerCase().contains(keyword));
        }
        String tag = p.or("tag", "");
        if (!tag.isEmpty()) {
            list = filter(list, f -> f.tag.equalsIgnoreCase(tag));
        }
        String bd = p.or("bd", "");
        if (!bd.isEmpty()) {
            list = filter(list, f -> restaurants.get(f.restId).bd.equalsIgnoreCase(bd));
        }
        String restId = p.or("rest_id", "");
        if (!restId.isEmpty()) {
            list = filter(list, f -> f.restId.equals(restId));
        }
        Double lng = coordinate(p.s("loc_lng"));
        Double lat = coordinate(p.s("loc_lat"));
        if (lng != null && lat != null) {
            Function<Food, Double> distance = f -> restaurants.get(f.restId).distance(lng, lat);
            if (p.s("loc_distance") != null) {
                double radius = p.num("loc_distance", 0);
                list = filter(list, f -> distance.apply(f) <= radius);
            }
            list.sort(Comparator.comparing(distance));
        }
        if (p.s("page") == null) {
            return listReply("food_list", map(list, this::foodJson), list.size());
        }
        return paged(p, "food_list", list, this::foodJson);
    }

    private Map<String, Object> foodsPostedBy(P p) {
        User u = user(p.need("target_username"));
        return paged(p, "food_list", filter(newestFirst(foods.values()), f -> f.provider.equals(u.username)), this::foodJson);
    }

    private Map<String, Object> hotFoods(P p) {
        List<Food> list = newestFirst(foods.values());
        list.sort(Comparator.comparing((Food f) -> -f.fans.size()));
        return paged(p, "food_list", list, this::foodJson);
    }

    private Map<String, Object> foodsPraisedBy(P p) {
        User u = user(p.need("target_username"));
        List<Food> list = new ArrayList<>();
        for (String id : u.praisedFoods) {
            list.add(0, foods.get(id));
        }
        return paged(p, "food_list", list, this::foodJson);
    }

    private Map<String, Object> foodPraiseStatus(P p) {
        String source = p.or("source_username", "");
        User s = users.get(source);
        List<Object> list = new ArrayList<>();
        for (String id : ids(p.s("food_id"))) {
            boolean praised = s != null && s.praisedFoods.contains(id);
            list.add(obj("source_username", source, "food_id", id, "status", praised ? "1" : "0"));
        }
        return ok("status_list", list);
    }

    private Map<String, Object> praiseFood(P p) {
        User u = session(p);
        Food f = food(p.need("food_id"));
        if (!f.fans.add(u.username)) {
            return obj("code", 3, "msg", "already praised");
        }
        u.praisedFoods.add(f.id);
        return ok();
    }

    private Map<String, Object> foodComments(P p) {
        return paged(p, "comment_list", newestFirst(food(p.need("food_id")).comments), this::commentJson);
    }

    private Map<String, Object> postFoodComment(P p) {
        User u = session(p);
        food(p.need("food_id")).comments.add(comment(p, u));
        return ok();
    }

    private Food food(String id) {
        Food f = foods.get(id);
        if (f == null) {
            throw new Fail(1101, "no such food");
        }
        return f;
    }

    private Map<String, Object> foodJson(Food f) {
        Restaurant r = restaurants.get(f.restId);
        String praised = String.valueOf(f.fans.size());
        return obj("id", f.id, "name", f.name, "price", f.price, "picture", f.picture,
                "praised", praised, "fan_num", praised, "tag", f.tag,
                "provider_username", f.provider, "provider_nickname", nickname(f.provider),
                "provider_picture", avatar(f.provider), "provider_device", "Android",
                "update_time", time(f.time), "rest_id", r.id, "rest_name", r.name,
                "rest_address", r.address, "rest_phone", r.phone, "rest_bd", r.bd,
                "rest_praised", String.valueOf(r.fans.size()), "rest_fan_num", String.valueOf(r.fans.size()),
                "description", f.description, "rest_lat", r.lat, "rest_lng", r.lng);
    }

    // ---- Restaurants -------------------------------------------------------------------------

    private Map<String, Object> inquireRestaurants(P p) {
        List<Restaurant> list = new ArrayList<>(restaurants.values());
        Double lng = coordinate(p.s("loc_lng"));
        Double lat = coordinate(p.s("loc_lat"));
        if (p.s("keyword") != null) {
            String keyword = p.s("keyword").trim().toLowerCase();
            list = filter(list, r -> r.name.toLowerCase().contains(keyword));
        } else if (lng != null && lat != null) {
            double radius = p.num("loc_distance", 1000);
            list = filter(list, r -> r.distance(lng, lat) <= radius);
            list.sort(Comparator.comparing((Restaurant r) -> r.distance(lng, lat)));
        }
        return listReply("restaurant_list", map(list, this::restaurantJson), list.size());
    }

    private Map<String, Object> recommendRestaurants(P p) {
        List<Restaurant> list = newestFirst(restaurants.values());
        list.sort(Comparator.comparing((Restaurant r) -> -r.fans.size()).thenComparing(r -> -foodsOf(r).size()));
        return paged(p, "restaurant_list", list, this::restaurantJson);
    }

    private Map<String, Object> restaurantPictures(P p) {
        List<Object> list = new ArrayList<>();
        for (Food f : foodsOf(restaurant(p.need("rest_id")))) {
            if (!f.picture.isEmpty()) {
                list.add(obj("username", f.provider, "post_time", time(f.time), "picture", f.picture));
            }
        }
        return listReply("picture_list", list, list.size());
    }

    private Map<String, Object> restaurantComments(P p) {
        return paged(p, "comment_list", newestFirst(restaurant(p.need("rest_id")).comments), this::commentJson);
    }

    private Map<String, Object> postRestaurantComment(P p) {
        User u = session(p);
        restaurant(p.need("rest_id")).comments.add(comment(p, u));
        return ok();
    }

    private Map<String, Object> praiseRestaurant(P p) {
        User u = session(p);
        Restaurant r = restaurant(p.need("rest_id"));
        if (!r.fans.add(u.username)) {
            return obj("code", 3, "msg", "already praised");
        }
        u.praisedRests.add(r.id);
        return ok();
    }

    private Map<String, Object> restaurantsPraisedBy(P p) {
        User u = user(p.need("target_username"));
        List<Restaurant> list = new ArrayList<>();
        for (String id : u.praisedRests) {
            list.add(0, restaurants.get(id));
        }
        return paged(p, "restaurant_list", list, this::restaurantJson);
    }

    private Map<String, Object> restaurantPraiseStatus(P p) {
        String source = p.or("source_username", "");
        User s = users.get(source);
        List<Object> list = new ArrayList<>();
        for (String id : ids(p.s("rest_id"))) {
            boolean praised = s != null && s.praisedRests.contains(id);
            list.add(obj("rest_id", id, "source_username", source, "status", praised ? "1" : "0"));
        }
        return ok("status_list", list);
    }

    private Restaurant restaurant(String id) {
        Restaurant r = restaurants.get(id);
        if (r == null) {
            throw new Fail(1101, "no such restaurant");
        }
        return r;
    }

    /** The restaurant's foods, newest first. */
    private List<Food> foodsOf(Restaurant r) {
        return filter(newestFirst(foods.values()), f -> f.restId.equals(r.id));
    }

    private Map<String, Object> restaurantJson(Restaurant r) {
        List<Food> list = foodsOf(r);
        String picture = "";
        for (Food f : list) {
            if (picture.isEmpty()) {
                picture = f.picture;
            }
        }
        return obj("id", r.id, "name", r.name, "phone", r.phone, "city", r.city, "district", r.district,
                "bd", r.bd, "address", r.address, "route", r.route, "lng", r.lng, "lat", r.lat,
                "provider_username", r.provider, "provider_nickname", nickname(r.provider),
                "provider_picture", avatar(r.provider), "provider_device", r.provider.isEmpty() ? "" : "Android",
                "picture", picture, "food_num", String.valueOf(list.size()),
                "fan_num", String.valueOf(r.fans.size()), "surroundings", r.surroundings,
                "praised", String.valueOf(r.fans.size()));
    }

    // ---- Comments ----------------------------------------------------------------------------

    private Comment comment(P p, User u) {
        String text = p.need("comment");
        return new Comment(u.username, html(text), knownPicture(p.s("picture")), p.or("reply_id", "-1"));
    }

    private Map<String, Object> commentJson(Comment c) {
        return obj("provider_username", c.provider, "provider_nickname", nickname(c.provider),
                "provider_picture", avatar(c.provider), "provider_device", "Android",
                "post_time", time(c.time), "picture", c.picture, "comment", c.text, "reply_id", c.replyId);
    }

    /** Escapes user text for Html.fromHtml, keeping the client's own <br/> and turning newlines into <br/>. */
    static String html(String text) {
        String[] pieces = text.replace("\r\n", "\n").split("(?i)<br\\s*/?>|\n", -1);
        StringBuilder b = new StringBuilder();
        for (int k = 0; k < pieces.length; k++) {
            b.append(k > 0 ? "<br/>" : "");
            b.append(pieces[k].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        return b.toString();
    }

    // ---- Messages ----------------------------------------------------------------------------

    private Map<String, Object> sendMessage(P p) {
        User u = session(p);
        User to = user(p.need("recipient"));
        messages.add(new Message(newId(), u.username, to.username, "1", p.or("content", "")));
        return ok();
    }

    private Map<String, Object> inquireMessages(P p) {
        User u = session(p);
        List<Message> list = filter(newestFirst(messages), m -> m.recipient.equals(u.username));
        Map<String, Object> reply = paged(p, "message_list", list, this::messageJson);
        int from = (Math.max(1, p.num("page", 1)) - 1) * pageSize(p);
        for (int i = from; i < list.size() && i < from + pageSize(p); i++) {
            list.get(i).unread = false;
        }
        return reply;
    }

    private Map<String, Object> unreadCount(P p) {
        User u = session(p);
        return ok("count", filter(messages, m -> m.unread && m.recipient.equals(u.username)).size());
    }

    private Map<String, Object> deleteMessage(P p) {
        User u = session(p);
        String id = p.need("id");
        for (Message m : messages) {
            if (m.id.equals(id)) {
                if (!m.recipient.equals(u.username)) {
                    return obj("code", 3, "msg", "not your message");
                }
                messages.remove(m);
                return ok();
            }
        }
        return obj("code", 1101, "msg", "no such message");
    }

    private Map<String, Object> clearMessages(P p) {
        User u = session(p);
        messages.removeIf(m -> m.recipient.equals(u.username));
        return ok();
    }

    private Map<String, Object> messageJson(Message m) {
        return obj("sender", m.sender, "sender_picture", avatar(m.sender), "recipient", m.recipient,
                "recipient_picture", avatar(m.recipient), "category", m.category, "send_time", time(m.time),
                "content", m.content, "unread", m.unread ? "1" : "0", "id", m.id);
    }

    // ---- Misc --------------------------------------------------------------------------------

    private Map<String, Object> cover(P p) {
        return ok("news_size", notices.size(), "news_list", new ArrayList<Object>(notices), "picture_id", coverPicture);
    }

    /** version_status 3 means "version not supported": an app that sends no version; any other is current. */
    private Map<String, Object> refStatus(P p) {
        return ok("version_status", p.s("version") == null ? 3 : 1);
    }

    // ---- Sina Weibo OAuth 1.0 stand-in -------------------------------------------------------

    private void serveSina(HttpExchange ex, String path, byte[] body) throws IOException {
        Map<String, String> params = parseForm(ex.getRequestURI().getRawQuery());
        if (isForm(ex)) {
            params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        // The oauth_ parameters of the Authorization header only fill in what the query and form
        // left out. oauth_signature, oauth_consumer_key, oauth_nonce and oauth_timestamp are never
        // checked, so any request carrying a known token key is accepted. An OAuth 1.0 provider
        // instead rejects a request whose signature does not verify against the consumer and token
        // secrets.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) {
            Matcher m = Pattern.compile("(oauth_[a-z_]+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) {
                params.putIfAbsent(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host == null ? "localhost:" + port() : host);
        synchronized (this) {
            Token token = sinaTokens.get(params.getOrDefault("oauth_token", ""));
            switch (path) {
                // Any caller gets a request token at once, with no consumer key or signature
                // check; an OAuth 1.0 provider first authenticates the client that asks.
                case "/oauth/request_token": {
                    Token t = newSinaToken(false);
                    sendText(ex, 200, "oauth_token=" + t.key + "&oauth_token_secret=" + t.secret);
                    return;
                }
                // Sign-in takes the userId and passwd parameters in a single call and returns the
                // verifier in the reply body. In OAuth 1.0 the user instead approves in the
                // provider's own page and the verifier reaches the client by a redirect or is
                // shown to the user. An unknown userId creates an account here with the password
                // given. For example, a first call with userId "a" and passwd "x" creates the
                // account, and a later call with passwd "y" gets 403.
                case "/oauth/authorize": {
                    String userId = params.getOrDefault("userId", "");
                    String passwd = params.getOrDefault("passwd", "");
                    if (token == null || token.access) {
                        sendText(ex, 401, "error=invalid oauth_token");
                    } else if (userId.isEmpty() || passwd.isEmpty()) {
                        sendText(ex, 400, "error=userId and passwd required");
                    } else {
                        SinaAccount account = sinaAccounts.computeIfAbsent(userId, id -> newSinaAccount(id, passwd));
                        if (!account.password.equals(passwd)) {
                            sendText(ex, 403, "error=wrong password");
                            return;
                        }
                        token.account = account;
                        token.verifier = String.valueOf(100000 + random.nextInt(900000));
                        sendText(ex, 200, "oauth_token=" + token.key + "&oauth_verifier=" + token.verifier);
                    }
                    return;
                }
                case "/oauth/access_token": {
                    if (token == null || token.access || token.account == null
                            || !token.verifier.equals(params.get("oauth_verifier"))) {
                        sendText(ex, 401, "error=invalid oauth_token or oauth_verifier");
                        return;
                    }
                    sinaTokens.remove(token.key);
                    Token t = newSinaToken(true);
                    t.account = token.account;
                    sendText(ex, 200, "oauth_token=" + t.key + "&oauth_token_secret=" + t.secret
                            + "&user_id=" + t.account.uid);
                    return;
                }
                case "/account/verify_credentials.json":
                case "/statuses/upload.json":
                    break;
                default:
                    // Only two Weibo API calls are answered: verify_credentials and
                    // statuses/upload. Every other path under /sina gets a 404 JSON reply, where
                    // the real API offers many more calls.
                    sendJson(ex, 404, obj("error", "not found", "error_code", 404));
                    return;
            }
            if (token == null || !token.access) {
                sendJson(ex, 401, obj("error", "invalid oauth_token", "error_code", 401));
                return;
            }
            SinaAccount a = token.account;
            if (path.equals("/account/verify_credentials.json")) {
                // The client reads id, screen_name and profile_image_url.
                sendJson(ex, 200, obj("id", a.uid, "screen_name", a.screenName, "name", a.screenName,
                        "province", "11", "city", "1", "location", "", "description", "", "url", "",
                        "profile_image_url", base + "/picture?id=" + a.picture + "&size=50",
                        "domain", "", "gender", "n", "followers_count", 0, "friends_count", 0,
                        "statuses_count", a.statuses, "favourites_count", 0, "created_at", time(a.created),
                        "following", false, "verified", false));
                return;
            }
            Map<String, List<byte[]>> parts = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
            byte[] pic = Multipart.first(parts, "pic");
            String status = Multipart.text(parts, "status");
            if (pic == null || pic.length == 0 || status == null) {
                sendJson(ex, 400, obj("error", "pic and status required", "error_code", 400));
                return;
            }
            status = URLDecoder.decode(status, StandardCharsets.UTF_8);
            a.statuses++;
            // Status ids count up from 3000000000 in upload order. original_pic links to the
            // picture stored on this server, built from the request's Host header, not to a Sina
            // image host.
            Map<String, Object> post = obj("id", 3000000000L + sinaStatuses.size() + 1, "created_at",
                    time(System.currentTimeMillis()), "text", status,
                    "source", String.valueOf(Multipart.text(parts, "source")),
                    "original_pic", base + "/picture?id=" + storePicture(pic),
                    "user", obj("id", a.uid, "screen_name", a.screenName));
            sinaStatuses.add(post);
            System.out.println("Sina status by " + a.userId + ": " + status);
            sendJson(ex, 200, post);
        }
    }

    private Token newSinaToken(boolean access) {
        Token t = new Token(randomText(32), randomText(32), access);
        sinaTokens.put(t.key, t);
        return t;
    }

    private SinaAccount newSinaAccount(String userId, String password) {
        SinaAccount a = new SinaAccount(userId, password, 1000000000L + sinaAccounts.size() + 1);
        a.picture = storePicture(avatarJpeg(userId));
        return a;
    }

    /** A 50x50 JPEG in a colour picked from the text, used as a Sina profile image. */
    static byte[] avatarJpeg(String seed) {
        BufferedImage image = new BufferedImage(50, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(seed.hashCode() & 0xffffff));
        g.fillRect(0, 0, 50, 50);
        g.setColor(Color.WHITE);
        g.fillOval(15, 8, 20, 20);
        g.fillOval(8, 30, 34, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- Small helpers -----------------------------------------------------------------------

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String randomText(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(chars.charAt(random.nextInt(chars.length())));
        }
        return b.toString();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** A coordinate sent as text by the default-locale NumberFormat, so ',' may be the decimal point. */
    static Double coordinate(String text) {
        if (text == null || text.isBlank()) {
            return null;
        }
        try {
            return Double.parseDouble(text.trim().replace(',', '.'));
        } catch (NumberFormatException e) {
            throw new Fail(1001, "bad coordinate " + text);
        }
    }

    /** Haversine distance in metres. */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** The comma-joined ids of a status request, one per entry; "" gives none. */
    static List<String> ids(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null && !joined.isEmpty()) {
            for (String id : joined.split(",", -1)) {
                list.add(id.trim());
            }
        }
        return list;
    }

    static <T> List<T> filter(Collection<T> items, Predicate<T> keep) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (keep.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    static <T> List<T> newestFirst(Collection<T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    static <T> List<Object> map(List<T> items, Function<T, Map<String, Object>> f) {
        List<Object> list = new ArrayList<>();
        for (T item : items) {
            list.add(f.apply(item));
        }
        return list;
    }

    static int pageSize(P p) {
        int size = p.num("capacity", PAGE_SIZE);
        return size > 0 ? size : PAGE_SIZE;
    }

    /** One page (page from 1, capacity or PAGE_SIZE items) under key, with count = all matches. */
    static <T> Map<String, Object> paged(P p, String key, List<T> all, Function<T, Map<String, Object>> f) {
        int size = pageSize(p);
        long from = (long) (Math.max(1, p.num("page", 1)) - 1) * size;
        int start = (int) Math.min(all.size(), from);
        int end = (int) Math.min(all.size(), from + size);
        return listReply(key, map(all.subList(start, end), f), all.size());
    }

    /** The client reads a missing list as "no data", so an empty list is left out. */
    static Map<String, Object> listReply(String key, List<Object> items, int count) {
        return items.isEmpty() ? ok("count", count) : ok(key, items, "count", count);
    }

    static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static Map<String, Object> ok(Object... keyValues) {
        Map<String, Object> m = obj("code", 1);
        m.putAll(obj(keyValues));
        return m;
    }

    // ---- Types -------------------------------------------------------------------------------

    interface Op {
        Map<String, Object> run(P p);
    }

    /** Ends a request with a code and a msg. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg, null, false, false);
            this.code = code;
        }
    }

    /** The params of inqVal. A JSON null reads as missing; numbers read as their text. */
    static final class P {
        final Map<String, Object> m;

        P(Map<String, Object> m) {
            this.m = m;
        }

        String s(String key) {
            Object v = m.get(key);
            if (v == null || v instanceof String) {
                return (String) v;
            }
            if (v instanceof Double && (Double) v == Math.rint((Double) v) && Math.abs((Double) v) < 1e15) {
                return String.valueOf(((Double) v).longValue());
            }
            return v instanceof Map || v instanceof List ? Json.write(v) : String.valueOf(v);
        }

        String or(String key, String fallback) {
            String v = s(key);
            return v == null ? fallback : v;
        }

        String need(String key) {
            String v = s(key);
            if (v == null || v.isBlank()) {
                throw new Fail(1001, "missing " + key);
            }
            return v;
        }

        int num(String key, int fallback) {
            String v = s(key);
            if (v == null || v.isBlank()) {
                return fallback;
            }
            try {
                return (int) Double.parseDouble(v.trim().replace(',', '.'));
            } catch (NumberFormatException e) {
                throw new Fail(1001, "bad " + key);
            }
        }
    }

    static final class User {
        final String username;
        String password;
        String nickname;
        String email = "";
        String mobile = "";
        String mood = "";
        String picture = "";
        String tempPassword;
        long tempExpiry;
        final Set<String> follows = new LinkedHashSet<>();
        final Set<String> fans = new LinkedHashSet<>();
        final Set<String> praisedFoods = new LinkedHashSet<>();
        final Set<String> praisedRests = new LinkedHashSet<>();
        final Map<String, Link> links = new LinkedHashMap<>();

        User(String username, String password) {
            this.username = username;
            this.password = password;
            this.nickname = username;
        }
    }

    /** A bound Weibo ("1") or QQ ("2") account. */
    static final class Link {
        String appType;
        String appKey;
        String tokenKey;
        String tokenSecret;
        String oauthId;
    }

    static final class Restaurant {
        final String id;
        final String name;
        final String provider;
        final double lng;
        final double lat;
        String phone = "";
        String city = "";
        String district = "";
        String bd = "";
        String address = "";
        String route = "";
        String surroundings = "";
        final Set<String> fans = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Restaurant(String id, String name, double lng, double lat, String provider) {
            this.id = id;
            this.name = name;
            this.lng = lng;
            this.lat = lat;
            this.provider = provider;
        }

        double distance(double toLng, double toLat) {
            return FakeServer.distance(lng, lat, toLng, toLat);
        }
    }

    static final class Food {
        final String id;
        final String name;
        final String restId;
        final String provider;
        final long time = System.currentTimeMillis();
        String picture = "";
        String price = "";
        String tag = "";
        String description = "";
        final Set<String> fans = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();

        Food(String id, String name, String restId, String provider) {
            this.id = id;
            this.name = name;
            this.restId = restId;
            this.provider = provider;
        }
    }

    static final class Comment {
        final String provider;
        final String text;
        final String picture;
        final String replyId;
        final long time = System.currentTimeMillis();

        Comment(String provider, String text, String picture, String replyId) {
            this.provider = provider;
            this.text = text;
            this.picture = picture;
            this.replyId = replyId;
        }
    }

    static final class Message {
        final String id;
        final String sender;
        final String recipient;
        final String category;
        final String content;
        final long time = System.currentTimeMillis();
        boolean unread = true;

        Message(String id, String sender, String recipient, String category, String content) {
            this.id = id;
            this.sender = sender;
            this.recipient = recipient;
            this.category = category;
            this.content = content;
        }
    }

    static final class Picture {
        final byte[] bytes;

        Picture(byte[] bytes) {
            this.bytes = bytes;
        }

        String type() {
            if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
                return "image/jpeg";
            }
            if (bytes.length > 3 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
                return "image/png";
            }
            return "application/octet-stream";
        }
    }

    static final class SinaAccount {
        final String userId;
        final String password;
        final long uid;
        final String screenName;
        final long created = System.currentTimeMillis();
        String picture;
        int statuses;

        SinaAccount(String userId, String password, long uid) {
            this.userId = userId;
            this.password = password;
            this.uid = uid;
            this.screenName = userId;
        }
    }

    /** A Sina request token (access false) or access token. */
    static final class Token {
        final String key;
        final String secret;
        final boolean access;
        SinaAccount account;
        String verifier;

        Token(String key, String secret, boolean access) {
            this.key = key;
            this.secret = secret;
            this.access = access;
        }
    }

    /** A small multipart/form-data reader. */
    static final class Multipart {

        static Map<String, List<byte[]>> parse(String contentType, byte[] body) {
            Map<String, List<byte[]>> parts = new LinkedHashMap<>();
            Matcher bm = contentType == null ? null
                    : Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)").matcher(contentType);
            if (bm == null || !bm.find()) {
                throw new Fail(1001, "not multipart/form-data");
            }
            byte[] delimiter = ("--" + (bm.group(2) != null ? bm.group(2) : bm.group(1))).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headerEnd > 0 && headerEnd < next) {
                    String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                    int end = next - 2 >= headerEnd + 4 ? next - 2 : next; // drop the CRLF before the delimiter
                    byte[] bytes = Arrays.copyOfRange(body, headerEnd + 4, end);
                    String name = attribute(headers, "name");
                    if (name != null) {
                        parts.computeIfAbsent(name, k -> new ArrayList<>()).add(bytes);
                    }
                }
                at = next;
            }
            return parts;
        }

        static byte[] first(Map<String, List<byte[]>> parts, String name) {
            List<byte[]> list = parts.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        static String text(Map<String, List<byte[]>> parts, String name) {
            byte[] part = first(parts, name);
            return part == null ? null : new String(part, StandardCharsets.UTF_8);
        }

        private static String attribute(String headers, String key) {
            Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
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

    /** A small JSON reader and writer: objects are LinkedHashMaps, arrays Lists, null is null. */
    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json j = new Json(text);
            Object v = j.value();
            j.space();
            if (j.i != text.length()) {
                throw j.error("trailing text");
            }
            return v;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> m = new LinkedHashMap<>();
                i++;
                space();
                if (peek('}')) {
                    return m;
                }
                do {
                    space();
                    String key = string();
                    space();
                    expect(':');
                    m.put(key, value());
                    space();
                } while (peek(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (peek(']')) {
                    return list;
                }
                do {
                    list.add(value());
                    space();
                } while (peek(','));
                expect(']');
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            try {
                return number.matches("-?\\d{1,18}") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (i < s.length()) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return b.toString();
                }
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length()) {
                    break;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length()) {
                            throw error("bad escape");
                        }
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: b.append(e);
                }
            }
            throw error("unterminated string");
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private boolean peek(char c) {
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        static String write(Object value) {
            StringBuilder b = new StringBuilder();
            write(b, value);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null || v instanceof Boolean || v instanceof Integer || v instanceof Long) {
                b.append(v);
            } else if (v instanceof Number) {
                double d = ((Number) v).doubleValue();
                b.append(Double.isFinite(d) ? String.valueOf(d) : "0");
            } else if (v instanceof Map) {
                b.append('{');
                String sep = "";
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    b.append(sep);
                    quote(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                    sep = ",";
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                String sep = "";
                for (Object item : (List<?>) v) {
                    b.append(sep);
                    write(b, item);
                    sep = ",";
                }
                b.append(']');
            } else {
                quote(b, String.valueOf(v));
            }
        }

        private static void quote(StringBuilder b, String text) {
            b.append('"');
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            b.append(String.format("\\u%04x", (int) c));
                        } else {
                            b.append(c);
                        }
                }
            }
            b.append('"');
        }
    }
}
