/*
 * Turns objects into JSON and back through one shared Gson instance, which is thread-safe; the
 * Type overload serves generic targets such as lists, whose element type a Class cannot carry.
 */
package kr.co.callalin.mdev.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class NXJsonUtil {

    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromObject(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
