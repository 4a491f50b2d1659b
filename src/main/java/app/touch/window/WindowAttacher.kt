/*
 * Installs an AttachingWindowCallback on a Window and keeps the existing callback as its delegate,
 * so every other callback still reaches it.
 */
package app.touch.window

import android.view.View
import android.view.Window
import app.touch.TouchTarget
import app.touch.TouchTarget.AttachmentCallback
import app.touch.TouchTarget.GestureCallback
import app.touch.TouchTarget.MultitouchCallback
import java.lang.ref.WeakReference

class WindowAttacher(
    private val window: Window,
    private val anchorView: View?
) : TouchTarget() {

    // Returns 0 when attached, 1 when already attached.
    override fun attach(
        multitouchCallback: MultitouchCallback,
        gestureCallback: GestureCallback,
        attachmentCallback: AttachmentCallback
    ): Int {
        val existingCallback = window.callback

        // A window that is already wrapped is left as it is and 1 is returned, so repeated calls
        // never stack detectors. In that case the new callbacks are ignored.
        if (existingCallback !is AttachingWindowCallback) {
            window.callback = AttachingWindowCallback(
                existingCallback,
                multitouchCallback,
                gestureCallback,
                attachmentCallback,
                WeakReference(window),
                anchorView?.let { WeakReference(it) }
            )
            return 0
        }

        return 1
    }
}
