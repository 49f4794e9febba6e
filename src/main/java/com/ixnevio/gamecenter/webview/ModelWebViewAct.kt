/*
 * Hosts a modal web view. A caller starts this activity with a serialized WebViewDialogConfig.
 * onCreate makes the window full screen, then builds and shows a WebViewDialog from that config.
 * The activity finishes when the dialog is cancelled or when the config extra is absent, and
 * activity results that arrive here are handed on to ActivityCallbackUtil.
 */
package com.ixnevio.gamecenter.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ixnevio.gamecenter.utl.YLog

/*
 * 模态webview页面展示
 */
class ModelWebViewAct : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置全屏
        initView()
        initDialog()
    }

    private fun initView() {
        // layoutInDisplayCutoutMode exists only from Android P (API 28), so older versions skip
        // the cutout setting and go straight to the system UI flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
            window.attributes = lp
        }
        val decorView = window.decorView
        val uiOptions = (
                // 全屏
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                        // 隐藏导航栏
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        // 保持布局稳定
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        // 沉浸式
                        View.SYSTEM_UI_FLAG_IMMERSIVE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
        decorView.systemUiVisibility = uiOptions
        if (null != actionBar) {
            actionBar!!.hide()
        }
    }

    private fun initDialog() {
        // Without the config extra there is nothing to show, so the activity finishes at once
        // instead of staying as an empty full-screen window.
        if (intent.hasExtra(KEY_CONFIG)) {
            YLog.Log("Model WebView is Show")
            val config = intent.getSerializableExtra(KEY_CONFIG) as WebViewDialogConfig
            val dialog = WebViewDialog(this, config)
            dialog.show()
            // WebViewDialog.cancel triggers this listener, so closing the page with its cancel
            // button also finishes this host activity.
            dialog.setOnCancelListener {
                finish()
            }
        } else {
            YLog.Log("Can not Show ModelDialog, Cause extra:CONFIG_JSON is null")
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whatever registered with the ActivityCallbackUtil singleton receives the results of
        // activities started from this one.
        ActivityCallbackUtil.getInstance()
            .onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val KEY_CONFIG = "configJson"

        fun startModelWebView(context: Context, config: WebViewDialogConfig) {
            context.startActivity(
                Intent(context, ModelWebViewAct::class.java)
                    .putExtra(KEY_CONFIG, config)
            )
        }
    }
}
