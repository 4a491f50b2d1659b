/*
 * Reads and writes the server's check answer as JSON. ApiClient parses each /check reply with
 * fromJson, and Session writes toJson into the session's folder so a later upload can read it
 * back.
 */
package app.api.request

import app.json.JsonParser
import app.json.JsonSerializable
import org.json.JSONObject

/**
 * The server's answer to a check: the visitor, where to upload, and what it allows.
 */
internal data class CheckResponse(var vid: String?,
                                  var visitorUrl: String?,
                                  var writerHost: String?,
                                  var isRecordingAllowed: Boolean,
                                  var isAnalyticsAllowed: Boolean,
                                  var api: Boolean) : BaseResponse(), JsonSerializable {
    companion object : JsonParser<CheckResponse> {
        override fun fromJson(json: JSONObject): CheckResponse {
            // A missing string key gives null, and a missing boolean gives false.
            return CheckResponse(json.optString("vid", null), json.optString("visitorUrl", null),
                json.optString("writerHost", null), json.optBoolean("recording"),
                json.optBoolean("analytics"), json.optBoolean("api")).apply {
                // ok is set after construction and defaults to false, which ApiClient treats as a
                // failed check.
                ok = json.optBoolean("ok", false)
            }
        }
    }

    /**
     * A null string field is dropped by org.json's put, so fromJson reads it back as null.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("ok", ok)
            put("vid", vid)
            put("visitorUrl", visitorUrl)
            put("writerHost", writerHost)
            put("recording", isRecordingAllowed)
            put("analytics", isAnalyticsAllowed)
            put("api", api)
        }
    }
}
