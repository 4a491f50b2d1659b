package app.touch

import android.graphics.PointF
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.hypot

/**
 * Finds gestures in a stream of MotionEvents. One pointer that goes up near where it went down is
 * a tap, or a long press when it was held; one that moved further is a swipe. A gesture with a
 * second pointer is not classified.
 */
internal class GestureDetector(private val handler: GestureHandler) {
    /**
     * Becomes null once a second pointer goes down, so that gesture's ACTION_UP classifies
     * nothing.
     */
    private var down: PointF? = null
    /**
     * Read only while down is set, and both are set on the same ACTION_DOWN.
     */
    private var downTime = 0L

    fun handleTouchEvent(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                down = PointF(event.x, event.y)
                downTime = event.eventTime
                handler.onPointer(event, 0, true)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // The second pointer still gets its callback; only the gesture is dropped.
                down = null
                handler.onPointer(event, event.actionIndex, true)
            }
            MotionEvent.ACTION_POINTER_UP -> handler.onPointer(event, event.actionIndex, false)
            MotionEvent.ACTION_UP -> {
                // The up is reported before the gesture, both at pointer index 0.
                handler.onPointer(event, 0, false)
                down?.let { handler.onGesture(gesture(event, it), event) }
                reset()
            }
            // A cancel reports neither a pointer up nor a gesture.
            MotionEvent.ACTION_CANCEL -> reset()
        }
    }

    private fun gesture(event: MotionEvent, down: PointF) = when {
        // Distance is checked before hold time, so a held drag is a swipe. For example, 20 px
        // right and 15 down is 25, more than 24, so it is a swipe.
        hypot(event.x - down.x, event.y - down.y) > TOUCH_SLOP -> "swipe"
        // A hold of exactly the timeout already counts as a long press.
        event.eventTime - downTime >= ViewConfiguration.getLongPressTimeout() -> "long_press"
        else -> "tap"
    }

    /**
     * Forgets the gesture in progress.
     */
    fun reset() {
        down = null
    }

    private companion object {
        /**
         * How far, in pixels, a pointer may move and still tap.
         */
        const val TOUCH_SLOP = 24f
    }
}
