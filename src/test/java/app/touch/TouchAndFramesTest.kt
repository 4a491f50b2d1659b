/*
 * Runs the library's touch and frame hooks under Robolectric and checks what reaches its callbacks
 * and its session. Window and popup attachers wrap a window callback or a popup interceptor, so
 * that raw touches feed a GestureDetector. Its GestureHandler then reports each pointer down or
 * up, and each recognised gesture, relative to an anchor view. FrameMetricsCollector gathers
 * per-window frame timings, and each takeSnapshot hands over what has been gathered. Shared
 * fixtures record the callback output as strings, so each test can compare a plain list.
 */
package app.touch

import android.app.Activity
import android.os.Looper
import android.view.FrameMetrics
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.PopupWindow
import app.LibraryTest
import app.frames.FrameMetricsCollector
import app.jaltezo.JalteZo
import app.jaltezo.cache.interaction.events.GestureEvent
import app.jaltezo.services.Services
import app.touch.popup.MultitouchListener
import app.touch.popup.PopupTouchAttacher
import app.touch.window.WindowAttacher
import app.util.ReflectionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.FrameMetricsBuilder
import java.lang.ref.WeakReference

/**
 * Counts the touches that reach the activity, which shows that a wrapped window callback still
 * forwards every event.
 */
class CountingActivity : Activity() {
    var touches = 0

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        touches++
        return true
    }
}

@RunWith(RobolectricTestRunner::class)
class TouchAndFramesTest : LibraryTest() {
    private val touches = ArrayList<String>()
    private val gestures = ArrayList<String>()
    /**
     * Callbacks that ignore attach and detach, for tests that only look at touches and gestures.
     */
    private val attachments = object : TouchTarget.AttachmentCallback {
        override fun onAttached(window: Window) {}

        override fun onDetached(window: Window) {}
    }
    /**
     * Records each pointer as "down x y", where down is true for a press and false for a release.
     */
    private val multitouch = TouchTarget.MultitouchCallback { down, x, y -> touches += "$down $x $y" }
    private val gesture = TouchTarget.GestureCallback { gestures += "${it.gesture} ${it.x} ${it.y}" }

    /**
     * Every event has down time 0, so time is the time since the gesture began.
     */
    private fun event(action: Int, time: Long, x: Float, y: Float) = MotionEvent.obtain(0, time, action, x, y, 0)

    /**
     * A frame whose only stage is drawing, so its total duration is the draw duration.
     */
    private fun frame(millis: Long) = FrameMetricsBuilder().setMetric(FrameMetrics.DRAW_DURATION, millis * 1_000_000).build()

