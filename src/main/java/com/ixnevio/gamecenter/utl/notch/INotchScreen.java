/*
 * Hides per-device notch handling behind three calls: a synchronous yes/no check, a request to lay
 * the window over the notch, and a query for the notch rectangles. The last two answer through
 * callbacks, and each implementation in this package calls them before returning.
 */
package com.ixnevio.gamecenter.utl.notch;

import android.app.Activity;
import android.graphics.Rect;

import java.util.List;

import ixnevio.sdk.listener.CallBack;

/**
 * 刘海屏接口，每个厂商一种实现
 */
public interface INotchScreen {

    boolean hasNotch(Activity activity);

    /**
     * 让窗口延伸到刘海区域，完成后通过 CallBack 回报
     */
    void setDisplayInNotch(Activity activity, CallBack callBack);

    /**
     * 刘海区域，以屏幕像素计
     */
    void getNotchRect(Activity activity, NotchSizeCallback callback);

    /**
     * A null list stands for no notch found or no readable size.
     */
    interface NotchSizeCallback {
        void onResult(List<Rect> notchRects);
    }

    interface NotchScreenCallback {
        void onResult(NotchScreenInfo notchScreenInfo);
    }

    interface NotchScreenDetailInfoCallback {
        void onDetailResult(NotchScreenInfo notchScreenInfo, int width, int height, String location, String locationDetail);
    }

    /**
     * A mutable holder that pairs the yes/no answer with the rectangles, for the two callbacks
     * above.
     */
    class NotchScreenInfo {
        public boolean hasNotch;
        public List<Rect> notchRects;
    }
}
