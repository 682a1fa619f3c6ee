// Stands in for RxHttp's JSON helper (http.client.util.JsonUtil), over Gson.
package http.client.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object value) {
        return GSON.toJson(value);
    }
}
