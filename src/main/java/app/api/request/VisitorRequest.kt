/*
 * Serializes visitor details: vid always, uid and props only when non-null.
 */
package app.api.request

import app.json.JsonSerializable
import org.json.JSONObject

/**
 * Not a data class, so two instances compare by identity.
 */
internal class VisitorRequest(private val vid: String,
                              private val uid: String?,
                              private val props: JSONObject?): JsonSerializable {

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("vid", vid)
            put("uid", uid)
            put("props", props)
        }
    }
}
