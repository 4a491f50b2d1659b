/*
 * Works through the sessions left in the cache directory one at a time, skipping the session
 * currently being recorded. checkCachedSessions builds a queue of directory names and starts the
 * first one. Each name gets a new SessionCache, whose process call starts the API requests and
 * uploads. The upload and API callbacks below go to whichever SessionCache is current. The queue
 * moves on when that cache deletes its data or when an upload error is reported.
 */
package app.jaltezo.cache;

import app.api.request.CheckResponse;
import app.api.request.InitResponse;
import app.jaltezo.services.Services;
import app.util.FileUtils;
import app.util.Logger;

import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

import java.io.File;
import java.util.ArrayList;

public class CachedSessionUploader {

    public final String tag = CachedSessionUploader.class.getSimpleName();
    /**
     * Guards checkCachedSessions so the directory scan and the queue are built once per instance;
     * any later call returns at once.
     */
    public boolean checked = false;
    public ArrayList<String> cachedSessionNames;
    public SessionCache sessionCache;
    public SessionTracker sessionTracker = Services.sessionTracker();

    /**
     * A successful recording upload ends the session through deleteCachedData, which also starts
     * the next queued session; a failure re-runs uploadRecordings, which renders or uploads again.
     */
    public void onRecordingDataUploaded(boolean success) {
        Logger.log(LogAspect.PRIVATE, this.tag, "recordingDataUploaded()");
        if (this.sessionCache != null) {
            if (success) {
                this.sessionCache.deleteCachedData();
            } else {
                this.sessionCache.uploadRecordings();
            }
        }
    }

    public void checkCachedSessions() {
        if (this.checked) {
            return;
        }
        this.checked = true;

        File cacheDir = new File(FileUtils.cacheDirPath);
        if (cacheDir.exists()) {
            File[] list = cacheDir.listFiles();
            if (list != null) {
                this.cachedSessionNames = new ArrayList<>();
                for (File file : list) {
                    Logger.log(LogAspect.PRIVATE, this.tag, String.format("checkCachedSessions(): looking at file=[%s]", file.getName()));
                    // The currently running session is not a cached one.
                    if (!file.getName().equals(this.sessionTracker.getSessionId())) {
                        this.cachedSessionNames.add(file.getName());
                    }
                }
            }
        }
        // Runs even when the directory is missing or cannot be listed; cachedSessionNames is then
        // still null and processNextCachedSession does nothing.
        processNextCachedSession();
    }


    public CheckResponse getSessionCheckResponse() {
        if (this.sessionCache == null) {
            return null;
        }
        return this.sessionCache.getCheckResponse();
    }

    /**
     * Gives the sid from the latest init response set on the current SessionCache, not the
     * directory name being processed.
     */
    public String getSessionName() {
        return this.sessionCache.getSessionId();
    }

    public void processNextCachedSession() {
        if (this.cachedSessionNames != null && this.cachedSessionNames.size() > 0) {
            // Takes the head of the queue so each name is processed once; an empty queue leaves
            // the last SessionCache in place.
            processCachedSession(this.cachedSessionNames.remove(0));
        }
    }

    /**
     * Abandons the current session without deleting its data and moves to the next queued name.
     */
    public void onUploadError() {
        Logger.log(LogAspect.PRIVATE, this.tag, "uploadError()");
        processNextCachedSession();
    }

    public void onAnalyticsDataUploaded() {
        Logger.log(LogAspect.PRIVATE, this.tag, "analyticsDataUploaded()");
        if (this.sessionCache != null) {
            this.sessionCache.uploadAnalytics();
        }
    }

    public void setCheckResponse(CheckResponse checkResponse) {
        Logger.log(LogAspect.PRIVATE, this.tag, "setCheckResponse()");
        if (this.sessionCache != null) {
            this.sessionCache.setCheckResponse(checkResponse);
        }
    }

    public void setInitResponse(InitResponse initResponse, String name) {
        Logger.log(LogAspect.PRIVATE, this.tag, "setInitResponse()");
        if (this.sessionCache != null) {
            this.sessionCache.setInitResponse(initResponse, name);
        }
    }

    public InitResponse getInitResponse(String name) {
        if (this.sessionCache == null) {
            return null;
        }
        return this.sessionCache.getInitResponse(name);
    }

    private void processCachedSession(String sessionName) {
        Logger.log(LogAspect.PRIVATE, this.tag, String.format("processCachedSession(): would handle sessionName=[%s]", sessionName));
        this.sessionCache = new SessionCache(sessionName);
        this.sessionCache.process();
    }

    /**
     * With status true the session's videos go through rendering and upload; otherwise its
     * recording files are deleted and only analytics are uploaded.
     */
    public void handleSessionUpload(boolean status) {
        if (status) {
            this.sessionCache.uploadRecordings();
        } else {
            this.sessionCache.deleteRecordingFiles();
            this.sessionCache.uploadAnalytics();
        }
    }
}
