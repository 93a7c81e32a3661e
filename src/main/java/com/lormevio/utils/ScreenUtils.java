/*
 * Reads display metrics and converts dp to pixels.
 */
package com.lormevio.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {
    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds: 3 dp at density 1.5 gives 4.5 + 0.5, so 5 px.
        return (int) (dp * getScreenMetrics(context).density + 0.5F);
    }
}
