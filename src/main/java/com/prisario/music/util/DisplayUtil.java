package com.prisario.music.util;

import android.content.Context;

/**
 * Screen sizes and density conversion.
 */
public final class DisplayUtil {

    /**
     * Rounds to the nearest pixel. Example: 45 dp at a density of 2 gives 90 px.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds instead of truncating, for positive dp.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private DisplayUtil() {
    }
}
