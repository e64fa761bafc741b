/*
 * A singleton wrapper over Android SharedPreferences in which every call names its preference file
 * and key and opens that file through the given Context. The put methods write with commit(), a
 * synchronous write that blocks until the value is on disk. Getters return fixed defaults when a
 * key is missing: 0 for int and long, "" for String. Maps are saved as JSON strings through a
 * shared Gson instance that skips fields declared as Lock.
 */
package com.briribex.pdfreader.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.locks.Lock;

public class PrefsHelper {

    private static PrefsHelper instance;

    /**
     * The Gson field is set only here, so putMap and getMap depend on getInstance having run at
     * least once.
     */
    public static PrefsHelper getInstance() {
        if(instance == null) instance = new PrefsHelper();
        if(gson == null) gson = new GsonBuilder().setExclusionStrategies(new LockFieldExclusion()).create();
        return instance;
    }

    public void putInt2(Context context, String prefName, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // The boolean returned by commit() is dropped here and in the other put*2 methods, so a
        // failed write is not reported to callers.
        preferences.edit().putInt(key, value).commit();
    }

    public int getInt2(Context context, String prefName, String key) {
        return getIntWithDefault(context, prefName, key, 0);
    }

    public int getIntWithDefault(Context context, String prefName, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public void putFloat2(Context context, String prefName, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        preferences.edit().putFloat(key, value).commit();
    }

    public float getFloatWithDefault(Context context, String prefName, String key, float defValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defValue);
    }

    public void putBoolean2(Context context, String prefName, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanWithDefault(Context context, String prefName, String key, boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public void putLong2(Context context, String prefName, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        preferences.edit().putLong(key, value).commit();
    }

    public long getLong2(Context context, String prefName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public void putString2(Context context, String prefName, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        preferences.edit().putString(key, value).commit();
    }

    public String getString2(Context context, String prefName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    // gson instance
    private static Gson gson;

    /**
     * A null map returns false without writing, so an earlier stored value under the key stays in
     * place. Otherwise the result is whatever commit() reports.
     */
    public <E> boolean putMap(Context context, String prefName, String key, Map<?, ?> map) {
        if(map == null) return false;
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        Type type = new TypeToken<Map<?, ?>>(){}.getType();
        String mapStr = gson.toJson(map, type);
        return preferences.edit().putString(key, mapStr).commit();
    }

    /**
     * A JSON object comes back as a generic Map. A missing key parses the empty default string,
     * which Gson turns into null.
     */
    public <E> Map<?, ?> getMap(Context context, String prefName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String mapStr = preferences.getString(key, "");
        Type type = new TypeToken<Map<?, ?>>(){}.getType();
        Map<?, ?> map = gson.fromJson(mapStr, type);
        return map;
    }

    private static class LockFieldExclusion implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // The check compares the declared type with ==, so only fields typed exactly as Lock
            // are skipped; a field declared as a Lock implementation is still serialized.
            return f.getDeclaredClass() == Lock.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }

}
