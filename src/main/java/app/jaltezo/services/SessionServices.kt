package app.jaltezo.services

import app.frames.FrameMetricsCollector
import app.util.FileUtils
import app.util.Logger
import com.smartlook.sdk.smartlook.util.annotations.LogAspect

/**
 * The services of the live session.
 */
internal object SessionServices {
    @JvmStatic
    fun getInstance() = this

    /**
     * Ends the closed session's frame timings and logs their report.
     */
    fun release() {
        Logger.log(LogAspect.PRIVATE, "SessionServices", "Session released, frames:\n${FrameMetricsCollector.takeSnapshot()}")
    }

    /**
     * A rendered record of a live session is uploaded; one whose rendering failed is dropped.
     */
    fun onRendered(sessionKey: String, rendered: Boolean, order: Int) {
        // The order is the record's index, and "$order" is its name.
        if (rendered) {
            Services.uploader().uploadVideo(sessionKey, false, "$order")
        } else {
            // Deleting the record's folder also takes it out of the list that finishRecording
            // renders.
            FileUtils.delete(FileUtils.videoPath(true, false, sessionKey, "$order"))
        }
    }
}
