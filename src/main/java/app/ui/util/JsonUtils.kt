package app.ui.util

import android.os.Bundle
import org.json.JSONException
import org.json.JSONObject

internal class JsonUtils {
    @Suppress("DEPRECATION")
    fun toJsonObject(bundle: Bundle) = JSONObject().apply {
        // Values go through JSONObject.wrap, so collections and arrays become JSONArray and maps
        // become JSONObject.
        bundle.keySet().forEach { put(it, JSONObject.wrap(bundle.get(it))) }
    }

    /**
     * Null when the text is not a JSON object.
     */
    fun toJsonObject(json: String): JSONObject? = try {
        JSONObject(json)
    } catch (e: JSONException) {
        null
    }

    /**
     * Every value as its text, so that stored properties compare alike whatever type they came in.
     */
    fun normalize(json: JSONObject) = JSONObject().apply {
        // For example, {"age":30} becomes {"age":"30"}, and nested objects become their JSON text.
        json.keys().forEach { put(it, json.get(it).toString()) }
    }

    /**
     * The new keys over the old ones; an immutable merge keeps the keys already set.
     */
    fun merge(old: JSONObject, new: JSONObject, immutable: Boolean) = JSONObject(old.toString()).apply {
        // Old is copied through its text, so it is never changed. For example, old {a:1} and new
        // {a:2,b:3} give {a:1,b:3} when immutable, else {a:2,b:3}.
        new.keys().forEach { if (!immutable || !has(it)) put(it, new.get(it)) }
    }

    companion object {
        val instance = JsonUtils()
    }
}

/**
 * Whether every key of this object is in the other with the same value, compared as text.
 */
fun JSONObject.isIncludedIn(other: JSONObject) =
    keys().asSequence().all { other.has(it) && other.get(it).toString() == get(it).toString() }
