/*
 * Kind of component a tracked view event names.
 */
package com.smartlook.sdk.smartlook.analytics.video.model.annotation;

public enum ViewType {
    ACTIVITY, FRAGMENT
}
