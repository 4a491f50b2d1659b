/*
 * Checks small library utilities under Robolectric. These include WebView element rectangles found
 * through JavaScript, the names of pool threads, the rendering-mode switch tables, contrast
 * colours, a bounded list, timed-value lists, IntSize equality and hashing, and JsonPoint
 * serialisation. The WebView helpers run the finder on a worker thread and drive the main looper
 * until the finder's script can be answered.
 */
package app.util

import android.app.Activity
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.webkit.WebView
import app.jaltezo.RenderingModeSwitchMap
import app.util.geometry.IntSize
import app.util.geometry.JsonPoint
import app.util.geometry.TimedValue
import app.util.thread.ExecutorFactory
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingModeOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {
    /**
     * A fixed value with a settable time, used to exercise the static list helpers of TimedValue.
     */
    private class Value(private val value: Int, override var time: Long) : TimedValue<Int>() {
        override fun value() = value
    }

    /**
     * A WebView shown at (10, 20) in an activity, so that what it posts runs.
     */
    private fun webView(javaScript: Boolean): WebView {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return object : WebView(activity) {
            // Fixes the WebView's offset in the window at (10, 20), which every rectangle must be
            // shifted by.
            override fun getLocationInWindow(outLocation: IntArray) {
                outLocation[0] = 10
                outLocation[1] = 20
            }
        }.apply {
            settings.javaScriptEnabled = javaScript
            activity.setContentView(this)
        }
    }

    /**
     * Runs the finder off the main thread, as it must, and answers its script with the result.
     */
    private fun findElementRects(webView: WebView, scriptResult: String?): List<Rect> {
        var rects: List<Rect>? = null
        // The finder blocks until its script answers, so it runs on its own thread while this
        // thread keeps the main looper turning.
        val finder = thread { rects = ElementRectFinder.findElementRects(webView) }
        // Idles until the script has been sent, or until the finder ends without sending one, as
        // it does when JavaScript is off.
        while (finder.isAlive && shadowOf(webView).lastEvaluatedJavascriptCallback == null) {
            shadowOf(Looper.getMainLooper()).idle()
        }
        // No callback means no script was run, and then nothing is answered.
        shadowOf(webView).lastEvaluatedJavascriptCallback?.onReceiveValue(scriptResult)
        finder.join(5_000)
        // Fails here if the finder has not returned within the 5 s join.
        return rects!!
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun elementRectsAreScaledToPixelsAndOffsetByTheWebView() {
        // At xhdpi the density is 2, and each entry reads x, y, width, height. The entry [1,2,3,4]
        // becomes left 1*2+10=12, top 2*2+20=24, right (1+3)*2+10=18 and bottom (2+4)*2+20=32.
        assertEquals(listOf(Rect(12, 24, 18, 32), Rect(20, 30, 40, 60)), findElementRects(webView(true), "[[1,2,3,4],[5,5,10,15]]"))
        // A malformed entry is skipped, while the well-formed one before it is kept.
        assertEquals(listOf(Rect(12, 24, 18, 32)), findElementRects(webView(true), "[[1,2,3,4],[\\\"x\\\"]]"))
        // With JavaScript disabled no script runs, and the answer is an empty list.
        assertEquals(emptyList<Rect>(), findElementRects(webView(false), null))
    }

    @Test
    fun poolThreadsAreNamedAfterTheirDomain() {
        val pools = listOf(ExecutorFactory.createFixedThreadPool(1, "fixed"), ExecutorFactory.createScheduledThreadPool(1, "scheduled"),
            ExecutorFactory.createThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, "named"))
        val names = pools.map { it.submit(Callable { Thread.currentThread().name }).get() }
        pools.forEach { it.shutdown() }
        // Each name must have the form sl-<number>-<domain>-1, where the final 1 is the pool's
        // first thread.
        listOf("fixed", "scheduled", "named").zip(names).forEach { (domain, name) -> assertTrue(name, name.matches(Regex("sl-\\d+-$domain-1"))) }
    }

    @Test
    fun smallHelpers() {
        // Each table maps an enum ordinal to a case number counted from 1.
        assertEquals(listOf(1, 2, 3), RenderingModeOption.values().map { RenderingModeSwitchMap.RENDERING_MODE_OPTION_CASES[it.ordinal] })
        assertEquals(listOf(1, 2, 3), RenderingMode.values().map { RenderingModeSwitchMap.RENDERING_MODE_CASES[it.ordinal] })

        assertEquals(listOf(Color.BLACK, Color.WHITE), listOf(Color.YELLOW, Color.BLUE).map { ContrastColors.INSTANCE.contrastColor(it) })

        // With capacity 2, adding "c" drops the oldest entry, "a".
        val bounded = BoundedList<String>(2).apply { add("a"); add("b"); add("c") }
        assertEquals(listOf("b", "c"), bounded)

        val values = ArrayList<Value>()
        // Only a value equal to the current last element is skipped, so 1, 1, 2, 1 becomes 1, 2,
        // 1.
        listOf(1, 1, 2, 1).forEach { TimedValue.addToListIfValueIsNotOnListEnd(values, Value(it, 0)) }
        assertEquals(listOf(1, 2, 1), values.map { it.value() })
        // Only the last value survives, with its time replaced by 99. An empty list stays empty.
        val last = TimedValue.reinitializeListWithLastValueWithTime(values, 99).single()
        assertEquals(1, last.value())
        assertEquals(99L, last.time)
        assertTrue(TimedValue.reinitializeListWithLastValueWithTime(ArrayList<Value>(), 99).isEmpty())

        assertEquals(IntSize(2, 3), IntSize(2, 3))
        assertNotEquals(IntSize(2, 3), IntSize(3, 2))
        // 65 equals 31*2+3, which is consistent with 31*width+height.
        assertEquals(65, IntSize(2, 3).hashCode())

        // The point's floats come back as the JSON doubles 1.5 and 2.0.
        val point = object : JsonPoint(1.5f, 2f) {}.toJson()
        assertEquals(listOf(1.5, 2.0), listOf(point.getDouble("x"), point.getDouble("y")))
    }
}
