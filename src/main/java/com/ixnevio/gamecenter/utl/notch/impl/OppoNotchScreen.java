/*
 * Checks a vendor system feature for the notch, and parses the notch rectangle from a system
 * property that holds two corners. Opening the notch changes nothing on the window, so success is
 * reported at once.
 */
package com.ixnevio.gamecenter.utl.notch.impl;

import android.app.Activity;
import android.graphics.Rect;

import com.ixnevio.gamecenter.utl.notch.INotchScreen;
import com.ixnevio.gamecenter.utl.notch.utils.RomUtils;

import java.util.Collections;

import ixnevio.sdk.listener.CallBack;

/**
 * OPPO：系统特性 com.oppo.feature.screen.heteromorphism，刘海坐标在系统属性 ro.oppo.screen.heteromorphism，
 * 形如 "378,0:702,80"（左上角:右下角）
 */
public class OppoNotchScreen implements INotchScreen {

    @Override
    public boolean hasNotch(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * ColorOS lets full-screen windows into the notch by itself, so there is nothing to set.
     */
    @Override
    public void setDisplayInNotch(Activity activity, CallBack callBack) {
        callBack.callBack("open_notch_success");
    }

    @Override
    public void getNotchRect(Activity activity, NotchSizeCallback callback) {
        // Splitting on a comma or a colon must give exactly four numbers, in the order left, top,
        // right, bottom. An unreadable property comes back as "", which splits into one element
        // and reports null.
        String[] corners = RomUtils.getSystemProperty("ro.oppo.screen.heteromorphism").split("[,:]");
        if (corners.length != 4) {
            callback.onResult(null);
            return;
        }
        try {
            // Each part is trimmed, so "378, 0 : 702, 80" still parses. Any part that is not a
            // number reports null.
            callback.onResult(Collections.singletonList(new Rect(Integer.parseInt(corners[0].trim()),
                    Integer.parseInt(corners[1].trim()), Integer.parseInt(corners[2].trim()),
                    Integer.parseInt(corners[3].trim()))));
        } catch (NumberFormatException e) {
            callback.onResult(null);
        }
    }
}
