/*
 * Every upload builds a body from the session's vid and the record's sid and rid, then posts it to
 * the check's writerHost plus a path. The cached flag chooses where both answers come from:
 * CachedSessionUploader for a cached session, or the tracker's session of that name for a live
 * one.
 */
package app.jaltezo.services

import android.util.Base64
import app.api.request.EventsRequest
import app.api.request.InitResponse
import app.sdk.tracker.core.common.util.toJSONArray
import app.util.FileUtils
import org.json.JSONObject
import java.io.File

/**
 * Uploads a record's events and video to the writer host of its session's check. What was
 * uploaded is deleted; a cached session's upload then goes on, or moves to the next session when
 * the server refuses.
 */
internal class Uploader {

    /**
     * Without an init response, the one stored under the record's name is sent.
     */
    fun uploadEvents(file: File, initResponse: InitResponse?, request: EventsRequest, cached: Boolean, name: String, sessionName: String) {
        // If no init response is found, sid and rid are null, and org.json's put leaves those keys
        // out.
        val body = record(cached, sessionName, initResponse ?: initResponse(cached, sessionName, name))
            .put("events", request.events.toJSONArray())
        send("events", cached, sessionName, body) {
            FileUtils.delete(file)
            if (cached) {
                Services.cachedSessionUploader().onAnalyticsDataUploaded()
            }
        }
    }

    fun uploadVideo(sessionName: String, cached: Boolean, name: String) {
        // The whole video is read into memory before any request is made.
        val video = FileUtils.videoFile(false, sessionName, name).readBytes()
        val body = record(cached, sessionName, initResponse(cached, sessionName, name))
            .put("video", Base64.encodeToString(video, Base64.NO_WRAP))
        send("video", cached, sessionName, body) {
            FileUtils.delete(FileUtils.videoPath(true, false, sessionName, name))
            if (cached) {
                // After the video is uploaded, the cached upload moves on.
                Services.cachedSessionUploader().handleSessionUpload(true)
            }
        }
    }

    private fun initResponse(cached: Boolean, sessionName: String, name: String) =
        if (cached) Services.cachedSessionUploader().getInitResponse(name)
        else Services.sessionTracker().getSessionNamed(sessionName)?.getInitResponse(name)

    private fun record(cached: Boolean, sessionName: String, initResponse: InitResponse?) = JSONObject()
        .put("vid", checkResponse(cached, sessionName)?.vid)
        .put("sid", initResponse?.sid)
        .put("rid", initResponse?.rid)

    private fun checkResponse(cached: Boolean, sessionName: String) =
        if (cached) Services.cachedSessionUploader().sessionCheckResponse
        else Services.sessionTracker().getSessionNamed(sessionName)?.checkResponse

    private fun send(path: String, cached: Boolean, sessionName: String, body: JSONObject, onUploaded: () -> Unit) {
        Services.apiClient().send("${checkResponse(cached, sessionName)?.writerHost}/$path", body) { ok ->
            if (ok) {
                // Deleting and moving on happen only when the server answered ok.
                onUploaded()
            } else if (cached) {
                Services.cachedSessionUploader().onUploadError()
            }
        }
    }
}
