/*
 * Holds the request settings and outcome flags for one server response item, with subclasses
 * supplying reset and JSON parsing. Tag parsing copies each tag's name and text and turns a
 * "result" tag into the successful and needLogin flags. checkResult stores result values and
 * reports success, advancing the command's progress when one is set.
 */
package app.parse

import android.content.Context
import app.core.ItemCommand
import app.core.ParseTag
import app.core.ParseUtil
import org.json.JSONObject

abstract class ItemParse(var command: ItemCommand?) {
    var filePath: String? = null
    var occurredException: Boolean = false
    var postData: String = ""
    var hashmap: MutableMap<*, *>? = null
    var namePost: String? = null
    var showLayerView: Boolean = true
    var getMethod: Boolean = false
    var url: String? = null
    var keepGoing: Boolean = true
    var needLogin: Boolean = false
    var successful: Boolean = true
    var name: String = ""
    var text: String = ""

    private val logTag = "[ ItemParse ]"

    abstract fun onReset()
    abstract fun parseJson(json: JSONObject?)
    fun onFinish() {}

    fun setUrlForType(type: ParseUtil.Type?) {
        url = ParseUtil.Paths.toPath(type)
    }

    public fun stopKeepGoing() {
        keepGoing = false
    }

    // Resolves a path with leading ".." segments against the current url
    fun resolveRelativeUrl(url: String): String {
        var res = ""
        val relativeParts = url.split("/".toRegex()).toTypedArray()
        val baseParts = this.url!!.split("/".toRegex()).toTypedArray()
        var i = 0
        for (str in relativeParts) {
            if (str != "..") break
            i++
        }
        res = res + baseParts[0]
        for (j in 1..<baseParts.size - i - 1) {
            res = res + "/" + baseParts[j]
        }
        val length = relativeParts.size
        while (i < length) {
            res = res + "/" + relativeParts[i]
            i++
        }
        return res
    }

    public fun parseTag(mContext: Context?, xmlParseTag: ParseTag) {
        parseTagWithDialog(mContext, xmlParseTag, true)
    }

    fun parseTagWithDialog(mContext: Context?, xmlParseTag: ParseTag, showThrowMsg: Boolean) {
        this.name = xmlParseTag.name
        // A literal "null" string is stored as empty text, the same as a missing value.
        if (xmlParseTag.value != null && "null" != xmlParseTag.value) {
            this.text = xmlParseTag.value
        } else {
            this.text = ""
        }
        // A result of "0" leaves successful untouched, "1" also flags a login, and any other text
        // marks failure.
        if (this.name == "result") {
            if ("1" == this.text) {
                this.successful = false
                this.needLogin = true
            } else if ("0" != this.text) {
                this.successful = false
            }
            this.result = this.text
        } else if (this.name == "result_string") {
            this.resultString = this.text
        }
    }

    public var result: String = ""
    public var resultString: String = ""

    fun checkResult(mContext: Context?, result: String, resultString: String): Boolean {
        this.result = result
        this.resultString = resultString
        // Here only "1" counts as success, the reverse of how tag parsing reads "1"; progress is
        // set to 50 only when a command exists.
        if ("1" == result) {
            if (this.command != null) {
                this.command!!.setProgress(50)
            }
            return true
        }
        return false
    }

    public fun verifyResult(mContext: Context?, result: String, resultString: String): Boolean {
        return checkResult(mContext, result, resultString)
    }
}
