/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. Checks the "sign" of a request body the way unnamed.ApiClient makes it,
 * with the HTTP key from the setting the native-library stand-in (stubs/jni/butterfly_jni.c)
 * reads: the environment variable BUTTERFLY_HTTP_KEY, else a BUTTERFLY_HTTP_KEY=value line in the
 * file named by the system property butterfly.keys.file, else its local test value.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public final class RequestSign {

    private static final String KEY_NAME = "BUTTERFLY_HTTP_KEY";
    private static final String DEFAULT_KEY = "local-test-key16";

    private final String key;

    public RequestSign(String key) {
        this.key = key;
    }

    /** The key from the shared setting, looked up in the same order as the native stand-in. */
    public static String configuredKey() {
        String value = System.getenv(KEY_NAME);
        if (value != null && !value.isEmpty()) {
            return value;
        }
        String file = System.getProperty("butterfly.keys.file");
        if (file != null) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith(KEY_NAME + "=")) {
                        return line.substring(KEY_NAME.length() + 1);
                    }
                }
            } catch (IOException e) {
                // an unreadable file counts as absent, as in the native stand-in
            }
        }
        return DEFAULT_KEY;
    }

    boolean check(JsonObject body) {
        return Json.str(body, "sign").equals(sign(body));
    }

    /**
     * MD5 hex of "secret_key=K" + k=v of every scalar field but "sign", in key order, +
     * "secret_key=K"; booleans count as 1 or 0, numbers as written.
     */
    public String sign(JsonObject body) {
        Map<String, String> params = new TreeMap<>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            JsonElement value = entry.getValue();
            if (entry.getKey().equals("sign") || value.isJsonObject() || value.isJsonArray()) {
                continue;
            }
            String text;
            if (value.isJsonNull()) {
                text = "null";
            } else if (value.getAsJsonPrimitive().isBoolean()) {
                text = value.getAsBoolean() ? "1" : "0";
            } else {
                text = value.getAsString();
            }
            params.put(entry.getKey(), text);
        }
        StringBuilder sb = new StringBuilder("secret_key=").append(key);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append("secret_key=").append(key);
        return md5(sb.toString());
    }

    private static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
