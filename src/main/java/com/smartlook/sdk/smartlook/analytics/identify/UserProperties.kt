package com.smartlook.sdk.smartlook.analytics.identify

import org.json.JSONObject

/**
 * User properties collected by the app; immutable ones never overwrite a value already stored.
 */
class UserProperties {
    private val mutable = JSONObject()
    private val immutable = JSONObject()

    /**
     * A later put of the same key in the same group replaces the earlier value.
     */
    fun put(key: String, value: String, immutable: Boolean) = apply {
        (if (immutable) this.immutable else mutable).put(key, value)
    }

    /**
     * Copied through their text, so later puts leave a pair already taken unchanged.
     */
    fun toJSONObjectPair() = JSONObjectPair(JSONObject(mutable.toString()), JSONObject(immutable.toString()))

    class JSONObjectPair(private val mutable: JSONObject, private val immutable: JSONObject) {
        fun mutableProperties() = mutable

        fun immutableProperties() = immutable
    }
}
