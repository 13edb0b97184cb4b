/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. The HTTP side: POST doc/<path>.json with a JSON body, answered with
 * {"rc","msg","data"} (data a plain object). It checks each body's sign (RequestSign) and, on
 * session paths, the session id in the Authorization header (rc -1 when unknown or dropped).
 * doc/app/upload_file.json takes the base params as JSON text, one '|' byte and the file, with
 * the session in "Cookie: JSESSIONID=" (head pictures, types 1 and 2, also come before any
 * session, from the register screen); files/<name> serves what was uploaded. Any other GET is a
 * browser's: an H5 page the app names (ApiRoutes.page) or a short link (s/<code>), or one to a
 * platform's open API, as <host>/<path> (api.weixin.qq.com, api.weibo.com, graph.qq.com), which
 * the test host routes here.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class HttpDispatch implements HttpHandler {

    private final BackendState state;
    private final ApiRoutes routes;
    private final RequestSign sign;
    private final String baseUrl;

    HttpDispatch(BackendState state, ApiRoutes routes, RequestSign sign, String baseUrl) {
        this.state = state;
        this.routes = routes;
        this.sign = sign;
        this.baseUrl = baseUrl;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/files/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] file;
                synchronized (state) {
                    file = state.files.get(path.substring("/files/".length()));
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if ("GET".equals(exchange.getRequestMethod())) {
                page(exchange, path.substring(1), exchange.getRequestURI().getRawQuery());
            } else if (!"POST".equals(exchange.getRequestMethod()) || !path.startsWith("/doc/")
                    || !path.endsWith(".json")) {
                send(exchange, 404, new byte[0]);
            } else {
                String api = path.substring("/doc/".length(), path.length() - ".json".length());
                JsonObject reply;
                synchronized (state) {
                    if (api.equals("app/upload_file")) {
                        reply = upload(body, exchange.getRequestHeaders().getFirst("Cookie"));
                    } else if (routes.isOpen(api) || routes.isSession(api)) {
                        reply = call(api, body, exchange.getRequestHeaders().getFirst("Authorization"));
                    } else {
                        reply = null;
                    }
                }
                if (reply == null) {
                    send(exchange, 404, new byte[0]);
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                    send(exchange, 200, Json.ascii(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** An H5 page as a browser asks for it, or s/<code>, a short link, sent on to its long url. */
    private void page(HttpExchange exchange, String path, String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        String html;
        String longUrl;
        synchronized (state) {
            html = routes.page(path, query);
            longUrl = path.startsWith("s/") ? routes.longUrl(path.substring(2)) : null;
        }
        if (longUrl != null) {
            exchange.getResponseHeaders().set("Location", longUrl);
            send(exchange, 302, new byte[0]);
        } else if (html == null) {
            send(exchange, 404, new byte[0]);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
            send(exchange, 200, html.getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject call(String api, byte[] raw, String sid) {
        JsonObject body = Json.parse(new String(raw, StandardCharsets.UTF_8));
        if (body == null) {
            return reply(ApiRoutes.RC_FAIL, "请求格式错误", null);
        }
        if (!sign.check(body)) {
            return reply(ApiRoutes.RC_SIGN, "签名错误", null);
        }
        long uid = 0;
        if (!routes.isOpen(api)) {
            uid = state.uidOf(sid);
            if (uid == 0) {
                return reply(ApiRoutes.RC_SESSION, "登录已过期，请重新登录", null);
            }
        }
        return answer(api, new ApiRoutes.Call(body, sid, uid));
    }

    private JsonObject answer(String api, ApiRoutes.Call call) {
        try {
            return reply(ApiRoutes.RC_OK, "", routes.answer(api, call));
        } catch (ApiRoutes.Refusal refusal) {
            return reply(refusal.rc, refusal.getMessage(), null);
        }
    }

    private static JsonObject reply(int rc, String msg, JsonObject data) {
        return Json.obj("rc", rc, "msg", msg, "data", data == null ? new JsonObject() : data);
    }

    private JsonObject upload(byte[] raw, String cookie) {
        int end = jsonEnd(raw);
        if (end < 0 || end >= raw.length || raw[end] != '|') {
            return reply(ApiRoutes.RC_FAIL, "请求格式错误", null);
        }
        JsonObject params = Json.parse(new String(raw, 0, end, StandardCharsets.UTF_8));
        if (params == null) {
            return reply(ApiRoutes.RC_FAIL, "请求格式错误", null);
        }
        String sid = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("JSESSIONID=")) {
                    sid = part.trim().substring("JSESSIONID=".length());
                }
            }
        }
        long type = Json.num(params, "type");
        if (state.uidOf(sid) == 0 && (sid != null || (type != 1 && type != 2))) {
            return reply(ApiRoutes.RC_SESSION, "登录已过期，请重新登录", null);
        }
        long id = state.nextId();
        String name = id + "-" + Json.str(params, "name").replaceAll("[^A-Za-z0-9._-]", "_");
        byte[] file = Arrays.copyOfRange(raw, end + 1, raw.length);
        // A chat picture's address carries its width and height, a voice note's its length in ms
        // (the chat reads them back from the address, AppRouter.parse*Number).
        if (type == 4) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file));
                if (image != null) {
                    name = id + "_" + image.getWidth() + "_" + image.getHeight() + "_chat.jpg";
                }
            } catch (IOException e) {
                // not a picture: kept under its plain name
            }
        } else if (type == 5) {
            name = id + "_" + amrMillis(file) + ".amr";
        }
        state.files.put(name, file);
        return reply(ApiRoutes.RC_OK, "", Json.obj("url", baseUrl + "files/" + name));
    }

    /** Bytes of an AMR-NB frame by its type (header included); 0 for a type that has no frames. */
    private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 0, 0, 0, 0, 0, 0, 1};

    /** The length of an AMR-NB file ("#!AMR\n", then 20 ms frames), in ms. */
    static long amrMillis(byte[] amr) {
        int frames = 0;
        for (int i = 6; i < amr.length && AMR_FRAME[(amr[i] >> 3) & 0x0f] > 0; i += AMR_FRAME[(amr[i] >> 3) & 0x0f]) {
            frames++;
        }
        return frames * 20L;
    }

    /** The index just past the JSON object that starts the bytes, or -1. */
    private static int jsonEnd(byte[] raw) {
        int depth = 0;
        boolean inString = false;
        for (int i = 0; i < raw.length; i++) {
            byte b = raw[i];
            if (inString) {
                if (b == '\\') {
                    i++;
                } else if (b == '"') {
                    inString = false;
                }
            } else if (b == '"') {
                inString = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
