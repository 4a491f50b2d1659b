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

    private synchronized void pollNext() {
        // Removes the finished head, so the next queued task, if any, starts now.
        queue.poll();
        startNextIfIdle(true);
    }

    public synchronized void enqueue(String sessionKey, boolean handlingCachedSession, int order) {
        queue.add(new SessionRenderTask(sessionKey, handlingCachedSession, this, order));
        startNextIfIdle(false);
    }

    // Runs the head task when none is running; later tasks start as earlier ones finish.
    private void startNextIfIdle(boolean headFinished) {
        // After an enqueue, a size of exactly one means this task was just added to an empty queue;
        // larger sizes mean a task is already running and will chain on completion.
        if (headFinished ? !queue.isEmpty() : queue.size() == 1) {
            // Peeks rather than polls so the task stays at the head, keeping size above one for
            // later enqueues until pollNext removes it. It is read here, under the queue's lock.
            final RenderTask task = queue.peek();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    task.execute();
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
