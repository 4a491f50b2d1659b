/*
 * Converts lists of serializable items into a JSONArray of their toJson output, and arrays back
 * into JSONObject lists.
 */
package app.sdk.tracker.core.common.util

import app.json.JsonSerializable
import org.json.JSONArray
import org.json.JSONObject

fun List<JsonSerializable>.toJSONArray() = JSONArray().also { array -> forEach { array.put(it.toJson()) } }

fun JSONArray.toJsonObjectList() = (0 until length()).map { getJSONObject(it) }
