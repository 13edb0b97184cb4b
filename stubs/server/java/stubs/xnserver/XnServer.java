/*
 * Stand-in for the customer-service SDK's servers (cn.xiaoneng), which are not part of this
 * project: one HTTP server on a free loopback port for every address the SDK's gate hands out
 * (accounts: /guest/ntid, /guest/token, /enterprises/configs/source; the gate /api/gate/...;
 * chat settings /api/settings; trails /trail; conversation storage /evs/.../conversationstorage;
 * the input guide /guide; the magic box /magicbox/index; the IM short connection
 * /app/{appkey}/handshake|publish|pullmessage; the file upload /upload and its files /files/...;
 * a group's evaluation options /api/evaluation/{siteid}) and an MQTT broker (moquette) on another free
 * loopback port, on whose topics the SDK's protobuf NetworkMessage frames travel; the desk
 * (XnDesk) reads the visitors' topics "s/im/..." through its own MQTT client and answers on
 * "c/im/{appkey}/message/{userid}/{sessionid}". The agent is played from outside through HTTP:
 * GET /agent/conversations (all the desk holds), POST /agent/reply, /agent/end, /agent/video,
 * /agent/evaluate (an invitation to evaluate), /agent/transfer (to the agent id "target") and
 * /agent/accept (the target takes it), /agent/page (a "url" opened, in a popup with "pop" 1) and
 * /agent/hotbutton (its "text") with a JSON body naming the "converid". The SDK reaches it through its own setting, the server header
 * (header()), which leads to the gate. It starts with one site, two reception groups (setting ids
 * "kf_9001_1", served by 小美 and 小丽, and "kf_9001_2", by 阿杰, each with its evaluation options;
 * the second asks for an evaluation before the window closes), each agent's picture (one solid
 * colour), the input guide's questions and two magic-box cards.
 */
package stubs.xnserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.DocumentMessage;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.NetworkMessage;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.OrderMessage;
import cn.xiaoneng.network.message.protocal.NetWorkMessageProbuf.ResultMessage;
import io.moquette.broker.Server;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Wires one XnDesk to two transports and serialises all work on it by locking the desk object.
 * Frames arriving on "s/im/#" are parsed on a single worker thread by fromVisitor, which acts on
 * the NetworkMessage type: 0 is a handshake, 1 is answered with result 63, 2 disconnects, and 6 is
 * a visitor's text. HTTP requests run on a cached pool through handle, which serves stored files
 * directly, parses uploads itself, and passes the rest to route and from there to storage, im or
 * agent. A RuntimeException there becomes a 400 JSON reply, and a null reply becomes a 404. The
 * desk sends frames back through push and publish at QoS 1, while the HTTP short connection
 * returns the same frames as JSON from frameJson and ends each pull with a type 8 result carrying
 * the visitor's current version. In start, each template is put before addAgent looks it up to add
 * agents to it.
 */
public final class XnServer {

    private static final long CHECK_INTERVAL = 6000;

    private final XnDesk desk;
    private final HttpServer http;
    private final Server broker = new Server();
    private final int brokerPort;
    private final MqttClient mqtt;
    private final ExecutorService imThread = Executors.newSingleThreadExecutor();
    private final ExecutorService httpThreads = Executors.newCachedThreadPool();

    private XnServer() throws Exception {
        desk = new XnDesk("kf_9001", "蝶音客服", this::push);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(httpThreads);
        http.createContext("/", this::handle);
        http.start();
        desk.filesUrl = header() + "/files/";
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        // the broker stores its bound port only later, on its own thread: a free port is taken first
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            brokerPort = free.getLocalPort();
        }
        config.setProperty("port", String.valueOf(brokerPort));
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("netty.mqtt.message_size", "65536");
        broker.startServer(config);
        mqtt = new MqttClient(brokerUrl(), "xn-desk", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        mqtt.connect(options);
        mqtt.subscribe("s/im/#", 1, (topic, message) -> {
            byte[] payload = message.getPayload();
            imThread.execute(() -> fromVisitor(topic, payload));
        });
    }

