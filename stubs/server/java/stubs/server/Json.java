/*
 * Part of the stand-in for the app's backend (HTTP JSON API + TCP message server), which is not
 * part of this project. Small JSON helpers over Gson shared by the HTTP and TCP sides.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Collection;

final class Json {

    private Json() {
    }

    /** An object from name, value, name, value ...; a null value is left out. */
    static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                json.add((String) pairs[i], of(pairs[i + 1]));
            }
        }
        return json;
    }

    static JsonArray arr(Collection<?> items) {
        JsonArray array = new JsonArray();
        for (Object item : items) {
            array.add(of(item));
        }
        return array;
    }

    static JsonElement of(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            return arr((Collection<?>) value);
        }
        return new JsonPrimitive(value.toString());
    }

    /** The parsed object, or null when the text is not a JSON object. */
    static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A scalar field as text; "" when absent, null or not a scalar. */
    static String str(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : "";
    }

    /** A numeric field (a number or numeric text; true counts as 1); 0 otherwise. */
    static long num(JsonObject json, String name) {
        JsonElement value = json == null ? null : json.get(name);
        if (value == null || !value.isJsonPrimitive()) {
            return 0;
        }
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean() ? 1 : 0;
        }
        try {
            return new java.math.BigDecimal(primitive.getAsString().trim()).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject json, String name) {
        return num(json, name) != 0 || "true".equals(str(json, name));
    }

    /**
     * The text with every non-ASCII character written as a JSON \\uXXXX escape: the app reads
     * HTTP replies with the platform's default charset, which need not be UTF-8 on a test JVM.
     */
    static String ascii(JsonElement json) {
        String text = json.toString();
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < 0x80) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
