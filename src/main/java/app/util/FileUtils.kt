package app.util

import app.jaltezo.JalteZo
import app.jaltezo.cache.analytics.model.Event
import app.json.JsonParser
import app.sdk.tracker.core.common.util.toJSONArray
import app.sdk.tracker.core.common.util.toJsonObjectList
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * The session folders: <cacheDirPath>/<session>/ holds video/<record>/ (frame files and the
 * rendered video), events/<record> (a JSON array of events), each init response under its record
 * name and the check response in check.txt.
 *
 * In the path functions, cached picks the cache folder (true) or the app's files folder, and
 * create makes the session's folder of that kind, never the named child.
 */
internal object FileUtils {
    /**
     * Root of the cached session folders; it must be set before any cached path is built.
     */
    @JvmField
    var cacheDirPath = ""

    private const val VIDEO_FILE = "video"
    private const val CHECK_RESPONSE_FILE = "check.txt"

    private fun path(cached: Boolean, create: Boolean, session: String, kind: String?, names: Array<out String>): File {
        val root = if (cached) File(cacheDirPath) else JalteZo.context.filesDir
        val dir = File(File(root, session), kind.orEmpty())
        if (create) {
            dir.mkdirs()
        }
        // Each name nests one level deeper: names a and b give dir/a/b, and no names give dir
        // itself.
        return names.fold(dir, ::File)
    }

    @JvmStatic
    fun sessionPath(cached: Boolean, create: Boolean, session: String, vararg names: String) = path(cached, create, session, null, names)

    @JvmStatic
    fun videoPath(cached: Boolean, create: Boolean, session: String, vararg names: String) = path(cached, create, session, "video", names)

    @JvmStatic
    fun eventsPath(cached: Boolean, create: Boolean, session: String, vararg names: String) = path(cached, create, session, "events", names)

    @JvmStatic
    fun initResponsesPath(cached: Boolean, create: Boolean, session: String, vararg names: String) = sessionPath(cached, create, session, *names)

    /**
     * The check response is always in the cache folder.
     */
    @JvmStatic
    fun checkResponseFile(create: Boolean, session: String) = sessionPath(true, create, session, CHECK_RESPONSE_FILE)

    @JvmStatic
    fun initResponseFile(create: Boolean, session: String, name: String) = initResponsesPath(true, create, session, name)

    /**
     * The rendered video of a record, beside its frames.
     */
    @JvmStatic
    fun videoFile(create: Boolean, session: String, name: String) = videoPath(true, create, session, name, VIDEO_FILE)

    /**
     * False for an empty folder, and for a path that list cannot read, where it gives null.
     */
    @JvmStatic
    fun hasFiles(dir: File) = !dir.list().isNullOrEmpty()

    @JvmStatic
    fun fileExists(file: File) = file.exists()

    /**
     * Folders go with everything in them. Returns true when nothing is left, including when
     * nothing was there.
     */
    @JvmStatic
    fun delete(file: File) = file.deleteRecursively()

    @JvmStatic
    fun writeToFile(json: Any, file: File) {
        // The path functions never create the named child, so its parents are made here.
        file.parentFile?.mkdirs()
        // Overwrites the file with the value's toString, which for JSONObject and JSONArray is
        // their JSON text.
        file.writeText(json.toString())
    }

    /**
     * Reads the file with the parser of the type's companion; null when it cannot be read.
     */
    @JvmStatic
    fun <T> readJson(file: File, type: Class<T>): T? = try {
        // The type must have a public static Companion field that is a JsonParser. When the lookup
        // or cast fails, null is returned.
        @Suppress("UNCHECKED_CAST")
        (type.getField("Companion").get(null) as JsonParser<T>).fromJson(JSONObject(file.readText()))
    } catch (e: Exception) {
        // A missing file, unreadable JSON and a parser failure all end here as null.
        null
    }

    /**
     * The events of an events file; none when it does not exist.
     */
    @JvmStatic
    fun readEvents(file: File): ArrayList<Event> =
        if (file.exists()) JSONArray(file.readText()).toJsonObjectList().mapTo(ArrayList()) { Event.fromJson(it) } else ArrayList()

    /**
     * A "rendered" event for the events file of the record that was rendered.
     */
    @JvmStatic
    fun buildEvent(cached: Boolean, create: Boolean, session: String, name: String) =
        eventsPath(cached, create, session, name) to Event("rendered", JSONObject().put("record", name))

    @JvmStatic
    fun sendEvent(event: Pair<File, Event>) = appendEvents(event.first, listOf(event.second))

    /**
     * Adds the events after those already in the events file.
     */
    fun appendEvents(file: File, events: List<Event>) {
        // The whole file is read and rewritten; an events file that is not a JSON array throws
        // here.
        writeToFile(readEvents(file).apply { addAll(events) }.toJSONArray(), file)
    }
}
