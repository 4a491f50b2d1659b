package app.render.queue;

import app.util.FileUtils;
import app.util.Logger;

import app.jaltezo.services.Services;

import android.os.AsyncTask;

import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

import java.util.LinkedList;
import java.util.Queue;

public class RenderQueue implements RenderCallback {
    public Queue<RenderTask> queue = new LinkedList<>();

    private void pollNext() {
        // Removes the finished head before checking size, so the next task starts only once the
        // queue holds it alone.
        queue.poll();
        startNextIfIdle();
    }

    public void enqueue(String sessionKey, boolean handlingCachedSession, int order) {
        queue.add(new SessionRenderTask(sessionKey, handlingCachedSession, this, order));
        startNextIfIdle();
    }

    // Runs the head task only when it is the sole queued one; later tasks start as earlier ones finish.
    private void startNextIfIdle() {
        // A size of exactly one means this task was just added to an empty queue; larger sizes
        // mean a task is already running and will chain on completion.
        if (queue.size() == 1) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    // Peeks rather than polls so the task stays at the head, keeping size above
                    // one for later enqueues until pollNext removes it.
                    RenderTask task = queue.peek();
                    if (task != null) {
                        task.execute();
                    }
                }
            });
        }
    }

    @Override
    public void onSucceeded(String sessionKey, boolean wasHandlingCachedSession, int order) {
        Logger.d(LogAspect.PRIVATE, "d", "Rendering task succeeded " + sessionKey);

        // Only success sends an event; failure just notifies handlers.
        FileUtils.sendEvent(FileUtils.buildEvent(true, true, sessionKey, String.valueOf(order)));
        notifyHandlers(sessionKey, wasHandlingCachedSession, true, order);
        pollNext();
    }

    @Override
    public void onFailed(String sessionKey, boolean wasHandlingCachedSession, int order) {
        Logger.d(LogAspect.PRIVATE, "d", "Rendering task failed " + sessionKey);

        notifyHandlers(sessionKey, wasHandlingCachedSession, false, order);
        pollNext();
    }

    private void notifyHandlers(String sessionKey, boolean handlingCachedSession, boolean
            isRendered, int recordingOrderId) {
        Logger.d(LogAspect.PRIVATE, "d", String.format("notifySessionHandlers(): sessionKey=[%s] " +
                        "handlingCachedSession=[%b] isRendered=[%b] recordingOrder=[%d]", sessionKey,
                handlingCachedSession, isRendered, recordingOrderId));
        // Cached sessions report a plain rendered flag; live sessions also pass the key and order.
        if (handlingCachedSession) {
            Services.cachedSessionUploader().handleSessionUpload(isRendered);
        }else {
            Services.sessions().onRendered(sessionKey, isRendered, recordingOrderId);
        }
    }
}
