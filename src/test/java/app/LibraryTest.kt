package app

import android.app.Application
import app.jaltezo.JalteZo
import app.jaltezo.services.Services
import backend.StubServer
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment

/**
 * Each test gets the library's services anew and a stand-in server of its own, which the settings
 * point at.
 */
abstract class LibraryTest {
    lateinit var server: StubServer
    val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        (Services::class.java.getDeclaredField("instances").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        server = StubServer(0)
        JalteZo.settings.serverUrl = server.url
        JalteZo.settings.eventTrackingModes = setOf(EventTrackingMode.FULL_TRACKING)
    }

    @After
    fun stopServer() = server.stop()

    fun received(path: String) = server.received(path).map { JSONObject(it) }

    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertTrue("timed out", condition())
    }
}
