/*
 * Writes debug-level log lines under one fixed tag.
 */
package com.ixnevio.gamecenter.utl;

public class YLog {
    private static final String TAG = "ixnevio";

    public static void Log(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
