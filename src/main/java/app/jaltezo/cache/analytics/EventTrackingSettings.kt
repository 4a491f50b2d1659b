package app.jaltezo.cache.analytics

import app.jaltezo.JalteZo
import app.jaltezo.cache.analytics.model.Event
import app.jaltezo.services.Services
import app.util.FileUtils
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import org.json.JSONObject

internal class EventTrackingSettings {
    /**
     * Read once at construction; later changes to the settings take effect only at the next
     * onSessionStart.
     */
    private var modes = JalteZo.settings.eventTrackingModes

    /**
     * Takes the tracking modes in JalteZo.settings for the session that starts.
     */
    fun onSessionStart() {
        modes = JalteZo.settings.eventTrackingModes
    }

    /**
     * Whether the kind of event that the mode names is tracked: every kind under FULL_TRACKING,
     * otherwise all but the ones an IGNORE_ mode turns off.
     */
    fun isEnabled(mode: EventTrackingMode) = EventTrackingMode.FULL_TRACKING in modes || mode !in modes

    fun onSessionEnd(reason: String) {
        // Does nothing when there is no live session.
        Services.sessionTracker().session?.add(Event("end", JSONObject().put("reason", reason)))
    }

    /**
     * Adds the live session's pending events to the events file of its current record.
     */
    fun flush(force: Boolean, crash: Boolean, sessionId: String) {
        val session = Services.sessionTracker().session ?: return
        val file = FileUtils.eventsPath(true, true, sessionId, "${session.sessionIndex}")
        FileUtils.appendEvents(file, session.events)
        // Cleared only after appendEvents returns, so if writing throws, the events stay for the
        // next flush.
        session.events.clear()
    }
}
