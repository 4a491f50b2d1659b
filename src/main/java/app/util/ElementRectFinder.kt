/*
 * Collects the on-screen rectangles of page elements chosen by an injected script: elements with
 * the smartlook-hide class, and inputs that are not buttons, submits or smartlook-show.
 * findElementRects posts work to the WebView's thread and runs the script there. It parses the
 * returned [left, top, width, height] arrays into BoundingClientRect values, turns each into a
 * Rect, scales it by density and shifts it by the WebView offset. The caller waits on a latch
 * until the result is stored.
 */
package app.util

import android.graphics.Rect
import android.os.Build
import android.webkit.WebView
import app.jaltezo.cache.screen.view.WebViewUtil
import app.ui.util.scale
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONArray
import java.util.concurrent.CountDownLatch

internal object ElementRectFinder {

    internal data class BoundingClientRect(
        val x: Double,
        val y: Double,
        val width: Double,
        val height: Double,
        val left: Double,
        val top: Double,
        val right: Double,
        val bottom: Double,
    ) {
        /**
         * Each edge is truncated toward zero, so left 10.7 and right 40.9 become 10 and 40.
         */
        fun toRect() = Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())

        companion object BoundingRectParser {

            // Expects at least four numbers in the order the script pushes them; getDouble throws
            // on shorter or non-numeric arrays. Right and bottom are derived, so [10, 20, 30, 40]
            // gives right 40 and bottom 60.
            fun parse(jsonArray: JSONArray): BoundingClientRect {
                val x = jsonArray.getDouble(0)
                val y = jsonArray.getDouble(1)
                val width = jsonArray.getDouble(2)
                val height = jsonArray.getDouble(3)

                return BoundingClientRect(
                    x = x,
                    y = y,
                    width = width,
                    height = height,
                    left = x,
                    top = y,
                    right = x + width,
                    bottom = y + height
                )
            }
        }
    }

    private val density by lazy { DensityHolder.getDensity() }

    private val tag = javaClass.simpleName

    /**
     * Returns an empty list when JavaScript is disabled, the API level is below KitKat, or the
     * script result is null.
     */
    fun findElementRects(webView: WebView): List<Rect> {
        // Assigned inside the callback on the WebView thread and read after await; the latch's
        // countDown and await order that write before the read.
        var rectsToReturn = emptyList<Rect>()

        val countDownLatch = CountDownLatch(1)

        webView.post {
            // evaluateJavascript exists only from KitKat. Releasing the latch here keeps the
            // caller from waiting on a script that never runs.
            if (
                !webView.settings.javaScriptEnabled ||
                Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
            ) {
                countDownLatch.countDown()
                return@post
            }

            val webViewOffsets = WebViewUtil.getWebViewOffset(webView)

            try {
                // The latch is released once the script result has been handled.
                webView.evaluateJavascript(script) { jsonString: String? ->
                    if (jsonString != null) {
                        // The result arrives JSON-encoded as a string. Stripping escaped and plain
                        // quotes leaves bare array text for JSONArray.
                        val sanitizedJson = jsonString.replace("\\\"", "").replace("\"", "")

                        val jsonArray = JSONArray(sanitizedJson)
                        val rects: MutableList<BoundingClientRect> = ArrayList()
                        // A malformed entry ends parsing, but rectangles parsed before it are
                        // still returned.
                        try {
                            (0 until jsonArray.length())
                                .map { jsonArray.getJSONArray(it) }
                                .forEach { rects.add(BoundingClientRect.parse(it)) }
                        } catch (e: Exception) {
                            Logger.logException(LogAspect.PRIVATE, tag, e)
                        }

                        // Converts to Rect, scales in place by density, then shifts by the WebView
                        // offset.
                        rectsToReturn = rects.map { it.toRect() }.onEach { it.scale(density) }
                            .map { it.apply { offset(webViewOffsets.x, webViewOffsets.y) } }
                    }
                    // Also runs when the result is null, so await returns with the empty list.
                    countDownLatch.countDown()
                }
            } catch (e: Exception) {
                Logger.logException(LogAspect.PRIVATE, tag, e)
                // If evaluateJavascript itself throws, the callback never fires, so the latch must
                // be released here.
                countDownLatch.countDown()
            }
        }

        countDownLatch.await()

        return rectsToReturn
    }

    /**
     * The bare rectanglesToOverlay at the end is the script's value. Errors in the loop are only
     * logged to the console, and whatever was collected before them is returned.
     */
    private val script =
        """
        |var rectanglesToOverlay = [];
        |var elementsToHide = document.querySelectorAll('.smartlook-hide,input:not([type="button"]):not([type="submit"]):not(.smartlook-show)');
        |try { [].forEach.call(elementsToHide, function (elem, index) {
        |    var rect = elem.getBoundingClientRect();
        |    rectanglesToOverlay.push([rect.left, rect.top, rect.width, rect.height]);
        |}) } catch (e) { console.log(e) };
        |rectanglesToOverlay;""".trimMargin()
}
