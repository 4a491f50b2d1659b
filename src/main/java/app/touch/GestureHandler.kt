package app.touch

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import app.jaltezo.cache.interaction.events.GestureEvent
import java.lang.ref.WeakReference

/**
 * Hands what GestureDetector finds to the callbacks, with positions relative to the anchor view
 * when there is one, else to the view or window the events came to.
 */
internal class GestureHandler(
    private val anchorView: WeakReference<View>?,
    private val multitouchCallback: TouchTarget.MultitouchCallback,
    private val gestureCallback: TouchTarget.GestureCallback
) {
    /**
     * Once the anchor is collected or absent, this falls back to the event's own coordinates.
     */
    private fun position(event: MotionEvent, index: Int): PointF {
        val anchor = anchorView?.get() ?: return PointF(event.getX(index), event.getY(index))
        val location = IntArray(2).also { anchor.getLocationOnScreen(it) }
        // Screen coordinates minus the anchor's screen origin give anchor-relative ones.
        return PointF(event.getRawX(index) - location[0], event.getRawY(index) - location[1])
    }

    fun onPointer(event: MotionEvent, index: Int, down: Boolean) {
        val point = position(event, index)
        multitouchCallback.onTouch(down, point.x, point.y)
    }

    fun onGesture(gesture: String, event: MotionEvent) {
        // The gesture is placed where pointer 0 of the up event is.
        val point = position(event, 0)
        gestureCallback.onGesture(GestureEvent(gesture, point.x, point.y))
    }
}
