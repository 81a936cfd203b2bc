/*
 * Holds static helpers for JSON conversion, pixel units, rectangle coverage, URL checks and
 * decoding, Base64 and Android services, most of them forwarding to PlatformUtils. parseUri
 * depends on decodeUrl, which uses isValidUrl to decide whether to percent-decode.
 */
package io.bidmachine.util

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.io.Closeable
import java.io.Flushable
import java.io.UnsupportedEncodingException
import java.net.URL
import java.net.URLDecoder
import org.json.JSONArray
import org.json.JSONObject

object CommonUtils {

    private val hexDigitsLower: CharArray = "0123456789abcdef".toCharArray()
    private val hexDigitsUpper: CharArray = "0123456789ABCDEF".toCharArray()

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        PlatformUtils.closeQuietly(closeable)
    }

    @JvmStatic
    fun flushQuietly(flushable: Flushable?) {
        PlatformUtils.flushQuietly(flushable)
    }

    @JvmStatic
    fun unwrapJson(obj: Any?): Any? {
        return when (obj) {
            null -> null
            // JSONObject.NULL marks a JSON null, so it maps to a Kotlin null just like a real
            // null.
            JSONObject.NULL -> null
            is JSONObject -> PlatformUtils.jsonObjectToMap(obj)
            is JSONArray -> PlatformUtils.jsonArrayToList(obj)
            else -> obj
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        return PlatformUtils.dpToPx(context, dp)
    }

    @JvmStatic
    fun pxToDp(density: Float, px: Int): Int {
        // Adding 0.5 before truncating rounds to nearest; e.g. 75 px at density 2.0 gives 37.5 +
        // 0.5 = 38.
        return (px / density + .5f).toInt()
    }

    @JvmStatic
    fun getCoverageRatio(mainRect: Rect, coverRect: Rect): Float {
        val rectArea: Int = mainRect.width() * mainRect.height()
        // An empty main rectangle would mean dividing by zero, so it reports 0.
        if (rectArea == 0) return 0f
        val right: Int = mainRect.right.coerceAtMost(coverRect.right)
        val left: Int = mainRect.left.coerceAtLeast(coverRect.left)
        val bottom: Int = mainRect.bottom.coerceAtMost(coverRect.bottom)
        val top: Int = mainRect.top.coerceAtLeast(coverRect.top)
        // Gives the share of mainRect outside coverRect, with negative overlap sizes clamped to 0;
        // e.g. mainRect 0,0,100,100 and coverRect 25,0,100,100 overlap 75 × 100, so (10000 − 7500)
        // / 10000 = 0.25.
        return (rectArea - (right - left).coerceAtLeast(0) * (bottom - top).coerceAtLeast(0)).toFloat() / rectArea.toFloat()
    }

    @JvmStatic
    fun getDownloadManager(context: Context): DownloadManager? {
        return PlatformUtils.getDownloadManager(context)
    }

    @JvmStatic
    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    @JvmStatic
    fun toJsonCompatible(value: Any?): Any? {
        return when (value) {
            null -> null
            is List<*> -> PlatformUtils.toJsonArray(value)
            is Map<*, *> -> PlatformUtils.toJsonObject(value)
            else -> value
        }
    }

    @JvmStatic
    fun isUrlSchemeSupported(url: String): Boolean {
        return PlatformUtils.isUrlSchemeSupported(url)
    }

    @JvmStatic
    fun <T> executeIfNotNull(obj: T?, action: Callback<T>) {
        if (obj != null) action.execute(obj)
    }

    @JvmStatic
    @JvmOverloads
    fun encodeBase64(data: String, flags: Int = Base64.NO_WRAP): String? {
        return PlatformUtils.encodeBase64(data, flags)
    }

    @JvmStatic
    @JvmOverloads
    fun decodeBase64(base64: String, flags: Int = Base64.NO_WRAP): ByteArray? {
        return PlatformUtils.decodeBase64(base64, flags)
    }

    @JvmStatic
    fun parseUri(urlString: String?): Uri? {
        return runCatching {
            Uri.parse(decodeUrl(urlString))
        }.getOrNull()
    }

    @JvmStatic
    fun isValidUrl(url: String?): Boolean {
        // Valid means java.net.URL accepts it, which needs a known protocol such as http; any
        // exception gives false.
        return !url.isNullOrEmpty() && runCatching {
            URL(url)
            true
        }.getOrDefault(false)
    }

    @JvmStatic
    fun decodeUrl(urlString: String?): String? {
        if (urlString.isNullOrEmpty()) return null
        var decoded = urlString
        if (!isValidUrl(urlString)) {
            decoded = try {
                URLDecoder.decode(urlString, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                urlString
            } catch (e: IllegalArgumentException) {
                urlString
            }
        }
        return decoded
    }

    @JvmStatic
    fun createMainHandler(): Handler {
        // Posted work runs on the main thread whichever thread created the handler.
        return Handler(Looper.getMainLooper())
    }

    @JvmStatic
    fun registerReceiver(receiver: BroadcastReceiver, context: Context, intentFilter: IntentFilter): Intent? {
        return PlatformUtils.registerReceiver(context, receiver, intentFilter)
    }
}
