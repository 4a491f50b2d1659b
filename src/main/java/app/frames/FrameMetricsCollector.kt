/*
 * Collects per-frame rendering timings from Android windows and keeps them as running totals that
 * can be read as averages. attachToActivity and attachToWindows register one shared listener
 * object per window and track it in weak maps, so windows that are garbage-collected drop out.
 * Each frame callback adds its durations to the shared counters and refreshes the window's stored
 * time. snapshot turns the totals into FrameStats, and takeSnapshot also resets them, so
 * successive takeSnapshot calls cover separate intervals.
 */
package app.frames

import android.annotation.TargetApi
import android.app.Activity
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.FrameMetrics
import android.view.Window
import androidx.annotation.RequiresApi
import app.jaltezo.JalteZo
import app.util.SdkSupport
import java.util.WeakHashMap

@RequiresApi(Build.VERSION_CODES.N)
internal object FrameMetricsCollector {

    /**
     * Keyed weakly by window, this map holds the time of the attach or of that window's latest
     * frame, because both overwrite it. Both maps are created only in attachToActivity, and until
     * then the ?. calls elsewhere do nothing.
     */
    private var windowStartTimes: java.util.WeakHashMap<Window, Long>? = null
    private var frameListeners: java.util.WeakHashMap<Window, Window.OnFrameMetricsAvailableListener>? =
        null

    /**
     * These running totals are shared by all windows and cleared only by reset. Durations are
     * summed in milliseconds.
     */
    private var frameCount = 0
    private var jankyFrameCount = 0
    private var totalRenderDuration = 0f
    private var totalLayoutMeasureDuration = 0f
    private var totalDrawDuration = 0f
    private var totalGpuDuration = 0f
    private var totalAnimationDuration = 0f

    /**
     * Runs only on API N or later and only when the settings check passes. The listener is
     * recorded in the map only if registration did not throw, so a failed attach can be tried
     * again. Handler() binds to the calling thread's looper, so callbacks arrive on that thread.
     */
    fun attachToActivity(activity: Activity) {
        if (Build.VERSION.SDK_INT >= FRAME_METRICS_MIN_SDK_VERSION && SdkSupport.instance.check(JalteZo.settings.isEnabled())) {
            frameListeners = frameListeners ?: WeakHashMap()
            windowStartTimes = windowStartTimes ?: WeakHashMap()
            // A window that already has a listener is skipped, so none is registered twice.
            if (frameListeners?.get(activity.window) != null) return
            val listener = createListener()
            recordWindowStart(activity.window)
            try {
                activity.window.addOnFrameMetricsAvailableListener(listener, Handler())
                frameListeners?.put(activity.window, listener)
            } catch (e: Exception) {
                // do nothing
            }
        }
    }

    /**
     * The activity window's entries are removed with its listener, so getWindowStartTime returns
     * null for it until the next attach. Other windows keep theirs.
     */
    fun detachFromActivity(activity: Activity) {
        if (Build.VERSION.SDK_INT >= FRAME_METRICS_MIN_SDK_VERSION && SdkSupport.instance.check(JalteZo.settings.isEnabled())) {
            try {
                frameListeners?.remove(activity.window)?.let {
                    activity.window.removeOnFrameMetricsAvailableListener(it)
                }
            } catch (e: Exception) {
                // do nothing
            }
            windowStartTimes?.remove(activity.window)
        }
    }

    private fun recordWindowStart(window: Window) {
        windowStartTimes?.put(window, System.currentTimeMillis())
    }

    fun getWindowStartTime(window: Window?): Long? {
        return if (window != null) {
            windowStartTimes?.get(window)
        } else null
    }

    /**
     * Every call returns the same singleton, so all windows feed one listener and one set of
     * totals.
     */
    private fun createListener() = FrameMetricsListener

    @TargetApi(Build.VERSION_CODES.N)
    private object FrameMetricsListener : Window.OnFrameMetricsAvailableListener {
        override fun onFrameMetricsAvailable(
            window: Window,
            metrics: FrameMetrics,
            dropCount: Int
        ) {
            // Totals are read from a copy built with the FrameMetrics copy constructor, not from
            // the instance passed in.
            accumulateMetrics(FrameMetrics(metrics))
            recordWindowStart(window)
        }
    }

