package app.jaltezo.cache.screen.view

import android.graphics.Point
import android.webkit.WebView

internal object WebViewUtil {
    /**
     * The WebView's position in its window.
     */
    fun getWebViewOffset(webView: WebView) = IntArray(2).also { webView.getLocationInWindow(it) }.let { Point(it[0], it[1]) }
}
