package app.api.request

import android.os.Build
import app.util.MetadataUtil
import org.json.JSONObject

/**
 * The library's own properties, sent with every check.
 */
internal class InternalProps {
    /**
     * apiLevel is the device's Android SDK level, not the library's version.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("platform", "android")
        put("sdkVersion", MetadataUtil.version())
        put("apiLevel", Build.VERSION.SDK_INT)
    }
}
