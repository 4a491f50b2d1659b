package com.smartlook.sdk.smartlook.analytics.event.annotations;

/**
 * FULL_TRACKING tracks every kind of event; each IGNORE_ mode turns one kind off.
 */
public enum EventTrackingMode {
    /**
     * With all three IGNORE_ modes, only custom, broadcast, hub, tracked and touch events are
     * kept.
     */
    FULL_TRACKING, IGNORE_USER_INTERACTION, IGNORE_NAVIGATION_INTERACTION, IGNORE_RAGE_CLICKS
}
