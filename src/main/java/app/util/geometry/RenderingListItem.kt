/*
 * Data holder grouping a View with its full and visible Rects.
 */
package app.util.geometry

import android.graphics.Rect
import android.view.View

data class RenderingListItem(val fullViewRect: Rect, val visibleViewRect: Rect, val view: View)
