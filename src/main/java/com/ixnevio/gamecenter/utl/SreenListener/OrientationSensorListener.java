/*
 * Turns accelerometer readings into a device rotation angle in whole degrees from 0 to 359, or
 * ORIENTATION_UNKNOWN when the device lies too flat. It posts every reading to the given handler
 * as a message: what is ROTATE_IN_REVERSE_MESSAGE, arg1 is the angle, and arg2 is 0.
 */
package com.ixnevio.gamecenter.utl.SreenListener;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.util.Log;

public class OrientationSensorListener implements SensorEventListener {

    /**
     * HandlerUtils treats this value as normal landscape.
     */
    public static final int ORIENTATION_UNKNOWN = -1;

    private final static int DATA_X = 0;
    private final static int DATA_Y = 1;
    private final static int DATA_Z = 2;
    public final static int ROTATE_IN_REVERSE_MESSAGE = 888;

    private Handler rotateHandler;


    public OrientationSensorListener(Handler rotateHandler) {
        this.rotateHandler = rotateHandler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("ixnevio", "OrientationSensorListener onSensorChanged...");
        float[] values = event.values;

        int orientation = ORIENTATION_UNKNOWN;
        float X = -values[DATA_X];
        float Y = -values[DATA_Y];
        float Z = -values[DATA_Z];
        // Squared length of the gravity vector in the screen plane; the square root is never
        // needed because the test compares squares.
        float magnitude = X * X + Y * Y;
        // Don't trust the angle if the magnitude is small compared to the z value
        if (magnitude * 4 >= Z * Z) {
            // Degrees per radian, that is 180 / pi.
            float OneEightyOverPi = 57.29577957855f;
            float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
            // Example: upright portrait reads x=0, y=9.8, so atan2(9.8, 0) is 90 and the
            // orientation is 0. Landscape reads x=9.8, y=0, so atan2(0, -9.8) is 180, the
            // orientation is -90, and it normalizes to 270.
            orientation = 90 - Math.round(angle);
            // normalize to 0 - 359 range
            while (orientation >= 360) {
                orientation -= 360;
            }
            while (orientation < 0) {
                orientation += 360;
            }
        }
        if (rotateHandler != null) {
            // Sent on every sensor event, including unknown readings.
            rotateHandler.obtainMessage(OrientationSensorListener.ROTATE_IN_REVERSE_MESSAGE, orientation, 0).sendToTarget();
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        /* do nothing */
    }
}
