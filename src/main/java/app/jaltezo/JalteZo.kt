package app.jaltezo

import android.app.Application
import android.content.Context
import app.jaltezo.services.Services
import app.util.FileUtils
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import java.io.File

/**
 * The library's entry: an app calls setup once, from its Application, after setting the server
 * URL in settings.
 */
object JalteZo {
    /**
     * Reading this before setup throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    @JvmField
    val settings = Settings()

    @JvmStatic
    fun setup(application: Application, apiKey: String) {
        context = application
        settings.apiKey = apiKey
        settings.enabled = true
        // This must be set before startSession, which makes the session's folder under this path.
        FileUtils.cacheDirPath = File(application.cacheDir, "sessions").path
        // Registered before the session starts, so every activity resumed from now on reaches the
        // tracker.
        application.registerActivityLifecycleCallbacks(Services.sessionLifecycle())
        Services.sessionTracker().startSession()
        Services.cachedSessionUploader().checkCachedSessions()
    }

    class Settings {
        var enabled = false
        var apiKey: String? = null

        /**
         * The server's address; none is built in, the app sets it.
         */
        var serverUrl: String? = null

        /**
         * Taken when a session starts; FULL_TRACKING tracks everything.
         */
        var eventTrackingModes: Set<EventTrackingMode> = setOf(EventTrackingMode.FULL_TRACKING)

        fun isEnabled() = enabled
    }
}
