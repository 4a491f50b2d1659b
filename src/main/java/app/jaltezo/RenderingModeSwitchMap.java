/*
 * Maps each rendering enum constant's ordinal to a fixed case number, so code that switches over
 * RenderingModeOption or RenderingMode can index these arrays instead of depending on the ordinals
 * themselves.
 */
package app.jaltezo;

import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode;
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingModeOption;

// Ordinal lookup tables used by switches over the rendering enums.
public final class RenderingModeSwitchMap {
    /**
     * Sized from values() so every ordinal is a valid index; any constant not assigned below keeps
     * Java's default 0, which matches none of the numbered cases.
     */
    public static final int[] RENDERING_MODE_OPTION_CASES = new int[RenderingModeOption.values().length];
    public static final int[] RENDERING_MODE_CASES;

    static {
        RENDERING_MODE_OPTION_CASES[RenderingModeOption.WIREFRAME.ordinal()] = 1;
        RENDERING_MODE_OPTION_CASES[RenderingModeOption.BLUEPRINT.ordinal()] = 2;
        RENDERING_MODE_OPTION_CASES[RenderingModeOption.ICON_BLUEPRINT.ordinal()] = 3;
        RENDERING_MODE_CASES = new int[RenderingMode.values().length];
        RENDERING_MODE_CASES[RenderingMode.NATIVE.ordinal()] = 1;
        RENDERING_MODE_CASES[RenderingMode.NO_RENDERING.ordinal()] = 2;
        RENDERING_MODE_CASES[RenderingMode.WIREFRAME.ordinal()] = 3;
    }
}
