/*
 * Serializes an update for a visitor session, sending the referer under keys that differ from the
 * property names.
 */
package app.api.request

import app.json.JsonSerializable
import org.json.JSONObject

internal data class UpdateRequest(var vid: String,
                                  var sid: String,
                                  var refererValue: String?,
                                  var refererSource: String?) : JsonSerializable {
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("vid", vid)
            put("sid", sid)
            // Null referer fields are dropped from the body.
            put("referer", refererValue)
            put("referer_source", refererSource)
        }
    }

}
