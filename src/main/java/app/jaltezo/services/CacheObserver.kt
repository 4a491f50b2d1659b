package app.jaltezo.services

internal class CacheObserver {
    /**
     * A cached session's folder is gone, so the tracker forgets that closed session.
     */
    fun onCacheDeleted(sessionName: String) {
        // Removing a name that is not there has no effect.
        Services.sessionTracker().cachedSessions.remove(sessionName)
    }
}
