/*
 * Stand-in for the app's backend, which is not part of this project: its HTTP JSON API
 * (doc/<path>.json, HttpDispatch + ApiRoutes) and its TCP message server (TcpMessageServer), both
 * on free loopback ports, with the data in memory (BackendState). It starts with a few rooms and
 * a banner so the home list has something to show, and the shop's goods and profile backgrounds
 * (pictures of one plain colour). Tests and the start command point the app at
 * it through the app's own switch: ApiClient.debugMode = true; ApiClient.setBaseUrl(baseUrl());
 * the TCP address reaches the app in the login reply. Run alone, main() prints both addresses
 * and serves until the process ends.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Item;
import stubs.server.BackendState.Room;

public final class BackendServer {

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
        routes = new ApiRoutes(state, tcp);
        http.createContext("/", new HttpDispatch(state, routes,
                new RequestSign(RequestSign.configuredKey()), baseUrl()));
        http.start();
    }

    /** Starts both sides on free loopback ports, with the default rooms, banner, goods and backgrounds. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        long first = server.addRoom("小蝶", "欢迎来到语音房", 1);
        server.addRoom("阿声", "一起聊聊天", 3);
        server.addRoom("木木", "晚安电台", 2);
        server.addRoom("七七", "唱歌给你听", 4);
        synchronized (server.state) {
            server.state.banners.add(Json.obj("pic", "", "jump",
                    Json.obj("type", 6, "live", Json.obj("uid", first, "name", "小蝶"))));
        }
        server.addItem(Item.HEADGEAR, "兔耳朵", 50, 7, 0, 0xFFE07AB0);
        server.addItem(Item.HEADGEAR, "皇冠", 500, 30, 0, 0xFFF2C230);
        server.addItem(Item.EFFECT, "流星", 80, 7, 0, 0xFF6FA8FF);
        server.addItem(Item.EFFECT, "火箭", 1000, 30, 0, 0xFFFF7043);
        server.addItem(Item.BACKGROUND, "星空", 0, 0, 0, 0xFF303F9F);
        server.addItem(Item.BACKGROUND, "海边", 0, 0, 0, 0xFF4DD0E1);
        server.addItem(Item.BACKGROUND, "城堡", 0, 0, 5, 0xFF8D6E63);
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

    /** Adds a shop item or a background, its picture one plain colour (ARGB) served under files/. */
    private void addItem(int kind, String name, int gold, int days, int charmLevel, int argb) {
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                picture.setRGB(x, y, argb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        synchronized (state) {
            int id = state.items.size() + 1;
            String file = "item-" + id + ".png";
            state.files.put(file, png.toByteArray());
            state.items.add(new Item(id, kind, name, gold, days, charmLevel, baseUrl() + "files/" + file));
        }
    }

    /** The last SMS code sent to phone through login/verify_code, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCode(phone);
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

    /** How many reports the user with this uid has had. */
    public long reportsOn(long uid) {
        synchronized (state) {
            return state.reports.stream().filter(report -> Json.num(report, "owner") == uid).count();
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("http " + server.baseUrl());
        System.out.println("tcp " + server.tcpPort());
        Thread.currentThread().join();
    }
}
