package app.jaltezo;

import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingMode;
import com.smartlook.sdk.smartlook.analytics.video.annotations.RenderingModeOption;

// Ordinal lookup tables used by switches over the rendering enums.
public final class RenderingModeSwitchMap {
    /**
     * Maps each RenderingModeOption ordinal to a case number from 1; values not assigned here stay
     * 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingModeOption = new int[RenderingModeOption.values().length];
    /**
     * Sized in the static block, so it is null until class initialization finishes.
     */
    public static final int[] $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingMode;

    static {
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingModeOption[RenderingModeOption.WIREFRAME.ordinal()] = 1;
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingModeOption[RenderingModeOption.BLUEPRINT.ordinal()] = 2;
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingModeOption[RenderingModeOption.ICON_BLUEPRINT.ordinal()] = 3;
        // Same scheme for RenderingMode: NATIVE is 1, NO_RENDERING 2, WIREFRAME 3, and any other
        // constant stays 0.
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingMode = new int[RenderingMode.values().length];
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingMode[RenderingMode.NATIVE.ordinal()] = 1;
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingMode[RenderingMode.NO_RENDERING.ordinal()] = 2;
        $SwitchMap$com$smartlook$sdk$smartlook$analytics$video$annotations$RenderingMode[RenderingMode.WIREFRAME.ordinal()] = 3;
    }
}
