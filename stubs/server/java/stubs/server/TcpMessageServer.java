/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. The TCP message server: each frame is UTF-8 JSON text ending in one 0x00
 * byte. It takes auth 1101 (answers 2101; rc -1 for an unknown session), heartbeat 1001 (2001),
 * private chat 1301 (2301 to the sender, 3301 to the receiver), room comments 1701 (2701 to the
 * sender, 3902 to the others in the room) and acks 4901. A session that authenticates while
 * another session of the same account is online kicks that one (3401 type 1). A private message
 * is kept until its receiver acknowledges it; what is still kept when the receiver authenticates
 * comes as one offline batch 3701.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class TcpMessageServer {

    /** A room or chat action the stand-in refuses (not in the room, unknown receiver). */
    static final int RC_REFUSED = -100;

    private final BackendState state;
    private final ServerSocket serverSocket;
    private final Map<Long, Connection> online = new ConcurrentHashMap<>();
    private final List<Connection> connections = new ArrayList<>();
    /** Users whose link is down: their connection drops and a new one's auth gets no answer. */
    private final Set<Long> cut = ConcurrentHashMap.newKeySet();

    TcpMessageServer(BackendState state) throws IOException {
        this.state = state;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "backend-tcp-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    String host() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    /** Takes a user's link down (its connection drops, a new one's auth is lost) or up again. */
    void setLinkDown(long uid, boolean down) {
        if (down) {
            cut.add(uid);
            Connection connection = online.get(uid);
            if (connection != null) {
                connection.close();
            }
        } else {
            cut.remove(uid);
        }
    }

    boolean isOnline(long uid) {
        return online.containsKey(uid);
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        dropConnections();
    }

    /** Closes every open link; the clients may connect again. */
    void dropConnections() {
        synchronized (connections) {
            for (Connection connection : new ArrayList<>(connections)) {
                connection.close();
            }
        }
    }

    /** Sends a message that is kept until uid acknowledges it (sent now when uid is online). */
    void deliver(long uid, int code, JsonObject data) {
        BackendState.Message message = state.keep(uid, code, data);
        push(uid, code, message.data);
    }

    /** Sends a message now if uid is online; nothing is kept. */
    void push(long uid, int code, JsonObject data) {
        Connection connection = online.get(uid);
        if (connection != null) {
            connection.send(Json.obj("msg_code", code, "rc", 1, "data", data));
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                synchronized (connections) {
                    connections.add(connection);
                }
                connection.start();
            } catch (IOException e) {
                // the server socket was closed
            }
        }
    }

    private void handle(Connection connection, JsonObject frame) {
        int code = (int) Json.num(frame, "msg_code");
        JsonObject data = frame.has("data") && frame.get("data").isJsonObject()
                ? frame.getAsJsonObject("data") : new JsonObject();
        synchronized (state) {
            switch (code) {
                case 1101:
                    auth(connection, Json.str(data, "sid"));
                    break;
                case 1001:
                    state.heartbeats.merge(connection.uid, 1, Integer::sum);
                    connection.send(Json.obj("msg_code", 2001, "rc", 1));
                    break;
                case 1301:
                    chat(connection, data);
                    break;
                case 1701:
                    comment(connection, data);
                    break;
                case 4901:
                    state.ack(connection.uid, Json.num(frame, "msg_id"));
                    break;
                default:
                    break;
            }
        }
    }

    private void auth(Connection connection, String sid) {
        long uid = state.uidOf(sid);
        if (uid == 0) {
            connection.send(Json.obj("msg_code", 2101, "rc", -1, "data", new JsonObject()));
            return;
        }
        if (cut.contains(uid)) {
            return; // lost on the way: no answer
        }
        connection.uid = uid;
        connection.sid = sid;
        Connection before = online.put(uid, connection);
        // The same account signed in elsewhere: the older link is told (3401 type 1).
        if (before != null && !sid.equals(before.sid)) {
            before.send(Json.obj("msg_code", 3401, "rc", 1, "data", Json.obj("type", 1)));
        }
        state.tcpAuths.merge(uid, 1, Integer::sum);
        connection.send(Json.obj("msg_code", 2101, "rc", 1, "data", new JsonObject()));
        List<BackendState.Message> kept = state.unacked(uid);
        if (!kept.isEmpty()) {
            List<JsonObject> list = new ArrayList<>();
            for (BackendState.Message message : kept) {
                list.add(Json.obj("msg_code", message.code, "data", message.data));
            }
            connection.send(Json.obj("msg_code", 3701, "rc", 1, "data",
                    Json.obj("msg_id", state.batch(kept), "des_uid", uid, "msg_list", list)));
        }
    }

    private void chat(Connection connection, JsonObject data) {
        JsonObject result = Json.obj("cm_id", data.get("cm_id"));
        long desUid = Json.num(data, "des_uid");
        BackendState.Account sender = state.account(connection.uid);
        BackendState.Account receiver = state.account(desUid);
        int rc = 1;
        if (sender == null) {
            rc = -1;
        } else if (receiver == null) {
            rc = RC_REFUSED;
            result.addProperty("error", "用户不存在");
        } else if (state.blocked(desUid, sender.uid)) {
            rc = -30104;
        } else if (state.blocked(sender.uid, desUid)) {
            rc = -30107;
        }
        connection.send(Json.obj("msg_code", 2301, "rc", rc, "data", result));
        if (rc == 1) {
            deliver(desUid, 3301, Json.obj("src_uid", sender.uid, "des_uid", desUid,
                    "src_name", sender.name, "src_head", sender.head, "src_gender", sender.gender,
                    "type", Json.num(data, "type"), "content", Json.str(data, "content"),
                    "tms", System.currentTimeMillis()));
        }
    }

    private void comment(Connection connection, JsonObject data) {
        BackendState.Account sender = state.account(connection.uid);
        BackendState.Room room = state.rooms.get(Json.num(data, "des_uid"));
        int rc = sender == null ? -1
                : room == null || !room.members.contains(sender.uid) || sender.chatBanned ? RC_REFUSED : 1;
        connection.send(Json.obj("msg_code", 2701, "rc", rc, "data", Json.obj("cm_id", data.get("cm_id"))));
        if (rc == 1) {
            broadcast(room, sender.uid, Json.obj("type", 3, "uid", sender.uid, "name", sender.name,
                    "head", sender.head, "gender", sender.gender,
                    "role", sender.staff ? 1 : room.id == sender.uid ? 2 : room.managers.contains(sender.uid) ? 3 : 0,
                    "content", Json.str(data, "content")), true);
        }
    }

    /**
     * A room message (3902) to everyone in the room but exceptUid (0: to all); chat and gifts are
     * also kept in the room's history.
     */
    void broadcast(BackendState.Room room, long exceptUid, JsonObject message, boolean keep) {
        message.addProperty("room_uid", room.id);
        if (keep) {
            room.remember(message);
        }
        for (long uid : room.members) {
            if (uid != exceptUid) {
                push(uid, 3902, message);
            }
        }
    }

    /** The room messages of one event: one alone as data, several in one frame (data_list), as a gift to several receivers. */
    void broadcast(BackendState.Room room, List<JsonObject> messages, boolean keep) {
        if (messages.size() == 1) {
            broadcast(room, 0, messages.get(0), keep);
            return;
        }
        for (JsonObject message : messages) {
            message.addProperty("room_uid", room.id);
            if (keep) {
                room.remember(message);
            }
        }
        for (long uid : room.members) {
            Connection connection = online.get(uid);
            if (connection != null) {
                connection.send(Json.obj("msg_code", 3902, "rc", 1, "data_list", messages));
            }
        }
    }

    private final class Connection extends Thread {
        private final Socket socket;
        private final OutputStream out;
        volatile long uid;
        volatile String sid;

        Connection(Socket socket) throws IOException {
            super("backend-tcp-" + socket.getPort());
            setDaemon(true);
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        @Override
        public void run() {
            try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
                ByteArrayOutputStream frame = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b != 0) {
                        frame.write(b);
                    } else if (frame.size() > 0) {
                        JsonObject json = Json.parse(new String(frame.toByteArray(), StandardCharsets.UTF_8));
                        frame.reset();
                        if (json != null) {
                            handle(this, json);
                        }
                    }
                }
            } catch (IOException e) {
                // the peer went away
            } finally {
                close();
            }
        }

        synchronized void send(JsonObject frame) {
            try {
                out.write(Json.ascii(frame).getBytes(StandardCharsets.UTF_8));
                out.write(0);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            online.remove(uid, this);
            synchronized (connections) {
                connections.remove(this);
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
