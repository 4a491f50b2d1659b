package app.util

import android.content.res.Resources

/**
 * Reads system resources, so it needs no context.
 */
internal object DensityHolder {
    /**
     * Pixels per density-independent pixel of the device screen.
     */
    fun getDensity() = Resources.getSystem().displayMetrics.density
}
