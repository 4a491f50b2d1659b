/*
 * Reads and writes the init reply: sid, rid, play URL and the inherited ok flag.
 */
package app.api.request

import app.json.ConsistencyRule
import app.json.JsonParser
import app.json.JsonSerializable
import org.json.JSONObject

internal data class InitResponse(var sid: String?, var rid: String?, var playUrl: String?) : BaseResponse(), JsonSerializable{
    companion object: JsonParser<InitResponse>{

        /**
         * Names the same four keys that fromJson reads and toJson writes.
         */
        val CONSISTENCY_LIST = listOf<ConsistencyRule>(
            ConsistencyRule("ok",true), ConsistencyRule("sid",true),
              ConsistencyRule("rid", true), ConsistencyRule("playUrl", true)
        )


        override fun fromJson(json: JSONObject): InitResponse {

            return InitResponse(json.optString("sid",null), json.optString("rid", null), json.optString("playUrl", null)).apply {
                // Unlike GeneralResponse, a missing ok becomes false instead of throwing.
                this.ok = json.optBoolean("ok",false)
            }

        }
    }

    /**
     * Null fields are omitted, so absent keys stay absent after a round trip.
     */
    override fun toJson(): JSONObject {
        return JSONObject().apply {
            put("ok", ok)
            put("sid", sid)
            put("rid", rid)
            put("playUrl",playUrl)
        }
    }
}
