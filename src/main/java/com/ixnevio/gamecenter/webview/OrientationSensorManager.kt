/*
 * Works out which way a landscape screen should face from accelerometer data and reports it
 * through a CallBack. getOrientation sets the one-shot flag and unregisters any earlier listener.
 * It then builds a main-looper Handler and an OrientationSensorListener around it, and registers
 * that listener. The listener posts messages, and the Handler maps each message's arg1 to a
 * requested screen orientation. The caller is expected to call releaseSensor once it has its
 * answer, as WebViewDialog does inside onSuccess.
 */
package com.ixnevio.gamecenter.webview

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import com.ixnevio.gamecenter.utl.SreenListener.OrientationSensorListener
import com.ixnevio.gamecenter.utl.YLog

/**
 * 重力感应器开关工具类
 */
class OrientationSensorManager {
    private var sm: SensorManager? = null
    private var sensor: Sensor? = null
    private var sensorListener: OrientationSensorListener? = null
    private lateinit var handler: Handler
    /**
     * Starts at -2 so the first portrait-mode message passes the < -1 check. After that it holds
     * the reported value, and getOrientation does not reset it.
     */
    private var orientationAngle = -2
    /**
     * getOrientation sets it and the first landscape-mode callback clears it, so in landscape
     * onSuccess fires once per getOrientation call.
     */
    private var alreadyCallback = false
    /**
     * Holds the last decided orientation. A landscape-mode value outside both ranges keeps it, so
     * the callback can report LANDSCAPE without any range having matched.
     */
    private var mOrientation = LANDSCAPE
    companion object {
        const val LANDSCAPE = "landscape"
        const val PORTRAIT = "portrait"
        const val REVERSE_LANDSCAPE = "reverse_landscape"
    }

    private fun initOrientationHandle(context : Activity, callBack: CallBack) {
        handler = Handler(context.mainLooper, Handler.Callback { msg ->
            if (msg.what == OrientationSensorListener.ROTATE_IN_REVERSE_MESSAGE) {
                val orientationValue = msg.arg1
                // 手机横屏方向，执行重力感应逻辑
                if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // Example: a value of 90 picks reverse landscape and 270 picks landscape,
                    // while 20 or 180 changes nothing and leaves mOrientation as before.
                    if (orientationValue in 46..134) {
                        context.requestedOrientation =
                            ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        mOrientation = REVERSE_LANDSCAPE
                    } else if ((orientationValue in 226..314) || orientationValue == OrientationSensorListener.ORIENTATION_UNKNOWN) {
                        context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        mOrientation = LANDSCAPE
                    }
                    // 保证只返回一次最新值
                    if (alreadyCallback) {
                        println("alreadyCallback：$alreadyCallback")
                        callBack.onSuccess(mOrientation)
                        alreadyCallback = false
                    }
                } else {
                    // 手机竖屏方向，执行直接旋转成竖屏逻辑
                    if (orientationAngle < -1) {
                        context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        mOrientation = PORTRAIT
                        // 只返回一次值
                        callBack.onSuccess(PORTRAIT)
                        orientationAngle = orientationValue
                    }
                }
                YLog.Log("OrientationSensorManager: $mOrientation")
            }
            // Every message is marked handled, including ones with other what values, which are
            // ignored.
            true
        })
        sm = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sm?.let {
            sensor = it.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        }
        sensorListener = OrientationSensorListener(handler)
    }

    fun getOrientation(mContext: Activity, callBack: CallBack) {
        alreadyCallback = true
        // Handler and listener are rebuilt on every call; the previous listener is unregistered first.
        releaseSensor()
        initOrientationHandle(mContext, callBack)
        sm?.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    fun releaseSensor() {
        // getOrientation leaves only its latest listener registered, and this unregisters it.
        sm?.unregisterListener(sensorListener)
    }

    interface CallBack {
        fun onSuccess(orientation: String)
    }
}
