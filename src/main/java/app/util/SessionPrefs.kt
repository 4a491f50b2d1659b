/*
 * Keeps the user identifier, mutable and immutable user properties, a changed flag, the check and
 * init responses and the visitor URL in the private preferences file named jaltezo. Objects are
 * saved as their JSON text through put and parsed back by json, so a missing key reads as null or,
 * for the properties, as an empty JSONObject. Each access looks the preferences up through
 * JalteZo.context, which must be set first, and writes use apply.
 */
package app.util

import android.content.Context
import app.api.request.CheckResponse
import app.api.request.InitResponse
import app.jaltezo.JalteZo
import org.json.JSONObject

/**
 * What the library keeps between sessions, in the app's SharedPreferences.
 */
internal object SessionPrefs {
    /**
     * Returns the object itself, so callers can use it like an instance.
     */
    val instance get() = this

    private val prefs get() = JalteZo.context.getSharedPreferences("jaltezo", Context.MODE_PRIVATE)

    private fun json(key: String) = prefs.getString(key, null)?.let { JSONObject(it) }

    private fun put(key: String, value: Any?) = prefs.edit().putString(key, value?.toString()).apply()

    val userIdentifier: String? get() = prefs.getString("userIdentifier", null)

    fun setUserIdentifier(identifier: String) = put("userIdentifier", identifier)

    val mutableUserProperties get() = json("mutableUserProperties") ?: JSONObject()

    fun setMutableUserProperties(properties: JSONObject) = put("mutableUserProperties", properties)

    val immutableUserProperties get() = json("immutableUserProperties") ?: JSONObject()

    fun setImmutableUserProperties(properties: JSONObject) = put("immutableUserProperties", properties)

    fun setPropertiesChanged(changed: Boolean) = prefs.edit().putBoolean("propertiesChanged", changed).apply()

    val checkResponse get() = json("checkResponse")?.let { CheckResponse.fromJson(it) }

    fun setCheckResponse(response: CheckResponse) = put("checkResponse", response.toJson())

    @JvmStatic
    fun getInitResponse() = json("initResponse")?.let { InitResponse.fromJson(it) }

    @JvmStatic
    fun setInitResponse(response: InitResponse) = put("initResponse", response.toJson())

    @JvmStatic
    fun getVisitorUrl(): String? = prefs.getString("visitorUrl", null)

    /**
     * A null url clears the stored one, since putString with null removes the key.
     */
    fun setVisitorUrl(url: String?) = put("visitorUrl", url)
}
