/*
 * Reads all its input from SessionPrefs when called, so the identifier and properties must be
 * stored there first.
 */
package app.jaltezo.services

import app.api.request.VisitorRequest
import app.jaltezo.JalteZo
import app.ui.util.JsonUtils
import app.util.Logger
import app.util.SessionPrefs
import com.smartlook.sdk.smartlook.util.annotations.LogAspect

/**
 * Sends the stored user identifier and properties for the visitor of the stored check.
 */
internal class IdentifyApi {
    fun callIdentify() {
        val prefs = SessionPrefs.instance
        // No visitor id until a check answer is stored, so an early call does nothing.
        val vid = prefs.checkResponse?.vid ?: return
        val properties = JsonUtils.instance.merge(prefs.mutableUserProperties, prefs.immutableUserProperties, false)
        val request = VisitorRequest(vid, prefs.userIdentifier, properties)
        // The result is only logged, and a failed call is not retried.
        Services.apiClient().send("${JalteZo.settings.serverUrl}/visitor", request.toJson()) { ok ->
            Logger.log(LogAspect.PRIVATE, "IdentifyApi", "Visitor identified: ok=[$ok]")
        }
    }
}
