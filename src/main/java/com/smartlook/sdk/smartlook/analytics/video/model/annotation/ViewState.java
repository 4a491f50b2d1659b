package com.smartlook.sdk.smartlook.analytics.video.model.annotation;

/**
 * Whether a tracked view was shown or hidden.
 */
public enum ViewState {
    SHOWN, HIDDEN
}
