/*
 * Wraps a Window's callback so that each touch event reaches a gesture detector before normal
 * dispatch. It also reports when the window is attached or detached. The window is held weakly, so
 * these reports are skipped once it has been collected, while forwarding to the wrapped callback
 * still happens.
 */
package app.touch.window

import android.view.MotionEvent
import android.view.View
import android.view.Window
import app.touch.GestureDetector
import app.touch.GestureHandler
import app.touch.TouchTarget.AttachmentCallback
import app.touch.TouchTarget.GestureCallback
import app.touch.TouchTarget.MultitouchCallback
import java.lang.ref.WeakReference

internal class AttachingWindowCallback(
    windowCallback: Window.Callback,
    multitouchCallback: MultitouchCallback,
    gestureCallback: GestureCallback,
    private val attachmentCallback: AttachmentCallback,
    private val windowRef: WeakReference<Window>,
    anchorView: WeakReference<View>?
) : WindowCallbackDelegate(windowCallback) {
    private val detector = GestureDetector(
        GestureHandler(
            anchorView,
            multitouchCallback,
            gestureCallback
        )
    )

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        try {
            // Detector failures are swallowed so that gesture tracking cannot stop the window's
            // own dispatch.
            detector.handleTouchEvent(event)
        } catch (ignored: Exception) {
        }

        return super.dispatchTouchEvent(event)
    }

    override fun onAttachedToWindow() {
        // The attach report runs before the wrapped callback sees the attach.
        windowRef.get()?.let { attachmentCallback.onAttached(it) }
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        // The detector is reset and the detach is reported before the wrapped callback is told, so
        // both happen even if that callback throws.
        detector.reset()
        windowRef.get()?.let { attachmentCallback.onDetached(it) }
        super.onDetachedFromWindow()
    }
}
