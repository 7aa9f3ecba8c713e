/*
 * Resolves theme colours and attribute types, with branches for platforms before Lollipop, and
 * converts dp to pixels. getRippleColor picks the platform or app colorControlHighlight attribute
 * by SDK level and hands it to resolveThemeColor, which falls back to the default colour.
 */
package app.util2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.TypedValue;

import androidx.annotation.NonNull;

public class ThemeUtils {

    /**
     * One TypedValue created on first use and reused by every lookup.
     */
    private static TypedValue tempValue;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getRippleColor(@NonNull Context context, int defaultColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return resolveThemeColor(context, android.R.attr.colorControlHighlight, defaultColor);
        } else {
            return resolveThemeColor(context, com.ralvotor.app.R.attr.colorControlHighlight, defaultColor);
        }
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; e.g. 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    private static int resolveThemeColor(@NonNull Context context,
            int attributeResId, int defaultColor) {
        if (tempValue == null) {
            tempValue = new TypedValue();
        }
        try {
            Resources.Theme theme = context.getTheme();
            if (theme != null && theme.resolveAttribute(attributeResId, tempValue, true)) {
                // Integer types, colours among them, are returned as they are; a string value is
                // looked up by its resource id as a colour; anything else, or any exception,
                // yields the default.
                if (tempValue.type >= TypedValue.TYPE_FIRST_INT &&
                        tempValue.type <= TypedValue.TYPE_LAST_INT) {
                    return tempValue.data;
                } else if (tempValue.type == TypedValue.TYPE_STRING) {
                    return context.getResources().getColor(tempValue.resourceId);
                }
            }
        } catch (Exception ignored) {
        }
        return defaultColor;
    }

    public static int getAttributeType(TypedArray ta, int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ta.getType(index);
        }
        // Older platforms read the raw value, and no value gives type 0.
        TypedValue tempTargetValue = ta.peekValue(index);
        return tempTargetValue == null ? 0 : tempTargetValue.type;
    }
}
