/*
 * Lists the three rendering modes a caller can choose between.
 */
package com.smartlook.sdk.smartlook.analytics.video.annotations;

public enum RenderingMode {
    NATIVE, NO_RENDERING, WIREFRAME
}
