package ixnevio.sdk.utl;

import android.os.SystemClock;

public class CommonUtils {
    private static final long FAST_CLICK_MILLIS = 500;
    /**
     * 0 until the first tap is taken.
     */
    private static long lastClickTime;

    /**
     * True for a tap that comes within FAST_CLICK_MILLIS of the last tap taken. A dropped tap does
     * not move the window.
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = SystemClock.elapsedRealtime();
        long delta = time - lastClickTime;
        if (lastClickTime > 0 && delta >= 0 && delta < FAST_CLICK_MILLIS) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