    @Test
    fun theResumedActivityIsWatchedForTouchesAndFrames() {
        JalteZo.setup(app, "key-1")
        val activity = Robolectric.buildActivity(CountingActivity::class.java).setup().get()
        val window = activity.window
        // The test expects 1 here, the same value the popup test gets when it attaches a second
        // time to a popup that is already wrapped.
        assertEquals(1, WindowAttacher(window, null).attach(multitouch, gesture, attachments))

        // The first pair moves only (2, 1) within 50 ms, and the test expects a tap. The second
        // pair moves 290 px along x, and the test expects a swipe.
        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 10f, 20f))
        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, 12f, 21f))
        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10f, 20f))
        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 300f, 20f))
        assertEquals(4, activity.touches)
        val events = Services.sessionTracker().session.events
        assertEquals("view", events[0].kind)
        // Events 1 and 2 are the first down and up. Float props are widened to Double so they
        // compare with the literals, and every other prop is compared as its string.
        assertEquals(listOf("true", 10.0, 20.0, "false", 12.0, 21.0), events.drop(1).take(2).flatMap { e -> listOf("down", "x", "y").map { e.props.get(it).let { v -> (v as? Float)?.toDouble() ?: v.toString() } } })
        assertEquals(listOf("tap", "swipe"), events.filterIsInstance<GestureEvent>().map { it.gesture })

        shadowOf(window).reportOnFrameMetricsAvailable(frame(17))
        shadowOf(window).reportOnFrameMetricsAvailable(frame(20))
        // The frame metrics listener is delivered through the main looper, so nothing is counted
        // until it idles.
        shadowOf(Looper.getMainLooper()).idle()
        val stats = FrameMetricsCollector.takeSnapshot()
        // Of the 17 ms and 20 ms frames only one is counted as janky.
        assertEquals(listOf(2, 1), listOf(stats.frameCount, stats.jankyFrameCount))
        // The average is (17 + 20) / 2 = 18.5 ms. The frames have no other stage, so the render
        // and draw averages match.
        assertEquals(18.5f, stats.averageRenderDuration, 0.001f)
        assertEquals(18.5f, stats.averageDrawDuration, 0.001f)
        assertTrue(stats.toString().contains("janky frames: 1 (50.00% of all frames)"))
        // takeSnapshot clears what it returns, so a second snapshot right after the first one is
        // empty.
        assertEquals(0, FrameMetricsCollector.takeSnapshot().frameCount)

        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 200, 10f, 20f))
        window.callback.onDetachedFromWindow()
        // The window is detached between the down and the up, and the test expects no third
        // gesture from this pair.
        window.callback.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 250, 10f, 20f))
        assertEquals(2, events.filterIsInstance<GestureEvent>().size)
        // A frame reported after the detach is not counted either.
        shadowOf(window).reportOnFrameMetricsAvailable(frame(20))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, FrameMetricsCollector.takeSnapshot().frameCount)
    }

    @Test
    fun nothingAttachesWhileTheLibraryIsDisabled() {
        JalteZo.settings.enabled = false
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // With the library disabled, attaching records no frames and no start time for the window.
        FrameMetricsCollector.attachToActivity(activity)
        shadowOf(activity.window).reportOnFrameMetricsAvailable(frame(20))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, FrameMetricsCollector.takeSnapshot().frameCount)
        assertEquals(null, FrameMetricsCollector.getWindowStartTime(activity.window))
    }

    @Test
    fun framesStopForEachPausedActivity() {
        JalteZo.setup(app, "key-1")
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(Activity::class.java).setup()
        // The second activity goes through an extra pause and resume before both activities are
        // paused. Frames reported afterwards on either window must then be dropped.
        second.pause().resume()
        first.pause()
        second.pause()
        listOf(first, second).forEach { shadowOf(it.get().window).reportOnFrameMetricsAvailable(frame(20)) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, FrameMetricsCollector.takeSnapshot().frameCount)
    }

    @Test
    fun popupInterceptorIsWrappedOnceAndStillDecides() {
        val popup = PopupWindow(app)
        var consumed = true
        popup.setTouchInterceptor { _, _ -> consumed }
        val attacher = PopupTouchAttacher(popup, null)
        // The popup already has an interceptor, which attach replaces with a MultitouchListener
        // wrapping it.
        assertEquals(0, attacher.attach(multitouch, gesture, attachments))
        val interceptor = ReflectionUtils.getField("mTouchInterceptor", popup) as MultitouchListener
        // The original interceptor now answers false, and the wrapper must pass that answer back
        // rather than decide for itself.
        consumed = false
        assertFalse(interceptor.onTouch(View(app), event(MotionEvent.ACTION_DOWN, 0, 1f, 2f)))
        assertEquals(listOf("true 1.0 2.0"), touches)
        // A second attach sees the popup is already wrapped and answers 1.
        assertEquals(1, attacher.attach(multitouch, gesture, attachments))

        val bare = PopupWindow(app)
        // A popup with no interceptor of its own still gets a MultitouchListener installed.
        assertEquals(0, PopupTouchAttacher(bare, null).attach(multitouch, gesture, attachments))
        assertTrue(ReflectionUtils.getField("mTouchInterceptor", bare) is MultitouchListener)
    }

    @Test
    fun gestureRules() {
        // The anchor sits at (100, 200) on screen, and reported points are taken relative to it.
        val anchor = object : View(app) {
            override fun getLocationOnScreen(outLocation: IntArray) {
                outLocation[0] = 100
                outLocation[1] = 200
            }
        }
        val detector = GestureDetector(GestureHandler(WeakReference(anchor), multitouch, gesture))
        // The gesture callback passed above is the property, because this local function is only
        // declared after that line.
        fun gesture(vararg events: MotionEvent) = events.forEach { detector.handleTouchEvent(it) }

        // The up at (120, 215) minus the anchor gives the tap at (20, 15).
        gesture(event(MotionEvent.ACTION_DOWN, 0, 110f, 210f), event(MotionEvent.ACTION_UP, 50, 120f, 215f))
        // Holding still for 1000 ms gives long_press at (10, 10).
        gesture(event(MotionEvent.ACTION_DOWN, 0, 110f, 210f), event(MotionEvent.ACTION_UP, 1000, 110f, 210f))
        // A cancel before the up must yield no gesture.
        gesture(event(MotionEvent.ACTION_DOWN, 0, 110f, 210f), event(MotionEvent.ACTION_CANCEL, 10, 110f, 210f), event(MotionEvent.ACTION_UP, 20, 110f, 210f))
        detector.handleTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 110f, 210f))
        // reset drops the pending down, so the following up yields no gesture.
        detector.reset()
        detector.handleTouchEvent(event(MotionEvent.ACTION_UP, 20, 110f, 210f))
        assertEquals(listOf("tap 20.0 15.0", "long_press 10.0 10.0"), gestures)
        assertEquals("true 10.0 10.0", touches.first())

        touches.clear()
        val pointers = (0..1).map { MotionEvent.PointerProperties().apply { id = it } }.toTypedArray()
        val coords = (0..1).map { MotionEvent.PointerCoords().apply { x = 110f + it * 50; y = 210f } }.toTypedArray()
        // A pointer-down action for pointer index 1, with the index packed into the action bits.
        val secondDown = MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
        gesture(event(MotionEvent.ACTION_DOWN, 0, 110f, 210f), MotionEvent.obtain(0, 10, secondDown, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0),
            event(MotionEvent.ACTION_UP, 20, 110f, 210f))
        // The second finger at x 160 maps to 60. Both downs and the final up are reported, and the
        // two-finger sequence adds no gesture.
        assertEquals(listOf("true 10.0 10.0", "true 60.0 10.0", "false 10.0 10.0"), touches)
        assertEquals(2, gestures.size)
    }
}
