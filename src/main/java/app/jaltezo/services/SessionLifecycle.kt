/*
 * JalteZo.setup registers this as the activity callbacks. Each callback fetches the tracker from
 * Services when it runs, so the class holds no tracker of its own. A resume attaches frame timing
 * and a touch capture to the window, and a pause detaches frame timing. Create, start, stop and
 * destroy reach the tracker as Lifecycle.Event ordinals.
 */
package app.jaltezo.services

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Window
import androidx.lifecycle.Lifecycle
import app.frames.FrameMetricsCollector
import app.jaltezo.cache.interaction.events.GestureEvent
import app.touch.TouchTarget
import app.touch.window.WindowAttacher
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState

/**
 * Follows the app's activities for the session tracker, as its views too, and the frame timings,
 * and captures the touches on each resumed activity's window.
 */
internal class SessionLifecycle : Application.ActivityLifecycleCallbacks {

    /**
     * The windows reported attached; their frame timings are collected too.
     */
    private val windows = ArrayList<Window>()

    /**
     * One object serves as the touch, gesture and attachment callbacks given to WindowAttacher.
     */
    private val callbacks = object : TouchTarget.MultitouchCallback, TouchTarget.GestureCallback, TouchTarget.AttachmentCallback {
        override fun onTouch(down: Boolean, x: Float, y: Float) = Services.sessionTracker().recordTouch(down, x, y)

        override fun onGesture(event: GestureEvent) = Services.sessionTracker().trackGesture(event)

        override fun onAttached(window: Window) {
            windows.add(window)
            // The whole list is passed each time, not just the window that was added.
            FrameMetricsCollector.attachToWindows(windows)
        }

        override fun onDetached(window: Window) {
            windows.remove(window)
            FrameMetricsCollector.detachFromWindow(window)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Services.sessionTracker().onActivityResumed(activity)
        // Order on resume: the tracker learns of the activity first, then its SHOWN view is
        // tracked. On pause the order is reversed: HIDDEN is tracked first, then the tracker
        // learns of the pause.
        Services.sessionTracker().trackActivityView(activity, ViewState.SHOWN, false)
        FrameMetricsCollector.attachToActivity(activity)
        // A new WindowAttacher is built for each resume.
        WindowAttacher(activity.window, null).attach(callbacks, callbacks, callbacks)
    }

    override fun onActivityPaused(activity: Activity) {
        Services.sessionTracker().trackActivityView(activity, ViewState.HIDDEN, false)
        Services.sessionTracker().onActivityPaused(activity)
        FrameMetricsCollector.detachFromActivity(activity)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = stateChanged(activity, Lifecycle.Event.ON_CREATE)

    override fun onActivityStarted(activity: Activity) = stateChanged(activity, Lifecycle.Event.ON_START)

    override fun onActivityStopped(activity: Activity) = stateChanged(activity, Lifecycle.Event.ON_STOP)

    override fun onActivityDestroyed(activity: Activity) = stateChanged(activity, Lifecycle.Event.ON_DESTROY)

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    /**
     * Only the ordinal is passed, so ON_CREATE arrives as 0 and ON_STOP as 4.
     */
    private fun stateChanged(activity: Activity, event: Lifecycle.Event) {
        Services.sessionTracker().onActivityStateChanged(activity, event.ordinal)
    }

    /**
     * This only empties the list and calls nothing on FrameMetricsCollector.
     */
    fun reset() {
        windows.clear()
    }
}
