/*
 * Keeps one JSON record of device info in a private preferences file, under a single key. save
 * overwrites the record with the data text and an expiry time, get parses it back, and clear
 * removes it. get returns the record whether or not its expirationTime has passed.
 */
package com.ixnevio.gamecenter.utl.notch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存的设备信息：{"data": 服务器返回的 data 文本, "expirationTime": 过期时间毫秒}
 */
public class SharePreferencesUtil {
    private static final String FILE = "ixnevio_device_info";
    private static final String KEY = "device_info";

    public static void saveDeviceInfo(Context context, String data, long expirationTime) {
        JSONObject json = new JSONObject();
        try {
            // A null data leaves the name out, because JSONObject.put with a null value removes
            // the mapping.
            json.put("data", data);
            json.put("expirationTime", expirationTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // apply writes to disk in the background, and a read made straight after still sees the
        // new value from memory.
        prefs(context).edit().putString(KEY, json.toString()).apply();
    }

    /**
     * Null when nothing is stored or the stored text does not parse.
     */
    public static JSONObject getDeviceInfo(Context context) {
        String stored = prefs(context).getString(KEY, null);
        if (stored == null) {
            return null;
        }
        try {
            // Parsing fails on text that is not a JSON object, and the catch below then returns
            // null.
            return new JSONObject(stored);
        } catch (JSONException e) {
            return null;
        }
    }

    public static void clearDeviceInfo(Context context) {
        prefs(context).edit().remove(KEY).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
