/*
 * Owns the session that is currently recording and passes lifecycle, touch, view and event calls
 * to it. Calls are dropped when there is no session, or when eventTracking does not enable the
 * mode tied to that kind of event. startSession creates and starts a session. closeSession flushes
 * tracking, moves the session into cachedSessions under its id and releases the recording
 * services. The tracker also keeps lists of weak view references and the set of ignored view
 * classes. It reports play and visitor URLs from API responses to an optional IntegrationListener,
 * once for each new URL.
 */
package app.jaltezo.cache;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.api.request.CheckResponse;
import app.api.request.InitResponse;
import app.jaltezo.cache.analytics.EventTrackingSettings;
import app.jaltezo.cache.custom.model.CustomEvent;
import app.jaltezo.cache.interaction.events.BroadcastEvent;
import app.jaltezo.cache.interaction.events.GestureEvent;
import app.jaltezo.cache.interaction.events.InteractionEvent;
import app.jaltezo.cache.interaction.events.NavigationEvent;
import app.jaltezo.cache.interaction.events.RageClickEvent;
import app.jaltezo.cache.interaction.events.ScrollEvent;
import app.jaltezo.cache.interaction.events.TrackedEvent;
import app.jaltezo.cache.interaction.views.ViewNames;
import app.jaltezo.hub.model.HubEvent;
import app.jaltezo.services.Services;
import app.jaltezo.services.SessionServices;
import app.util.Logger;
import app.util.SessionPrefs;

