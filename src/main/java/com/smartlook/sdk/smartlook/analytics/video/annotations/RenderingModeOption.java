/*
 * Enumerates the three rendering mode options the library names.
 */
package com.smartlook.sdk.smartlook.analytics.video.annotations;

public enum RenderingModeOption {
    WIREFRAME, BLUEPRINT, ICON_BLUEPRINT
}
