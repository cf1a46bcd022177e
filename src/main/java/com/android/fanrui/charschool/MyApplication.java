/*
 * Application-wide setup: onCreate stores this object as the singleton, initialises xUtils and
 * creates one DRMServer, all kept in static fields, so getInstance and getDRMServer return null
 * until the platform has run onCreate.
 */
package com.android.fanrui.charschool;

import android.app.Activity;
import android.app.Application;

import com.bokecc.sdk.DRMServer;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils，保存打开的登录页面和视频加密流服务
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private static DRMServer drmServer;
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // xUtils must be initialised here, before any activity uses its view injection or HTTP
        // calls.
        x.Ext.init(this);
        drmServer = new DRMServer();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static DRMServer getDRMServer() {
        return drmServer;
    }
}
