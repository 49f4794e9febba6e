/*
 * Reaches vendor-only classes through reflection, so the class still loads on devices that lack
 * them. HwNotchSizeUtil gives the notch test and the notch size, and LayoutParamsEx adds a flag to
 * the window attributes. Any reflection failure turns into false, an error string, or a null list.
 * centeredNotch turns a width and a depth into a screen rectangle, and MiNotchScreen uses it as
 * well.
 */
package com.ixnevio.gamecenter.utl.notch.impl;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixnevio.gamecenter.utl.ScreenUtil;
import com.ixnevio.gamecenter.utl.notch.INotchScreen;

import java.util.Collections;

import ixnevio.sdk.listener.CallBack;

/**
 * 华为：com.huawei.android.util.HwNotchSizeUtil 与 LayoutParamsEx，其他设备上没有这些类，答无刘海
 */
public class HuaweiNotchScreen implements INotchScreen {
    /**
     * LayoutParamsEx 的 FLAG_NOTCH_SUPPORT
     */
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    @Override
    public boolean hasNotch(Activity activity) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The static method is invoked with a null target. A null result fails to unbox,
            // throws, and is caught here as false.
            return (Boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setDisplayInNotch(Activity activity, CallBack callBack) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Class<?> exClass = Class.forName("com.huawei.android.view.LayoutParamsEx");
            // The wrapper is given lp itself, and lp is what gets written back two lines below.
            Object ex = exClass.getConstructor(WindowManager.LayoutParams.class).newInstance(lp);
            exClass.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            activity.getWindow().setAttributes(lp);
            callBack.callBack("open_notch_success");
        } catch (Exception e) {
            // On failure the caller gets the exception's text in place of the success marker.
            callBack.callBack(e.toString());
        }
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        try {
            Class<?> util = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The first two entries are read as width and height. An array shorter than two
            // throws, and the catch reports null.
            int[] size = (int[]) util.getMethod("getNotchSize").invoke(null);
            callback.onResult(Collections.singletonList(centeredNotch(activity, size[0], size[1])));
        } catch (Exception e) {
            callback.onResult(null);
        }
    }

    /**
     * A notch of the given width and depth in the middle of the top edge, on the left edge in
     * landscape, in screen pixels.
     */
    static Rect centeredNotch(Activity activity, int width, int depth) {
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics include the system bars, so the rectangle is measured in full-screen
        // pixels.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // In portrait the notch is centred on the top edge. With a 1080-pixel-wide screen and a
        // 200×80 notch, left = (1080 − 200) / 2 = 440, which gives Rect(440, 0, 640, 80).
        if (ScreenUtil.isPortrait(activity)) {
            int left = (dm.widthPixels - width) / 2;
            return new Rect(left, 0, left + width, depth);
        }
        // In landscape the notch width runs down the left edge, centred on the height. With a
        // height of 1080, the same 200×80 notch gives Rect(0, 440, 80, 640).
        int top = (dm.heightPixels - width) / 2;
        return new Rect(0, top, depth, top + width);
    }
}
