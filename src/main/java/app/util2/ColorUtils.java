/*
 * Scales the alpha byte of an ARGB colour by a factor and keeps its RGB bits.
 */
package app.util2;

import android.graphics.Color;

public class ColorUtils {

    public static int withAlphaFactor(int color, float alphaFactor) {
        int alphaComponent = Math.round(Color.alpha(color) * alphaFactor);
        return (alphaComponent << 24 | (color & 0x00ffffff));
    }
}
