/*
 * Data holder pairing an integer gravity with a Rect, compared by value.
 */
package app.util.geometry

import android.graphics.Rect

data class CompoundDrawableMetrics(val gravity: Int, val compoundRect: Rect)
