/*
 * Base class for the app's screens: on creation it runs xUtils view injection and then checks
 * runtime permissions. Subclasses must call super.onCreate before touching their annotated fields,
 * because injection of the content view, the views and the click handlers happens there. The
 * permission check collects each listed permission that is not yet granted and asks for all of
 * them in a single request.
 */
package com.android.fanrui.charschool.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // This runs each time any screen is created, so the system prompt can come back on each
        // new screen until every listed permission is granted.
        verifyStoragePermissions(this);
    }

    /**
     * 检查动态权限
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Below API 23, permissions are granted at install time, so nothing is checked or
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Check which permissions are already granted
            int   WRITE_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int   RECORD_AUDIO = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
            int	READ_EXTERNAL_STORAGE = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            int	INTERNET=ActivityCompat.checkSelfPermission(activity, Manifest.permission.INTERNET);
            int CAMERA=ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            int	CALL_PHONE=ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE);
            int	REQUEST_INSTALL_PACKAGES=ActivityCompat.checkSelfPermission(activity, "android.permission.REQUEST_INSTALL_PACKAGES");

            // Collects only the permissions that are not granted. The order of the checks below
            // sets the order of the request array.
            List<String > permissions = new ArrayList<>();
            if (RECORD_AUDIO!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (READ_EXTERNAL_STORAGE!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (INTERNET!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.INTERNET);
            }
            if (CAMERA!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (CALL_PHONE!= PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CALL_PHONE);
            }

            if (REQUEST_INSTALL_PACKAGES!= PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.REQUEST_INSTALL_PACKAGES");
            }
            // The request is skipped when everything is granted. Otherwise one system request with
            // request code 1 covers all missing entries; for example, two denied permissions give
            // a two-element array.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 1);
            }
        }
    }
}
