/*
 * Forwards every Window.Callback method to a wrapped callback, so subclasses override only what
 * they need and call super to keep the default behaviour. When the wrapped callback is null,
 * boolean methods return false, methods that return a view or action mode return null, and the
 * rest do nothing. Touch dispatch is the one exception: if the wrapped callback throws, the same
 * event is sent once more after a short pause.
 */
package app.touch.window

import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent

/**
 * Exposed as a plain Java field. It can be null because Window.getCallback may return null when
 * the wrapper is installed.
 */
internal abstract class WindowCallbackDelegate(
    @JvmField val windowCallback: Window.Callback?
) : Window.Callback {

    // Retries the dispatch after a short delay.
    private fun redispatchTouchEvent(event: MotionEvent): Boolean {
        return try {
            // Blocks the dispatching thread for 150 ms before retrying. An interrupt gives up and
            // reports the event as unhandled.
            Thread.sleep(150L)
            // The retry is not inside the catch for general exceptions, so a second exception from
            // the wrapped callback propagates to the caller.
            windowCallback?.dispatchTouchEvent(event) ?: false
        } catch (ignored: InterruptedException) {
            false
        }
    }

    override fun dispatchGenericMotionEvent(event: MotionEvent): Boolean {
        return windowCallback?.dispatchGenericMotionEvent(event) ?: false
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return windowCallback?.dispatchKeyEvent(event) ?: false
    }

    override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
        return windowCallback?.dispatchKeyShortcutEvent(event) ?: false
    }

    override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent): Boolean {
        return windowCallback?.dispatchPopulateAccessibilityEvent(event) ?: false
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        return try {
            windowCallback?.dispatchTouchEvent(event) ?: false
        } catch (ignored: Exception) {
            // Only one retry happens. redispatchTouchEvent calls the wrapped callback directly
            // rather than this method, so it cannot loop.
            redispatchTouchEvent(event)
        }
    }

    override fun dispatchTrackballEvent(event: MotionEvent): Boolean {
        return windowCallback?.dispatchTrackballEvent(event) ?: false
    }

    override fun onActionModeFinished(mode: ActionMode) {
        windowCallback?.onActionModeFinished(mode)
    }

    override fun onActionModeStarted(mode: ActionMode) {
        windowCallback?.onActionModeStarted(mode)
    }

    override fun onAttachedToWindow() {
        windowCallback?.onAttachedToWindow()
    }

    override fun onContentChanged() {
        windowCallback?.onContentChanged()
    }

    override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
        return windowCallback?.onCreatePanelMenu(featureId, menu) ?: false
    }

    override fun onCreatePanelView(featureId: Int): View? {
        return windowCallback?.onCreatePanelView(featureId)
    }

    override fun onDetachedFromWindow() {
        windowCallback?.onDetachedFromWindow()
    }

    override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
        return windowCallback?.onMenuItemSelected(featureId, item) ?: false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        return windowCallback?.onMenuOpened(featureId, menu) ?: false
    }

    override fun onPanelClosed(featureId: Int, menu: Menu) {
        windowCallback?.onPanelClosed(featureId, menu)
    }

    override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
        // With no wrapped callback this returns false, and the window then does not show the
        // panel.
        return windowCallback?.onPreparePanel(featureId, view, menu) ?: false
    }

    override fun onSearchRequested(): Boolean {
        return windowCallback?.onSearchRequested() ?: false
    }

    override fun onSearchRequested(searchEvent: SearchEvent): Boolean {
        return windowCallback?.onSearchRequested(searchEvent) ?: false
    }

    override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams) {
        windowCallback?.onWindowAttributesChanged(attrs)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        windowCallback?.onWindowFocusChanged(hasFocus)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback): ActionMode? {
        // Returning null lets the window fall back to its default action-mode handling, which is
        // also what happens when there is no wrapped callback.
        return windowCallback?.onWindowStartingActionMode(callback)
    }

    override fun onWindowStartingActionMode(callback: ActionMode.Callback, type: Int): ActionMode? {
        return windowCallback?.onWindowStartingActionMode(callback, type)
    }
}
