package app.ui.util

import android.graphics.Rect

/**
 * Scales every edge by the factor, in place.
 */
fun Rect.scale(factor: Float) {
    set((left * factor).toInt(), (top * factor).toInt(), (right * factor).toInt(), (bottom * factor).toInt())
}
