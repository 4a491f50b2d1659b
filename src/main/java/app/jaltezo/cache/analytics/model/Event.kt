/*
 * The base class of the event kinds shown. toJson and fromJson use the same three keys, so a
 * written event reads back with its original time.
 */
package app.jaltezo.cache.analytics.model

import app.json.JsonParser
import app.json.JsonSerializable
import org.json.JSONObject

/**
 * One recorded event: its kind, when it happened and its fields.
 */
open class Event(val kind: String, val props: JSONObject, val time: Long = System.currentTimeMillis()) : JsonSerializable {

    override fun toJson(): JSONObject = JSONObject().put("kind", kind).put("time", time).put("props", props)

    companion object : JsonParser<Event> {
        // getString, getJSONObject and getLong throw on a missing key.
        override fun fromJson(json: JSONObject) = Event(json.getString("kind"), json.getJSONObject("props"), json.getLong("time"))
    }
}
