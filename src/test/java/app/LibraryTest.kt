package app

import android.app.Application
import app.jaltezo.JalteZo
import app.jaltezo.services.ApiClient
import app.jaltezo.services.Services
import backend.StubServer
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Each test gets the library's services anew and a stand-in server of its own, which the settings
 * point at.
 */
abstract class LibraryTest {
    lateinit var server: StubServer
    val app: Application = RuntimeEnvironment.getApplication()

    /**
     * The private static instances map of Services; clearing it drops every cached service.
     */
    private val services get() =
        Services::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>

    @Before
    fun startServer() {
        // Runs before the new server starts, so calls left from the last test end first.
        freshServices()
        server = StubServer(0)
        JalteZo.settings.serverUrl = server.url
        // Each test starts with every event kind tracked; a test may narrow this.
        JalteZo.settings.eventTrackingModes = setOf(EventTrackingMode.FULL_TRACKING)
    }

    /**
     * Waits until the server calls already made have ended, and hands back their executors.
     */
    fun awaitCalls() = services.values.filterIsInstance<ApiClient>().map { api ->
        (ApiClient::class.java.getDeclaredField("executor").apply { isAccessible = true }.get(api) as ThreadPoolExecutor)
            .also { await { it.queue.isEmpty() && it.activeCount == 0 } }
    }

    /**
     * Lets the calls still in flight end first, so that none answers into the fresh services.
     */
    fun freshServices() {
        // The queues are already empty, so shutdown only lets the running work end; each executor
        // gets up to 10 seconds.
        awaitCalls().forEach {
            it.shutdown()
            it.awaitTermination(10, TimeUnit.SECONDS)
        }
        // Later lookups through Services find nothing cached.
        services.clear()
    }

    @After
    fun stopServer() {
        // Runs before the server stops, so no call still in flight meets a closed server.
        freshServices()
        server.stop()
    }

    fun received(path: String) = server.received(path).map { JSONObject(it) }

    fun await(condition: () -> Boolean) {
        // Polls every 20 ms for at most ten seconds.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        // Checked once more, so a condition met right at the deadline passes, and one never met
        // fails the test.
        assertTrue("timed out", condition())
    }
}
