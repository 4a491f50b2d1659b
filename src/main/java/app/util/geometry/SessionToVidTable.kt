/*
 * Keeps a nullable, mutable list of session-to-video-hash entries and converts it to and from
 * JSON. Lookups go from session key to hash, then to any entry with that hash whose vid is set, so
 * one known vid serves every session sharing the hash. Adding creates the list when it is null.
 */
package app.util.geometry

import app.json.JsonParser
import app.json.JsonSerializable
import app.sdk.tracker.core.common.util.toJSONArray
import app.sdk.tracker.core.common.util.toJsonObjectList
import org.json.JSONObject

data class SessionToVidTable(var sessionHashes: MutableList<SessionToVidHash>?):JsonSerializable {

    /**
     * Returns null when the session is unknown or no entry with its hash has a vid yet.
     */
    fun findVidBySessionKey(sessionKey: String): String? {
        return sessionHashes?.firstOrNull { it.sessionKey == sessionKey }
            ?.run {
                this.vidHash
            }
            ?.let { hash ->
                sessionHashes?.firstOrNull { it.vidHash == hash && it.vid != null }
            }?.vid
    }

    /*
    * @param vid set on the session's entry and on every entry sharing its video hash
    * */
    fun updateVid(vid: String, sessionKey: String) {
        // Does nothing for an unknown key; otherwise every entry sharing the hash, this one
        // included, gets the vid.
        sessionHashes?.find { it.sessionKey == sessionKey }?.run {
            this.vid = vid
            sessionHashes?.filter { it.vidHash == this.vidHash }?.forEach { it.vid = vid}
        }
    }

    fun removeSessionHash(sessionKey: String) {
        sessionHashes?.find {
            it.sessionKey == sessionKey
        }?.let {
            sessionHashes?.remove(it)
        }
    }

    /**
     * An existing key keeps its first entry, and the given hash is ignored.
     */
    fun addSessionHash(sessionKey:String, vidHash:String) {
        sessionHashes?.firstOrNull { it.sessionKey == sessionKey }
            ?: sessionHashes?.add(
                SessionToVidHash(
                    sessionKey,
                    vidHash
                )
            ) ?: (mutableListOf<SessionToVidHash>().also {
                // Reached only when the list is null, so the new list is stored before the add.
                sessionHashes = it
            }).add(
            SessionToVidHash(
                sessionKey,
                vidHash
            )
        )
    }

    companion object SessionTableDeserializer : JsonParser<SessionToVidTable> {
        override fun fromJson(json: JSONObject): SessionToVidTable = SessionToVidTable(
            json.optJSONArray("sessionHashes")?.toJsonObjectList()?.map {
                SessionToVidHash.fromJson(it)
            }?.toMutableList()
        )

    }

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            // A null list makes put drop the key, so fromJson later reads a null list.
            put("sessionHashes", sessionHashes?.toJSONArray())
        }
    }
}
