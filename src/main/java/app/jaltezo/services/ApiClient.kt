package app.jaltezo.services

import app.api.request.CheckRequest
import app.api.request.CheckResponse
import app.api.request.GeneralResponse
import app.api.request.InitRequest
import app.api.request.InitResponse
import app.jaltezo.JalteZo
import app.util.Logger
import app.util.SessionPrefs
import app.util.thread.ExecutorFactory
import com.smartlook.sdk.smartlook.util.annotations.LogAspect
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts the library's requests as JSON, one at a time on its own thread, and hands each answer to
 * the live session (cached false) or to the upload of a cached session (cached true).
 */
internal class ApiClient {
    /**
     * One thread, so requests are sent one after another and their answers are handled in that
     * order.
     */
    private val executor = ExecutorFactory.createFixedThreadPool(1, "api")

    fun requestCheck(cached: Boolean, key: String) {
        val prefs = SessionPrefs.instance
        // Sends the visitor id from the last stored check, if there is one, so the server can keep
        // the same visitor.
        val request = CheckRequest(JalteZo.settings.apiKey.orEmpty(), prefs.checkResponse?.vid, prefs.userIdentifier, null, null)
        post("${JalteZo.settings.serverUrl}/check", request.toJson()) { json ->
            val response = json?.let { CheckResponse.fromJson(it) }
            when {
                // A failed connection, a body that is not JSON and an answer with ok false all end
                // up here.
                response == null || !response.ok -> onError(cached, "check", key)
                cached -> Services.cachedSessionUploader().setCheckResponse(response)
                else -> {
                    // Stored before the tracker is told, so anything run from onSessionCheck that
                    // reads the prefs, as callIdentify does, finds this visitor.
                    prefs.setCheckResponse(response)
                    prefs.setVisitorUrl(response.visitorUrl)
                    Services.sessionTracker().onSessionCheck(response)
                }
            }
        }
    }

    /**
     * Asks for the init of the record named key, for the visitor of the session's check.
     */
    fun requestInit(cached: Boolean, key: String) {
        // A cached upload uses the check answer of the session being uploaded; otherwise the live
        // tracker's is used.
        val check = if (cached) Services.cachedSessionUploader().sessionCheckResponse else Services.sessionTracker().sessionData
        val request = InitRequest(JalteZo.settings.apiKey.orEmpty(), check?.vid.orEmpty(), check?.writerHost)
        post("${JalteZo.settings.serverUrl}/init", request.toJson()) { json ->
            val response = json?.let { InitResponse.fromJson(it) }
            when {
                response == null || !response.ok -> onError(cached, "init", key)
                cached -> Services.cachedSessionUploader().setInitResponse(response, key)
                else -> {
                    SessionPrefs.setInitResponse(response)
                    Services.sessionTracker().onSessionInit(response, key)
                }
            }
        }
    }

    /**
     * A failed call moves the cached upload on to the next session; a live session stays without
     * the answer.
     */
    fun onError(cached: Boolean, call: String, key: String) {
        Logger.log(LogAspect.PUBLIC, TAG, "The $call call for [$key] failed")
        // A live session's failed call is not retried; only the log records it.
        if (cached) {
            Services.cachedSessionUploader().onUploadError()
        }
    }

    /**
     * Posts and tells whether the server answered ok.
     */
    fun send(url: String, body: JSONObject, onResult: (Boolean) -> Unit) = post(url, body) { json ->
        onResult(json != null && runCatching { GeneralResponse.fromJson(json).ok }.getOrDefault(false))
    }

    /**
     * The answer is null when the call fails or its body is not JSON.
     */
    fun post(url: String, body: JSONObject, onAnswer: (JSONObject?) -> Unit) {
        executor.execute {
            val answer = try {
                (URL(url).openConnection() as HttpURLConnection).run {
                    requestMethod = "POST"
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json")
                    outputStream.use { it.write(body.toString().toByteArray()) }
                    // Error statuses still read the body, so a server's ok false answer arrives; a
                    // missing error body makes this null and ends in the catch.
                    val stream = if (responseCode < 400) inputStream else errorStream
                    JSONObject(stream.bufferedReader().use { it.readText() })
                }
            } catch (e: Exception) {
                Logger.logException(LogAspect.PRIVATE, TAG, e)
                null
            }
            // Runs on the api thread and outside the try, so an exception in the callback is not
            // caught here.
            onAnswer(answer)
        }
    }

    private companion object {
        const val TAG = "ApiClient"
    }
}
