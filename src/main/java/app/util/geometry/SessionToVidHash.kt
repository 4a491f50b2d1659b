package app.util.geometry

import app.json.JsonParser
import app.json.JsonSerializable
import org.json.JSONObject

/*
 Links a session key to a video hash and, once known, to the video id.
 */
data class SessionToVidHash(val sessionKey:String, val vidHash:String, var vid:String? = null): JsonSerializable {
    companion object SessionHashDeserializer : JsonParser<SessionToVidHash> {
        /**
         * A missing vid is read back as null, so entries saved without one keep vid unset.
         */
        override fun fromJson(json: JSONObject): SessionToVidHash = SessionToVidHash(
            json.getString("sessionKey"),
            json.getString("vidHash"),
            json.optString("vid", null)
        )

    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("sessionKey", sessionKey)
            put("vidHash", vidHash)
            // putOpt skips a null vid, so the key is left out rather than written.
            putOpt("vid", vid)
        }
    }
}
