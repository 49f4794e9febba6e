/*
 * Turns JSON text into an object of a given class, using one shared Gson instance.
 */
package ixnevio.sdk.utl;

import com.google.gson.Gson;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static <T> T json2bean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