    /**
     * Registers the same way as attachToActivity but skips the settings check, and delivers
     * callbacks on the main looper.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun attachListener(window: Window) {
        val listener = createListener()
        recordWindowStart(window)
        try {
            window.addOnFrameMetricsAvailableListener(listener, Handler(Looper.getMainLooper()))
            frameListeners?.put(window, listener)
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * Only the listener is removed; unlike detachFromActivity, the window's start time stays in
     * windowStartTimes. A window with no recorded listener is left untouched.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun detachFromWindow(window: Window) {
        if (Build.VERSION.SDK_INT >= FRAME_METRICS_MIN_SDK_VERSION) {
            frameListeners?.remove(window)?.let {
                try {
                    window.removeOnFrameMetricsAvailableListener(it)
                } catch (e: Exception) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Elements that are not Window are ignored, and windows already in frameListeners are skipped.
     * For example, [w1, "x", w2] with w1 already attached registers only w2.
     */
    @TargetApi(Build.VERSION_CODES.N)
    fun attachToWindows(windows: List<*>) {
        if (Build.VERSION.SDK_INT >= FRAME_METRICS_MIN_SDK_VERSION) {
            val windowInstances = windows.filterIsInstance<Window>()
            val newWindows = windowInstances.filter {
                frameListeners?.get(it) == null
            }
            newWindows.forEach { attachListener(it) }
        }
    }

    /**
     * Returns the totals gathered since the last reset, then clears them.
     */
    @JvmStatic
    fun takeSnapshot(): FrameStats {
        return snapshot().also { reset() }
    }

    fun reset() {
        frameCount = 0
        jankyFrameCount = 0
        totalRenderDuration = 0f
        totalLayoutMeasureDuration = 0f
        totalDrawDuration = 0f
        totalGpuDuration = 0f
        totalAnimationDuration = 0f
    }

    /**
     * Each average divides a total by frameCount; for example, 4 frames with 1 of them janky give
     * jankyPercent 25. With frameCount 0, every float division is 0/0, so the percent and all
     * averages are NaN.
     */
    fun snapshot() = FrameStats(
        frameCount = frameCount,
        jankyFrameCount = jankyFrameCount,
        jankyPercent = 100f * (jankyFrameCount / frameCount.toFloat()),
        averageRenderDuration = totalRenderDuration / frameCount.toFloat(),
        averageLayoutMeasureDuration = totalLayoutMeasureDuration / frameCount.toFloat(),
        averageDrawDuration = totalDrawDuration / frameCount.toFloat(),
        averageGpuDuration = totalGpuDuration / frameCount.toFloat(),
        averageAnimationDuration = totalAnimationDuration / frameCount.toFloat()
    )

    @RequiresApi(Build.VERSION_CODES.N)
    private fun accumulateMetrics(frameMetrics: FrameMetrics) {
        frameCount++
        with(frameMetrics) {
            val totalDuration = getMetricMillis(FrameMetrics.TOTAL_DURATION)
            // A frame counts as janky when its total exceeds 17 ms: 17.4 is janky, 17.0 is not.
            if (totalDuration > 17f) {
                jankyFrameCount++
            }
            totalRenderDuration += totalDuration
            totalLayoutMeasureDuration += getMetricMillis(FrameMetrics.LAYOUT_MEASURE_DURATION)
            totalDrawDuration += getMetricMillis(FrameMetrics.DRAW_DURATION)
            // The GPU total sums COMMAND_ISSUE_DURATION.
            totalGpuDuration += getMetricMillis(FrameMetrics.COMMAND_ISSUE_DURATION)
            totalAnimationDuration += getMetricMillis(FrameMetrics.ANIMATION_DURATION)
        }
    }

    // Metric values are reported in nanoseconds.
    private fun FrameMetrics.getMetricMillis(metric: Int) = (getMetric(metric) * 0.000001).toFloat()

    private const val FRAME_METRICS_MIN_SDK_VERSION = Build.VERSION_CODES.N
}
