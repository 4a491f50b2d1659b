/*
 * Checks the JSON forms of the server requests and responses, the file round trip through
 * FileUtils, how a missing ok field or an unreadable file is handled, and the rules of
 * SessionToVidTable. Runs under Robolectric so that display metrics, Build values and the
 * application cache directory exist.
 */
package app.api.request

import android.content.res.Resources
import app.util.FileUtils
import app.util.MetadataUtil
import app.util.geometry.SessionToVidHash
import app.util.geometry.SessionToVidTable
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RequestsTest {
    private fun JSONObject.keyNames() = keys().asSequence().toSet()

    @Test
    fun requestsAndAnswersWriteAndReadTheirJson() {
        val check = CheckRequest("key-1", "v-1", null, null, "c-1").toJson()
        // All five keys are expected even though two arguments are null, so those fields still
        // appear as keys.
        assertEquals(setOf("key", "vid", "customVid", "internalProps", "userAgent"), check.keyNames())
        assertEquals(InternalProps().toJson().toString(), check.getJSONObject("internalProps").toString())
        assertEquals(MetadataUtil.userAgent(), check.getString("userAgent"))

        val init = InitRequest("key-1", "v-1", null).toJson()
        assertEquals(setOf("key", "vid", "version", "userAgent", "deviceWidth", "deviceHeight"), init.keyNames())
        val metrics = Resources.getSystem().displayMetrics
        // Device width and height come from the system display metrics, the same source ScreenInfo
        // reads.
        assertEquals(listOf(metrics.widthPixels, metrics.heightPixels), listOf(init.getInt("deviceWidth"), init.getInt("deviceHeight")))

        // ok is set after construction, outside the constructor arguments.
        val initResponse = InitResponse("s-1", "r-1", "http://play/s-1").apply { ok = true }
        assertEquals(initResponse, InitResponse.fromJson(initResponse.toJson()))

        val checkResponse = CheckResponse("v-1", "http://visitors/v-1", "http://writer", true, false, true).apply { ok = true }
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "check.txt")
        FileUtils.writeToFile(checkResponse.toJson(), file)
        // readJson finds the parser through CheckResponse's Companion field, so this also checks
        // that lookup works for the class.
        val read = FileUtils.readJson(file, CheckResponse::class.java)!!
        assertEquals(checkResponse, read)
        // ok survives the file round trip as well.
        assertEquals(true, read.ok)

        val update = UpdateRequest("v-1", "s-1", "ads", "banner").toJson()
        // The last two arguments land under referer and referer_source.
        assertEquals(listOf("ads", "banner"), listOf(update.getString("referer"), update.getString("referer_source")))
        // With both later arguments null, the visitor request carries only vid.
        assertEquals(setOf("vid"), VisitorRequest("v-1", null, null).toJson().keyNames())
    }

    @Test
    fun missingOkAndUnreadableFiles() {
        // A response without ok reads as not ok rather than failing.
        assertFalse(InitResponse.fromJson(JSONObject().put("sid", "s-1")).ok)
        // GeneralResponse, unlike InitResponse, throws when ok is absent.
        assertThrows(JSONException::class.java) { GeneralResponse.fromJson(JSONObject().put("error", "e")) }
        assertEquals(true, GeneralResponse.fromJson(JSONObject().put("ok", true)).ok)
        // An unreadable file gives null, since readJson catches every exception.
        assertNull(FileUtils.readJson(File("/nonexistent/check.txt"), CheckResponse::class.java))
    }

    @Test
    fun sessionToVidTableRules() {
        val table = SessionToVidTable(null)
        table.addSessionHash("s-1", "h-1")
        table.addSessionHash("s-2", "h-1")
        table.addSessionHash("s-3", "h-2")
        // Adding s-1 again with another hash is ignored: s-1 still shares h-1 with s-2, as the
        // lookups below show.
        table.addSessionHash("s-1", "h-9")
        assertNull(table.findVidBySessionKey("s-1"))
        // Setting the vid through s-2 gives it to every session with the same hash, so s-1 gets
        // v-1 too while s-3, on h-2, stays null.
        table.updateVid("v-1", "s-2")
        // An unknown session key changes nothing.
        table.updateVid("v-9", "unknown")
        assertEquals(listOf("v-1", "v-1", null), listOf("s-1", "s-2", "s-3").map { table.findVidBySessionKey(it) })
        assertEquals(table, SessionToVidTable.fromJson(table.toJson()))
        // A table with no entries round-trips to null hashes, not an empty list.
        assertNull(SessionToVidTable.fromJson(SessionToVidTable(null).toJson()).sessionHashes)
        table.removeSessionHash("s-1")
        // Removal keeps the remaining entries in their insertion order.
        assertEquals(listOf("s-2", "s-3"), table.sessionHashes!!.map(SessionToVidHash::sessionKey))
    }
}
