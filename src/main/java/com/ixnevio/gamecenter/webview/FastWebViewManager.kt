/*
 * Holds one web view configuration in a process-wide singleton and opens it either as an in-window
 * dialog or as a separate activity, depending on the config's isModal flag. A config can be set
 * directly or as JSON. configBean2Json and configJson2Bean use the same key set, so a string
 * produced by one can be parsed by the other. setConfig must run before show, and the stored
 * config is reused by later show calls until it is replaced.
 */
package com.ixnevio.gamecenter.webview

import android.app.Activity
import com.ixnevio.gamecenter.utl.YLog
import org.json.JSONArray
import org.json.JSONObject

object FastWebViewManager {

    /**
     * Stays null until the first setConfig call, and show logs and returns without opening
     * anything while it is null.
     */
    private var config: WebViewDialogConfig? = null

    fun setConfig(config: String): FastWebViewManager {
        setConfig(configJson2Bean(config))
        return this
    }

    fun setConfig(config: WebViewDialogConfig): FastWebViewManager {
        this.config = config

        return this
    }

    fun show(context: Activity) {
        if (config == null) {
            YLog.Log("Must call setConfig() before call show()")
            return
        }

        YLog.Log("webview config:$config")

        if (!config!!.isModal) {
            WebViewDialog(context, config!!).show()
        } else {
            ModelWebViewAct.startModelWebView(context, config!!)
        }
    }

    /**
     * Returns an empty string if any put throws, instead of propagating the error.
     */
    fun configBean2Json(config: WebViewDialogConfig): String {
        val jsonObj = JSONObject()
        try {
            jsonObj.put("url", config.url)
            jsonObj.put("tittle", config.tittle)
            jsonObj.put("isModal", config.isModal)
            jsonObj.put("orientation", config.orientation)
            jsonObj.put("isNeedShowBar", config.isNeedShowBar)
            jsonObj.put("displayBtns", JSONArray(WebViewDialogConfig.getBtns(config.displayBtns)))
            jsonObj.put("absoluteWidth", config.absoluteWidth)
            jsonObj.put("absoluteHeight", config.absoluteHeight)
            jsonObj.put("widthScale", config.widthScale)
            jsonObj.put("heightScale", config.heightScale)
            jsonObj.put("presetSize", config.presetSize)

            return jsonObj.toString()
        } catch (t: Throwable) {
            t.printStackTrace()
        }


        return ""
    }

    /**
     * Every key is read with a get call, which throws on a missing or mistyped key. So a single
     * absent field, such as presetSize, makes the whole parse fall back to a default
     * WebViewDialogConfig.
     */
    fun configJson2Bean(configStr: String): WebViewDialogConfig {
        YLog.Log("WebViewConfigJson: $configStr")
        // Default that is returned unchanged when parsing fails at any point.
        var config = WebViewDialogConfig()
        try {
            val json = JSONObject(configStr)
            val btnList = ArrayList<String>()
            val btnListJson = json.getJSONArray("displayBtns")
            for (i in 0 until btnListJson.length()) {
                btnList.add(btnListJson.getString(i))
            }

            config = WebViewDialogConfig.Builder()
                .setUrl(json.getString("url"))
                .setTittle(json.getString("tittle"))
                .isModal(json.getBoolean("isModal"))
                .setOrientation(json.getInt("orientation"))
                .showBar(json.getBoolean("isNeedShowBar"))
                .setDisplayBtns(btnList)
                .setSize(json.getDouble("absoluteWidth"), json.getDouble("absoluteHeight"))
                .setScale(json.getDouble("widthScale"), json.getDouble("heightScale"))
                .setPresetSize(json.getString("presetSize"))
                .build()
        } catch (t: Throwable) {
            t.printStackTrace()
            YLog.Log("Parse WebViewConfig error ${t.message}")
        }
        return config
    }


}
