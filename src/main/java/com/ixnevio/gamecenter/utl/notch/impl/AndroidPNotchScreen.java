/*
 * Uses the platform cutout API. A DisplayCutout in the decor view's root insets is the notch test,
 * its bounding rectangles are the notch area, and the short-edges cutout mode lets the window draw
 * into it. Insets exist only once the window is attached, so calls made earlier report no notch.
 */
package com.ixnevio.gamecenter.utl.notch.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ixnevio.gamecenter.utl.notch.INotchScreen;

import ixnevio.sdk.listener.CallBack;

/**
 * Android 9 及以上：窗口的 DisplayCutout
 */
@TargetApi(Build.VERSION_CODES.P)
public class AndroidPNotchScreen implements INotchScreen {

    @Override
    public boolean hasNotch(Activity activity) {
        return getCutout(activity) != null;
    }

    @Override
    public void setDisplayInNotch(Activity activity, CallBack callBack) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Short-edges mode lets content extend into a cutout on a short edge, in portrait and in
        // landscape.
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        // The edited attributes have to be set back on the window before the change takes effect.
        activity.getWindow().setAttributes(lp);
        callBack.callBack("open_notch_success");
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        DisplayCutout cutout = getCutout(activity);
        // With no cutout the callback gets null, not an empty list.
        callback.onResult(cutout == null ? null : cutout.getBoundingRects());
    }

    /**
     * Null while the window is not attached, or when the display has no cutout.
     */
    private static DisplayCutout getCutout(Activity activity) {
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
