/*
 * Reads width and height from the system Resources' display metrics on every call, returned as
 * Float.
 */
package app.util

import android.content.res.Resources

/**
 * The device screen in pixels.
 */
internal object ScreenInfo {
    fun screenWidth() = Resources.getSystem().displayMetrics.widthPixels.toFloat()

    fun screenHeight() = Resources.getSystem().displayMetrics.heightPixels.toFloat()
}
