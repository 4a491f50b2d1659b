/*
 * Each service is stored in one map, keyed by its class.
 */
package app.jaltezo.services

import app.identify.IdentificationManager
import app.jaltezo.cache.CachedSessionUploader
import app.jaltezo.cache.SessionTracker
import app.jaltezo.cache.analytics.EventTrackingSettings

/**
 * Creates each of the library's services once, when first asked for, and hands out that instance.
 */
internal object Services {
    private val instances = HashMap<Class<*>, Any>()

    /**
     * Lookup and creation share one lock, so two threads asking at once get the same instance. A
     * create step that asks for another service re-enters the lock, which JVM monitors allow.
     */
    private inline fun <reified T : Any> get(create: () -> T): T = synchronized(instances) {
        // The create lambda runs only when no instance of that class is stored yet.
        instances[T::class.java] as T? ?: create().also { instances[T::class.java] = it }
    }

    @JvmStatic
    fun eventTracking() = get { EventTrackingSettings() }

    @JvmStatic
    fun sessionTracker() = get { SessionTracker() }

    @JvmStatic
    fun cachedSessionUploader() = get { CachedSessionUploader() }

    @JvmStatic
    fun apiClient() = get { ApiClient() }

    @JvmStatic
    fun cacheObserver() = get { CacheObserver() }

    @JvmStatic
    fun uploader() = get { Uploader() }

    @JvmStatic
    fun videoRenderer() = get { VideoRenderer() }

    @JvmStatic
    fun sessionLifecycle() = get { SessionLifecycle() }

    @JvmStatic
    fun identifyApi() = get { IdentifyApi() }

    @JvmStatic
    fun identificationManager() = get { IdentificationManager() }

    /**
     * This call bypasses the map and returns the SessionServices object itself.
     */
    @JvmStatic
    fun sessions() = SessionServices.getInstance()
}
