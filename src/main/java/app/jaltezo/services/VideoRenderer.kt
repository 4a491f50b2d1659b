package app.jaltezo.services

import app.render.queue.RenderQueue
import app.util.FileUtils

/**
 * Renders records, one at a time, through one RenderQueue.
 */
internal class VideoRenderer {
    private val queue = RenderQueue()

    fun renderVideo(sessionName: String, cached: Boolean, order: Int) {
        queue.enqueue(sessionName, cached, order)
    }

    /**
     * Stands in for the end of the screen recorder, which this library does not hold: the closed
     * session's records are rendered, unless it crashed; then they wait for the next start.
     */
    fun finishRecording(crash: Boolean, sessionId: String, renderRecords: Boolean) {
        if (crash || !renderRecords) {
            return
        }
        // A missing folder renders nothing; a record folder whose name is not a number throws
        // NumberFormatException.
        FileUtils.videoPath(true, false, sessionId).listFiles()?.forEach { renderVideo(sessionId, false, it.name.toInt()) }
    }
}
