/*
 * Prepares process-wide services before any activity runs. On Android P and later, a non-main
 * process gets its own WebView data directory suffix. Firebase and the startup initializer run
 * next, and then initSdks sets up ads, toasts, app data, the database, networking, analytics and
 * event logging.
 */
package com.bralazo.color;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.google.firebase.FirebaseApp;
import com.bralazo.color.greendao.GreenDaoManager;

import appbase.BaseApplication;

import app.util.AnalyticsEvents;
import app.util.NetworkHelper;
import app.util.ScreenUtils;
import app.util.ToastUtils;

import app.logging.EventTracker;

import ads.AdInitializer;

import startup.StartupInitializer;

public class FunColorApp extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Since Android P one WebView data directory cannot be shared by several processes, so
        // each secondary process uses its process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        FirebaseApp.initializeApp(this);
        StartupInitializer.initialize();

        initSdks();

    }

    private void initSdks() {
        Context appCtx = getApplicationContext();

        AdInitializer.init(appCtx);
        ToastUtils.setAppContext(appCtx);
        // AppDataManager is initialized before EventTracker.start, which reads its user id.
        AppDataManager.getInstance().init(appCtx);
        GreenDaoManager.getInstance().init(appCtx);
        NetworkHelper.initClient(this);
        AnalyticsEvents.initTracker(appCtx);
        // The system property "color.server" (base URL ending in "/") points the log, the archive
        // and NetworkHelper's default picture prefix at that server.
        String server = System.getProperty("color.server");
        EventTracker.start(this, server != null ? server + "log" : "https://logs.paintservice.example", AppDataManager.getInstance().getUserId(), "color", false);
        String channel = ScreenUtils.getChannel(appCtx);
        NetworkHelper.picZipUrl = server != null ? server + "pic.zip" : String.format("https://assets.paintservice.example/color/app/paint/%s/pic.zip", channel);

    }
}
