/*
 * Supplies the fixed library version and a user agent combining it with the Android release,
 * manufacturer and model.
 */
package app.util

import android.os.Build

internal object MetadataUtil {
    private const val VERSION = "1.0.0"

    /**
     * The library's version.
     */
    fun version() = VERSION

    fun userAgent() = "JalteZo/$VERSION (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"
}
