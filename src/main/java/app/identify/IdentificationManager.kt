/*
 * Stores the user identifier and user properties in SessionPrefs and schedules an identify API
 * call whenever they change. Every input form of properties is turned into a JSONObject and ends
 * in the JSONObject overload. That overload compares the input with the stored mutable or
 * immutable set and writes a merged set only when something is new. Each change clears the
 * properties-changed flag and goes through callIdentify, which posts one delayed identify call on
 * the main thread, so a burst of changes yields a single call.
 */
package app.identify

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.jaltezo.SessionBase
import app.jaltezo.services.Services
import app.ui.util.isIncludedIn
import app.ui.util.JsonUtils
import app.util.Logger
import app.util.SessionPrefs
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties
import com.smartlook.sdk.smartlook.util.annotations.LogAspect.PRIVATE
import com.smartlook.sdk.smartlook.util.annotations.LogAspect.PUBLIC
import org.json.JSONObject

internal class IdentificationManager {

    /**
     * Only this instance posts to this main-thread handler, and callIdentify clears all of its
     * pending work before posting again.
     */
    private val handler = Handler(Looper.getMainLooper())

    fun setUserIdentifier(identifier: String) {
        Logger.log(PRIVATE, tag, "setUserIdentifier() called with: identifier = [$identifier]")

        if (identifier.isBlank()) {
            Logger.log(PUBLIC, tag, "User identifier cannot be empty/blank!")
            return
        }

        // An identical identifier causes no write and no identify call.
        if (identifier != SessionPrefs.instance.userIdentifier) {
            SessionPrefs.instance.setUserIdentifier(identifier)
            SessionPrefs.instance.setPropertiesChanged(false)
            callIdentify()
        }
    }

    fun setUserProperties(userProperties: UserProperties) {
        // Mutable properties are applied before immutable ones. Each may schedule an identify
        // call, but the delayed posting collapses both into one.
        userProperties.toJSONObjectPair().run {
            setUserProperties(mutableProperties(), false)
            setUserProperties(immutableProperties(), true)
        }
    }

    fun setUserProperties(userProperties: Bundle, immutable: Boolean) {
        setUserProperties(JsonUtils.instance.toJsonObject(userProperties), immutable)
    }

    fun setUserProperty(key: String, value: String, immutable: Boolean) {
        val userProperties = JSONObject().apply {
            put(key, value)
        }
        setUserProperties(userProperties, immutable)
    }

    fun setUserProperties(userProperties: String, immutable: Boolean) {
        setUserProperties(JsonUtils.instance.toJsonObject(userProperties), immutable)
    }

    fun setUserProperties(userProperties: JSONObject?, immutable: Boolean) {
        Logger.log(PRIVATE, tag, "setUserProperties() called with: userProperties = [$userProperties], immutable = [$immutable]")

        if (userProperties == null) {
            Logger.log(PUBLIC, tag, "User properties cannot be null/empty!")
            return
        }

        // The normalized copy is what gets merged, while the inclusion check below uses the
        // properties as passed in.
        val userPropertiesNormalized = JsonUtils.instance.normalize(userProperties)

        if (immutable) {
            val immutableProperties = SessionPrefs.instance.immutableUserProperties
            // If every passed property is already included in the stored set, nothing is written
            // and no identify call is scheduled.
            if (!userProperties.isIncludedIn(immutableProperties)) {
                Logger.log(PRIVATE, tag, "Immutable user properties updated.")
                // merge receives the immutable flag, and how it resolves keys present in both sets
                // is decided there.
                SessionPrefs.instance.setImmutableUserProperties(
                    JsonUtils.instance.merge(immutableProperties, userPropertiesNormalized, immutable)
                )
                SessionPrefs.instance.setPropertiesChanged(false)
                callIdentify()
            }
        } else {
            val mutableProperties = SessionPrefs.instance.mutableUserProperties
            if (!userProperties.isIncludedIn(mutableProperties)) {
                Logger.log(PRIVATE, tag, "Mutable user properties updated.")
                SessionPrefs.instance.setMutableUserProperties(
                    JsonUtils.instance.merge(mutableProperties, userPropertiesNormalized, immutable)
                )
                SessionPrefs.instance.setPropertiesChanged(false)
                callIdentify()
            }
        }
    }

    private fun callIdentify() {
        Logger.log(PRIVATE, tag, "callIdentify() called")

        // Changes made while the session is inactive, or while the check response lacks api, are
        // stored but trigger no call.
        if (SessionBase.Status.isActive()) {
            val checkResponse = SessionPrefs.instance.checkResponse
            if (checkResponse != null && checkResponse.api)
            {
                // Dropping pending posts before posting again debounces the call: changes at 0,
                // 200 and 400 ms give a single identify at 1150 ms.
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed(IdentifyRunnable, IDENTIFY_WAIT_TIME_MLS)
            }
        }
    }

    /**
     * The runnable is a singleton, so the same instance is removed and posted again each time.
     */
    private object IdentifyRunnable : Runnable {
        override fun run() {
            Logger.log(PRIVATE, tag, "Identify API method called.")
            Services.identifyApi().callIdentify()
        }
    }

    companion object IdentificationDefaults {
        private const val tag = "Identification"

        /**
         * Delay, in milliseconds, between the last change and the identify call.
         */
        private const val IDENTIFY_WAIT_TIME_MLS = 750L
    }
}
