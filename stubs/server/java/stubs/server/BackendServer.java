/*
 * Stand-in for the app's backend, which is not part of this project: its HTTP JSON API
 * (doc/<path>.json, HttpDispatch + ApiRoutes) and its TCP message server (TcpMessageServer), both
 * on free loopback ports, with the data in memory (BackendState). It starts with a few rooms and
 * a banner so the home list has something to show, the shop's goods and profile backgrounds
 * (pictures of one plain colour) and a picture for each gift and box (one solid shape each);
 * addRoom, addWebBanner, addPopup, creditGold and grantPrettyNumber set up more, and
 * addPlatformAccount an account of QQ, WeChat or Weibo, whose open APIs it plays as well.
 * Tests and the start command point the app at it through the app's own switch:
 * ApiClient.debugMode = true; ApiClient.setBaseUrl(baseUrl());
 * the TCP address reaches the app in the login reply. Run alone, main() prints both addresses
 * and serves until the process ends.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Box;
import stubs.server.BackendState.Gift;
import stubs.server.BackendState.Item;
import stubs.server.BackendState.Room;

public final class BackendServer {

    /** The uid of the official account (a system uid: the app shows its #…# links). */
    public static final long OFFICIAL = 10086;

    private final BackendState state = new BackendState();
    private final TcpMessageServer tcp;
    private final ApiRoutes routes;
    private final HttpServer http;
    private final ExecutorService executor;

    private BackendServer() throws IOException {
        tcp = new TcpMessageServer(state);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-http");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        routes = new ApiRoutes(state, tcp, baseUrl());
        http.createContext("/", new HttpDispatch(state, routes,
                new RequestSign(RequestSign.configuredKey()), baseUrl()));
        http.start();
    }

    /** Starts both sides on free loopback ports, with the default rooms, banner, goods and backgrounds. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        Account official = new Account(OFFICIAL);
        official.name = "蝶声小助手";
        official.head = server.picture("official.png", 0x7E57C2);
        server.state.accounts.put(OFFICIAL, official);
        long first = server.addRoom("小蝶", "欢迎来到语音房", 1);
        server.addRoom("阿声", "一起聊聊天", 3);
        server.addRoom("木木", "晚安电台", 2);
        server.addRoom("七七", "唱歌给你听", 4);
        synchronized (server.state) {
            server.state.banners.add(Json.obj("pic", server.picture("banner-room.png", 0xFF6F91), "jump",
                    Json.obj("type", 6, "live", Json.obj("uid", first, "name", "小蝶"))));
        }
        server.addItem(Item.HEADGEAR, "兔耳朵", 50, 7, 0, 0xFFE07AB0);
        server.addItem(Item.HEADGEAR, "皇冠", 500, 30, 0, 0xFFF2C230);
        server.addItem(Item.EFFECT, "流星", 80, 7, 0, 0xFF6FA8FF);
        server.addItem(Item.EFFECT, "火箭", 1000, 30, 0, 0xFFFF7043);
        server.addItem(Item.BACKGROUND, "星空", 0, 0, 0, 0xFF303F9F);
        server.addItem(Item.BACKGROUND, "海边", 0, 0, 0, 0xFF4DD0E1);
        server.addItem(Item.BACKGROUND, "城堡", 0, 0, 5, 0xFF8D6E63);
        // Each gift and box a picture: a disc for a gift, a square for a box, each in its own colour.
        int[] colours = {0xE53935, 0xFB8C00, 0x1E88E5, 0x8D5524, 0xFDD835};
        int next = 0;
        synchronized (server.state) {
            for (Gift gift : server.state.gifts) {
                gift.url = server.shape("gift-" + gift.id + ".png", colours[next++], true);
                // The dearest gift (跑车) plays a big effect: a movie of 2 s.
                if (gift.price >= 100) {
                    gift.effect = server.movie("gift-" + gift.id + ".svga", 40, 20);
                }
            }
            server.state.rankEffect = server.movie("rank.svga", 20, 20);
            for (Box box : server.state.boxes) {
                box.url = server.shape("box-" + box.id + ".png", colours[next++], false);
            }
        }
        return server;
    }

    /** "http://127.0.0.1:PORT/", the value for ApiClient.setBaseUrl. */
    public String baseUrl() {
        InetSocketAddress address = http.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public int tcpPort() {
        return tcp.port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        tcp.stop();
    }

    /** Adds an anchor (an account with no phone) and its open room; returns the room id (its uid). */
    public long addRoom(String anchorName, String title, int tagId) {
        synchronized (state) {
            Account anchor = state.newAccount("", anchorName);
            Room room = new Room(anchor.uid, title, tagId);
            room.members.add(anchor.uid);
            state.rooms.put(room.id, room);
            return room.id;
        }
    }

    /** The customer-service setting id that the profiles carry from now on. */
    public void setServiceSettingId(String settingId) {
        synchronized (state) {
            state.serviceSettingId = settingId;
        }
    }

    /** Bans the user from chat on the whole platform, or lifts the ban, as the operators do. */
    public void banChat(long uid, boolean banned) {
        synchronized (state) {
            state.account(uid).chatBanned = banned;
        }
    }

    /** Makes the account official staff (is_super, role 1), as the operators do. */
    public void makeStaff(long uid) {
        synchronized (state) {
            state.account(uid).staff = true;
        }
    }

    /** Makes the account a hall owner (厅主, room_type 1) and opens its room if it has none, as the operators do. */
    public void makeHallOwner(long uid) {
        synchronized (state) {
            Account owner = state.account(uid);
            owner.hallOwner = true;
            state.rooms.computeIfAbsent(uid, id -> new Room(id, owner.name + "的房间", 1));
        }
    }

    /** Adds a withdraw amount: what it costs in points and the money paid out, in fen, as the operators set it. */
    public void addWithdrawProduct(int point, int fen) {
        synchronized (state) {
            state.withdrawProducts.add(Json.obj("id", state.withdrawProducts.size() + 1, "point", point, "money", fen));
        }
    }

    /** Makes the room a host room (主持房, with its host mic and seat queue), as the operators do. */
    public void makeHostRoom(long roomId) {
        synchronized (state) {
            state.rooms.get(roomId).hostRoom = true;
        }
    }

    /** Sets the room's background picture, or the activity notice that every room shows, as the operators do. */
    public void setRoomBackground(long roomId, String url) {
        synchronized (state) {
            state.rooms.get(roomId).background = url;
        }
    }

    /** Closes or opens the bear room's voice (mike_status on entry), as the operators do; the room hears 1020. */
    public void setBearVoiceClosed(long roomId, boolean closed) {
        synchronized (state) {
            Room room = state.rooms.get(roomId);
            room.voiceClosed = closed;
            tcp.broadcast(room, 0, Json.obj("type", 1020, "mike_status", closed ? 1 : 0), false);
        }
    }

    /**
     * Names the room's sponsor (冠名; 0 none), as the operators do: entry gives its name
     * (patron_name) and the room hears 1005 with the sponsor's name and head ("" when cleared).
     */
    public void setRoomPatron(long roomId, long uid) {
        synchronized (state) {
            Room room = state.rooms.get(roomId);
            room.patron = uid;
            Account patron = state.account(uid);
            tcp.broadcast(room, 0, Json.obj("type", 1005, "uid", uid, "name", patron == null ? "" : patron.name,
                    "head", patron == null ? "" : patron.head), false);
        }
    }

    /**
     * Names the member who streams the room to its stream address (0 none), as the operators do:
     * will_enter_live gives push, the address and push_uid; the room hears 1010 with that uid.
     */
    public void setRoomPusher(long roomId, long uid) {
        synchronized (state) {
            Room room = state.rooms.get(roomId);
            room.pusher = uid;
            tcp.broadcast(room, 0, Json.obj("type", 1010, "uid", uid), false);
        }
    }

    /** Gives the room its medal (medal_url on the home list and on entry), as the operators do. */
    public void setRoomMedal(long roomId, String url) {
        synchronized (state) {
            state.rooms.get(roomId).medal = url;
        }
    }

    /** Turns the room's billiards (台球, game 6 in its game panel; game_switch on entry) on or off, as the operators do. */
    public void setGameSwitch(long roomId, boolean on) {
        synchronized (state) {
            state.rooms.get(roomId).gameSwitch = on;
        }
    }

    /**
     * Adds an activity banner that every room shows (activity_list on entry): its picture and
     * the page files/NAME.html with the title; with a jump name, the page's top-right link of
     * that name opens files/NAME-more.html with the jump title.
     */
    public void addRoomBanner(String name, String title, String jumpName, String jumpTitle) {
        synchronized (state) {
            String pic = picture(name + ".png", 0x26A69A + 0x300000 * state.roomBanners.size());
            state.files.put(name + ".html", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            state.files.put(name + "-more.html", ("<html><body><h1>" + jumpTitle + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            state.roomBanners.add(Json.obj("id", state.roomBanners.size() + 1, "img_url", pic, "web_title", title,
                    "web_url", baseUrl() + "files/" + name + ".html", "web_jump_name", jumpName == null ? "" : jumpName,
                    "web_jump_title", jumpTitle == null ? "" : jumpTitle,
                    "web_jump_url", jumpName == null ? "" : baseUrl() + "files/" + name + "-more.html"));
        }
    }

    /** Adds a gift at the price, with its picture, as the operators do: the next gift_list says the list changed (is_update). */
    public void addGift(String name, int price, int rgb) {
        synchronized (state) {
            int id = state.gifts.size() + 1;
            Gift gift = new Gift(id, name, price, 0);
            gift.url = shape("gift-" + id + ".png", rgb, true);
            state.gifts.add(gift);
            state.giftTms = Math.max(System.currentTimeMillis(), state.giftTms + 1);
        }
    }

    public void setActivityNotice(String text) {
        synchronized (state) {
            state.activityNotice = text;
        }
    }

    /**
     * Sends the user a system notice (3302), as the operators do; with a page title its row opens
     * a page of that title held under files/ (jump_type 1, jump_value, tail), else none (jump_type 0).
     */
    public void sendSystemNotice(long uid, String content, String tail, String pageTitle) {
        synchronized (state) {
            tcp.deliver(uid, 3302, notice(uid, content, tail, pageTitle));
        }
    }

    /** Sends every account a 蝶声消息 (3303) as sendSystemNotice does, as the operators do. */
    public void sendDieshengMessage(String content, String tail, String pageTitle) {
        synchronized (state) {
            for (long uid : new ArrayList<>(state.accounts.keySet())) {
                tcp.deliver(uid, 3303, notice(uid, content, tail, pageTitle));
            }
        }
    }

    private JsonObject notice(long uid, String content, String tail, String pageTitle) {
        String page = "";
        if (pageTitle != null) {
            String name = "notice-" + state.nextId() + ".html";
            state.files.put(name, ("<html><head><title>" + pageTitle + "</title></head><body><h1>" + pageTitle + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            page = baseUrl() + "files/" + name;
        }
        return Json.obj("des_uid", uid, "tms", System.currentTimeMillis(), "content", content,
                "jump_type", page.isEmpty() ? 0 : 1, "jump_value", page, "tail", tail, "is_notification_push", true);
    }

    /**
     * The official account (uid OFFICIAL, a system uid) writes to the user, as the operators have
     * it (3301 type 1): each #…# part of the text, in order, links to the profile of one uid given.
     */
    public void sendOfficialMessage(long uid, String text, long... profiles) {
        synchronized (state) {
            List<JsonObject> links = new ArrayList<>();
            for (long profile : profiles) {
                links.add(Json.obj("type", 1, "value", profile));
            }
            Account official = state.account(OFFICIAL);
            tcp.deliver(uid, 3301, Json.obj("type", 1, "src_uid", OFFICIAL, "des_uid", uid, "src_name", official.name,
                    "src_head", official.head, "src_gender", official.gender, "content", text, "hyperlinks", links,
                    "tms", System.currentTimeMillis()));
        }
    }

    /** Credits gold to the account, as the operators do (gold never comes from paying here). */
    public void creditGold(long uid, int gold) {
        synchronized (state) {
            state.account(uid).gold += gold;
        }
    }

    /** Holds a web page under files/NAME.html and adds a banner, with its picture, that opens it in the app. */
    public void addWebBanner(String name, String title) {
        String pic = picture(name + ".png", 0x4A90E2);
        synchronized (state) {
            state.files.put(name + ".html", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            state.banners.add(Json.obj("pic", pic, "jump", Json.obj("type", 3, "web",
                    Json.obj("url", baseUrl() + "files/" + name + ".html", "title", title, "is_browser", false))));
        }
    }

    /** Offers a popup recommend, newer than those before it: its picture opens the room. */
    public void addPopup(String pic, long roomId) {
        synchronized (state) {
            state.popups.add(Json.obj("pic", pic, "tms", state.stamp(),
                    "jump", Json.obj("type", 6, "live", Json.obj("uid", roomId))));
        }
    }

    /** Holds a picture of one solid colour (0xRRGGBB) under files/NAME; returns its URL. */
    public String picture(String name, int rgb) {
        BufferedImage image = new BufferedImage(72, 30, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        return serve(name, image);
    }

    /** Holds a picture of one solid disc (round) or square of the colour (0xRRGGBB), on clear, under files/NAME. */
    private String shape(String name, int rgb, boolean round) {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        if (round) {
            g.fillOval(4, 4, 40, 40);
        } else {
            g.fillRect(6, 6, 36, 36);
        }
        g.dispose();
        return serve(name, image);
    }

    /**
     * Holds an SVGA movie of frames at fps under files/NAME (a zip with its movie.spec, as SVGA 1.x
     * files are; it has no pictures or sprites); returns its URL.
     */
    private String movie(String name, int frames, int fps) {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("movie.spec"));
            out.write(Json.obj("ver", "1.1.0", "movie", Json.obj("viewBox", Json.obj("width", 750, "height", 750),
                    "fps", fps, "frames", frames), "images", Json.obj(), "sprites", new ArrayList<>())
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (state) {
            state.files.put(name, zip.toByteArray());
        }
        return baseUrl() + "files/" + name;
    }

    private String serve(String name, BufferedImage image) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (state) {
            state.files.put(name, png.toByteArray());
        }
        return baseUrl() + "files/" + name;
    }

    /**
     * An account of QQ, WeChat or Weibo, as the platform's open API knows it: its openid or uid,
     * nickname and sex (1 男, 2 女), with a head picture of one colour.
     */
    public void addPlatformAccount(String id, String nickname, int sex, int rgb) {
        String head = picture("platform-" + id + ".png", rgb);
        synchronized (state) {
            state.platformAccounts.put(id, Json.obj("name", nickname, "sex", sex, "head", head));
        }
    }

    /** The uid of the account that signs in with the platform's openid or uid, or 0. */
    public long uidOfPlatform(String id) {
        synchronized (state) {
            Account account = state.byPlatformId(id);
            return account == null ? 0 : account.uid;
        }
    }

    /** The user's gold, as the server holds it. */
    public int gold(long uid) {
        synchronized (state) {
            return state.account(uid).gold;
        }
    }

    /** How many gifts the user has won from boxes. */
    public long prizes(long uid) {
        synchronized (state) {
            return state.account(uid).prizes.values().stream().mapToLong(Long::longValue).sum();
        }
    }

    /** Whether the user in the room has sent its heartbeat (live/heartbeat) since entering. */
    public boolean heartbeatSeen(long roomId, long uid) {
        synchronized (state) {
            Room room = state.rooms.get(roomId);
            return room != null && room.heartbeats.containsKey(uid);
        }
    }

    /**
     * Sets the launcher's ad that app/open_ad answers: its picture (served under files/, none when
     * null), the seconds of its countdown, the server time in ms until which it shows, and the
     * jump a tap on it makes (JumpGsonInfo: type 3 web, 5 profile, 6 room).
     */
    public void setOpenAd(byte[] picture, int seconds, long until, JsonObject jump) {
        synchronized (state) {
            String pic = "";
            if (picture != null) {
                String name = state.nextId() + "-open_ad.jpg";
                state.files.put(name, picture);
                pic = baseUrl() + "files/" + name;
            }
            state.openAd = Json.obj("pic", pic, "second", seconds, "tms", until, "jump", jump);
        }
    }

    /** Adds a shop item or a background, its picture one plain colour (ARGB) served under files/. */
    private void addItem(int kind, String name, int gold, int days, int charmLevel, int argb) {
        synchronized (state) {
            int id = state.items.size() + 1;
            state.items.add(new Item(id, kind, name, gold, days, charmLevel, picture("item-" + id + ".png", argb)));
        }
    }

    /**
     * Grants the user a pretty number (靓号) for the days, as the operators do: it lands in the
     * backpack, new, until the user puts it in use there.
     */
    public void grantPrettyNumber(long uid, int number, int days) {
        synchronized (state) {
            state.backpackOf(state.account(uid).uid).add(new BackendState.Owned(new Item(number, Item.PRETTY,
                    String.valueOf(number), 0, days, 0, ""), System.currentTimeMillis() + days * 24L * 3600 * 1000));
        }
    }

    /** A user's link to the message server goes down (an outage on the way) or comes back. */
    public void setLinkDown(long uid, boolean down) {
        tcp.setLinkDown(uid, down);
    }

    /** The reports on a user the server keeps, each as its JSON text. */
    public List<String> reportsOn(long uid) {
        List<String> found = new ArrayList<>();
        synchronized (state) {
            for (JsonObject report : state.userReports) {
                if (Json.num(report, "owner") == uid) {
                    found.add(report.toString());
                }
            }
        }
        return found;
    }

    /** The last SMS code sent to phone through login/verify_code, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCode(phone);
        }
    }

    /**
     * What the server holds of the money of the account with the phone: gold, points, lobby points,
     * the items and pay types (1 Alipay, 2 WeChat) of its orders, the real name given and whether
     * the face check verified it, the Alipay account and name bound, and the withdraws kept
     * (type/points/fen/account).
     */
    public JsonObject moneyOf(String phone) {
        synchronized (state) {
            Account user = state.byPhone(phone);
            List<String> orders = new ArrayList<>();
            for (JsonObject order : state.orders) {
                if (Json.num(order, "uid") == user.uid) {
                    orders.add(Json.num(order, "item_id") + "/" + Json.num(order, "pay_type"));
                }
            }
            List<String> withdrawals = new ArrayList<>();
            for (JsonObject w : state.withdrawals) {
                if (Json.num(w, "uid") == user.uid) {
                    withdrawals.add(Json.num(w, "type") + "/" + Json.num(w, "point") + "/" + Json.num(w, "money") + "/" + Json.str(w, "alipay"));
                }
            }
            return Json.obj("gold", user.gold, "point", user.point, "lobby_point", user.lobbyPoint, "orders", orders,
                    "real_name", user.realName, "authed", user.authed, "alipay", user.alipay + "/" + user.aliname,
                    "withdrawals", withdrawals);
        }
    }

    // ---------- background ----------

    /**
     * Offers a version: check_update answers it to an app whose version is older, with the URL
     * of its file under files/ (the file is held only when apk is given).
     */
    public void publishVersion(String name, String title, String description, byte[] apk, boolean force) {
        String file = "butterfly-" + name + ".apk";
        synchronized (state) {
            if (apk != null) {
                state.files.put(file, apk);
            }
            state.version = Json.obj("name", name, "version_title", title, "description", description,
                    "is_force", force ? 1 : 0, "update_url", baseUrl() + "files/" + file);
        }
    }

    /** Drops every TCP link, as when the server or the network between cuts them. */
    public void dropConnections() {
        tcp.dropConnections();
    }

    /** Ends the user's sessions, as when they time out: the old session id is refused. */
    public void endSessions(long uid) {
        synchronized (state) {
            state.dropSessionsOf(uid);
        }
    }

    public boolean isOnline(long uid) {
        return tcp.isOnline(uid);
    }

    /** How often uid authenticated over TCP, and how many heartbeats it sent. */
    public int tcpAuths(long uid) {
        synchronized (state) {
            return state.tcpAuths.getOrDefault(uid, 0);
        }
    }

    public int heartbeats(long uid) {
        synchronized (state) {
            return state.heartbeats.getOrDefault(uid, 0);
        }
    }

    /** What the app reported on app/kind (device_active, user_active, ...), oldest first. */
    public List<JsonObject> reports(String kind) {
        List<JsonObject> found = new ArrayList<>();
        synchronized (state) {
            for (JsonObject report : state.reports) {
                if (kind.equals(Json.str(report, "report"))) {
                    found.add(report.deepCopy());
                }
            }
        }
        return found;
    }

    /** The uid of the account with the phone, or 0. */
    public long uidOf(String phone) {
        synchronized (state) {
            Account account = state.byPhone(phone);
            return account == null ? 0 : account.uid;
        }
    }

    /**
     * The data the path answers the user uid with (fields name, value, ...), as the app would get
     * it; for tests that check what the server holds. Throws the refusal of another rc.
     */
    public JsonObject answer(long uid, String path, Object... pairs) {
        JsonObject body = Json.obj(pairs);
        synchronized (state) {
            return routes.answer(path, new ApiRoutes.Call(body, "", uid)).deepCopy();
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("http " + server.baseUrl());
        System.out.println("tcp " + server.tcpPort());
        Thread.currentThread().join();
    }
}
