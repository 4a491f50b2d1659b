/*
 * Uploads one cached session directory through a fixed sequence of steps. The constructor restores
 * the saved check response and the per-file init responses. process then either requests a check,
 * or makes sure every cached video and events file has an init response and requests the first one
 * that is missing. Each response that arrives through setCheckResponse or setInitResponse is saved
 * and runs that check again, so requests repeat until all responses are present. After that,
 * videos are rendered and uploaded one per call, then events files are uploaded. Finally
 * deleteCachedData removes the directory and tells the uploader to move on to the next session.
 */
package app.jaltezo.cache;

import android.os.Build;

import app.api.request.CheckResponse;
import app.api.request.EventsRequest;
import app.api.request.InitResponse;
import app.jaltezo.cache.analytics.model.Event;
import app.jaltezo.services.Services;
import app.util.FileUtils;
import app.util.Logger;

import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SessionCache {

    /**
     * Keyed by file name within the session; filled from disk in the constructor and later by
     * setInitResponse.
     */
    public HashMap<String, InitResponse> initResponses = new HashMap<>();
    /**
     * Holds the sid of the most recent init response set on this instance; it stays null when
     * responses were only loaded from disk.
     */
    public String sessionId = null;
    /**
     * Names build up across calls; because this is a set, a video and an events file with the same
     * name need only one init response.
     */
    public Set<String> cachedFileNames = new HashSet<>();
    public CachedSessionUploader uploader = Services.cachedSessionUploader();
    public String sessionName;
    public CheckResponse checkResponse;


    public SessionCache(String sessionName) {
        this.sessionName = sessionName;
        // Runs before any process call, so responses saved earlier for this session are not
        // requested again.
        loadConfigFiles();
    }

    private void checkRecordSettings() {
        boolean canContinue = true;
        File uploadingSessionDir = FileUtils.videoPath(true, false, this.sessionName);
        if (FileUtils.hasFiles(uploadingSessionDir)) {
            // Lists the same cached video folder that the existence check looked at.
            File[] videoFiles = FileUtils.videoPath(true, true, this.sessionName).listFiles();
            if (videoFiles != null) {
                for (File videoFile : videoFiles) {
                    Logger.log(LogAspect.PRIVATE, "b", String.format("Adding video to hash: name=[%s] path=[%s]", videoFile.getName(), videoFile.getPath()));
                    this.cachedFileNames.add(videoFile.getName());
                }
            }
        }
        uploadingSessionDir = FileUtils.eventsPath(true, false, this.sessionName);
        if (FileUtils.hasFiles(uploadingSessionDir)) {
            File[] analyticsFiles = FileUtils.eventsPath(true, true, this.sessionName).listFiles();
            if (analyticsFiles != null) {
                for (File analyticsFile : analyticsFiles) {
                    Logger.log(LogAspect.PRIVATE, "b", String.format("Adding analytics to hash: name=[%s] path=[%s]", analyticsFile.getName(), analyticsFile.getPath()));
                    this.cachedFileNames.add(analyticsFile.getName());
                }
            }
        }

        // Every cached file needs its init response before anything can be uploaded.
        Iterator<String> iterator = this.cachedFileNames.iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            Logger.log(LogAspect.PRIVATE, "b", String.format("checkRecordSetting(): checking key=[%s]", name));
            if (!this.initResponses.containsKey(name)) {
                Logger.log(LogAspect.PRIVATE, "b", String.format("checkRecordSetting(): there is no recording setting for key=[%s] ", name));
                // Only the first missing name is requested; its response comes back into this
                // method through setInitResponse, and HashSet iteration order decides which name
                // goes first.
                Services.apiClient().requestInit(true, name);
                canContinue = false;
                break;
            }
        }

        if (canContinue) {
            uploadRecordings();
        }
    }

    private boolean isAnalyticsAllowedLocally() {
        // A missing check response counts as permission.
        return this.checkResponse == null || this.checkResponse.isAnalyticsAllowed();
    }

    private boolean isRecordingAllowedLocally() {
        CheckResponse checkResponse = this.checkResponse;
        if (checkResponse != null) {
            if(!checkResponse.isRecordingAllowed()) {
                return false;
            }
        }
        // Even when the check response allows it, recording needs API level 18 (JELLY_BEAN_MR2) or
        // higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    private void loadConfigFiles() {
        Logger.log(LogAspect.PRIVATE, "b", "loadConfigFiles()");
        this.checkResponse = FileUtils.readJson(FileUtils.checkResponseFile(false, this.sessionName), CheckResponse.class);
        File[] configFiles = FileUtils.initResponsesPath(true, true, this.sessionName).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Leaves out any entry whose name ends in "txt", so only the remaining files are
                // read as init responses.
                return !pathname.getName().endsWith("txt");
            }
        });
        if (configFiles != null) {
            for (File configFile : configFiles) {
                InitResponse initResponse = FileUtils.readJson(FileUtils.initResponseFile(false, this.sessionName, configFile.getName()), InitResponse.class);
                Logger.log(LogAspect.PRIVATE, "b", String.format("Adding initResponses to hash: name=[%s] path=[%s]", configFile.getName(), configFile.getPath()));
                if (initResponse != null) {
                    // A file that reads as null is not added, so checkRecordSettings will request
                    // that name again.
                    this.initResponses.put(configFile.getName(), initResponse);
                }
            }
        }
    }

    public void process() {
        // Without a saved check response nothing else happens until setCheckResponse receives one.
        if (this.checkResponse == null) {
            Services.apiClient().requestCheck(true, this.sessionName);
        } else {
            checkRecordSettings();
        }
    }

    public void deleteCachedData() {
        Logger.log(LogAspect.PRIVATE, "b", "deleteCachedDataAndNotify()");
        FileUtils.delete(FileUtils.sessionPath(true, false, this.sessionName));
        Services.cacheObserver().onCacheDeleted(this.sessionName);
        // Removing the session also advances the uploader from Services, so this step ends the
        // chain for this session.
        this.uploader.processNextCachedSession();
    }

    public void deleteRecordingFiles() {
        FileUtils.delete(FileUtils.videoPath(true, false, this.sessionName));
    }


    public CheckResponse getCheckResponse() {
        return this.checkResponse;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void uploadAnalytics() {
        if (isAnalyticsAllowedLocally()) {
            boolean uploading = false;
            File events = FileUtils.eventsPath(true, false, this.sessionName);
            if (FileUtils.hasFiles(events)) {
                File[] list = FileUtils.eventsPath(true, true, this.sessionName).listFiles();
                int length = list == null ? 0 : list.length;
                for (int i = 0; i < length; i++) {
                    events = FileUtils.eventsPath(true, true, this.sessionName, list[i].getName());
                    ArrayList<Event> eventList = FileUtils.readEvents(events);
                    // Empty events files are skipped; the first non-empty file is uploaded and the
                    // loop stops, so later files are handled on a later call.
                    if (eventList.size() > 0) {
                        Services.uploader().uploadEvents(events, null, new EventsRequest(eventList), true, list[i].getName(), this.sessionName);
                        uploading = true;
                        break;
                    }
                }
                if (!uploading) {
                    // No events file had any events, so the session counts as done and its
                    // directory is removed.
                    deleteCachedData();
                }
                return;
            }
        }
        // Reached when analytics are not allowed or there are no events files; in both cases the
        // session is deleted.
        deleteCachedData();
    }

    public void uploadRecordings() {
        if (isRecordingAllowedLocally() && FileUtils.hasFiles(FileUtils.videoPath(true, false, this.sessionName))) {
            boolean rendering = false;
            File[] list = FileUtils.videoPath(true, true, this.sessionName).listFiles();
            int length = list == null ? 0 : list.length;
            int i = 0;
            // Render the first record without a video; only when all are rendered, upload one.
            while (i < length) {
                String name = list[i].getName();
                File video = FileUtils.videoFile(false, this.sessionName, name);
                // Example: with records "0" and "1" where only record 0 has a video, i moves past
                // 0 and record 1 is sent for rendering; record names must parse as integers.
                if (FileUtils.fileExists(video)) {
                    i++;
                } else {
                    Services.videoRenderer().renderVideo(this.sessionName, true, Integer.parseInt(name));
                    rendering = true;
                    break;
                }
            }
            // Upload starts only once every record has a video, and only the first existing video
            // in listing order is uploaded on this call.
            if (!rendering) {
                for (int j = 0; j < length; j++) {
                    String name = list[j].getName();
                    File video = FileUtils.videoFile(false, this.sessionName, name);
                    if (FileUtils.fileExists(video)) {
                        Services.uploader().uploadVideo(this.sessionName, true, name);
                        break;
                    }
                }
            }
            return;
        }
        // Recording is not allowed or there are no video files, so the recordings are dropped and
        // the flow moves on to analytics.
        deleteRecordingFiles();
        uploadAnalytics();
    }

    public void setCheckResponse(CheckResponse response) {
        this.checkResponse = response;
        // Expects a non-null response, because toJson is called on it before the check runs again.
        FileUtils.writeToFile(this.checkResponse.toJson(), FileUtils.checkResponseFile(true, this.sessionName));
        checkRecordSettings();
    }

    public void setInitResponse(InitResponse response, String name) {
        this.initResponses.put(name, response);
        // The sid of whichever file's response arrived last becomes this cache's session id.
        this.sessionId = response.getSid();
        FileUtils.writeToFile(response.toJson(), FileUtils.initResponseFile(true, this.sessionName, name));
        checkRecordSettings();
    }

    public InitResponse getInitResponse(String name) {
        return this.initResponses.get(name);
    }

}
