package com.githang.statusbar;

import android.app.Activity;
import android.os.Build;

/**
 * Stand-in for the status bar colour helper library (not served by any registry).
 * Sets the window's status bar colour; below API 21 the window has no such colour.
 */
public class StatusBarCompat {

    public static void setStatusBarColor(Activity activity, int color) {
        // Does nothing below API 21, where the library also tints the bar on API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
