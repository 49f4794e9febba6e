/*
 * Keeps one lazily created, process-wide list of IActivityCallback listeners and passes each
 * activity result to every listener in the order they were added. Adding and removing swap in a
 * changed copy of the list, so a loop in onActivityResult keeps walking the list it started with
 * even if a listener registers or unregisters during dispatch.
 */
package com.ixnevio.gamecenter.webview;

import android.content.Intent;

import java.util.ArrayList;

public class ActivityCallbackUtil {
    public static ActivityCallbackUtil instance;
    private ArrayList<IActivityCallback> mActivityCallbacks = new ArrayList<>(2);

    private ActivityCallbackUtil() {
    }

    public static ActivityCallbackUtil getInstance() {
        if (instance == null) {
            instance = new ActivityCallbackUtil();
        }
        return instance;
    }

    public void setActivityCallback(IActivityCallback activityCallback) {
        // Null and already-present listeners (by equals) are skipped, so a listener gets each
        // result once.
        if (!mActivityCallbacks.contains(activityCallback)&&activityCallback!=null) {
            ArrayList<IActivityCallback> copy = new ArrayList<>(mActivityCallbacks);
            copy.add(activityCallback);
            mActivityCallbacks = copy;
        }
    }

    public void removeActivityCallback(IActivityCallback activityCallback) {
        // Copy-on-write, as in setActivityCallback.
        ArrayList<IActivityCallback> copy = new ArrayList<>(mActivityCallbacks);
        copy.remove(activityCallback);
        mActivityCallbacks = copy;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(mActivityCallbacks==null)
            return;
        for(IActivityCallback item : mActivityCallbacks){
            item.onActivityResult(requestCode,resultCode,data);
        }
    }
}
