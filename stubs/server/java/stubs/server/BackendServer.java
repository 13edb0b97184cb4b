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

    /** The customer-service setting id that the profiles carry from now on. */
    public void setServiceSettingId(String settingId) {
        synchronized (state) {
            state.serviceSettingId = settingId;
        }
    }

    /** Credits gold to the account, as the operators do (gold never comes from paying here). */
    public void creditGold(long uid, int gold) {
        synchronized (state) {
            state.account(uid).gold += gold;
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

    /** The last SMS code sent to phone through login/verify_code, or null. */
    public String lastCode(String phone) {
        synchronized (state) {
            return state.lastCode(phone);
        }
    }

    /**
     * What the server holds of the money of the account with the phone: gold, points, the items
     * and pay types (1 Alipay, 2 WeChat) of its orders, and the real name waiting for the face check.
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
            return Json.obj("gold", user.gold, "point", user.point, "orders", orders, "real_name", user.realName);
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

    public static void main(String[] args) throws Exception {
        BackendServer server = start();
        System.out.println("http " + server.baseUrl());
        System.out.println("tcp " + server.tcpPort());
        Thread.currentThread().join();
    }
}
