package app.touch

import android.view.Window
import app.jaltezo.cache.interaction.events.GestureEvent

/**
 * Something whose touches can be captured; attach wraps its touch handling and tells the callbacks
 * what the gesture detection finds.
 */
abstract class TouchTarget {
    abstract fun attach(
        multitouchCallback: MultitouchCallback,
        gestureCallback: GestureCallback,
        attachmentCallback: AttachmentCallback
    ): Int

    /**
     * Each pointer going down or up, at its position.
     */
    fun interface MultitouchCallback {
        fun onTouch(down: Boolean, x: Float, y: Float)
    }

    /**
     * Gets what GestureDetector finds: swipe, long_press or tap, with its position.
     */
    fun interface GestureCallback {
        fun onGesture(event: GestureEvent)
    }

    /**
     * Told of each window as touch capture attaches to it and detaches from it.
     */
    interface AttachmentCallback {
        fun onAttached(window: Window)

        fun onDetached(window: Window)
    }
}
