/*
 * Holds the settings for a web page shown in a dialog and builds them through a fluent Builder.
 * The Builder copies every default from a blank config, lets callers override fields, and produces
 * the result with copy. setUrl adds account query parameters at call time, so the uid setters must
 * run first. The companion object joins and splits the visible button list on "|", and turns a
 * preset name into width and height scale factors.
 */
package com.ixnevio.gamecenter.webview

import com.ixnevio.gamecenter.Basic
import java.io.Serializable

data class WebViewDialogConfig(
    val url: String = "",
    val tittle: String = "",
    val isModal: Boolean = false,
    val orientation: Int = contentPortrait,
    val isNeedShowBar: Boolean = true,
    val displayBtns: String = "$btnBack|$btnForward|$btnRefresh|$btnCancel",
    val widthScale: Double = 0.0,
    val heightScale: Double = 0.0,
    val absoluteWidth: Double = 0.0,
    val absoluteHeight: Double = 0.0,
    // Key into the preset size table: FULL, LARGE, MEDIUM or SMALL
    val presetSize: String = medium,
    val fast_uid: String = "0",
    val channel_uid: String = "0"
) : Serializable {

    /**
     * Each setter returns the same Builder, so calls can be chained before build().
     */
    class Builder {
        /**
         * A default instance whose values seed every field below and which build() copies.
         */
        private var config = WebViewDialogConfig()
        private var url: String = config.url
        private var tittle = config.tittle
        private var isModal = config.isModal
        private var orientation = config.orientation
        private var isNeedShowBar = config.isNeedShowBar
        private var displayBtns = config.displayBtns
        private var widthScale = config.widthScale
        private var heightScale = config.heightScale
        private var absoluteWidth = config.absoluteWidth
        private var absoluteHeight = config.absoluteHeight
        private var presetSize = config.presetSize
        private var fast_uid = config.fast_uid
        private var channel_uid = config.channel_uid

        /**
         * Call this before setUrl, because setUrl reads fast_uid when it adds parameters.
         */
        fun setFastUid(fast_uid:String):Builder{
            this.fast_uid = fast_uid
            return this
        }

        /**
         * Like setFastUid, this only reaches the URL if it is called before setUrl.
         */
        fun setChannelUid(channel_uid:String):Builder{
            this.channel_uid = channel_uid
            return this
        }

        fun setUrl(url: String): Builder {
            // The URL is expanded right away from the current uid fields, so a later setFastUid or
            // setChannelUid changes the stored field but not the URL.
            this.url = addParams(url)
            return this
        }

        // Appends the account query parameters that the URL doesn't already carry, skipping blank values
        private fun addParams(url:String):String{
            var mUrl = url
            // mutableMapOf keeps insertion order, so parameters are appended in the order written.
            val params = mutableMapOf<String,String>()
            params["fast_uid"] = fast_uid
            // Always blank, so the trim check below means fast_token is never appended.
            params["fast_token"] = ""
            params["channel_id"] = Basic.PLATFORM
            params["channel_uid"] = channel_uid
            params.forEach { (key, value) ->
                if (!mUrl.contains("?$key=") && !mUrl.contains("&$key=")) {
                    if (value.trim().isNotEmpty()) {
                        mUrl = "$mUrl${if (mUrl.contains("?")) "&" else "?"}$key=$value"
                    }
                }
            }
            return mUrl
        }

        fun setTittle(tittle: String): Builder {
            this.tittle = tittle
            return this
        }

        fun isModal(isModal: Boolean): Builder {
            this.isModal = isModal
            return this
        }

        fun setOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun showBar(isNeedShowBar: Boolean): Builder {
            this.isNeedShowBar = isNeedShowBar
            return this
        }

        /**
         * Joins the names with "|" to match the format that getBtns splits.
         */
        fun setDisplayBtns(vararg displayBtns: String): Builder {
            val sb = StringBuilder()
            for (itemBtn in displayBtns) {
                sb.append(itemBtn).append("|")
            }
            // Removes the trailing separator left by the loop.
            sb.deleteCharAt(sb.lastIndex)
            this.displayBtns = sb.toString()
            return this
        }

        fun setDisplayBtns(btns: ArrayList<String>): Builder {
            val sb = StringBuilder()
            for (itemBtn in btns) {
                sb.append(itemBtn).append("|")
            }
            sb.deleteCharAt(sb.lastIndex)
            this.displayBtns = sb.toString()
            return this
        }

        fun setScale(widthScale: Double, heightScale: Double): Builder {
            this.widthScale = widthScale
            this.heightScale = heightScale
            return this
        }

        fun setSize(absoluteWidth: Double, absoluteHeight: Double): Builder {
            this.absoluteWidth = absoluteWidth
            this.absoluteHeight = absoluteHeight
            return this
        }

        fun setPresetSize(presetSize: String): Builder {
            this.presetSize = presetSize
            return this
        }

        fun build(): WebViewDialogConfig {
            // The first eleven values are passed by position in the constructor's order, and the
            // two uids by name.
            return config.copy(
                url, tittle, isModal, orientation, isNeedShowBar, displayBtns,
                widthScale, heightScale, absoluteWidth, absoluteHeight, presetSize,
                fast_uid = fast_uid,
                channel_uid = channel_uid
            )
        }
    }

    companion object {
        const val contentPortrait = 1
        const val contentLandscape = 2
        const val full = "FULL"
        const val large = "LARGE"
        const val medium = "MEDIUM"
        const val small = "SMALL"
        const val btnBack = "BACK"
        const val btnForward = "FORWARD"
        const val btnRefresh = "REFRESH"
        const val btnCancel = "CANCEL"

        fun getBtns(btns: String): List<String> {
            // Inverse of the setDisplayBtns join, so the default gives BACK, FORWARD, REFRESH,
            // CANCEL.
            return btns.split("|")
        }

        fun getPresetSizeWidth(key: String): Double {
            // A key not found in the table, including "small" because the lookup is case
            // sensitive, falls back to MEDIUM. Example: "SMALL" maps to "0.6x0.75", is parsed to
            // [0.6, 0.75], and returns 0.6.
            return presetSizeMap[if (!presetSizeMap.containsKey(key)) medium else key]?.let {
                parseSizeMap(
                    it
                )
            }?.get(0)!!
        }

        fun getPresetSizeHeight(key: String): Double {
            // The same lookup as for width, but it takes the second factor, so "SMALL" gives 0.75.
            return presetSizeMap[if (!presetSizeMap.containsKey(key)) medium else key]?.let {
                parseSizeMap(
                    it
                )
            }?.get(1)!!
        }

        // Width and height scale per preset, written as "<width>x<height>"
        private val presetSizeMap = mapOf(
            full to "1.0x1.0",
            large to "0.9x0.9",
            medium to "0.75x0.8",
            small to "0.6x0.75"
        )

        /**
         * Splits on "x" and parses each part, giving the width at index 0 and the height at index
         * 1.
         */
        private fun parseSizeMap(value: String): ArrayList<Double> {
            return ArrayList<Double>().apply {
                value.split("x").forEach {
                    this.add(it.toDouble())
                }
            }
        }
    }
}
