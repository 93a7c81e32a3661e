package com.lormevio.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the app's analytics service, which is not rebuilt here: each event is only
 * written to the log.
 */
public class AnalyticsUtils {
    public static void onEvent(Context context, String eventId) {
        Log.i("AnalyticsUtils", eventId);
    }
}
