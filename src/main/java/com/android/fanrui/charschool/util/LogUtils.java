/*
 * Writes debug and info log lines under the single tag CharSchool, and shows short toasts centered
 * on the screen.
 */
package com.android.fanrui.charschool.util;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class LogUtils {

    private static final String TAG = "CharSchool";

    public static void showLogD(String msg) {
        Log.d(TAG, msg);
    }

    public static void showLogI(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * 屏幕中间显示提示
     */
    public static void showCenterToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Gravity CENTER with zero offsets replaces the default toast position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
