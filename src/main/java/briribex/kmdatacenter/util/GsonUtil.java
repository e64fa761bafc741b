/*
 * Wraps one shared Gson instance in static helpers that turn objects into JSON and JSON into a
 * bean or a list.
 */
package briribex.kmdatacenter.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Shared Gson conversions. Bad or empty JSON gives null instead of throwing.
 */
public class GsonUtil {

    /**
     * Gson is thread-safe, so one instance serves all calls. Its defaults keep field names as keys
     * and omit null fields on output.
     */
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static String objectToJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Use this form for generic values such as List<PricingsBean>, whose element type is lost to
     * erasure in the one-argument overload.
     */
    public static String objectToJson(Object object, Type type) {
        return GSON.toJson(object, type);
    }

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Pass a full generic type, e.g. new TypeToken<List<PricingsBean>>(){}.getType(). With
     * List.class the elements arrive as maps, not beans.
     */
    public static <T> List<T> jsonToList(String json, Type listType) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, listType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
