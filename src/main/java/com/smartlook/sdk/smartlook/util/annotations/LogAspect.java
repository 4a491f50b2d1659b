package com.smartlook.sdk.smartlook.util.annotations;

/**
 * Who a log line is for: PRIVATE for the library's own debugging, PUBLIC for the app developer.
 */
public enum LogAspect {
    PRIVATE, PUBLIC
}
