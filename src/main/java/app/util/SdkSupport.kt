package app.util

import android.os.Build

class SdkSupport {
    /**
     * Whether the library may run: enabled, on API 18 or newer, which recording needs.
     */
    fun check(enabled: Boolean) = enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2

    companion object {
        /**
         * A shared instance; the class holds no state.
         */
        val instance = SdkSupport()
    }
}
