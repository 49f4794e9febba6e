/*
 * Exposes back, forward, refresh and closeweb to page JavaScript, each passing straight to the
 * matching JSEventListener method. closeweb and close both end in jsInvokeCancel.
 */
package com.ixnevio.gamecenter.webview

import android.webkit.JavascriptInterface

/**
 * js调用Android方法桥
 */
class WebView2JSBridge(private val listener: JSEventListener) {

    @JavascriptInterface
    fun back() {
        listener.jsInvokeBack()
    }

    @JavascriptInterface
    fun forward() {
        listener.jsInvokeForward()
    }

    @JavascriptInterface
    fun refresh() {
        listener.jsInvokeRefresh()
    }

    fun close() {
        listener.jsInvokeCancel()
    }

    @JavascriptInterface
    fun closeweb() {
        listener.jsInvokeCancel()
    }

    interface JSEventListener {
        fun jsInvokeCancel()
        fun jsInvokeBack()
        fun jsInvokeForward()
        fun jsInvokeRefresh()
    }
}
