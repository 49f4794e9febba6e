/*
 * Identifies the device maker by comparing fixed names, ignoring case, with Build.MANUFACTURER or
 * Build.BRAND. It also reads hidden system properties through reflection.
 */
package com.ixnevio.gamecenter.utl.notch.utils;

import android.os.Build;

/**
 * 按 Build 的厂商判断 ROM
 */
public class RomUtils {

    public static boolean isHuawei() {
        // Either of the two names counts as a match.
        return is("huawei") || is("honor");
    }

    public static boolean isOppo() {
        return is("oppo");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isXiaomi() {
        return is("xiaomi");
    }

    /**
     * A system property read through android.os.SystemProperties, or "" where it can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // The second argument is the default, so a key that is not set also gives "".
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean is(String maker) {
        // equalsIgnoreCase is called on the constant, so a null Build field gives false instead of
        // throwing.
        return maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND);
    }
}
