/*
 * Data holder for a Drawable plus a Boolean flag, false unless given.
 */
package app.util.geometry

import android.graphics.drawable.Drawable

data class ExtractedDrawable(val drawable: Drawable, val isImageViewDrawable: Boolean = false)
