package app.json

import org.json.JSONObject

/**
 * Implemented by the companions of types that can be read back from a JSON object.
 */
interface JsonParser<T> {
    /**
     * CheckResponse reads leniently with defaults; Event reads strictly and throws on missing
     * keys.
     */
    fun fromJson(json: JSONObject): T
}
