/*
 * Places session folders in the cache before setup, as an earlier run would leave them, and checks
 * what setup does with each. Sessions are checked with the server, records with frame files are
 * rendered into a video and uploaded, events are uploaded, and finished folders are deleted. The
 * second test covers a stored check that refuses recording, a record with no frames, a writer host
 * whose upload fails and a session with only events.
 */
package app.jaltezo.cache

import android.util.Base64
import app.LibraryTest
import app.api.request.CheckResponse
import app.jaltezo.JalteZo
import app.jaltezo.cache.custom.model.CustomEvent
import app.jaltezo.services.Services
import app.sdk.tracker.core.common.util.toJSONArray
import app.sdk.tracker.core.common.util.toJsonObjectList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CachedUploadTest : LibraryTest() {
    /**
     * Laid out as FileUtils expects: <session>/video/<record>/ for frames and
     * <session>/events/<record> for events.
     */
    private val cache get() = File(app.cacheDir, "sessions")

    private fun record(session: String, name: String, frames: Int) {
        val video = File(cache, "$session/video/$name").apply { mkdirs() }
        // Each frame holds session, record and index, so the decoded video shows which frames were
        // joined and in what order.
        repeat(frames) { File(video, "frame$it").writeText("$session$name$it;") }
    }

    private fun events(session: String, name: String) {
        File(cache, "$session/events").mkdirs()
        File(cache, "$session/events/$name").writeText(listOf(CustomEvent("$session$name")).toJSONArray().toString())
    }

    private fun storedCheck(session: String, recording: Boolean, writerHost: String) {
        // Written where checkResponseFile points, with the given recording flag and writer host.
        val check = CheckResponse("v-$session", null, writerHost, recording, true, true).apply { ok = true }
        File(cache, session).mkdirs()
        File(cache, "$session/check.txt").writeText(check.toJson().toString())
    }

    private fun eventNames() = received("/events").map { it.getJSONArray("events").getJSONObject(0).getJSONObject("props").getString("name") }

    @Test
    fun cachedSessionsAreCheckedRenderedUploadedAndDeleted() {
        record("A", "0", 2)
        record("A", "1", 1)
        events("A", "0")
        events("B", "0")
        // Registers A and B as cached sessions of the tracker.
        Services.sessionTracker().cachedSessions["A"] = Session(false)
        Services.sessionTracker().cachedSessions["B"] = Session(false)

        JalteZo.setup(app, "key-1")
        // Three event uploads are expected: A's two records and B's one.
        await { received("/events").size == 3 && !File(cache, "A").exists() && !File(cache, "B").exists() }

        assertEquals(3, received("/check").size)
        // Init calls can still be in flight after the uploads, so the count is awaited rather than
        // asserted.
        await { received("/init").size == 4 }
        val videos = received("/video").map { String(Base64.decode(it.getString("video"), Base64.NO_WRAP)) }
        // Record A/0's two frames join in order as A00;A01;, and A/1's single frame gives A10;.
        assertEquals(setOf("A00;A01;", "A10;"), videos.toSet())
        assertTrue(received("/video").all { it.has("sid") })
        val uploaded = received("/events").map { upload ->
            upload.getJSONArray("events").toJsonObjectList().map { it.getJSONObject("props").optString("name", it.getString("kind")) }
        }
        // A/0 uploads its custom event then rendered; A/1 had no events file, so only its rendered
        // event; B had no frames, so no rendered event. Rendered events have no name prop, so
        // their kind is used.
        assertEquals(setOf(listOf("A0", "rendered"), listOf("rendered"), listOf("B0")), uploaded.toSet())
        assertTrue(Services.sessionTracker().cachedSessions.isEmpty())
        // The live session's folder remains.
        assertTrue(File(cache, Services.sessionTracker().sessionId).exists())
    }

    @Test
    fun refusedRecordingFailedRenderingAndRefusedUploadEachEndTheirOwnWay() {
        storedCheck("C", false, server.url)
        record("C", "0", 1)
        events("C", "0")
        record("D", "0", 0)
        events("D", "0")
        storedCheck("E", true, "${server.url}/nowhere")
        events("E", "0")
        events("F", "0")

        JalteZo.setup(app, "key-1")
        // E is left out of the wait, since its upload fails and its folder stays.
        await { listOf("C", "D", "F").none { File(cache, it).exists() } }

        // Every session but E has its events uploaded, including C with recording refused and D
        // with zero frames.
        assertEquals(setOf("C0", "D0", "F0"), eventNames().toSet())
        // No video is sent: C refused recording, D had no frames, and E and F have no frame
        // folder.
        assertTrue(received("/video").isEmpty())
        // E's events go to the writer host of its stored check; because its events file stays,
        // that upload does not count as done.
        assertEquals(1, server.received("/nowhere/events").size)
        assertTrue(File(cache, "E/events/0").exists())
    }
}
