/*
 * Reads and clears the user's saved data in the private SharedPreferences file CharSchoolUser.
 * Every method opens that same file through getUser, so each call sees what the others wrote.
 */
package com.android.fanrui.charschool.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户信息 (CharSchoolUser)
 */
public class DatasUtil {

    private static SharedPreferences getUser(Context context) {
        return context.getSharedPreferences("CharSchoolUser", Context.MODE_PRIVATE);
    }

    public static String getUserInfo(Context context, String key) {
        // A missing key gives an empty string, never null; getUserInfoInt likewise gives 0.
        return getUser(context).getString(key, "");
    }

    public static int getUserInfoInt(Context context, String key) {
        return getUser(context).getInt(key, 0);
    }

    public static boolean isLogin(Context context) {
        // Without a stored LoginState, the user counts as logged out.
        return getUser(context).getBoolean("LoginState", false);
    }

    /**
     * 退出登录：清空用户信息
     */
    public static void cleanUserData(Context context) {
        // commit writes synchronously, so the data is gone when the method returns.
        getUser(context).edit().clear().commit();
    }
}
