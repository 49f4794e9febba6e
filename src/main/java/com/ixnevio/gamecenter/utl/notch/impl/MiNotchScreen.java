/*
 * Detects the notch from a system property that equals "1", and opens the notch area by calling
 * Window.addExtraFlags through reflection. The notch size comes from framework dimension resources
 * and is made into a centred rectangle by HuaweiNotchScreen.centeredNotch. Every failure path
 * reports null or the exception's text.
 */
package com.ixnevio.gamecenter.utl.notch.impl;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Window;

import com.ixnevio.gamecenter.utl.notch.INotchScreen;
import com.ixnevio.gamecenter.utl.notch.utils.RomUtils;

import java.util.Collections;

import ixnevio.sdk.listener.CallBack;

/**
 * 小米：系统属性 ro.miui.notch，系统尺寸 notch_width / notch_height，Window.addExtraFlags
 */
public class MiNotchScreen implements INotchScreen {
    /**
     * 竖屏和横屏都使用刘海区域
     */
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    @Override
    public boolean hasNotch(Activity activity) {
        // A missing or unreadable property reads as "", which counts as no notch.
        return "1".equals(RomUtils.getSystemProperty("ro.miui.notch"));
    }

    @Override
    public void setDisplayInNotch(Activity activity, CallBack callBack) {
        try {
            // The method is not public API, so it is looked up by reflection. Where it is absent,
            // the callback gets the exception text.
            Window.class.getMethod("addExtraFlags", int.class).invoke(activity.getWindow(), FLAG_NOTCH);
            callBack.callBack("open_notch_success");
        } catch (Exception e) {
            callBack.callBack(e.toString());
        }
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        Resources res = activity.getResources();
        int widthId = res.getIdentifier("notch_width", "dimen", "android");
        int heightId = res.getIdentifier("notch_height", "dimen", "android");
        // getIdentifier returns 0 for a resource that does not exist, so both ids must be positive
        // before any size is read.
        if (widthId > 0 && heightId > 0) {
            callback.onResult(Collections.singletonList(HuaweiNotchScreen.centeredNotch(activity,
                    res.getDimensionPixelSize(widthId), res.getDimensionPixelSize(heightId))));
        } else {
            callback.onResult(null);
        }
    }
}