    /** Starts the HTTP side and the broker on free loopback ports, with the site's data. */
    public static XnServer start() throws Exception {
        XnServer server = new XnServer();
        XnDesk d = server.desk;
        d.templates.put("kf_9001_1", new XnDesk.Template("kf_9001_1", "售前咨询", false,
                "非常满意", "满意", "一般", "不满意"));
        d.templates.put("kf_9001_2", new XnDesk.Template("kf_9001_2", "售后服务", true,
                "问题已解决", "问题未解决"));
        server.addAgent("kf_9001_1", "kf_9001_xiaomei", "小美", 0xE91E63);
        server.addAgent("kf_9001_1", "kf_9001_xiaoli", "小丽", 0x9C27B0);
        server.addAgent("kf_9001_2", "kf_9001_ajie", "阿杰", 0x2196F3);
        d.questions.add("怎么申请退款？");
        d.questions.add("退款多久到账？");
        d.questions.add("什么时候发货？");
        d.questions.add("发货后可以改地址吗？");
        d.questions.add("金币充值没到账怎么办？");
        d.cards.put("gold-faq", Jsons.obj("title", "金币说明", "body", "金币用于送礼物，充值后立即到账。"));
        d.cards.put("room-rules", Jsons.obj("title", "房间规则", "body", "文明发言，禁止广告。"));
        return server;
    }

    /** An agent of the group, with a picture of one solid colour (0xRRGGBB) that the desk serves. */
    private void addAgent(String templateid, String id, String name, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        XnDesk.Agent agent = new XnDesk.Agent(id, name);
        desk.files.put(agent.icon(), png.toByteArray());
        desk.templates.get(templateid).agents.add(agent);
    }

    /** The operators' setting: how many chats each agent takes at once (5 at the start). */
    public void setChatsPerAgent(int chats) {
        synchronized (desk) {
            desk.chatsPerAgent = chats;
        }
    }

    /** The SDK's server header: "http://127.0.0.1:PORT", the entry of its gate. */
    public String header() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public String brokerUrl() {
        return "tcp://127.0.0.1:" + brokerPort;
    }

    public void stop() {
        try {
            mqtt.disconnect();
        } catch (Exception ignored) {
        }
        imThread.shutdownNow();
        broker.stopServer();
        http.stop(0);
        httpThreads.shutdownNow();
    }

    // ---------- IM over MQTT ----------

    private void fromVisitor(String topic, byte[] payload) {
        String[] parts = topic.split("/");
        if (parts.length != 6) {
            return;
        }
        String appkey = parts[2];
        String userid = parts[4];
        String sessionid = parts[5];
        NetworkMessage in;
        try {
            in = NetworkMessage.parseFrom(payload);
        } catch (IOException e) {
            return;
        }
        synchronized (desk) {
            switch (in.getType()) {
                case 0: {
                    boolean ok = desk.handshake(appkey, userid, sessionid, in.getToken());
                    String content = Jsons.obj("versionid", desk.version(userid), "nextCheckInterval", CHECK_INTERVAL,
                            "serverTime", System.currentTimeMillis()).toString();
                    result(appkey, userid, sessionid, 61, ok, content);
                    break;
                }
                case 1:
                    result(appkey, userid, sessionid, 63, true, "");
                    break;
                case 2:
                    desk.disconnect(userid, sessionid);
                    result(appkey, userid, sessionid, 62, true, "");
                    break;
                case 6:
                    desk.visitorMessage(userid, in.getMessageid(), in.getDocumentMessage().getContentString());
                    break;
                default:
                    break;
            }
        }
    }

    private void result(String appkey, String userid, String sessionid, int type, boolean ok, String content) {
        publish(appkey, userid, sessionid, NetworkMessage.newBuilder().setType(8).setUserid(userid)
                .setTimestamp(System.currentTimeMillis())
                .setResultMessage(ResultMessage.newBuilder().setType(type).setResult(ok).setContent(content)).build());
    }

    private void push(String appkey, String userid, String sessionid, XnDesk.Frame f) {
        NetworkMessage.Builder m = NetworkMessage.newBuilder().setType(f.type).setMessageid(f.messageid)
                .setUserid(userid).setTimestamp(System.currentTimeMillis());
        if (f.type == 5) {
            m.setOrderMessage(OrderMessage.newBuilder().setType(41).setTargetid(f.content).setVersionid(f.versionid));
        } else {
            m.setDocumentMessage(DocumentMessage.newBuilder().setContentString(f.content).setVersionid(f.versionid));
        }
        publish(appkey, userid, sessionid, m.build());
    }

