/*
 * Follows the accelerometer to flip a landscape activity between normal and reverse landscape,
 * tracking which side the notch is on. onStartNotchScreen builds a Handler, gets the
 * accelerometer, and creates an OrientationSensorListener that posts each computed angle to that
 * handler. It then registers the listener. The handler sets the requested orientation, records
 * "left" or "right" in m_notchLocation, and reports that value once per start through
 * HandlerCallBack. onCloseNotchScreen unregisters the listener. All state is static, so each start
 * replaces the handler, sensor and listener.
 */
package com.ixnevio.gamecenter.utl.SreenListener;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class HandlerUtils {

    private static String m_notchLocation = "left";
    private static boolean needCallback = false;

    private static SensorManager sm;
    private static Sensor sensor;
    private static OrientationSensorListener listener;


    private static Handler handler;

    private static void initNotchScreen(final Activity context, final HandlerCallBack handlerCallBack) {
        Log.d("ixnevio", "initNotchScreen handleMessage handler");
        // The no-argument Handler binds to the calling thread's Looper, so onStartNotchScreen must
        // run on a thread that has one, such as the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Log.d("ixnevio", "initNotchScreen handleMessage msg: " + msg);
                if (msg.what == OrientationSensorListener.ROTATE_IN_REVERSE_MESSAGE) {
                    int orientation = msg.arg1;
                    // Example: 90 gives reverse landscape with the notch on the right; 270, or an
                    // unknown reading of -1, gives landscape with the notch on the left. Angles
                    // such as 0, 180 or exactly 45 change nothing.
                    if (orientation > 45 && orientation < 135) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        m_notchLocation = "right";
                    }else if ((orientation > 225 && orientation < 315)||orientation == OrientationSensorListener.ORIENTATION_UNKNOWN) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        m_notchLocation = "left";
                    }
                    // Fires only for the first message after a start. If that reading falls
                    // outside both ranges, it reports the previous location, which starts as
                    // "left".
                    if(needCallback){
                        System.out.println("needCallback："+needCallback);
                        handlerCallBack.successCallBack(m_notchLocation);
                        needCallback = false;
                    }
                    System.out.println("sendMessageToUnityPlayer："+m_notchLocation);
                }
                super.handleMessage(msg);
            }
        };
        Log.d("ixnevio", "initNotchScreen handleMessage handler1");
        sm = (SensorManager) context.getSystemService(Activity.SENSOR_SERVICE);
        sensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        listener = new OrientationSensorListener(handler);
    }

    public static void onStartNotchScreen(Activity activity,HandlerCallBack handlerCallBack) {
        Log.d("ixnevio", "ykOpenNotchScreen onStartNotchScreen");
        initNotchScreen(activity,handlerCallBack);
        // Set before registering the listener, so the first sensor reading triggers the callback.
        needCallback = true;
        sm.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI);
    }

    public static void onCloseNotchScreen() {
        // Requires a prior onStartNotchScreen, because that is where sm and listener are assigned.
        sm.unregisterListener(listener);
    }
}
