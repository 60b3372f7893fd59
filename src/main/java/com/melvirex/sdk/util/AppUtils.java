package com.melvirex.sdk.util;

import android.content.Context;

/**
 * App information helpers.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * Gets the app's name, its label as the package manager gives it.
     *
     * @param context the context
     * @return the app name
     */
    public static String getAppName(Context context) {
        return String.valueOf(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
    }
}
