/*
 * Stand-in for the app's backend, which is not part of this project: its HTTP JSON API
 * (doc/<path>.json, HttpDispatch + ApiRoutes) and its TCP message server (TcpMessageServer), both
 * on free loopback ports, with the data in memory (BackendState). It starts with a few rooms and
 * a banner so the home list has something to show; addRoom, addWebBanner, addPopup and addGold
 * set up more. Tests and the start command point the app at it through the app's own switch: ApiClient.debugMode = true; ApiClient.setBaseUrl(baseUrl());
 * the TCP address reaches the app in the login reply. Run alone, main() prints both addresses
 * and serves until the process ends.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import stubs.server.BackendState.Account;
import stubs.server.BackendState.Room;

public final class BackendServer {

    private final BackendState state = new BackendState();
    private final TcpMessageServer tcp;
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
        http.createContext("/", new HttpDispatch(state, new ApiRoutes(state, tcp),
                new RequestSign(RequestSign.configuredKey()), baseUrl()));
        http.start();
    }

    /** Starts both sides on free loopback ports, with the default rooms and banner. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        long first = server.addRoom("小蝶", "欢迎来到语音房", 1);
        server.addRoom("阿声", "一起聊聊天", 3);
        server.addRoom("木木", "晚安电台", 2);
        server.addRoom("七七", "唱歌给你听", 4);
        synchronized (server.state) {
            server.state.banners.add(Json.obj("pic", server.picture("banner-room.png", 0xFF6F91), "jump",
                    Json.obj("type", 6, "live", Json.obj("uid", first, "name", "小蝶"))));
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

    /** Adds gold to the account (gold never comes from paying here). */
    public void addGold(long uid, int gold) {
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

    /** The last SMS code sent to phone through login/verify_code, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCode(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("http " + server.baseUrl());
        System.out.println("tcp " + server.tcpPort());
        Thread.currentThread().join();
    }
}
