// Stand-in for the app's backend, written from the app's callers: the REST API of
// com.galderix.f2d.api.service.UserService under /api/, the two Places lookups under /maps/api/place/
// and the chat WebSocket of the chat screens. State lives in memory, seeded from seed.json.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.WebSocketServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * The stand-in server. A new instance holds fresh state read from the seed file (system property
 * f2d.seed, default stubs/server/seed.json); {@link #start(int, int)} opens REST + Places on the
 * first port and the chat socket on the second, both on 127.0.0.1; {@link #stop()} closes both.
 */
public class F2DServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    static final int PAGE_SIZE = 10;

    static class User {
        int id; String email, password, first, last, image, fb, tw, token; boolean consumer = true, resetPending;
        int radius = 10; Boolean online; Integer store;
        List<Integer> cats = new ArrayList<>(), promos = new ArrayList<>(), favs = new ArrayList<>();
        Set<String> devices = new LinkedHashSet<>();
    }
    static class Store { int id, owner; JsonObject data, contract; }
    static class Deal {
        int id, user; Integer store, promo; boolean ask, deleted; String created = now(); Double lat, lon;
        JsonObject f = new JsonObject(); List<Integer> cats = new ArrayList<>();
    }
    static class Room {
        int id, deal, consumer, retailer; String created = now(), updated = created; double price;
        boolean userAgreed, retailerAgreed; Set<Integer> unread = new HashSet<>();
    }
    static class Msg { int id, room, sender; String content, created = now(); }
    static class Req { int id, deal, retailer; }
    static class Fail extends RuntimeException { final int code; Fail(int code, String m) { super(m); this.code = code; } }

    final JsonArray categories, promotions, places;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Integer, Store> stores = new LinkedHashMap<>();
    final Map<Integer, Deal> deals = new LinkedHashMap<>();
    final Map<Integer, Room> rooms = new LinkedHashMap<>();
    final Map<Integer, Req> requests = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<Integer, JsonArray> notes = new HashMap<>();
    final Map<WebSocket, Integer> sockets = new ConcurrentHashMap<>();
    final Path media;
    HttpServer http;
    WebSocketServer ws;
    String base;
    String[] p, a;
    String verb;

    public F2DServer() throws IOException {
        this(System.getProperty("f2d.seed", "stubs/server/seed.json"));
    }

    public F2DServer(String seedFile) throws IOException {
        JsonObject s = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(seedFile)), UTF_8)).getAsJsonObject();
        categories = s.getAsJsonArray("categories");
        promotions = s.getAsJsonArray("promotion_types");
        places = s.getAsJsonArray("places");
        media = Files.createTempDirectory("f2d-media");
        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = newId(users);
            u.email = str(o, "email");
            u.password = str(o, "password");
            users.put(u.id, u);
            profile(u, o);
            if (o.has("store")) {
                Store st = new Store();
                st.id = newId(stores);
                st.owner = u.id;
                st.data = o.getAsJsonObject("store").deepCopy();
                st.contract = st.data.remove("contract").getAsJsonObject();
                stores.put(st.id, st);
                u.store = st.id;
                u.consumer = false;
                List<String> pics = new ArrayList<>(Collections.singletonList(str(st.data.getAsJsonObject("brand"), "logo")));
                for (int i = 1; i <= 5; i++) pics.add(str(st.data, "image" + i));
                for (String pic : pics) if (pic != null && pic.startsWith("media/")) picture(pic.substring(6));
            }
        }
    }

    /** Seeded store pictures are plain coloured squares made on first start. */
    void picture(String name) throws IOException {
        Path f = media.resolve(name);
        if (Files.exists(f)) return;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() | 0x404040).getRGB();
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ImageIO.write(img, "png", f.toFile());
    }

    public static void main(String[] args) throws Exception {
        F2DServer s = start(Integer.getInteger("f2d.http.port", 8000), Integer.getInteger("f2d.ws.port", 8001));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> { try { s.stop(); } catch (Exception e) { } }));
        System.out.println("F2D stand-in server: REST http://127.0.0.1:" + s.httpPort() + "/api/, Places http://127.0.0.1:"
                + s.httpPort() + "/maps/api/place/, chat ws://127.0.0.1:" + s.wsPort() + "/");
    }

    /** A fresh server (state from the seed file) listening on 127.0.0.1; port 0 picks a free port. */
    public static F2DServer start(int httpPort, int wsPort) throws Exception {
        F2DServer s = new F2DServer();
        s.listen(httpPort, wsPort);
        return s;
    }

    public void listen(int httpPort, int wsPort) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        base = "http://127.0.0.1:" + httpPort();
        CountDownLatch up = new CountDownLatch(1);
        Exception[] failed = new Exception[1];
        ws = new WebSocketServer(new InetSocketAddress("127.0.0.1", wsPort)) {
            @Override public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket c, Draft d, ClientHandshake h)
                    throws InvalidDataException {
                if (user(h) == null) throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "Invalid token.");
                return super.onWebsocketHandshakeReceivedAsServer(c, d, h);
            }
            @Override public void onOpen(WebSocket c, ClientHandshake h) { sockets.put(c, user(h)); }
            @Override public void onClose(WebSocket c, int code, String reason, boolean remote) { sockets.remove(c); }
            @Override public void onMessage(WebSocket c, String text) { socket(c, text); }
            @Override public void onError(WebSocket c, Exception e) { if (c == null) { failed[0] = e; up.countDown(); } }
            @Override public void onStart() { up.countDown(); }
        };
        ws.setReuseAddr(true);
        ws.start();
        up.await(10, TimeUnit.SECONDS);
        if (failed[0] != null) { http.stop(0); throw failed[0]; }
    }

    synchronized Integer user(ClientHandshake h) { return tokens.get(query(h.getResourceDescriptor()).get("token")); }

    public int httpPort() { return http.getAddress().getPort(); }

    public int wsPort() { return ws.getPort(); }

    public void stop() throws Exception {
        http.stop(0);
        ws.stop(1000);
        try (java.util.stream.Stream<Path> files = Files.list(media)) { for (Path f : (Iterable<Path>) files::iterator) Files.delete(f); }
        Files.delete(media);
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement out;
        try {
            byte[] body = x.getRequestBody().readAllBytes();
            String path = x.getRequestURI().getPath();
            if (path.startsWith("/media/")) { file(x, path.substring(7)); return; }
            synchronized (this) {
                base = "http://" + x.getRequestHeaders().getFirst("Host");
                Map<String, String> q = query(x.getRequestURI().getRawQuery());
                if (path.startsWith("/maps/api/place/")) out = places(path.substring(16), q);
                else if (path.startsWith("/api/")) out = api(x, path.substring(5).replaceAll("/+$", ""), body(x, body), q);
                else throw new Fail(404, "Not found.");
            }
            if (out == null) code = 204;
        } catch (Fail f) {
            code = f.code;
            out = detail(f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 400;
            out = detail("Bad request: " + e);
        }
        byte[] b = out == null ? new byte[0] : GSON.toJson(out).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) x.getResponseBody().write(b);
        x.close();
    }

    void file(HttpExchange x, String name) throws IOException {
        Path f = media.resolve(name).normalize();
        if (!f.startsWith(media) || !Files.isRegularFile(f)) { x.sendResponseHeaders(404, -1); x.close(); return; }
        byte[] b = Files.readAllBytes(f);
        String type = URLConnection.guessContentTypeFromName(name);
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(200, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    /** JSON body, or multipart form fields; an uploaded file is kept and its field holds "media/<name>". */
    JsonObject body(HttpExchange x, byte[] b) throws IOException {
        String type = x.getRequestHeaders().getFirst("Content-Type");
        JsonObject o = new JsonObject();
        if (type == null || !type.startsWith("multipart/")) {
            String s = new String(b, UTF_8).trim();
            return s.isEmpty() ? o : JsonParser.parseString(s).getAsJsonObject();
        }
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(b, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!name.find()) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
            String data = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            byte[] bytes = data.getBytes(ISO_8859_1);
            if (file.find()) {
                String stored = UUID.randomUUID() + "-" + file.group(1).replaceAll("[^\\w.-]", "_");
                Files.write(media.resolve(stored), bytes);
                o.addProperty(name.group(1), "media/" + stored);
            } else o.addProperty(name.group(1), new String(bytes, UTF_8));
        }
        return o;
    }

    boolean on(String method, String pattern) {
        String[] q = pattern.split("/");
        if (!method.equals(verb) || q.length != p.length) return false;
        List<String> got = new ArrayList<>();
        for (int i = 0; i < q.length; i++) {
            if (q[i].equals("*")) got.add(p[i]);
            else if (!q[i].equals(p[i])) return false;
        }
        a = got.toArray(new String[0]);
        return true;
    }

    JsonElement api(HttpExchange x, String path, JsonObject in, Map<String, String> q) {
        p = path.split("/");
        verb = x.getRequestMethod();
        if (on("POST", "sessions")) return login(in);
        if (on("POST", "sessions/register")) {
            String email = str(in, "email");
            if (email == null || email.trim().isEmpty()) throw new Fail(400, "Email is required.");
            if (byEmail(email) != null) throw new Fail(409, "This email is already registered.");
            User u = new User();
            u.id = newId(users);
            u.email = email.trim();
            users.put(u.id, u);
            profile(u, in);
            return session(u);
        }
        if (on("POST", "sessions/reset_password")) {
            User u = byEmail(str(in, "email"));
            if (u == null) throw new Fail(404, "No account with this email.");
            if (u.resetPending) throw new Fail(409, "A password reset was already requested.");
            u.resetPending = true;
            return detail("Password reset email sent to " + u.email + ".");
        }
        String h = x.getRequestHeaders().getFirst("Authorization");
        User me = h != null && h.startsWith("Token ") ? users.get(tokens.get(h.substring(6).trim())) : null;
        if (me == null) throw new Fail(401, "Authentication credentials were not provided.");

        if (on("POST", "sessions/registerdevice")) { me.devices.add(str(in, "token")); return in; }
        if (on("DELETE", "sessions/unregisterdevice")) { me.devices.remove(str(in, "token")); return null; }
        if (on("GET", "profile/me")) return user(me);
        if (on("PATCH", "profile/me")) { profile(me, in); return user(me); }
        if (on("POST", "profile/fav_retailer")) {
            Store s = favourite(in);
            if (!me.favs.contains(s.id)) me.favs.add(s.id);
            return store(s, null);
        }
        if (on("POST", "profile/remove_fav_retailer")) { me.favs.remove(Integer.valueOf(favourite(in).id)); return null; }
        if (on("GET", "stores")) {
            JsonArray r = new JsonArray();
            for (Store s : stores.values()) r.add(store(s, null));
            return page(r);
        }
        if (on("PATCH", "stores/*")) {
            Store s = own(me, a[0]);
            for (Map.Entry<String, JsonElement> e : in.entrySet()) {
                if (e.getKey().equals("description")) s.data.add("description", e.getValue());
                else if (e.getKey().matches("\\w+day_(from|till)")) s.data.addProperty(e.getKey(), time(str(in, e.getKey())));
            }
            return store(s, null);
        }
        if (on("GET", "stores/my_contract/*")) return contract(own(me, a[0]));

        if (on("POST", "deals/create_deal")) {
            if (me.store == null) throw new Fail(403, "Only a retailer with a store can post deals.");
            Store s = stores.get(me.store);
            if (!canPost(s)) throw new Fail(403, "Your contract does not allow more deals.");
            Deal d = new Deal();
            d.id = newId(deals);
            d.user = me.id;
            d.store = s.id;
            setDeal(d, in);
            if (!s.contract.getAsJsonObject("contract_type").get("brand_level").getAsBoolean()) d.f.addProperty("is_brand_level", false);
            deals.put(d.id, d);
            return deal(d, false, null, null);
        }
        if (on("PATCH", "deals/*")) {
            Deal d = myDeal(me, a[0]);
            setDeal(d, in);
            return deal(d, false, null, null);
        }
        if (on("DELETE", "deals/delete/*")) { myDeal(me, a[0]).deleted = true; return null; }
        if (on("GET", "deals/mydeals") || on("GET", "deals/search/*")) {
            String key = a.length > 0 ? a[0].toLowerCase() : "";
            JsonArray r = new JsonArray();
            List<Deal> mine = new ArrayList<>(deals.values());
            Collections.reverse(mine);
            for (Deal d : mine)
                if (d.user == me.id && !d.deleted && (str(d.f, "title") + " " + str(d.f, "description")).toLowerCase().contains(key))
                    r.add(deal(d, false, null, null));
            return page(r);
        }
        if (on("GET", "deals/get/*") || on("GET", "deals/get_by/*")) {
            Deal d = find(deals, a[0], "Deal");
            return deal(d, true, d.store == null ? null : stores.get(d.store), null);
        }
        if (on("GET", "deals/categories")) return page(categories.deepCopy());
        if (on("GET", "deals/promotion_types")) return page(promotions.deepCopy());
        if (on("GET", "new_deals/*/*/*/*/*/*"))
            return nearby(me, a[0], a[3], a[4], a[5], q.get("page"), x.getRequestURI().getRawPath());
        if (on("POST", "deals/ask_deal/*/*")) {
            if (!me.consumer) throw new Fail(403, "Only consumers can ask for deals.");
            Deal d = new Deal();
            d.id = newId(deals);
            d.user = me.id;
            d.ask = true;
            d.lat = Double.valueOf(a[0]);
            d.lon = Double.valueOf(a[1]);
            d.f.addProperty("is_deal_allowed", true); // the asked price range is open to dealing
            setDeal(d, in);
            deals.put(d.id, d);
            for (Store s : stores.values())
                if (km(d.lat, d.lon, s) <= me.radius) {
                    Req r = new Req();
                    r.id = newId(requests);
                    r.deal = d.id;
                    r.retailer = s.owner;
                    requests.put(r.id, r);
                }
            return deal(d, false, null, null);
        }
        if (on("GET", "deals/deal_requests")) {
            JsonArray r = new JsonArray();
            for (Req req : requests.values()) {
                Deal d = deals.get(req.deal);
                if (req.retailer != me.id || d.deleted) continue;
                JsonObject o = new JsonObject();
                o.addProperty("id", req.id);
                o.add("deal", deal(d, true, null, me.store == null ? null : km(d.lat, d.lon, stores.get(me.store))));
                r.add(o);
            }
            return page(r);
        }
        if (on("DELETE", "deals/delete_requests/*")) {
            Req r = find(requests, a[0], "Deal request");
            if (r.retailer != me.id) throw new Fail(404, "Deal request not found.");
            requests.remove(r.id);
            return null;
        }
        if (on("GET", "deals/confirm_deal/*")) return details(room(me, a[0]));
        if (on("PATCH", "deals/confirm_deal/*")) {
            Room r = room(me, a[0]);
            boolean asUser = me.id == r.consumer;
            Double price = dbl(in, "deal_price");
            if (price != null && price != r.price) {
                r.price = price;
                if (asUser) r.retailerAgreed = false; else r.userAgreed = false;
            }
            boolean agreed = Boolean.TRUE.equals(bool(in, asUser ? "user_agreed" : "retailer_agreed"));
            if (asUser) r.userAgreed = agreed; else r.retailerAgreed = agreed;
            if (!agreed) r.userAgreed = r.retailerAgreed = false;
            r.updated = now();
            return details(r);
        }
        if (on("GET", "deals/hand_shake_confirm/*/*")) {
            for (Room r : rooms.values())
                if (String.valueOf(r.deal).equals(a[0]) && (r.consumer == me.id && String.valueOf(r.retailer).equals(a[1])
                        || r.retailer == me.id && String.valueOf(r.consumer).equals(a[1]))) {
                    JsonObject o = new JsonObject();
                    o.addProperty("deal", r.deal);
                    o.addProperty("retailer", r.retailer);
                    o.addProperty("user", r.consumer);
                    o.addProperty("deal_price", Math.round(r.price));
                    o.addProperty("user_agreed", r.userAgreed);
                    o.addProperty("retailer_agreed", r.retailerAgreed);
                    o.addProperty("roomid", r.id);
                    o.addProperty("is_deal_active", !deals.get(r.deal).deleted);
                    return o;
                }
            throw new Fail(404, "No chat for this deal.");
        }
        if (on("GET", "deals/*")) return nearby(me, a[0], q.get("search_latitude"), q.get("search_longitude"), "user", q.get("page"), x.getRequestURI().getRawPath());

        if (on("POST", "chat/initiate_chat")) {
            Deal d = find(deals, str(in, "deal"), "Deal");
            User owner = users.get(d.user);
            if (owner.id == me.id || owner.consumer == me.consumer) throw new Fail(400, "Chats are between a consumer and a retailer.");
            int consumer = me.consumer ? me.id : owner.id, retailer = me.consumer ? owner.id : me.id;
            Room r = null;
            for (Room o : rooms.values()) if (o.deal == d.id && o.consumer == consumer && o.retailer == retailer) r = o;
            if (r == null) {
                r = new Room();
                r.id = newId(rooms);
                r.deal = d.id;
                r.consumer = consumer;
                r.retailer = retailer;
                Double price = dbl(d.f, "price_to");
                r.price = price == null ? 0 : price;
                rooms.put(r.id, r);
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("roomid", String.valueOf(r.id));
            return o;
        }
        if (on("POST", "chat/unread_channel")) { room(me, str(in, "channel")).unread.add(me.id); return null; }
        if (on("POST", "chat/read")) {
            for (Room r : rooms.values())
                if (!in.has("channel") || String.valueOf(r.id).equals(str(in, "channel"))) r.unread.remove(me.id);
            return null;
        }
        if (on("GET", "chat/my_chats")) return page(chats(me, false));
        if (on("GET", "chat/my_deal_chats")) return page(chats(me, true));
        if (on("POST", "chat/offline_chat")) {
            JsonObject n = in.deepCopy();
            n.remove("user");
            n.addProperty("sender", String.valueOf(me.id));
            n.addProperty("created_at", now());
            Integer to = intg(in, "user");
            if (to == null && in.has("roomid")) { // screens that don't pass the other user or deal: the room's
                Room r = room(me, str(in, "roomid"));
                to = r.consumer == me.id ? r.retailer : r.consumer;
                if (!n.has("deal")) n.addProperty("deal", String.valueOf(r.deal));
            }
            if (to == null || !users.containsKey(to)) throw new Fail(404, "User not found.");
            notes.computeIfAbsent(to, k -> new JsonArray()).add(n);
            return in;
        }
        if (on("GET", "chat/my_offline_chat")) {
            JsonArray r = notes.remove(me.id);
            return page(r == null ? new JsonArray() : r);
        }
        if (on("DELETE", "chat/delete_chat/*")) {
            Room r = room(me, a[0]);
            rooms.remove(r.id);
            messages.removeIf(m -> m.room == r.id);
            return null;
        }
        throw new Fail(404, "Not found.");
    }

    JsonObject login(JsonObject in) {
        String fb = str(in, "facebook_id"), tw = str(in, "twitter_id"), email = str(in, "email");
        for (User u : users.values())
            if (fb != null ? fb.equals(u.fb) : tw != null ? tw.equals(u.tw)
                    : email != null && email.trim().equalsIgnoreCase(u.email) && u.password != null && u.password.equals(str(in, "password")))
                return session(u);
        throw new Fail(401, "Unable to log in with provided credentials.");
    }

    JsonObject session(User u) {
        if (u.token == null) {
            u.token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(u.token, u.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("token", u.token);
        o.add("user", user(u));
        return o;
    }

    /** Applies the profile fields present in a register or profile body (JSON or multipart). */
    void profile(User u, JsonObject in) {
        String email = str(in, "email");
        if (email != null && !email.trim().isEmpty() && !email.trim().equalsIgnoreCase(u.email)) {
            if (byEmail(email) != null) throw new Fail(409, "This email is already registered.");
            u.email = email.trim();
        }
        if (in.has("password")) u.password = str(in, "password");
        if (in.has("first_name")) u.first = str(in, "first_name");
        if (in.has("last_name")) u.last = str(in, "last_name");
        if (in.has("profile_image")) u.image = str(in, "profile_image");
        if (in.has("facebook_id")) u.fb = str(in, "facebook_id");
        if (in.has("twitter_id")) u.tw = str(in, "twitter_id");
        if (intg(in, "search_radius") != null) u.radius = intg(in, "search_radius");
        if (in.has("online_status")) u.online = bool(in, "online_status");
        if (in.has("interested_categories")) u.cats = ids(str(in, "interested_categories"));
        if (in.has("interested_promotion_type")) u.promos = ids(str(in, "interested_promotion_type"));
        if (in.has("preferred_retailer")) u.favs = ids(str(in, "preferred_retailer"));
    }

    void setDeal(Deal d, JsonObject in) {
        for (String k : new String[]{"title", "description", "product_image"})
            if (in.has(k)) d.f.addProperty(k, str(in, k));
        for (String k : new String[]{"price_from", "price_to", "discount"}) if (in.has(k)) d.f.addProperty(k, dbl(in, k));
        for (String k : new String[]{"count", "distance"}) if (in.has(k)) d.f.addProperty(k, intg(in, k));
        for (String k : new String[]{"is_brand_level", "is_chat", "is_deal_allowed", "is_available"})
            if (in.has(k)) d.f.addProperty(k, bool(in, k));
        for (String k : new String[]{"start_date", "expiry_date"}) if (in.has(k)) d.f.addProperty(k, date(str(in, k)));
        if (in.has("category")) d.cats = ids(str(in, "category"));
        if (in.has("promotion_type")) d.promo = intg(in, "promotion_type");
    }

    /** new_deals: unexpired deals of the filter's kind whose store lies within the radius of the search point. */
    JsonObject nearby(User me, String filter, String lat, String lon, String radius, String page, String path) {
        double sLat = Double.parseDouble(lat), sLon = Double.parseDouble(lon), r;
        try { r = Double.parseDouble(radius); } catch (NumberFormatException e) { r = me.radius; }
        List<Object[]> hits = new ArrayList<>();
        for (Deal d : deals.values()) {
            if (d.ask || d.deleted || expired(d) || !kind(me, d, filter)) continue;
            Store own = stores.get(d.store), best = null;
            double bestKm = 0;
            for (Store s : stores.values()) {
                boolean brand = Boolean.TRUE.equals(bool(d.f, "is_brand_level"))
                        && s.data.getAsJsonObject("brand").get("id").equals(own.data.getAsJsonObject("brand").get("id"));
                double k = km(sLat, sLon, s);
                if ((s == own || brand) && k <= r && (best == null || k < bestKm)) { best = s; bestKm = k; }
            }
            if (best != null) hits.add(new Object[]{d, best, bestKm});
        }
        hits.sort(Comparator.comparingDouble(h -> (Double) h[2]));
        int n = page == null ? 1 : Math.max(1, Integer.parseInt(page)), from = (n - 1) * PAGE_SIZE;
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(hits.size(), from + PAGE_SIZE); i++) {
            Object[] h = hits.get(i);
            Deal d = (Deal) h[0];
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.add("deal", deal(d, true, (Store) h[1], (Double) h[2]));
            o.add("store", store((Store) h[1], (Double) h[2]));
            results.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", hits.size());
        o.addProperty("next", from + PAGE_SIZE < hits.size() ? base + path + "?page=" + (n + 1) : null);
        o.addProperty("previous", n > 1 ? base + path + "?page=" + (n - 1) : null);
        o.add("results", results);
        return o;
    }

    /** ALL: every deal; USR: the user's categories, promotions or favourite stores; SHP/RES/ENT: a category of that group (seed). */
    boolean kind(User me, Deal d, String filter) {
        if (filter.equals("USR"))
            return d.cats.stream().anyMatch(me.cats::contains) || me.promos.contains(d.promo) || me.favs.contains(d.store);
        if (!filter.matches("SHP|RES|ENT")) return true;
        for (JsonElement c : categories)
            if (d.cats.contains(c.getAsJsonObject().get("id").getAsInt()) && filter.equals(str(c.getAsJsonObject(), "group"))) return true;
        return false;
    }

    boolean expired(Deal d) {
        String e = str(d.f, "expiry_date");
        try { return e != null && Instant.parse(e).isBefore(Instant.now()); } catch (RuntimeException x) { return false; }
    }

    boolean canPost(Store s) {
        JsonObject c = s.contract;
        LocalDate today = LocalDate.now();
        long active = deals.values().stream().filter(d -> !d.ask && !d.deleted && !expired(d) && s.id == d.store).count();
        return !today.isBefore(LocalDate.parse(str(c, "start_date"))) && !today.isAfter(LocalDate.parse(str(c, "end_date")))
                && active < c.getAsJsonObject("contract_type").get("allowed_deals").getAsInt();
    }

    // ---------------------------------------------------------------- replies

    JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("email", u.email);
        o.addProperty("first_name", u.first);
        o.addProperty("last_name", u.last);
        o.addProperty("profile_image", url(u.image));
        o.addProperty("is_consumer", u.consumer);
        o.addProperty("search_radius", u.radius);
        o.addProperty("online_status", u.online);
        o.add("store", u.store == null ? null : store(stores.get(u.store), null));
        o.add("interested_categories", pick(categories, u.cats));
        o.add("interested_promotion_type", pick(promotions, u.promos));
        JsonArray favs = new JsonArray();
        for (Integer id : u.favs) if (stores.containsKey(id)) favs.add(store(stores.get(id), null));
        o.add("preferred_retailer", favs);
        return o;
    }

    JsonObject store(Store s, Double distance) {
        JsonObject o = s.data.deepCopy();
        o.addProperty("id", s.id);
        o.getAsJsonObject("brand").addProperty("logo", url(str(o.getAsJsonObject("brand"), "logo")));
        for (int i = 1; i <= 5; i++) if (o.has("image" + i)) o.addProperty("image" + i, url(str(o, "image" + i)));
        if (distance != null) o.addProperty("distance", Math.round(distance * 100) / 100.0);
        return o;
    }

    JsonObject contract(Store s) {
        JsonObject o = s.contract.deepCopy();
        o.addProperty("store", s.id);
        o.addProperty("can_post", canPost(s));
        return o;
    }

    /** A deal; full = the consumer-side form (user as an object with the store, is_chat_available, distance). */
    JsonObject deal(Deal d, boolean full, Store s, Double distance) {
        JsonObject o = d.f.deepCopy();
        o.addProperty("id", d.id);
        o.addProperty("created_at", d.created);
        o.addProperty("is_active", !d.deleted);
        o.addProperty("product_image", url(str(d.f, "product_image")));
        JsonArray cats = pick(categories, d.cats);
        o.add("category", cats);
        StringBuilder names = new StringBuilder();
        for (JsonElement c : cats) names.append(names.length() > 0 ? ", " : "").append(str(c.getAsJsonObject(), "category_english"));
        o.addProperty("redable_category_list", names.toString());
        JsonArray promo = pick(promotions, d.promo == null ? Collections.emptyList() : Collections.singletonList(d.promo));
        o.add("promotion_type", promo.size() == 0 ? null : promo.get(0));
        if (!full) {
            o.addProperty("user", d.user);
            o.addProperty("store", d.store);
            return o;
        }
        User u = users.get(d.user);
        JsonObject owner = new JsonObject();
        owner.addProperty("id", u.id);
        owner.addProperty("first_name", u.first);
        owner.addProperty("last_name", u.last);
        owner.addProperty("profile_image", url(u.image));
        if (s != null) owner.add("store", store(s, distance));
        o.add("user", owner);
        if (s != null) o.add("is_chat_available", s.contract.getAsJsonObject("contract_type").get("is_chat_available"));
        if (distance != null) o.addProperty("distance", Math.round(distance * 100) / 100.0);
        else o.remove("distance");
        return o;
    }

    JsonObject details(Room r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("created_at", r.created);
        o.addProperty("updated_at", r.updated);
        o.addProperty("roomid", String.valueOf(r.id));
        o.addProperty("deal_price", r.price);
        o.addProperty("user_agreed", r.userAgreed);
        o.addProperty("retailer_agreed", r.retailerAgreed);
        o.addProperty("real_type", "dealchat");
        o.addProperty("user", String.valueOf(r.consumer));
        o.addProperty("retailer", String.valueOf(r.retailer));
        o.addProperty("deal", String.valueOf(r.deal));
        o.addProperty("is_deal_active", !deals.get(r.deal).deleted);
        return o;
    }

    JsonObject person(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", u.first);
        o.addProperty("last_name", u.last);
        o.addProperty("profile_image", url(u.image));
        o.addProperty("is_consumer", u.consumer);
        return o;
    }

    JsonObject message(Msg m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("channel", m.room);
        o.addProperty("content", m.content);
        o.addProperty("created_at", m.created);
        o.add("sender", person(users.get(m.sender)));
        return o;
    }

    /** The user's rooms, newest first: mine = on deals the user posted or asked for, else on the other side's deals. */
    JsonArray chats(User me, boolean mine) {
        List<Room> list = new ArrayList<>(rooms.values());
        list.sort((r1, r2) -> r2.updated.compareTo(r1.updated));
        JsonArray out = new JsonArray();
        for (Room r : list) {
            Deal d = deals.get(r.deal);
            if (r.consumer != me.id && r.retailer != me.id || (d.user == me.id) != mine) continue;
            User other = users.get(r.consumer == me.id ? r.retailer : r.consumer);
            Msg last = null;
            for (Msg m : messages) if (m.room == r.id) last = m;
            JsonObject ch = new JsonObject();
            ch.addProperty("id", r.id);
            ch.addProperty("roomid", String.valueOf(r.id));
            User retailer = users.get(r.retailer);
            ch.add("deal", deal(d, true, d.store != null ? stores.get(d.store) : stores.get(retailer.store), null));
            ch.addProperty("consumer", r.consumer);
            ch.addProperty("retailer", r.retailer);
            ch.add("last_message", last == null ? null : message(last));
            ch.addProperty("created_at", r.created);
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.add("channel", ch);
            o.add("sender_details", person(other));
            o.addProperty("created_at", r.created);
            o.addProperty("updated_at", r.updated);
            o.addProperty("muted", false);
            o.add("last_viewed", null);
            o.addProperty("active", !d.deleted);
            o.addProperty("is_my_deal_participation", d.user == me.id);
            o.addProperty("participant", other.id);
            o.addProperty("is_read", !r.unread.contains(me.id));
            out.add(o);
        }
        return out;
    }

    /**
     * Only the autocomplete and details lookups are answered here, both from the seeded place
     * list. Any key or other query parameter is ignored, whereas the Google Places service refuses
     * a request without a valid key, answering with status REQUEST_DENIED.
     */
    JsonElement places(String path, Map<String, String> q) {
        JsonObject o = new JsonObject();
        if (path.equals("autocomplete/json")) {
            // A missing input is read as empty here, so every seeded place matches, while Google
            // Places answers a missing input with status INVALID_REQUEST. Predictions are chosen
            // by a case-insensitive substring match on the description and carry only description
            // and place_id, fewer fields than Google returns.
            String input = q.getOrDefault("input", "").toLowerCase();
            JsonArray r = new JsonArray();
            for (JsonElement e : places)
                if (str(e.getAsJsonObject(), "description").toLowerCase().contains(input)) {
                    JsonObject p = new JsonObject();
                    p.addProperty("description", str(e.getAsJsonObject(), "description"));
                    p.addProperty("place_id", str(e.getAsJsonObject(), "place_id"));
                    r.add(p);
                }
            o.add("predictions", r);
            o.addProperty("status", r.size() == 0 ? "ZERO_RESULTS" : "OK");
            return o;
        }
        if (path.equals("details/json"))
            for (JsonElement e : places)
                if (str(e.getAsJsonObject(), "place_id").equals(q.get("placeid"))) {
                    JsonObject loc = new JsonObject(), geo = new JsonObject(), res = new JsonObject();
                    loc.add("lat", e.getAsJsonObject().get("lat"));
                    loc.add("lng", e.getAsJsonObject().get("lng"));
                    geo.add("location", loc);
                    res.addProperty("place_id", q.get("placeid"));
                    res.addProperty("formatted_address", str(e.getAsJsonObject(), "description"));
                    res.add("geometry", geo);
                    o.add("result", res);
                    o.addProperty("status", "OK");
                    return o;
                }
        // An unknown place or path gives HTTP 404 with a detail field and no status field. Google
        // Places instead answers with HTTP 200 and puts a status such as NOT_FOUND or
        // INVALID_REQUEST in the body.
        throw new Fail(404, "NOT_FOUND");
    }

    // ---------------------------------------------------------------- socket

    void socket(WebSocket c, String text) {
        synchronized (this) {
            Integer me = sockets.get(c);
            JsonObject in;
            try { in = JsonParser.parseString(text).getAsJsonObject(); } catch (RuntimeException e) { return; }
            String cmd = String.valueOf(str(in, "command"));
            Integer channel = intg(in, "channel");
            Room r = channel == null ? null : rooms.get(channel);
            boolean member = me != null && r != null && (r.consumer == me || r.retailer == me);
            if (me == null) return;
            if (cmd.equals("getchatsbyid")) {
                JsonArray list = new JsonArray();
                if (member) {
                    for (Msg m : messages) if (m.room == r.id) list.add(message(m));
                    r.unread.remove(me);
                }
                c.send(reply(cmd, list));
            } else if (cmd.equals("message") && member) {
                Msg m = new Msg();
                m.id = messages.size() + 1;
                m.room = r.id;
                m.sender = me;
                try { m.content = new String(Base64.getMimeDecoder().decode(String.valueOf(str(in, "content"))), UTF_8); }
                catch (IllegalArgumentException e) { return; }
                messages.add(m);
                r.updated = m.created;
                r.unread.add(me == r.consumer ? r.retailer : r.consumer);
                String out = reply(cmd, message(m));
                for (Map.Entry<WebSocket, Integer> e : sockets.entrySet())
                    if ((e.getValue() == r.consumer || e.getValue() == r.retailer) && e.getKey().isOpen()) e.getKey().send(out);
            } else if (cmd.equals("getmydealchats") || cmd.equals("getotherdealchats")) {
                c.send(reply(cmd, chats(users.get(me), cmd.equals("getmydealchats"))));
            }
        }
    }

    /** The screens match the text "command": "..." with a space after the colon. */
    static String reply(String command, JsonElement response) {
        return "{\"command\": \"" + command + "\", \"response\": " + GSON.toJson(response) + "}";
    }

    // ---------------------------------------------------------------- helpers

    static String now() { return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString(); }

    String url(String v) { return v == null || v.isEmpty() || v.startsWith("http") ? v : base + "/" + v; }

    static JsonObject detail(String m) {
        JsonObject o = new JsonObject();
        o.addProperty("detail", m);
        return o;
    }

    static JsonObject page(JsonArray results) {
        JsonObject o = new JsonObject();
        o.addProperty("count", results.size());
        o.add("next", null);
        o.add("previous", null);
        o.add("results", results);
        return o;
    }

    static JsonArray pick(JsonArray all, List<Integer> ids) {
        JsonArray r = new JsonArray();
        for (Integer id : ids)
            for (JsonElement e : all) if (e.getAsJsonObject().get("id").getAsInt() == id) r.add(e.deepCopy());
        return r;
    }

    static int newId(Map<Integer, ?> m) { return m.keySet().stream().max(Integer::compare).orElse(0) + 1; }

    User byEmail(String email) {
        for (User u : users.values()) if (email != null && email.trim().equalsIgnoreCase(u.email)) return u;
        return null;
    }

    static <T> T find(Map<Integer, T> m, String id, String what) {
        T t = null;
        try { t = m.get(Integer.valueOf(id)); } catch (NumberFormatException e) { }
        if (t == null) throw new Fail(404, what + " not found.");
        return t;
    }

    Store own(User me, String id) {
        Store s = find(stores, id, "Store");
        if (s.owner != me.id) throw new Fail(403, "Not your store.");
        return s;
    }

    Deal myDeal(User me, String id) {
        Deal d = find(deals, id, "Deal");
        if (d.user != me.id) throw new Fail(403, "Not your deal.");
        return d;
    }

    Room room(User me, String id) {
        Room r = find(rooms, id, "Chat");
        if (r.consumer != me.id && r.retailer != me.id) throw new Fail(404, "Chat not found.");
        return r;
    }

    /** The QR code and AddFavoriteRetailerRequest name the retailer (user id); a store id > 0 wins. */
    Store favourite(JsonObject in) {
        Integer store = intg(in, "store"), retailer = intg(in, "retailer");
        for (Store s : stores.values())
            if (store != null && store > 0 ? s.id == store : retailer != null && s.owner == retailer) return s;
        throw new Fail(404, "Retailer doesn't exist.");
    }

    static double km(double lat, double lon, Store s) {
        double la = Math.toRadians(s.data.get("lat").getAsDouble() - lat), lo = Math.toRadians(s.data.get("lon").getAsDouble() - lon);
        double h = Math.pow(Math.sin(la / 2), 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(s.data.get("lat").getAsDouble())) * Math.pow(Math.sin(lo / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    /** "2024-5-1T9:5:00Z" (as the new-deal screen builds it) becomes "2024-05-01T09:05:00Z". */
    static String date(String s) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[T ](\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?)?").matcher(s == null ? "" : s);
        if (!m.find()) return s;
        return String.format("%s-%02d-%02dT%02d:%02d:%02dZ", m.group(1), num(m.group(2)), num(m.group(3)), num(m.group(4)), num(m.group(5)), num(m.group(6)));
    }

    /** "9:5:00" becomes "09:05:00". */
    static String time(String s) {
        Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?").matcher(s == null ? "" : s);
        return m.find() ? String.format("%02d:%02d:%02d", num(m.group(1)), num(m.group(2)), num(m.group(3))) : s;
    }

    static int num(String s) { return s == null ? 0 : Integer.parseInt(s); }

    /** The ids in a comma-separated list, each once (a many-to-many field keeps no duplicates). */
    static List<Integer> ids(String csv) {
        List<Integer> r = new ArrayList<>();
        for (String s : (csv == null ? "" : csv).split(",")) if (s.trim().matches("\\d+") && !r.contains(Integer.valueOf(s.trim()))) r.add(Integer.valueOf(s.trim()));
        return r;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        if (raw.contains("?")) raw = raw.substring(raw.indexOf('?') + 1);
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double dbl(JsonObject o, String k) {
        String s = str(o, k);
        try { return s == null || s.trim().isEmpty() ? null : Double.valueOf(s.trim().replace(',', '.')); } catch (NumberFormatException e) { return null; }
    }

    static Integer intg(JsonObject o, String k) {
        Double d = dbl(o, k);
        return d == null ? null : d.intValue();
    }

    static Boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        return s == null ? null : Boolean.valueOf(s.trim());
    }
}
