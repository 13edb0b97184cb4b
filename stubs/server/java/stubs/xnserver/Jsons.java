/*
 * Part of the stand-in for the customer-service SDK's servers (cn.xiaoneng), which are not part of
 * this project: small JSON helpers over Gson.
 */
package stubs.xnserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class Jsons {

    private Jsons() {
    }

    /** The parsed object, or an empty one when the text is not a JSON object. */
    static JsonObject parse(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    /** A member as text ("" when absent or null). */
    static String str(JsonObject json, String name) {
        JsonElement e = json.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof JsonElement) {
                json.add((String) pairs[i], (JsonElement) v);
            } else if (v instanceof Number) {
                json.addProperty((String) pairs[i], (Number) v);
            } else if (v instanceof Boolean) {
                json.addProperty((String) pairs[i], (Boolean) v);
            } else if (v != null) {
                json.addProperty((String) pairs[i], v.toString());
            }
        }
        return json;
    }
}
