package app.render.queue

import app.util.FileUtils

/**
 * Stand-in for the video renderer, which this library does not hold: it joins the record's frame
 * files, in name order, into the record's video file. A record without frames fails.
 */
internal class SessionRenderTask(
    private val sessionKey: String,
    private val cached: Boolean,
    private val callback: RenderCallback,
    private val order: Int
) : RenderTask() {
    override fun execute() {
        val video = FileUtils.videoFile(false, sessionKey, "$order")
        // Every other file in the video's folder counts as a frame, sorted by path, so frames "1",
        // "10" and "2" are joined in that order.
        val frames = video.parentFile?.listFiles { file -> file != video }.orEmpty().sorted()
        if (frames.isEmpty()) {
            callback.onFailed(sessionKey, cached, order)
            return
        }
        // An existing video file is overwritten.
        video.outputStream().use { out -> frames.forEach { out.write(it.readBytes()) } }
        callback.onSucceeded(sessionKey, cached, order)
    }
}
