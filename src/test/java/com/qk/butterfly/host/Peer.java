package com.qk.butterfly.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import stubs.server.BackendServer;
import stubs.server.RequestSign;

/**
 * A second party (another user in a room or a chat), played through the server's own protocol:
 * signed JSON over HTTP (POST doc/path.json, the session in the Authorization header) and JSON
 * frames ending in a 0x00 byte over TCP. It never calls the app's classes. Kept messages (those
 * with a msg_id) are acknowledged with 4901 as they arrive, as a client does.
 */
public class Peer {

    private static final RequestSign SIGN = new RequestSign(RequestSign.configuredKey());

    private final String baseUrl;
    private String sid = "";
    private String tcpHost;
    private int tcpPort;
    public long uid;
    public String name;
    private Socket socket;
    private final List<JsonObject> frames = new ArrayList<>();

    private Peer(BackendServer server) {
        baseUrl = server.baseUrl();
    }

    /**
     * Registers a new account by the SMS code the server sends to the phone, as the app does;
     * more holds further fields of the request (name, value, ...).
     */
    public static Peer register(BackendServer server, String phone, String name, Object... more) {
        Peer peer = new Peer(server);
        peer.call("login/verify_code", "phone", phone);
        List<Object> pairs = new ArrayList<>(Arrays.asList("type", 0, "account", phone,
                "token", server.lastCode(phone), "nick_name", name, "head", "", "src_head", "",
                "gender", 1, "birthday", "2000-01-01"));
        pairs.addAll(Arrays.asList(more));
        return peer.session(peer.call("login/register", pairs.toArray()));
    }

    /** Signs in to an existing account by the SMS code sent to its phone, as on another device. */
    public static Peer login(BackendServer server, String phone) {
        Peer peer = new Peer(server);
        peer.call("login/verify_code", "phone", phone);
        return peer.session(peer.call("login/login", "type", 0, "account", phone, "token", server.lastCode(phone)));
    }

    private Peer session(JsonObject data) {
        sid = data.get("sid").getAsString();
        JsonObject tcp = data.getAsJsonObject("ss_config");
        tcpHost = tcp.get("ip").getAsString();
        tcpPort = tcp.get("port").getAsInt();
        uid = data.getAsJsonObject("profile").get("uid").getAsLong();
        name = data.getAsJsonObject("profile").get("name").getAsString();
        return this;
    }

    /** Calls the HTTP API; returns the reply's data, or throws with its rc and msg. */
    public JsonObject call(String path, Object... pairs) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Number) {
                body.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                body.addProperty((String) pairs[i], (Boolean) v);
            } else if (v instanceof JsonElement) {
                body.add((String) pairs[i], (JsonElement) v);
            } else {
                body.addProperty((String) pairs[i], String.valueOf(v));
            }
        }
        body.addProperty("t", System.currentTimeMillis());
        body.addProperty("sign", SIGN.sign(body));
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + "doc/" + path + ".json").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Authorization", sid);
            http.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (http.getResponseCode() != 200) {
                throw new IllegalStateException(path + ": HTTP " + http.getResponseCode());
            }
            JsonObject reply;
            try (InputStream in = http.getInputStream()) {
                reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            if (reply.get("rc").getAsInt() != 1) {
                throw new IllegalStateException(path + ": rc " + reply.get("rc") + " " + reply.get("msg"));
            }
            return reply.getAsJsonObject("data");
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    /**
     * Uploads a file as the app does (doc/app/upload_file.json: the params as JSON, one '|' byte,
     * the bytes; the session in a JSESSIONID cookie); returns the file's address.
     */
    public String upload(int type, String name, byte[] bytes) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(baseUrl + "doc/app/upload_file.json").openConnection();
            http.setRequestMethod("POST");
            http.setDoOutput(true);
            http.setRequestProperty("Cookie", "JSESSIONID=" + sid);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("{\"uid\":" + uid + ",\"type\":" + type + ",\"name\":\"" + name + "\"}|")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(bytes);
            }
            try (InputStream in = http.getInputStream()) {
                JsonObject reply = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                return reply.getAsJsonObject("data").get("url").getAsString();
            }
        } catch (IOException e) {
            throw new IllegalStateException("upload " + name, e);
        }
    }

    /** Fetches a file the server serves (an uploaded picture or voice note). */
    public static byte[] download(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException("download " + url, e);
        }
    }

    /** Opens the TCP link and authenticates with the session (1101), waiting for 2101. */
    public void connect() throws IOException {
        socket = new Socket(tcpHost, tcpPort);
        Thread reader = new Thread(this::read, "peer-" + uid);
        reader.setDaemon(true);
        reader.start();
        JsonObject auth = new JsonObject();
        auth.addProperty("sid", sid);
        send(1101, auth);
        JsonObject answer = await(2101, 10000);
        if (answer.get("rc").getAsInt() != 1) {
            throw new IllegalStateException("TCP auth refused: " + answer);
        }
    }

    /** Sends one frame {"msg_code": code, "data": data}. */
    public synchronized void send(int code, JsonObject data) throws IOException {
        JsonObject frame = new JsonObject();
        frame.addProperty("msg_code", code);
        frame.add("data", data);
        OutputStream out = socket.getOutputStream();
        out.write(frame.toString().getBytes(StandardCharsets.UTF_8));
        out.write(0);
        out.flush();
    }

    /** Waits for the next frame of the code that has not been taken yet; takes and returns it. */
    public JsonObject await(int code, long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (frames) {
            while (true) {
                for (Iterator<JsonObject> it = frames.iterator(); it.hasNext(); ) {
                    JsonObject frame = it.next();
                    if (frame.get("msg_code").getAsInt() == code) {
                        it.remove();
                        return frame;
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError(name + " got no frame " + code + "; has " + frames);
                }
                try {
                    frames.wait(left);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
    }

    private void read() {
        try (InputStream in = socket.getInputStream()) {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b != 0) {
                    frame.write(b);
                    continue;
                }
                JsonObject json = JsonParser.parseString(frame.toString(StandardCharsets.UTF_8)).getAsJsonObject();
                frame.reset();
                JsonObject data = json.has("data") && json.get("data").isJsonObject() ? json.getAsJsonObject("data") : null;
                if (data != null && data.has("msg_id")) {
                    JsonObject ack = new JsonObject();
                    ack.addProperty("msg_code", 4901);
                    ack.addProperty("msg_id", data.get("msg_id").getAsLong());
                    synchronized (this) {
                        socket.getOutputStream().write(ack.toString().getBytes(StandardCharsets.UTF_8));
                        socket.getOutputStream().write(0);
                    }
                }
                synchronized (frames) {
                    frames.add(json);
                    frames.notifyAll();
                }
            }
        } catch (IOException e) {
            // the link closed
        }
    }
}