import com.smartlook.sdk.smartlook.IntegrationListener;
import com.smartlook.sdk.smartlook.analytics.event.annotations.EventTrackingMode;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytics.video.model.annotation.ViewType;
import com.smartlook.sdk.smartlook.util.annotations.LogAspect;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionTracker {

    /**
     * Last count read from a session; it is kept so getCachedCount can still answer after the
     * session is gone.
     */
    public int cachedSessionCount;
    public final String tag = SessionTracker.class.getSimpleName();
    /**
     * Sessions closed by cleanSession, keyed by the id they had when they were closed.
     */
    public HashMap<String, Session> cachedSessions = new HashMap<>();
    public Session session;
    /**
     * Index 0 holds the last play URL reported to the listener and index 1 the last visitor URL;
     * they are used to suppress repeat callbacks.
     */
    public String[] readyUrls = new String[]{null, null};
    public IntegrationListener integrationListener = null;
    /**
     * Weak references let tracked views be garbage-collected; the getters return these lists live,
     * not as copies.
     */
    public List<WeakReference<View>> activityViews = new ArrayList<>();
    public List<WeakReference<View>> viewRefs = new ArrayList<>();
    public Set<Class> ignoredClasses = new HashSet<>();
    public EventTrackingSettings eventTracking = Services.eventTracking();

    public SessionTracker() {
        // EditText and WebView are ignored by default; addIgnoredClass and removeIgnoredClass
        // change the set later.
        this.ignoredClasses.add(EditText.class);
        this.ignoredClasses.add(WebView.class);
    }

    public void onActivityPaused(Activity activity) {
        if (this.session == null) {
            return;
        }
        this.session.onActivityPaused(activity);
    }

    public void onActivityResumed(Activity activity) {
        if (this.session == null) {
            return;
        }
        this.session.onActivityResumed(activity, System.currentTimeMillis());
    }

    public void addInteractionEnd(InteractionEvent event) {
        // Interaction calls are forwarded only while eventTracking reports IGNORE_USER_INTERACTION
        // as enabled; the navigation, gesture and scroll calls below use the same gate.
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.addInteractionEnd(event);
        }
    }

    public void removeRetainedViewRef(View view) {
        removeViewRef(view, this.viewRefs);
    }

    /**
     * Requires a current session, because session is used without a null check; the same holds for
     * getActivity, getSessionIndex, setSessionName, isViewIgnored and isIgnoredKind.
     */
    public View getActivityView() {
        return this.session.getActivityView();
    }

    public Activity getActivity() {
        return this.session.getActivity();
    }

    public int getCachedCount() {
        if (this.session != null) {
            // Example: if a session reports 3, the field becomes 3, and after closeSession sets
            // session to null the call still returns 3.
            this.cachedSessionCount = this.session.getCachedCount();
        }
        return this.cachedSessionCount;
    }

    public long getSessionStartTime() {
        return this.session == null ? 0 : this.session.getSessionStartTime();
    }

    public Session getDefaultSession() {
        return getSessionNamed("");
    }

    public int getSessionIndex() {
        return this.session.getSessionIndex();
    }

    public String getSessionId() {
        // Without a session this returns an empty id, just as the start time above falls back to 0
        // and the duration below to -1.
        return this.session == null ? "" : this.session.getSessionId();
    }


    public String getSessionUrl() {
        if (this.session == null) {
            return null;
        }
        return this.session.getSessionUrl();
    }

    public long getSessionDuration() {
        if (this.session == null) {
            return -1;
        }
        return this.session.getSessionDuration();
    }

    public List<WeakReference<View>> getViewRefs() {
        return this.viewRefs;
    }

    public boolean hasSession() {
        return this.session != null;
    }

    public boolean isSessionActive() {
        if (this.session == null) {
            return false;
        }
        return this.session.isActive();
    }

    public boolean hasAnySession() {
        // Also requires a current session; pending data in the current session, or any closed
        // session, makes this true.
        return this.session.hasPendingData() || this.cachedSessions.size() > 0;
    }

    public boolean hasDefaultSession() {
        return getDefaultSession() != null;
    }

    public boolean isSessionRecording() {
        if (this.session == null) {
            return false;
        }
        return this.session.isRecording();
    }

    public boolean isSessionPaused() {
        if (this.session == null) {
            return false;
        }
        return this.session.isPaused();
    }

    public void startSession() {
        // Repeated calls while a session exists do nothing; event tracking is told about the start
        // before the session is created and started.
        if (this.session == null) {
            Services.eventTracking().onSessionStart();
            this.session = new Session(false);
            this.session.start();
        }
    }

    public CheckResponse getSessionData() {
        if (this.session == null) {
            return null;
        }
        return this.session.getCheckResponse();
    }

    public void setSessionName(String name) {
        this.session.setSessionName(name);
    }

    public void onActivityStateChanged(Activity activity, int state) {
        if (this.session == null) {
            return;
        }
        this.session.onActivityStateChanged(activity, state, System.currentTimeMillis());
    }

    public void addInteractionUpdate(InteractionEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.addInteractionUpdate(event);
        }
    }

    public void addIgnoredClass(Class cls) {
        this.ignoredClasses.add(cls);
    }

    public void removeActivityView(View view) {
        removeViewRef(view, this.activityViews);
    }

    public List<WeakReference<View>> getActivityViews() {
        return this.activityViews;
    }

    public boolean hasSessionNamed(String name) {
        if (this.session == null) {
            return false;
        }
        return this.session.hasName(name);
    }

    public Session getSessionNamed(String name) {
        Session cached = this.cachedSessions.get(name);
        // A cached session with the given name takes precedence; otherwise the current session is
        // returned, which may be null, so hasDefaultSession is true whenever a current session
        // exists.
        return cached == null ? this.session : cached;
    }

    public void trackActivityView(Activity activity, ViewState state, boolean forceSend) {
        trackView(ViewNames.activityName(activity), ViewType.ACTIVITY, state, forceSend);
    }

    public void trackFragmentView(Fragment fragment, ViewState state, boolean forceSend) {
        trackView(ViewNames.fragmentName(fragment), ViewType.FRAGMENT, state, forceSend);
    }

    public void addRetainedViewRef(View view) {
        this.viewRefs.add(new WeakReference<>(view));
    }

    public void trackView(String name, ViewType viewType, ViewState viewState, boolean forceSend) {
        // A forced view is sent only under FULL_TRACKING; otherwise the
        // IGNORE_NAVIGATION_INTERACTION mode decides.
        EventTrackingMode eventTrackingMode = forceSend ? EventTrackingMode.FULL_TRACKING : EventTrackingMode.IGNORE_NAVIGATION_INTERACTION;
        if (this.session != null && this.eventTracking.isEnabled(eventTrackingMode)) {
            this.session.trackView(name, viewType, viewState, forceSend);
        }
    }

    public void removeIgnoredClass(Class cls) {
        this.ignoredClasses.remove(cls);
    }

    public List<Class> getIgnoredClasses() {
        // Returns a copy, so callers cannot change the set through it; the order is whatever the
        // HashSet produces.
        return new ArrayList<>(this.ignoredClasses);
    }

    public InitResponse getInitResponseNamed(String name) {
        if (this.session == null) {
            return null;
        }
        return this.session.getInitResponse(name);
    }

    public boolean isViewIgnored(int id) {
        return this.session.isViewIgnored(id);
    }

    public void trackRageClick(RageClickEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_RAGE_CLICKS)) {
            this.session.trackRageClick(event);
        }
    }

    public void trackUserInteraction(InteractionEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.trackUserInteraction(event);
        }
    }

    public void trackNavigation(NavigationEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.trackNavigation(event);
        }
    }

    public void trackGesture(GestureEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.trackGesture(event);
        }
    }

    public void trackScroll(ScrollEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.IGNORE_USER_INTERACTION)) {
            this.session.trackScroll(event);
        }
    }

    public void trackEvent(CustomEvent event) {
        // Custom, full, broadcast and hub events are gated on FULL_TRACKING rather than on the
        // interaction mode.
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.FULL_TRACKING)) {
            this.session.trackEvent(event);
        }
    }

    public void trackFullEvent(TrackedEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.FULL_TRACKING)) {
            this.session.trackFullEvent(event);
        }
    }

    public void trackBroadcast(BroadcastEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.FULL_TRACKING)) {
            this.session.trackBroadcast(event);
        }
    }

    public void trackHubEvent(HubEvent event) {
        if (this.session != null && this.eventTracking.isEnabled(EventTrackingMode.FULL_TRACKING)) {
            this.session.trackHubEvent(event);
        }
    }

    public void addActivityView(View view) {
        this.activityViews.add(new WeakReference<>(view));
    }

    public void recordTouch(boolean down, float x, float y) {
        if (this.session == null) {
            return;
        }
        this.session.recordTouch(down, x, y);
    }

    public void cleanSession() {
        // Requires a current session; it is stored under its id, replacing any cached session with
        // the same id, and then session becomes null, so every call above that checks for null
        // does nothing.
        this.cachedSessions.put(this.session.getSessionId(), this.session);
        this.session = null;
        Logger.log(LogAspect.PRIVATE, this.tag, "Session cleaned");
        for (Map.Entry<String, Session> entry : this.cachedSessions.entrySet()) {
            Session cachedSession = entry.getValue();
            Logger.log(LogAspect.PRIVATE, this.tag, String.format("Session cleaned: hashmapObjects=[%s]", cachedSession));
        }
    }

    public void onSessionCheck(CheckResponse checkResponse) {
        if (this.session == null) {
            return;
        }
        String visitorUrl = checkResponse.getVisitorUrl();
        // A visitor URL is reported only if it is present, is not the literal text "null", differs
        // from the last one reported and a listener is set; whenever a session exists it still
        // receives the check response.
        if (!(visitorUrl == null || visitorUrl.equals("null") || visitorUrl.equals(this.readyUrls[1]) || this.integrationListener == null)) {
            this.integrationListener.onVisitorReady(visitorUrl);
            this.readyUrls[1] = visitorUrl;
        }
        this.session.setCheckResponse(checkResponse);
    }

    public void onSessionInit(InitResponse initResponse, String sessionName) {
        if (this.session == null) {
            return;
        }
        String playUrl = initResponse.getPlayUrl();
        // Same rule as for the visitor URL but without the "null" text check; for example, a
        // second init response with the same play URL calls no listener.
        if (!(playUrl == null || playUrl.equals(this.readyUrls[0]) || this.integrationListener == null)) {
            this.integrationListener.onSessionReady(playUrl);
            this.readyUrls[0] = playUrl;
        }
        this.session.setInitResponse(initResponse, sessionName);
    }

    public boolean isIgnoredKind(int kind) {
        return this.session.isIgnoredKind(kind);
    }

    public void setTimestamp(long time) {
        if (this.session == null) {
            return;
        }
        this.session.setTimestamp(time);
    }

    public void closeSession(String reason) {
        Logger.log(LogAspect.PRIVATE, this.tag, "Closing session");
        // Read first because cleanSession clears session, after which getSessionId would return an
        // empty id.
        String sessionId = getSessionId();
        Services.eventTracking().onSessionEnd(reason);
        // Only a reason of exactly "crash" sets the crash flag, both here and in finishRecording.
        Services.eventTracking().flush(true, reason.equals("crash"), sessionId);
        InitResponse initResponse = SessionPrefs.getInitResponse();
        if (initResponse != null) {
            // Clearing the stored play URL means a listener set later through
            // setIntegrationListener is not told about this finished session.
            initResponse.setPlayUrl(null);
            SessionPrefs.setInitResponse(initResponse);
        }
        // cleanSession uses session directly, so closeSession needs an open session to get this
        // far.
        cleanSession();
        Services.videoRenderer().finishRecording(reason.equals("crash"), sessionId, true);
        SessionServices.getInstance().release();
        Services.sessionLifecycle().reset();
    }

    public void setIntegrationListener(IntegrationListener listener) {
        String playUrl = null;
        // Cleared so a newly set listener is told again about URLs that the previous listener
        // already received.
        this.readyUrls[0] = null;
        this.readyUrls[1] = null;
        this.integrationListener = listener;
        if (this.integrationListener != null) {
            // Replays the saved play URL and visitor URL at once, so a listener set in the middle
            // of a session still hears about them.
            if (SessionPrefs.getInitResponse() != null) {
                playUrl = SessionPrefs.getInitResponse().getPlayUrl();
            }
            String visitorUrl = SessionPrefs.getVisitorUrl();
            if (playUrl != null) {
                this.integrationListener.onSessionReady(playUrl);
                this.readyUrls[0] = playUrl;
            }
            if (visitorUrl != null) {
                this.integrationListener.onVisitorReady(visitorUrl);
                this.readyUrls[1] = visitorUrl;
            }
        }
    }

    private void removeViewRef(View view, List<WeakReference<View>> list) {
        for (int i = 0; i < list.size(); i++) {
            // Cleared references are skipped but stay in the list; only the first entry equal to
            // the view is removed.
            if (list.get(i).get() != null && list.get(i).get().equals(view)) {
                list.remove(i);
                return;
            }
        }
    }
}
