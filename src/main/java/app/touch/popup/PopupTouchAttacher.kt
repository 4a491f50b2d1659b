/*
 * Installs a MultitouchListener as a PopupWindow's touch interceptor. It first reads the current
 * interceptor by reflection, so the old one is chained behind the new listener rather than
 * replaced. The attach result tells the caller whether the popup was wrapped, was already wrapped,
 * or could not be inspected.
 */
package app.touch.popup

import android.view.View
import android.widget.PopupWindow
import app.touch.TouchTarget
import app.touch.TouchTarget.AttachmentCallback
import app.touch.TouchTarget.GestureCallback
import app.touch.TouchTarget.MultitouchCallback
import app.util.ReflectionUtils
import java.lang.ref.WeakReference

class PopupTouchAttacher(
    private val popupWindow: PopupWindow,
    private val anchorView: View?
) : TouchTarget() {

    // Returns 0 when attached, 1 when already attached, 2 when the interceptor could not be read.
    override fun attach(
        multitouchCallback: MultitouchCallback,
        gestureCallback: GestureCallback,
        attachmentCallback: AttachmentCallback
    ): Int {
        val existingInterceptor = try {
            getTouchInterceptor()
        } catch (e: Exception) {
            // Any failure while reading the private field ends here, before the popup is changed.
            return 2
        }

        // The type check stops repeated attach calls from wrapping the listener twice. When the
        // popup is already wrapped, the new callbacks are not applied.
        if (existingInterceptor !is MultitouchListener) {
            val newInterceptor = MultitouchListener(
                existingInterceptor,
                multitouchCallback,
                gestureCallback,
                anchorView?.let { WeakReference(it) }
            )
            setTouchInterceptor(newInterceptor)
            return 0
        }

        return 1
    }

    private fun setTouchInterceptor(listener: View.OnTouchListener) {
        popupWindow.setTouchInterceptor(listener)
    }

    /**
     * Reads the private mTouchInterceptor field. A null result means no interceptor was set, and
     * the new listener then wraps nothing.
     */
    private fun getTouchInterceptor(): View.OnTouchListener? {
        return ReflectionUtils.getField(
            "mTouchInterceptor",
            popupWindow
        ) as View.OnTouchListener?
    }
}
