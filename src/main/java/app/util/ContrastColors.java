/*
 * Picks black or white for contrast against a color: luminance above 0.5 gives black, otherwise
 * white.
 */
package app.util;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class ContrastColors {
    public static final ContrastColors INSTANCE = new ContrastColors();

    public final int contrastColor(int color) {
        // Exactly 0.5 yields white, since the comparison is strict.
        return 0.5d < ColorUtils.calculateLuminance(color) ? Color.BLACK : Color.WHITE;
    }
}
