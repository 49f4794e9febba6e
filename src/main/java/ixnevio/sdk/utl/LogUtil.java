/*
 * Writes verbose and error log lines under one shared tag.
 */
package ixnevio.sdk.utl;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "ixnevio";

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
