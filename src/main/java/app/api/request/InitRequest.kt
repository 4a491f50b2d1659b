/*
 * Serializes the init call, combining the caller's key, visitor id and optional writer host with
 * the SDK version, user agent and screen size.
 */
package app.api.request

import app.json.JsonSerializable
import app.util.MetadataUtil
import app.util.ScreenInfo
import org.json.JSONObject

internal data class InitRequest(private val apiKey: String,
                                private val vid: String,
                                private val writerHost: String?): JsonSerializable{
    /**
     * These values are read once, when the request is constructed, so toJson reports them as of
     * that moment.
     */
    private val version = MetadataUtil.version()
    private val userAgent: String = MetadataUtil.userAgent()
    /**
     * toInt drops any fraction.
     */
    private val deviceWidth: Int = ScreenInfo.screenWidth().toInt()
    private val deviceHeight: Int = ScreenInfo.screenHeight().toInt()
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("key",apiKey)
            put("vid", vid)
            put("writerHost", writerHost)
            put("version", version)
            put("userAgent", userAgent)
            put("deviceWidth",deviceWidth)
            put("deviceHeight", deviceHeight)
        }
    }


}
