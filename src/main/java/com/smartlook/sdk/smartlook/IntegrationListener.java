package com.smartlook.sdk.smartlook;

/**
 * Told the URLs the server builds for the running session and for its visitor.
 */
public interface IntegrationListener {
    /**
     * Setting the listener again repeats both calls for a session that is already ready.
     */
    void onSessionReady(String sessionUrl);

    void onVisitorReady(String visitorUrl);
}
