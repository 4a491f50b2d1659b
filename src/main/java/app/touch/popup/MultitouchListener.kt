/*
 * Wraps a popup's existing touch interceptor so that every touch event first goes to a gesture
 * detector built from the anchor and the two callbacks. The event is then passed on to the wrapped
 * listener.
 */
package app.touch.popup

import android.view.MotionEvent
import android.view.View
import app.touch.GestureDetector
import app.touch.GestureHandler
import app.touch.TouchTarget.GestureCallback
import app.touch.TouchTarget.MultitouchCallback
import java.lang.ref.WeakReference

internal class MultitouchListener(
    private val delegate: View.OnTouchListener?,
    multitouchCallback: MultitouchCallback,
    gestureCallback: GestureCallback,
    anchorView: WeakReference<View>?
) : View.OnTouchListener {
    private val detector: GestureDetector = GestureDetector(
        GestureHandler(
            anchorView,
            multitouchCallback,
            gestureCallback
        )
    )

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        detector.handleTouchEvent(event)
        // The detector never consumes the event. Only the wrapped listener's answer counts, and
        // with no listener the result is false.
        return delegate?.onTouch(v, event) ?: false
    }
}
