/*
 * Gson helpers that share one Gson instance; parseObject returns null for null or empty input
 * instead of passing it to Gson.
 */
package com.lormevio.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T parseObject(String json, Class<T> clazz) {
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, clazz);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
