/*
 * Shows a web page inside a FrameLayout with an optional title bar whose back, forward, refresh
 * and cancel buttons steer the embedded WebView. The page can trigger the same actions through a
 * JavaScript bridge registered under the name FastWebView. Each cancel path (a cancel button, the
 * bridge, or the page closing its window) ends in EventListener.clickCancel. File uploads go
 * through the hosting activity: the chooser intent is started for result, and the answer comes
 * back through a callback registered with ActivityCallbackUtil at construction. Callers must
 * invoke release, or both stop and cancel, to destroy the WebView and unregister that callback.
 */
package com.ixnevio.gamecenter.webview

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ixnevio.sdk.utl.ResourceUtils
import com.ixnevio.gamecenter.utl.YLog

class FastWebViewX(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet), WebView2JSBridge.JSEventListener {

    private val mWebView: WebView
    private val progressBar: ProgressBar
    private val btnMainCancel: ImageView
    private val viewBar: View
    private val tvTittle: TextView
    private val btnBack: ImageView
    private val btnForward: ImageView
    private val btnRefresh: ImageView
    private val barBtnCancel: ImageView

    /**
     * Created once in init and registered globally, so this same instance must be passed to
     * removeActivityCallback or the registration stays behind.
     */
    private val activityCallback: IActivityCallback
    private var eventListener: EventListener? = null
    /**
     * Title supplied by setUIConfig; while it is blank, the page's own title is shown instead (see
     * onReceivedTitle).
     */
    private var tittle = ""

    /**
     * All four bar buttons start hidden, so only the buttons named in setUIConfig become visible.
     */
    init {
        val view = View.inflate(
            context,
            ResourceUtils.getLayoutId(context, "fast_mixsdk_cus_webview"),
            this
        )

        mWebView = view.findViewById(ResourceUtils.getId(context, "fast_mixsdk_wv_cus"))
        progressBar = view.findViewById(ResourceUtils.getId(context, "fast_mixsdk_wv_progress_bar"))
        btnMainCancel = view.findViewById(ResourceUtils.getId(context, "fast_mixsdk_btn_main_cancel"))

        viewBar = view.findViewById(ResourceUtils.getId(context, "fast_mixsdk_webview_bar"))
        tvTittle = viewBar.findViewById(ResourceUtils.getId(context, "fast_mixsdk_tv_tittle"))
        btnBack = viewBar.findViewById(ResourceUtils.getId(context, "fast_mixsdk_btn_back"))
        btnBack.visibility = View.GONE
        btnForward = viewBar.findViewById(ResourceUtils.getId(context, "fast_mixsdk_btn_forward"))
        btnForward.visibility = View.GONE
        btnRefresh = viewBar.findViewById(ResourceUtils.getId(context, "fast_mixsdk_btn_refresh"))
        btnRefresh.visibility = View.GONE
        barBtnCancel = viewBar.findViewById(ResourceUtils.getId(context, "fast_mixsdk_btn_bar_cancel"))
        barBtnCancel.visibility = View.GONE

        bindBtnClick(btnMainCancel)
        bindBtnClick(barBtnCancel)
        bindBtnClick(btnBack)
        bindBtnClick(btnForward)
        bindBtnClick(btnRefresh)

        initWebView()

        // Registration happens while the view is built, so the callback is active before any page
        // loads.
        activityCallback = onActivityResult()
        ActivityCallbackUtil.getInstance().setActivityCallback(activityCallback)
    }

    constructor(context: Context) : this(context, null)

    /**
     * Button names are matched exactly, so "back" in lower case is ignored. With displayBar true
     * and ["BACK","CANCEL"], the bar shows back and its own cancel button. With displayBar false,
     * only "CANCEL" matters, and it shows the floating main cancel button. Buttons made visible by
     * an earlier call are not hidden again, while the main cancel button is reset to hidden on
     * every call.
     */
    fun setUIConfig(tittle: String, displayBar: Boolean, displayBtns: List<String>) {
        // A blank title leaves the previous title in place.
        if (!tittle.isBlank()) {
            this.tittle = tittle
            tvTittle.text = tittle
        }
        btnMainCancel.visibility = View.GONE
        if (displayBar) {
            viewBar.visibility = View.VISIBLE
            for (btnStr in displayBtns) {
                when(btnStr) {
                    "BACK" -> btnBack.visibility = View.VISIBLE
                    "FORWARD" -> btnForward.visibility = View.VISIBLE
                    "REFRESH" -> btnRefresh.visibility = View.VISIBLE
                    "CANCEL" -> barBtnCancel.visibility = View.VISIBLE
                }
            }
        } else {
            viewBar.visibility = View.GONE
            if (displayBtns.contains("CANCEL")) {
                btnMainCancel.visibility = View.VISIBLE
            }
        }
    }

