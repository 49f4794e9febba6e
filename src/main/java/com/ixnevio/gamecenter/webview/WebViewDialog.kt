/*
 * Shows a web page in a Dialog whose size and facing come from a WebViewDialogConfig. The
 * constructor sets the window flags. onCreate inflates the layout, wires up the FastWebViewX, then
 * fixes orientation in initView and window and view sizes in initSizeMode, and show loads the URL
 * after the dialog has been created. When device orientation and content orientation differ,
 * applySize swaps the web view's width and height, and the sensor callback in initView rotates the
 * view by 90 degrees so it fills the window. initView saves the activity's requested orientation
 * and onStop puts it back.
 */
package com.ixnevio.gamecenter.webview

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import ixnevio.sdk.utl.ResourceUtils
import com.ixnevio.gamecenter.utl.ScreenUtil
import com.ixnevio.gamecenter.utl.YLog
import com.ixnevio.gamecenter.webview.OrientationSensorManager.Companion.LANDSCAPE
import com.ixnevio.gamecenter.webview.OrientationSensorManager.Companion.REVERSE_LANDSCAPE

/**
 * 拉起webView弹窗
 */
class WebViewDialog(
    private val mContext: Activity,
    private val config: WebViewDialogConfig
) : Dialog(mContext, ResourceUtils.getStyleId(mContext, "fast_mixsdk_custom_dialog_fullScreen")) {

    private lateinit var fastWebView: FastWebViewX

    // 弹窗打开前页面请求的方向，关闭时恢复
    private var screenOrientation: Int = 0
    /**
     * The sensor callback writes this value, and it picks the sign of the rotation when a portrait
     * page sits on a landscape screen.
     */
    private var sensorOrientation: String = LANDSCAPE

    init {
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ResourceUtils.getLayoutId(mContext, "fast_mixsdk_dialog_cus_webview"))
        fastWebView = findViewById(ResourceUtils.getId(mContext, "fast_mixsdk_view_fastwebview"))
        fastWebView.setUIConfig(config.tittle, config.isNeedShowBar, WebViewDialogConfig.getBtns(config.displayBtns))
        fastWebView.setEventListener(bindEventListener())
        initView()
        initSizeMode()
    }

    override fun show() {
        // super.show() runs onCreate on the first show, which initializes the lateinit fastWebView
        // before loadUrl uses it.
        super.show()
        YLog.Log("showDialog: ${window?.decorView?.layoutParams?.width}, ${window?.decorView?.layoutParams?.height}")
        fastWebView.loadUrl(config.url)
    }

    private fun initView() {
        window?.decorView?.setOnSystemUiVisibilityChangeListener {
            window?.decorView?.systemUiVisibility = 5894
        }
        // This is saved before any change below so that onStop can restore what the activity had
        // asked for.
        this.screenOrientation = mContext.requestedOrientation
        // 模态webview 默认与内容视图方向保持一致 非模态webview根据重力感应确定方向
        if (config.isModal) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            } else {
                mContext.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            val sensorManager = OrientationSensorManager()
            // The sensor answer arrives later on the main looper, after initSizeMode has already
            // swapped the web view's dimensions. This callback only adds the matching rotation.
            sensorManager.getOrientation(mContext, object : OrientationSensorManager.CallBack {
                override fun onSuccess(orientation: String) {
                    sensorOrientation = orientation
                    YLog.Log("sensor: $orientation")
                    // The sensor is released on the first answer, so the rotation is set once and
                    // does not follow later tilting.
                    sensorManager.releaseSensor()
                    val configuration = mContext.resources.configuration
                    // Example: a landscape screen with portrait content gives 90 when the sensor
                    // reports REVERSE_LANDSCAPE and -90 when it reports LANDSCAPE. Matching
                    // orientations leave the rotation untouched.
                    if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // 横屏时页面旋转，反向横屏时旋转90度，其余旋转-90度
                        fastWebView.rotation = when (sensorOrientation) {
                            LANDSCAPE -> -90f
                            REVERSE_LANDSCAPE -> 90f
                            else -> -90f
                        }
                    } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // 竖屏时页面旋转90度
                        fastWebView.rotation = 90f
                    }
                    YLog.Log("screenOrientation: $screenOrientation,configuration: ${configuration.orientation} contentOrientation: ${config.orientation}")
                }
            })
        }
    }

    private fun initSizeMode() {
        val screenSize = ScreenUtil.getScreentSize(mContext)
        val screenHeight = screenSize[1]
        val screenWidth = screenSize[0]
        // 模态webview 使用默认全屏模式
        if (config.isModal) {
            val widthScale: Double = WebViewDialogConfig.getPresetSizeWidth("FULL")
            val heightScale: Double = WebViewDialogConfig.getPresetSizeHeight("FULL")
            YLog.Log("Size Mode: Modal")
            applySize(screenWidth, screenHeight, widthScale, heightScale)
        } else {
            // 优先根据绝对像素取值
            if (config.absoluteWidth.toInt() != 0 && config.absoluteHeight.toInt() != 0) {
                YLog.Log("Size Mode: AbsSize width:${config.absoluteWidth}, height:${config.absoluteHeight}")
                // In pixel mode the absolute size goes into the screen-size parameters with both
                // scales left at 1.0, so the multiplications in applySize keep it unchanged.
                applySize(config.absoluteWidth.toInt(), config.absoluteHeight.toInt(), isPxMode = true)
            } else if (config.widthScale > 0 && config.heightScale > 0) {
                // 根据比例取值
                YLog.Log("Size Mode: Percentage width:${config.widthScale}, height:${config.heightScale}")
                applySize(screenWidth, screenHeight, config.widthScale, config.heightScale, isScale = true)
            } else {
                // webview可伸缩的宽高预设值
                val widthScale: Double = WebViewDialogConfig.getPresetSizeWidth(config.presetSize)
                val heightScale: Double = WebViewDialogConfig.getPresetSizeHeight(config.presetSize)
                YLog.Log("Size Mode: Preset ${config.presetSize}")
                applySize(screenWidth, screenHeight, widthScale, heightScale)
            }
        }
    }

    /**
     * Computes the window (container) size and the web view size. The two are equal when device
     * and content orientation agree. Otherwise the web view gets the container's width and height
     * swapped, so that once rotated by 90 degrees it covers the window.
     */
    private fun applySize(screenWidth: Int, screenHeight: Int, widthScale: Double = 1.0, heightScale: Double = 1.0, isPxMode: Boolean = false, isScale: Boolean = false) {
        YLog.Log("screen size: width:$screenWidth, height:$screenHeight")
        // Zero padding keeps the decor view's content exactly at the computed container size.
        window?.decorView?.setPadding(0, 0, 0, 0)
        var containerWidth = 0
        var containerHeight = 0
        var webViewWidth = 0
        var webViewHeight = 0
        val attributes = window?.attributes
        if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            containerWidth = (screenWidth.toDouble() * widthScale).toInt()
            containerHeight = (screenHeight.toDouble() * heightScale).toInt()
            webViewWidth = containerHeight
            webViewHeight = containerWidth
            // Pixel mode takes the width from the height parameter and the height from the width
            // parameter. For an absolute 600x400, this gives a window 400 wide and 600 tall and a
            // web view of 600x400.
            if (isPxMode) {
                containerWidth = (screenHeight.toDouble() * widthScale).toInt()
                containerHeight = (screenWidth.toDouble() * heightScale).toInt()
                webViewWidth = containerHeight
                webViewHeight = containerWidth
            }
            // Scale mode crosses the scales. With a 2000x1000 screen, widthScale 0.5 and
            // heightScale 0.8, the window is 1600x500 and the web view is 500 wide by 1600 tall.
            if (isScale) {
                containerWidth = (screenWidth.toDouble() * heightScale).toInt()
                containerHeight = (screenHeight.toDouble() * widthScale).toInt()
                webViewWidth = containerHeight
                webViewHeight = containerWidth
            }
        } else if (mContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            containerWidth = (screenWidth.toDouble() * widthScale).toInt()
            containerHeight = (screenHeight.toDouble() * heightScale).toInt()
            webViewWidth = containerHeight
            webViewHeight = containerWidth
            if (isPxMode) {
                containerWidth = (screenHeight.toDouble() * widthScale).toInt()
                containerHeight = (screenWidth.toDouble() * heightScale).toInt()
                webViewWidth = containerHeight
                webViewHeight = containerWidth
            }
            if (isScale) {
                containerWidth = (screenWidth.toDouble() * heightScale).toInt()
                containerHeight = (screenHeight.toDouble() * widthScale).toInt()
                webViewWidth = containerHeight
                webViewHeight = containerWidth
            }
        } else {
            // 设备方向与内容方向一致，无需交换宽高
            containerWidth = (screenWidth.toDouble() * widthScale).toInt()
            containerHeight = (screenHeight.toDouble() * heightScale).toInt()
            webViewWidth = containerWidth
            webViewHeight = containerHeight
        }
        YLog.Log("containerWidth: $containerWidth, containerHeight: $containerHeight")
        attributes?.width = containerWidth
        attributes?.height = containerHeight
        attributes?.gravity = Gravity.CENTER
        val layoutParams = fastWebView.layoutParams
        layoutParams.width = webViewWidth
        layoutParams.height = webViewHeight
        fastWebView.layoutParams = layoutParams
        // The window is centred and the area behind it is dimmed. The attributes are written back
        // to the window afterwards so the changes take effect.
        attributes?.dimAmount = 0.8f
        window?.attributes = attributes
    }

    private fun bindEventListener(): FastWebViewX.EventListener  {
        return object : FastWebViewX.EventListener {
            override fun clickCancel() {
                // Posting to the UI thread lets clickCancel be called from any thread, while the
                // dialog is still cancelled on the thread that owns it.
                mContext.runOnUiThread {
                    cancel()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        fastWebView.stop()
        // Puts back the orientation saved in initView, undoing the lock or sensor-driven change
        // made while the dialog was up.
        mContext.requestedOrientation = screenOrientation
    }

    override fun cancel() {
        // Dialog.cancel also fires the OnCancelListener, which in ModelWebViewAct finishes the
        // host activity.
        super.cancel()
        fastWebView.cancel()
    }
}
