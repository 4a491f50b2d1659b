/*
 * Parses a generic server reply holding optional error and message strings plus the ok flag.
 */
package app.api.request

import app.json.JsonParser
import org.json.JSONObject

internal data class GeneralResponse(val error: String?, val message: String?) : BaseResponse(){

    companion object: JsonParser<GeneralResponse> {

        override fun fromJson(json: JSONObject): GeneralResponse {
            return GeneralResponse(json.optString("error", null), json.optString("message", null)).apply {
                // getBoolean throws JSONException when ok is absent.
                ok = json.getBoolean("ok")
            }
        }
    }
}
