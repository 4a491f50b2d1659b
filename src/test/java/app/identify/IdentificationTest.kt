/*
 * Drives the identification manager after a real setup against the test server and checks what
 * SessionPrefs stores and what reaches /visitor. Changes are debounced: nothing is sent before 750
 * ms of main-looper time, and then one call carries the identifier and all properties together.
 * Repeating stored values schedules nothing, immutable properties keep their first value, blank or
 * malformed input is dropped, and without a session or with api off values are only stored.
 */
package app.identify

import android.os.Bundle
import android.os.Looper
import app.LibraryTest
import app.jaltezo.JalteZo
import app.jaltezo.services.Services
import app.util.SessionPrefs
import com.smartlook.sdk.smartlook.analytics.identify.UserProperties
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IdentificationTest : LibraryTest() {
    private val manager get() = Services.identificationManager()
    private val prefs get() = SessionPrefs.instance

    private fun startSession() {
        JalteZo.setup(app, "key-1")
        // Waits until the check response is stored; its vid is what the /visitor call sends.
        await { prefs.checkResponse != null }
    }

    /**
     * Lets the debounce pass, then lets a scheduled call reach the server.
     */
    private fun visitorCallsAfterDebounce(): List<JSONObject> {
        // Advances Robolectric's paused main looper far enough for the debounced task to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750))
        // The scheduled call goes out on the API client's executor, so it must finish before
        // received is read.
        awaitCalls()
        return received("/visitor")
    }

    @Test
    fun identifierReachesTheServerOnceAfterTheDebounce() {
        startSession()
        manager.setUserIdentifier("u-1")
        assertEquals("u-1", prefs.userIdentifier)
        // One millisecond short of the debounce, no call has been made yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(749))
        assertTrue(received("/visitor").isEmpty())
        // single() also proves the identifier was sent only once.
        val call = visitorCallsAfterDebounce().single()
        assertEquals(prefs.checkResponse!!.vid, call.getString("vid"))
        assertEquals("u-1", call.getString("uid"))
    }

    @Test
    fun aBurstOfChangesEndsInOneCall() {
        startSession()
        manager.setUserIdentifier("u-2")
        // Four calls in one debounce window, from UserProperties, a Bundle and JSON text, end in a
        // single call holding every key, mutable and immutable alike.
        manager.setUserProperties(UserProperties().put("plan", "pro", false).put("first", "jan", true))
        manager.setUserProperties(Bundle().apply { putInt("age", 30) }, false)
        manager.setUserProperties("""{"lang":"cs"}""", true)
        val props = visitorCallsAfterDebounce().single().getJSONObject("props")
        assertEquals(mapOf("plan" to "pro", "first" to "jan", "age" to "30", "lang" to "cs"),
            props.keys().asSequence().associateWith { props.getString(it) })
    }

    @Test
    fun immutablePropertiesStayAndRepeatsScheduleNothing() {
        startSession()
        manager.setUserProperty("plan", "free", false)
        manager.setUserProperty("first", "jan", true)
        manager.setUserIdentifier("u-1")
        // received keeps every call of the test, so this first round makes the count one.
        assertEquals(1, visitorCallsAfterDebounce().size)

        manager.setUserProperty("plan", "pro", false)
        manager.setUserProperty("first", "feb", true)
        // Index 1 is this round's call: the mutable plan is overwritten while the immutable first
        // keeps jan.
        val props = visitorCallsAfterDebounce()[1].getJSONObject("props")
        assertEquals("pro", props.getString("plan"))
        assertEquals("jan", props.getString("first"))

        manager.setUserProperty("plan", "pro", false)
        manager.setUserProperty("first", "jan", true)
        manager.setUserIdentifier("u-1")
        // Setting only values already stored schedules nothing, so the count stays at two.
        assertEquals(2, visitorCallsAfterDebounce().size)
    }

    @Test
    fun mistakesChangeNothingAndWithoutSessionOrApiValuesAreOnlyStored() {
        // Only the context is set, with no setup, so there is no session yet.
        JalteZo.context = app
        // A blank identifier, null properties and text that is not JSON object are each ignored,
        // leaving the preferences empty.
        manager.setUserIdentifier(" ")
        manager.setUserProperties(null as JSONObject?, false)
        manager.setUserProperties("not json", false)
        assertNull(prefs.userIdentifier)
        assertEquals(0, prefs.mutableUserProperties.length())

        // A valid identifier is stored even before any session.
        manager.setUserIdentifier("u-1")
        assertEquals("u-1", prefs.userIdentifier)
        startSession()
        // Rewrites the stored check response with api off; the property is then stored but nothing
        // is sent.
        prefs.setCheckResponse(prefs.checkResponse!!.copy(api = false))
        manager.setUserProperty("plan", "pro", false)
        assertEquals("pro", prefs.mutableUserProperties.getString("plan"))
        assertTrue(visitorCallsAfterDebounce().isEmpty())
    }
}
