package app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;

/**
 * Gson helpers for the JSON texts the game hands in and the server sends back.
 */
public class GsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /**
     * The value of the named field of a JSON object, as a String (a number or boolean gives its
     * text), or null when the field is missing. type 0 is the String form, the only one asked for.
     */
    public static Object getValue(String json, String key, int type) {
        JsonElement value = JsonParser.parseString(json).getAsJsonObject().get(key);
        if (value == null || value.isJsonNull()) return null;
        return value.getAsString();
    }
}