    private void publish(String appkey, String userid, String sessionid, NetworkMessage message) {
        try {
            MqttMessage out = new MqttMessage(message.toByteArray());
            out.setQos(1);
            mqtt.publish("c/im/" + appkey + "/message/" + userid + "/" + sessionid, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JsonObject frameJson(XnDesk.Frame f) {
        if (f.type == 5) {
            return Jsons.obj("type", 5, "messageid", f.messageid, "orderMessage",
                    Jsons.obj("type", 41, "targetid", f.content, "versionid", f.versionid));
        }
        return Jsons.obj("type", 6, "messageid", f.messageid, "documentMessage",
                Jsons.obj("type", 0, "contentString", f.content, "versionid", f.versionid));
    }

    // ---------- HTTP ----------

    private void handle(HttpExchange exchange) throws IOException {
        String reply = null;
        int status = 200;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] raw = readAll(exchange.getRequestBody());
            byte[] file;
            synchronized (desk) {
                file = path.startsWith("/files/") ? desk.files.get(path.substring(7)) : null;
            }
            if (file != null) {
                exchange.sendResponseHeaders(200, file.length);
                exchange.getResponseBody().write(file);
                exchange.close();
                return;
            }
            if (path.equals("/upload")) {
                synchronized (desk) {
                    reply = upload(exchange.getRequestHeaders().getFirst("Content-Type"), raw);
                }
                raw = new byte[0];
            }
            JsonObject body = Jsons.parse(new String(raw, StandardCharsets.UTF_8));
            String token = exchange.getRequestHeaders().getFirst("token");
            synchronized (desk) {
                reply = path.equals("/upload") ? reply : route(path, query, body, token);
            }
            if (reply == null) {
                status = 404;
                reply = Jsons.obj("code", 404, "message", "not found: " + path).toString();
            }
        } catch (RuntimeException e) {
            status = 400;
            reply = Jsons.obj("code", 400, "message", e.getMessage()).toString();
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/html; charset=utf-8"
                : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String route(String path, Map<String, String> q, JsonObject body, String token) {
        String[] p = path.split("/");
        String base = header();
        if (path.startsWith("/api/gate/")) {
            // /api/gate/visitant/{siteid} or /api/gate/kf/{siteid}
            if (p.length != 5 || !desk.siteId.equals(p[4])) {
                return Jsons.obj("code", 404, "message", "no site").toString();
            }
            return Jsons.obj("code", 200, "data", Jsons.obj("im_http", base, "im_server", brokerUrl(),
                    "httpServer_acount", base, "trail_server", base, "setting_server", base, "waiterServer", base,
                    "magicServer", base, "ai_server", base, "file_server", base)).toString();
        } else if (path.equals("/guest/ntid")) {
            JsonObject param = body.has("param") ? body.getAsJsonObject("param") : body;
            if (!desk.siteId.equals(Jsons.str(param, "siteid")) || Jsons.str(param, "loginid").isEmpty()) {
                return Jsons.obj("success", false).toString();
            }
            XnDesk.Visitor v = desk.ntid(Jsons.str(param, "loginid"), Jsons.str(param, "username"));
            return Jsons.obj("success", true, "data", Jsons.obj("ntid", v.ntid, "username", v.name)).toString();
        } else if (path.equals("/guest/token")) {
            return Jsons.obj("code", 200, "data", Jsons.obj("token", desk.newToken(),
                    "expiretime", System.currentTimeMillis() + 7 * 86400_000L)).toString();
        } else if (path.equals("/enterprises/configs/source")) {
            JsonArray sources = new JsonArray();
            if (desk.siteId.equals(q.get("siteid"))) {
                for (XnDesk.Template t : desk.templates.values()) {
                    sources.add(Jsons.obj("source_type_id", -1, "templateid", t.id, "name", t.name));
                }
            }
            return Jsons.obj("code", 200, "data", sources).toString();
        } else if (path.equals("/trail")) {
            desk.trails.add(Jsons.str(body.has("param") ? body.getAsJsonObject("param") : body, "title"));
            return Jsons.obj("code", 200).toString();
        } else if (path.startsWith("/api/settings/")) {
            XnDesk.Template t = desk.templates.get(q.get("templateid"));
            if (!path.endsWith("/" + desk.siteId) || t == null) {
                return Jsons.obj("code", 404, "message", "no such group").toString();
            }
            return Jsons.obj("code", 200, "data", Jsons.obj("name", desk.siteName, "logo", "", "templatename", t.name,
                    "enable_input_guide", 1, "enable_evaluate", 1, "enable_picture", 1, "enable_face", 1,
                    "enable_smallVideo", 1)).toString();
        } else if (path.startsWith("/api/evaluation/")) {
            XnDesk.Template t = desk.templates.get(q.get("templateid"));
            if (!path.endsWith("/" + desk.siteId) || t == null) {
                return Jsons.obj("code", 404, "message", "no such group").toString();
            }
            return Jsons.obj("code", 200, "data", t.options).toString();
        } else if (path.startsWith("/evs/")) {
            return storage(path, q, token);
        } else if (path.equals("/magicbox/index")) {
            return desk.magicbox(q.get("xn_cmtid"), q.get("xn_ntid"));
        } else if (path.equals("/guide")) {
            return Jsons.obj("code", 200, "data", Jsons.obj("guideList", desk.guide(q.get("question")))).toString();
        } else if (path.startsWith("/app/") && p.length == 4) {
            return im(p[2], p[3], body, token);
        } else if (path.startsWith("/agent/")) {
            return agent(p[2], body);
        }
        return null;
    }

    /** Conversation storage: a=gcc the visitor's conversations, a=gcm a conversation's messages. */
    private String storage(String path, Map<String, String> q, String token) {
        if (!desk.tokens.contains(token)) {
            return Jsons.obj("code", 401, "message", "bad token").toString();
        }
        if (path.endsWith("/template")) {
            JsonArray list = new JsonArray();
            for (XnDesk.Template t : desk.templates.values()) {
                list.add(Jsons.obj("templateid", t.id, "name", t.name, "status", 1));
            }
            return list.toString();
        }
        if ("gcc".equals(q.get("a"))) {
            JsonArray ids = new JsonArray();
            for (String id : desk.conversationsOf(q.get("customerid"), Integer.parseInt(q.getOrDefault("count", "5")))) {
                ids.add(id);
            }
            return Jsons.obj("converids", ids).toString();
        }
        return desk.messages(q.get("converid"), Integer.parseInt(q.getOrDefault("page", "1")),
                Integer.parseInt(q.getOrDefault("per_page", "20"))).toString();
    }

    /** The IM short connection: handshake, publish and pull over HTTP with the same fields. */
    private String im(String appkey, String action, JsonObject m, String token) {
        String userid = Jsons.str(m, "userid");
        if ("handshake".equals(action)) {
            boolean ok = desk.handshake(appkey, userid, Jsons.str(m, "sessionid"), token);
            if (!ok) {
                return Jsons.obj("code", 401).toString();
            }
            String content = Jsons.obj("versionid", desk.version(userid), "nextCheckInterval", CHECK_INTERVAL).toString();
            return Jsons.obj("code", 200, "data", Jsons.obj("resultMessage",
                    Jsons.obj("type", 61, "result", true, "content", content))).toString();
        }
        if (!desk.tokens.contains(token)) {
            return Jsons.obj("code", 401).toString();
        }
        if ("publish".equals(action)) {
            if ("6".equals(Jsons.str(m, "type"))) {
                desk.visitorMessage(userid, Jsons.str(m, "messageid"),
                        Jsons.str(m.getAsJsonObject("documentMessage"), "contentString"));
            }
            return Jsons.obj("code", 200).toString();
        }
        if ("pullmessage".equals(action)) {
            JsonArray data = new JsonArray();
            for (XnDesk.Frame f : desk.pull(userid, m.get("versionid").getAsLong())) {
                data.add(frameJson(f));
            }
            String content = Jsons.obj("maxVersion", desk.version(userid), "nextCheckInterval", CHECK_INTERVAL).toString();
            data.add(Jsons.obj("type", 8, "resultMessage", Jsons.obj("type", 67, "content", content)));
            return Jsons.obj("code", 200, "data", data).toString();
        }
        return null;
    }

    /** The agent's side. */
    private String agent(String action, JsonObject body) {
        if (action.equals("conversations")) {
            return state().toString();
        } else if (action.equals("reply")) {
            JsonObject m = desk.reply(body);
            if (body.has("card") && body.has("params")) {
                desk.cards.put(Jsons.str(body.getAsJsonObject("params"), "xn_cmtid"), body.getAsJsonObject("card"));
            }
            return m.toString();
        }
        Consumer<JsonObject> act = Map.<String, Consumer<JsonObject>>of("end", desk::end, "video", desk::video,
                "evaluate", desk::inviteEvaluation, "transfer", desk::transfer, "accept", desk::acceptTransfer,
                "page", desk::openPage, "hotbutton", desk::hotButton).get(action);
        if (act == null) {
            return null;
        }
        act.accept(body);
        return "{}";
    }

    /**
     * All the desk holds: conversations with their messages, video actions, transfers, pages and
     * hot button, each group's queue (login ids), the chats an agent takes, the IM log.
     */
    private JsonObject state() {
        JsonArray list = new JsonArray();
        for (XnDesk.Conversation c : desk.conversations.values()) {
            JsonArray messages = new JsonArray();
            for (JsonObject msg : c.messages) {
                messages.add(Jsons.obj("from", Jsons.str(msg, "username"), "userid", Jsons.str(msg, "userid"),
                        "usertype", Jsons.str(msg, "usertype"), "msgtype", Jsons.str(msg, "msgtype"), "message", Jsons.str(msg, "message"),
                        "url", Jsons.str(msg, "url")));
            }
            JsonArray video = new JsonArray();
            c.video.forEach(video::add);
            JsonArray transfers = new JsonArray();
            c.transfers.forEach(transfers::add);
            JsonArray pages = new JsonArray();
            c.pages.forEach(pages::add);
            list.add(Jsons.obj("converid", c.converid, "template", c.template.name, "waiter", c.agent.name,
                    "waitericon", desk.filesUrl + c.agent.icon(), "visitor", c.visitor.ntid, "loginid", c.visitor.loginid,
                    "open", c.open, "messages", messages, "video", video, "evaluation", c.evaluation,
                    "transfers", transfers, "pages", pages, "hot", c.hot));
        }
        JsonObject queues = new JsonObject();
        for (XnDesk.Template t : desk.templates.values()) {
            JsonArray queue = new JsonArray();
            t.queue.forEach(v -> queue.add(v.loginid));
            queues.add(t.name, queue);
        }
        JsonArray log = new JsonArray();
        desk.log.forEach(log::add);
        JsonArray trails = new JsonArray();
        desk.trails.forEach(trails::add);
        return Jsons.obj("conversations", list, "queues", queues, "chatsPerAgent", desk.chatsPerAgent,
                "log", log, "trails", trails);
    }

    /**
     * A visitor's file (multipart/form-data: "siteid", "userid" and the "file"), kept under a new
     * name; answered with its address, as NSDKMsgUtils.sendFileMsg reads it.
     */
    private String upload(String contentType, byte[] body) {
        // a form-data server: a multipart of another type is not parsed
        int at = contentType == null || !contentType.startsWith("multipart/form-data") ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            return Jsons.obj("code", 400, "message", "not multipart/form-data").toString();
        }
        byte[] boundary = ("--" + contentType.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        String name = null;
        byte[] data = null;
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] part = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head);
            if (m.find() && m.group(3) != null) {
                name = m.group(3);
                data = part;
            } else if (m.find(0)) {
                fields.put(m.group(1), new String(part, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (!desk.siteId.equals(fields.get("siteid")) || !desk.visitors.containsKey(fields.get("userid"))
                || data == null || data.length == 0) {
            return Jsons.obj("code", 400, "message", "no file of a visitor of this site").toString();
        }
        String kept = desk.nextId("f") + "_" + name.replaceAll("[^\\w.]", "_");
        desk.files.put(kept, data);
        String url = header() + "/files/" + kept;
        return Jsons.obj("code", 200, "data", Jsons.obj("url", url, "sourceurl", url, "size", data.length)).toString();
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException ignored) {
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws Exception {
        XnServer server = start();
        System.out.println("header " + server.header());
        System.out.println("mqtt " + server.brokerUrl());
        Thread.currentThread().join();
    }
}
