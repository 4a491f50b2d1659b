/*
 * Runs the library against the test server after JalteZo.setup and checks the live session: the
 * check and init calls, the two URLs handed to the IntegrationListener, which event kinds reach
 * the session under each tracking mode, which views are ignored by class, and what closing does
 * with events and recorded frames. A normal close renders each record and uploads it, and a later
 * setup uploads the events and deletes the session folder; a crash close leaves the frames in
 * place; an empty API key stops the session before init.
 */
package app.jaltezo.cache

import android.app.Activity
import android.os.AsyncTask
import android.util.Base64
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.LibraryTest
import app.jaltezo.JalteZo
import app.jaltezo.cache.custom.model.CustomEvent
import app.jaltezo.cache.interaction.events.BroadcastEvent
import app.jaltezo.cache.interaction.events.InteractionEvent
import app.jaltezo.cache.interaction.events.NavigationEvent
import app.jaltezo.cache.interaction.events.RageClickEvent
import app.jaltezo.cache.interaction.events.ScrollEvent
import app.jaltezo.cache.interaction.events.TrackedEvent
import app.jaltezo.hub.model.HubEvent
import app.jaltezo.services.Services
import app.sdk.tracker.core.common.util.toJsonObjectList
import app.util.FileUtils
import app.util.SessionPrefs
import com.smartlook.sdk.smartlook.IntegrationListener
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LiveSessionTest : LibraryTest() {
    private val tracker get() = Services.sessionTracker()
    /**
     * Collects what the listener is told, in order, prefixed with which callback spoke.
     */
    private val told = ArrayList<String>()
    private val listener = object : IntegrationListener {
        override fun onSessionReady(sessionUrl: String) {
            told += "session $sessionUrl"
        }

        override fun onVisitorReady(visitorUrl: String) {
            told += "visitor $visitorUrl"
        }
    }

    private fun start(apiKey: String = "key-1") {
        JalteZo.setup(app, apiKey)
        // Set after setup; attaching it reports any URLs already known, as the first test shows.
        tracker.setIntegrationListener(listener)
    }

    @Test
    fun setupStartsOneSessionThatTheServerChecksAndInits() {
        start()
        // Both the visitor and the session URL have arrived once told has two entries.
        await { told.size == 2 }
        val vid = SessionPrefs.instance.checkResponse!!.vid
        assertEquals("key-1", received("/check").single().getString("key"))
        assertEquals(vid, received("/init").single().getString("vid"))
        // The visitor URL is expected as the server URL, /visitors/ and the vid.
        val reported = setOf("visitor ${server.url}/visitors/$vid", "session ${tracker.sessionUrl}")
        assertEquals(reported, told.toSet())

        tracker.setIntegrationListener(listener)
        // Attaching the listener again repeats both reports, so the entries after the first two
        // form the same set.
        assertEquals(reported, told.drop(2).toSet())
    }

    private fun trackEveryKind(): List<String> {
        tracker.trackEvent(CustomEvent("bought"))
        tracker.trackUserInteraction(InteractionEvent("button", "click"))
        tracker.trackView("Home", ViewType.ACTIVITY, ViewState.SHOWN, false)
        tracker.trackActivityView(Activity(), ViewState.SHOWN, false)
        tracker.trackFragmentView(Fragment(), ViewState.HIDDEN, false)
        tracker.trackRageClick(RageClickEvent("button", 5))
        tracker.trackNavigation(NavigationEvent("Home", "Cart"))
        tracker.trackScroll(ScrollEvent("list", 0, 40))
        tracker.trackBroadcast(BroadcastEvent("android.intent.action.SCREEN_OFF"))
        tracker.trackHubEvent(HubEvent("web", "opened"))
        tracker.trackFullEvent(TrackedEvent("paid", JSONObject().put("sum", 3)))
        tracker.recordTouch(true, 1f, 2f)
        tracker.addInteractionUpdate(InteractionEvent("slider", "move"))
        tracker.addInteractionEnd(InteractionEvent("slider", "release"))
        // The kinds the session recorded, in tracking order.
        return tracker.session.events.map { it.kind }
    }

    @Test
    fun everyKindReachesTheSessionUnlessItsModeIgnoresIt() {
        start()
        // Each of the three view calls gives a view event, and touch, interaction update and
        // interaction end also land as events.
        assertEquals(listOf("custom", "interaction", "view", "view", "view", "rage_click", "navigation", "scroll",
            "broadcast", "hub", "tracked", "touch", "interaction", "interaction"), trackEveryKind())

        // With all three IGNORE_ modes, interactions of every form, views, rage clicks, navigation
        // and scroll are dropped, while custom, broadcast, hub, tracked and touch remain.
        JalteZo.settings.eventTrackingModes = setOf(EventTrackingMode.IGNORE_USER_INTERACTION,
            EventTrackingMode.IGNORE_NAVIGATION_INTERACTION, EventTrackingMode.IGNORE_RAGE_CLICKS)
        // A new session starts with an empty event list, so the second list holds only the new
        // events.
        tracker.closeSession("closed")
        tracker.startSession()
        assertEquals(listOf("custom", "broadcast", "hub", "tracked", "touch"), trackEveryKind())
    }

    @Test
    fun viewsOfIgnoredClassesAreIgnored() {
        start()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(LinearLayout(activity).apply {
            addView(EditText(activity).apply { id = 7 })
            addView(Button(activity).apply { id = 8 })
        })
        // EditText is ignored by default and Button is not; views are found by their ids in the
        // shown activity.
        assertTrue(tracker.isViewIgnored(7))
        assertFalse(tracker.isViewIgnored(8))
        tracker.addIgnoredClass(Button::class.java)
        tracker.removeIgnoredClass(EditText::class.java)
        // Adding Button and removing EditText swaps the two results.
        assertTrue(tracker.isViewIgnored(8))
        assertFalse(tracker.isViewIgnored(7))
    }

    /**
     * Starts, shows and pauses an activity so view events exist, waits for the session URL, adds a
     * custom event and writes two frames into each numbered record before closing.
     */
    private fun closeWithFrames(reason: String, records: Int = 1): Session {
        start()
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        await { tracker.sessionUrl != null }
        val session = tracker.session
        tracker.trackEvent(CustomEvent("bought"))
        repeat(records) {
            // Records are named 0, 1, 2 and so on in the session's cached video folder.
            val record = FileUtils.videoPath(true, false, session.sessionId, "$it").apply { mkdirs() }
            File(record, "frame1").writeText("a")
            File(record, "frame2").writeText("b")
        }
        tracker.closeSession(reason)
        return session
    }

    @Test
    fun closeWritesTheEventsAndUploadsTheRenderedRecord() {
        val session = closeWithFrames("closed")
        // After closing, the stored init response has no play URL.
        assertNull(SessionPrefs.getInitResponse()!!.playUrl)
        assertNull(tracker.session)
        // The closed session moves into cachedSessions under its id as the same object.
        assertSame(session, tracker.cachedSessions[session.sessionId])

        await { received("/video").size == 1 }
        val video = received("/video").single()
        assertEquals(session.getInitResponse("0")!!.sid, video.getString("sid"))
        // frame1 and frame2 hold a and b, so the video is their concatenation ab.
        assertEquals("ab", String(Base64.decode(video.getString("video"), Base64.NO_WRAP)))
        // The frame folder is deleted once the record is uploaded.
        await { !FileUtils.videoPath(true, false, session.sessionId, "0").exists() }
        val events = FileUtils.readEvents(FileUtils.eventsPath(true, false, session.sessionId, "0"))
        // The events file holds view shown, view hidden, the custom event, the end event and the
        // rendered event appended after rendering.
        assertEquals(listOf("view", "view", "custom", "end", "rendered"), events.map { it.kind })
        assertEquals(listOf("Activity SHOWN", "Activity HIDDEN"), events.take(2).map { "${it.props["name"]} ${it.props["state"]}" })
        assertEquals("closed", events[3].props.getString("reason"))

        // A new setup in fresh services picks the cached session up and uploads its events.
        freshServices()
        JalteZo.setup(app, "key-1")
        await { received("/events").size == 1 && received("/init").size == 2 }
        assertEquals(2, received("/check").size)
        val upload = received("/events").single()
        // The events upload carries the same vid, sid and rid as the video upload of that record.
        assertEquals(listOf("vid", "sid", "rid").map { video[it] }, listOf("vid", "sid", "rid").map { upload[it] })
        assertEquals(events.map { it.kind }, upload.getJSONArray("events").toJsonObjectList().map { it.getString("kind") })
        // Once uploaded, the whole session folder is removed.
        await { !FileUtils.sessionPath(true, false, session.sessionId).exists() }
    }

    @Test
    fun recordsQueuedBehindARunningRenderAllRender() {
        val queued = ArrayList<Runnable>()
        // The default AsyncTask executor becomes a list, so the three renders queue up and then
        // run one after another on this thread; finally restores the serial executor for later
        // tests.
        AsyncTask.setDefaultExecutor { queued += it }
        try {
            closeWithFrames("closed", records = 3)
            while (queued.isNotEmpty()) queued.removeAt(0).run()
        } finally {
            AsyncTask.setDefaultExecutor(AsyncTask.SERIAL_EXECUTOR)
        }
        // All three records reach /video, none lost while waiting behind the first.
        await { received("/video").size == 3 }
    }

    @Test
    fun crashCloseLeavesTheRecordForTheNextStart() {
        val session = closeWithFrames("crash")
        // Allows time for any render to happen before checking that none did.
        Thread.sleep(300)
        assertTrue(File(FileUtils.videoPath(true, false, session.sessionId, "0"), "frame1").exists())
        // videoFile always looks in the cached folder, where no video was rendered.
        assertFalse(FileUtils.videoFile(false, session.sessionId, "0").exists())
        assertTrue(received("/video").isEmpty())
    }

    @Test
    fun checkWithoutApiKeyIsRefusedAndNothingIsReported() {
        // An empty API key.
        start("")
        await { received("/check").size == 1 }
        // Waits for the refused call to end before asserting that nothing followed it.
        awaitCalls()
        assertTrue(told.isEmpty())
        assertTrue(received("/init").isEmpty())
        // The check is refused, so the session holds no check response and no init is made.
        assertNull(tracker.session.checkResponse)
    }
}
