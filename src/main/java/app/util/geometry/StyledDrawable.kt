/*
 * Holder for a Drawable with a mutable tint and tint switch.
 */
package app.util.geometry

import android.graphics.drawable.Drawable

class StyledDrawable(
        val drawable: Drawable,
        var tint: Int? = null,
        var tintEnabled:Boolean = false
        )
