/*
 * The library used as an app uses it, with Robolectric as the app's host: the app points the
 * settings at the server stand-in, starts the library, tracks an event, identifies its user once
 * the session is ready, closes the session, then prints what the server received and what the
 * session wrote. Run: mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * This build has no public calls for tracking and identifying; the app reaches them through the
 * library's services, as the library's own code does.
 */
package example

import android.app.Activity
import android.os.Looper
import app.jaltezo.JalteZo
import app.jaltezo.cache.custom.model.CustomEvent
import app.jaltezo.services.Services
import backend.StubServer
import com.smartlook.sdk.smartlook.IntegrationListener
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    class MainActivity : Activity()

    @Test
    fun run() {
        val server = StubServer(0)
        val application = RuntimeEnvironment.getApplication()
        /**
         * The URL has to be set before setup, which starts the session and posts its check to this
         * server.
         */
        JalteZo.settings.serverUrl = server.url
        JalteZo.setup(application, "example-api-key")
        /**
         * Building the activity runs the lifecycle callbacks that setup registered, so the session
         * gets a resumed activity.
         */
        Robolectric.buildActivity(MainActivity::class.java).setup()

        val tracker = Services.sessionTracker()
        val ready = CountDownLatch(1)
        tracker.setIntegrationListener(object : IntegrationListener {
            override fun onSessionReady(sessionUrl: String) {
                println("Session ready: $sessionUrl")
                ready.countDown()
            }

            override fun onVisitorReady(visitorUrl: String) = println("Visitor ready: $visitorUrl")
        })
        /**
         * The await result is not checked; after ten seconds the run goes on whether or not a
         * session is ready.
         */
        ready.await(10, TimeUnit.SECONDS)

        tracker.trackEvent(CustomEvent("purchase", JSONObject().put("sum", 42)))
        Services.identificationManager().setUserIdentifier("user-42")
        /**
         * Advances the main looper by 750 ms of simulated time, so tasks posted to it run.
         */
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750))
        /**
         * The visitor call goes out on the library's api thread, so the test polls until the stub
         * has it.
         */
        while (server.received("/visitor").isEmpty()) {
            Thread.sleep(20)
        }
        /**
         * Read before closing; the id names the session's folder that is listed below.
         */
        val sessionId = tracker.sessionId
        tracker.closeSession("closed")

        listOf("/check", "/init", "/visitor").forEach { path ->
            server.received(path).forEach { println("Server received $path: $it") }
        }
        /**
         * Matches the folder that setup gives FileUtils: the cache dir plus "sessions".
         */
        File(application.cacheDir, "sessions/$sessionId").walk().filter { it.isFile }.forEach {
            println("Session wrote ${it.relativeTo(application.cacheDir)}: ${it.readText()}")
        }
        server.stop()
    }
}
