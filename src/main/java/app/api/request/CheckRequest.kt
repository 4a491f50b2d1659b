/*
 * Serializes a check call: visitor ids, session props, internal props and the user agent, with
 * null values left out by JSONObject.put.
 */
package app.api.request

import app.json.JsonSerializable
import app.util.MetadataUtil
import org.json.JSONObject

internal data class CheckRequest(val apiKey: String,
                                 val vid: String?,
                                 val uid: String?,
                                 val sessionProps: JSONObject?,
                                 val customVid: String?) : JsonSerializable{

    /**
     * Properties declared in the body, like this one and userAgent, are outside data-class equals,
     * hashCode and copy, so a copy gets fresh defaults.
     */
    var internalProps = InternalProps()
    var userAgent = MetadataUtil.userAgent()

    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("key", apiKey)
            put("vid", vid)
            put("customVid", customVid)
            put("uid", uid)
            put("props", sessionProps)
            put("internalProps", internalProps.toJson())
            put("userAgent", userAgent)
           }
    }

}
