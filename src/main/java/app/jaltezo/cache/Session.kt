package app.jaltezo.cache

import android.app.Activity
import android.view.View
import app.api.request.CheckResponse
import app.api.request.InitResponse
import app.jaltezo.cache.analytics.model.Event
import app.jaltezo.cache.custom.model.CustomEvent
import app.jaltezo.cache.interaction.events.BroadcastEvent
import app.jaltezo.cache.interaction.events.GestureEvent
import app.jaltezo.cache.interaction.events.InteractionEvent
import app.jaltezo.cache.interaction.events.NavigationEvent
import app.jaltezo.cache.interaction.events.RageClickEvent
import app.jaltezo.cache.interaction.events.ScrollEvent
import app.jaltezo.cache.interaction.events.TrackedEvent
import app.jaltezo.hub.model.HubEvent
import app.jaltezo.services.Services
import app.util.FileUtils
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.UUID

/**
 * One recording session: its folder under the cache, the server's answers for it and the events
 * that wait to be flushed. Its records are named by index; the first is "0".
 */
internal class Session(private val cached: Boolean) {
    /**
     * The random id is also the name of the session's folder and the key of its check request.
     */
    val sessionId: String = UUID.randomUUID().toString()
    /**
     * This never changes, so the init answer, the events file and sessionUrl all use record "0".
     */
    val sessionIndex = 0
    val sessionStartTime = System.currentTimeMillis()
    var timestamp = sessionStartTime
    val events = ArrayList<Event>()
    private val names = HashSet<String>()
    private val initResponses = HashMap<String, InitResponse>()
    private var activityRef: WeakReference<Activity>? = null

    var isActive = false
        private set
    var isPaused = false
        private set

    /**
     * The check answer, stored in the session's folder for its later upload; the init of the
     * current record is asked for once it is known.
     */
    var checkResponse: CheckResponse? = null
        set(value) {
            // The field is set before requestInit runs, and the answer is written to the folder
            // before the init is asked for.
            field = value
            FileUtils.writeToFile(value!!.toJson(), FileUtils.checkResponseFile(true, sessionId))
            Services.apiClient().requestInit(cached, "$sessionIndex")
        }

    /**
     * False while no check answer has arrived, even if the session is active.
     */
    val isRecording get() = isActive && checkResponse?.isRecordingAllowed == true
    val activity get() = activityRef?.get()
    val activityView: View? get() = activity?.window?.decorView
    val cachedCount get() = events.size
    /**
     * Measured from construction, not from start().
     */
    val sessionDuration get() = System.currentTimeMillis() - sessionStartTime
    /**
     * Null until the init answer for record "0" has arrived.
     */
    val sessionUrl get() = initResponses["$sessionIndex"]?.playUrl

    /**
     * Makes the session's video folder, for its records, and asks the server for the check.
     */
    fun start() {
        isActive = true
        FileUtils.videoPath(true, true, sessionId)
        Services.apiClient().requestCheck(cached, sessionId)
    }

    fun setSessionName(name: String) {
        names.add(name)
    }

    fun hasName(name: String) = name in names

    fun hasPendingData() = events.isNotEmpty()

    fun getInitResponse(name: String) = initResponses[name]

    fun setInitResponse(response: InitResponse, name: String) {
        // Kept in memory and also written under its name in the session's folder.
        initResponses[name] = response
        FileUtils.writeToFile(response.toJson(), FileUtils.initResponseFile(true, sessionId, name))
    }

    fun onActivityResumed(activity: Activity, time: Long) {
        activityRef = WeakReference(activity)
        isPaused = false
        timestamp = time
    }

    fun onActivityPaused(activity: Activity) {
        // The activity reference is kept, so activity still returns the paused one until another
        // resumes or it is collected.
        isPaused = true
    }

    fun onActivityStateChanged(activity: Activity, state: Int, time: Long) {
        timestamp = time
    }

    /**
     * Whether the view with this id in the current activity is of a class the tracker ignores.
     */
    fun isViewIgnored(id: Int): Boolean {
        // With no activity, or no view with this id, the view counts as not ignored.
        val view = activity?.findViewById<View>(id) ?: return false
        return Services.sessionTracker().ignoredClasses.any { it.isInstance(view) }
    }

    /**
     * The kind is an EventTrackingMode ordinal; it is ignored when the tracking settings turn it off.
     */
    fun isIgnoredKind(kind: Int) = !Services.eventTracking().isEnabled(EventTrackingMode.values()[kind])

    /**
     * Active state and tracking modes are not checked here; events stay in the list until a flush
     * clears them.
     */
    fun add(event: Event) {
        events.add(event)
    }

    fun trackView(name: String, type: ViewType, state: ViewState, forceSend: Boolean) =
        add(Event("view", JSONObject().put("name", name).put("type", type).put("state", state)))

    fun recordTouch(down: Boolean, x: Float, y: Float) = add(Event("touch", JSONObject().put("down", down).put("x", x).put("y", y)))

    fun trackEvent(event: CustomEvent) = add(event)

    fun trackFullEvent(event: TrackedEvent) = add(event)

    fun trackBroadcast(event: BroadcastEvent) = add(event)

    fun trackHubEvent(event: HubEvent) = add(event)

    fun trackRageClick(event: RageClickEvent) = add(event)

    fun trackUserInteraction(event: InteractionEvent) = add(event)

    fun addInteractionUpdate(event: InteractionEvent) = add(event)

    fun addInteractionEnd(event: InteractionEvent) = add(event)

    fun trackNavigation(event: NavigationEvent) = add(event)

    fun trackGesture(event: GestureEvent) = add(event)

    fun trackScroll(event: ScrollEvent) = add(event)
}
