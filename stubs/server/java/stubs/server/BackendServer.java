/*
 * Stand-in for the app's backend, which is not part of this project: its HTTP JSON API
 * (doc/<path>.json, HttpDispatch + ApiRoutes) and its TCP message server (TcpMessageServer), both
 * on free loopback ports, with the data in memory (BackendState). It starts with a few rooms and
 * a banner so the home list has something to show. Tests and the start command point the app at
 * it through the app's own switch: ApiClient.debugMode = true; ApiClient.setBaseUrl(baseUrl());
 * the TCP address reaches the app in the login reply. Run alone, main() prints both addresses
 * and serves until the process ends.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
            server.state.banners.add(Json.obj("pic", "", "jump",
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

    /** A user's link to the message server goes down (an outage on the way) or comes back. */
    public void setLinkDown(long uid, boolean down) {
        tcp.setLinkDown(uid, down);
    }

    /** Sets a user's gold, as an operator grants it (paying never adds any here). */
    public void setGold(long uid, int gold) {
        synchronized (state) {
            state.account(uid).gold = gold;
        }
    }

    /** The reports on a user the server keeps, each as its JSON text. */
    public List<String> reportsOn(long uid) {
        List<String> found = new ArrayList<>();
        synchronized (state) {
            for (JsonObject report : state.reports) {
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

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("http " + server.baseUrl());
        System.out.println("tcp " + server.tcpPort());
        Thread.currentThread().join();
    }
}