    fun setEventListener(listener: EventListener) {
        eventListener = listener
    }

    fun loadUrl(url: String) {
        YLog.Log("fast_web: $url")
        mWebView.loadUrl(url)
    }

    /**
     * Combines stop and cancel: it disables JavaScript, destroys the WebView and unregisters the
     * activity callback, after which the view cannot load pages.
     */
    fun release() {
        mWebView.settings.javaScriptEnabled = false
        mWebView.destroy()
        ActivityCallbackUtil.getInstance().removeActivityCallback(activityCallback)
    }

    private fun initWebView() {
        val webViewSettings = mWebView.settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webViewSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webViewSettings.allowFileAccess = false
        webViewSettings.javaScriptEnabled = true
        webViewSettings.loadWithOverviewMode = true
        webViewSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        webViewSettings.setSupportZoom(true)
        webViewSettings.domStorageEnabled = true

        // Page scripts reach the bridge as FastWebView. The jsInvoke navigation methods below post
        // their work to the UI thread, because WebView methods must run there.
        mWebView.addJavascriptInterface(WebView2JSBridge(this), "FastWebView")

        // Transparent background lets the container behind show through until the page draws.
        mWebView.setBackgroundColor(Color.TRANSPARENT)

        // Every navigation request is answered here with true, so the WebView never loads a
        // navigation on its own.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // With a null request this yields the string "null", which falls into the non-http
                // branch below.
                val url = request?.url.toString()
                YLog.Log("fast_web: $url")

                // Schemes other than http and https, such as a tel: link, are handed to the system
                // as a browsable VIEW intent. A failure to find a handler is caught and only
                // printed. Returning true keeps the WebView from trying to load these URLs itself.
                if (!url.startsWith("https:") && !url.startsWith("http:")) {
                    try {
                        val action = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        action.addCategory(Intent.CATEGORY_BROWSABLE)
                        action.component = null
                        action.selector = null
                        context?.startActivity(action)
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                    return true
                }

                // http and https URLs are loaded explicitly into the calling WebView.
                view?.loadUrl(url)
                return true

            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)

                // WebResourceError's errorCode and description need API 23, so lower versions log
                // nothing for these errors.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    YLog.Log(
                        "Receive Error:" +
                                "\ncode: ${error?.errorCode}" +
                                "\ndescription: ${error?.description}"
                    )
                }
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
                YLog.Log("Http Error:\n code: ${errorResponse?.statusCode}")
            }

        }

        mWebView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Applied only when setUIConfig gave no title.
                if (tittle.isBlank()) {
                    tvTittle.text = title
                }
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar hides at 100 and reappears on the next load as soon as progress reports
                // below that.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = newProgress
                }
            }

            override fun onCloseWindow(window: WebView?) {
                super.onCloseWindow(window)
                // A page closing its window is treated like the cancel button.
                eventListener?.clickCancel()
            }

            override fun onCreateWindow(
                view: WebView?,
                isDialog: Boolean,
                isUserGesture: Boolean,
                resultMsg: Message?
            ): Boolean {
                return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
            }

            // Stores the callback, launches the chooser intent from the hosting activity with
            // requestCode, and returns true, which commits to answering that callback later. If no
            // activity is found, nothing is started, and the callback stays pending until the
            // window regains focus.
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                YLog.Log("onShowFileChooser")
                uploadMessage = filePathCallback
                val intent = fileChooserParams?.createIntent()

                getActivity()?.startActivityForResult(intent, requestCode)
                return true
            }
        }
    }

    /**
     * Pending chooser callback. It is non-null only between onShowFileChooser and its answer, and
     * it is cleared after each answer so the request is answered once.
     */
    private var uploadMessage: ValueCallback<Array<Uri>>? = null

    /**
     * Only onActivityResult carries behaviour; all the other lifecycle hooks are empty.
     */
    private fun onActivityResult(): IActivityCallback {
        return object : IActivityCallback {
            override fun onCreate() {

            }

            override fun onDestroy() {
            }

            override fun onNewIntent(newIntent: Intent?) {

            }

            override fun onPause() {

            }

            override fun onRestart() {

            }

            override fun onStop() {

            }

            override fun onStart() {
            }

            override fun onRequestPermissionsResult(
                requestCode: Int,
                permissions: Array<out String>?,
                grantResults: IntArray?
            ) {
            }

            override fun onBackPressed() {

            }

            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
                // Only results carrying this view's request code and RESULT_OK are handled here,
                // so a cancelled chooser delivers nothing at this point.
                if (requestCode == this@FastWebViewX.requestCode &&
                    resultCode == Activity.RESULT_OK
                ) {
                    YLog.Log("onActivityResult from FileChooser")
                    val uri: Uri? = data?.data

                    YLog.Log("get uri: $uri")

                    // A multiple selection comes as clip data; nothing chosen gives null.
                    val clip = data?.clipData
                    // Picking three files gives clip data with three items, and so an array of
                    // three URIs. A single pick usually comes as data.data, which is wrapped in a
                    // one-element array.
                    uploadMessage?.onReceiveValue(
                        if (clip != null) Array(clip.itemCount) { clip.getItemAt(it).uri }
                        else uri?.let { arrayOf(it) })
                    uploadMessage = null

                }

            }

            override fun onConfigurationChanged(newConfig: Configuration?) {

            }

            override fun onResume() {

            }

        }
    }

    /**
     * Request code that ties the chooser's activity result back to this view.
     */
    private val requestCode = 3001

    /**
     * When the window regains focus, for example after the chooser closes without a result, any
     * still-pending upload request is answered with null so the page is not left waiting. If
     * onActivityResult has already answered, uploadMessage is null and this does nothing.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            YLog.Log("onStart notnull")
            uploadMessage?.onReceiveValue(null)
            uploadMessage = null
        }
    }

    /**
     * Shared listener for all five buttons. It dispatches on the clicked view's id, looked up by
     * resource name at click time, so both cancel buttons lead to clickCancel. Null views are
     * skipped.
     */
    private fun bindBtnClick(btnView: View?) {
        if (btnView == null) {
            return
        }
        btnView.setOnClickListener {
            when(it.id) {
                ResourceUtils.getId(context, "fast_mixsdk_btn_main_cancel"),
                ResourceUtils.getId(context, "fast_mixsdk_btn_bar_cancel") -> {
                    eventListener?.clickCancel()
                }
                ResourceUtils.getId(context, "fast_mixsdk_btn_back") -> {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack()
                    }
                }
                ResourceUtils.getId(context, "fast_mixsdk_btn_forward") -> {
                    if (mWebView.canGoForward()) {
                        mWebView.goForward()
                    }
                }
                ResourceUtils.getId(context, "fast_mixsdk_btn_refresh") -> {
                    mWebView.reload()
                }
            }
        }
    }

    /**
     * Only disables JavaScript; the WebView and the activity callback stay alive until cancel is
     * called.
     */
    fun stop() {
        mWebView.settings.javaScriptEnabled = false
    }

    /**
     * Destroys the WebView and unregisters the activity callback without touching JavaScript
     * settings; pair it with stop, or use release.
     */
    fun cancel() {
        mWebView.destroy()
        ActivityCallbackUtil.getInstance().removeActivityCallback(activityCallback)
    }

    /**
     * Page-initiated navigation is posted to the hosting activity's UI thread. If no activity is
     * found, the request is dropped.
     */
    override fun jsInvokeBack() {
        getActivity()?.runOnUiThread {
            if (mWebView.canGoBack()) {
                mWebView.goBack()
            }
        }
    }

    override fun jsInvokeForward() {
        getActivity()?.runOnUiThread {
            if (mWebView.canGoForward()) {
                mWebView.goForward()
            }
        }
    }

    override fun jsInvokeRefresh() {
        getActivity()?.runOnUiThread {
            mWebView.reload()
        }
    }

    /**
     * Unlike the other bridge calls, this one is not posted to the UI thread, so clickCancel runs
     * on whichever thread the bridge calls from.
     */
    override fun jsInvokeCancel() {
        eventListener?.clickCancel()

    }

    /**
     * Unwraps the context through ContextWrapper layers, because a view may be inflated with a
     * wrapped context such as a ContextThemeWrapper. Returns null when the chain ends without an
     * Activity.
     */
    private fun getActivity(): Activity? {
        var context = context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }
    /**
     * Receives every cancel path of this view.
     */
    interface EventListener {
        //点击取消按钮
        fun clickCancel()
    }

}
