/*
 * Holds process-wide state for the app: the single App instance set in onCreate, a cached thread
 * pool that background tasks reach through getExecutorService, and a count of started activities
 * that isBackground reads. onCreate applies the saved language before any screen is built,
 * registers the lifecycle callbacks that keep the count, and then starts the WebSocketController.
 * The per-connection flags and the notice text are plain fields with getters and setters, read and
 * written by whatever screens share this object.
 */
package com.quavalia.spacevpn;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.quavalia.spacevpn.util.LanguageUtils;
import com.quavalia.spacevpn.util.SharePreferenceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {

    /**
     * Set in onCreate, so getInstance returns null if it is called before the Application object
     * has been created.
     */
    private static App instance;
    private ExecutorService executorService;

    // 每次连接的标记，断开连接时由 MainFragment.setStatus 清除
    private boolean hasNetworkSpeedup = false;          // 已经加速过
    private boolean hasShowInsertAd = false;            // 已经显示过插屏广告
    private boolean alreadyNotification = false;        // 已经发过通知
    private boolean hasShowNetworkTesting = false;      // 已经显示过网络测试弹窗
    private boolean hasReportConnectTimeConsume = false; // 已经上报过连接耗时

    private String noteInfo;        // 公告栏文字
    private int startedActivityCount = 0;   // 处于 started 状态的 activity 数量

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A cached pool creates threads on demand and reuses idle ones, so short network tasks
        // such as Utils.checkUpgrade and getOutNetIP do not queue behind one another.
        executorService = Executors.newCachedThreadPool();

        // 应用保存的语言（"zh"、"en"、"zh_rTW"，未设置时跟随系统）
        LanguageUtils.setAppLanguage(this, SharePreferenceUtils.getString(this, "language"));

        // Counts onStart and onStop pairs across all activities; the other callbacks are left
        // empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // During a screen change the new activity starts before the old one stops, so the
                // count stays above zero and the app is not reported as background.
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        // Runs after instance is assigned, so code reached from here can already call
        // App.getInstance().
        WebSocketController.getInstance().start();
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * No activity of the app is started, so none is visible.
     */
    public boolean isBackground() {
        // Before any activity has started the count is 0, which reads as background. Using <=
        // means a count that ever drops below zero also reads as background.
        return startedActivityCount <= 0;
    }

    public boolean isHasNetworkSpeedup() {
        return hasNetworkSpeedup;
    }

    public void setHasNetworkSpeedup(boolean hasNetworkSpeedup) {
        this.hasNetworkSpeedup = hasNetworkSpeedup;
    }

    public boolean isHasShowInsertAd() {
        return hasShowInsertAd;
    }

    public void setHasShowInsertAd(boolean hasShowInsertAd) {
        this.hasShowInsertAd = hasShowInsertAd;
    }

    public boolean isAlreadyNotification() {
        return alreadyNotification;
    }

    public void setAlreadyNotification(boolean alreadyNotification) {
        this.alreadyNotification = alreadyNotification;
    }

    public boolean isHasShowNetworkTesting() {
        return hasShowNetworkTesting;
    }

    public void setHasShowNetworkTesting(boolean hasShowNetworkTesting) {
        this.hasShowNetworkTesting = hasShowNetworkTesting;
    }

    public boolean isHasReportConnectTimeConsume() {
        return hasReportConnectTimeConsume;
    }

    public void setHasReportConnectTimeConsume(boolean hasReportConnectTimeConsume) {
        this.hasReportConnectTimeConsume = hasReportConnectTimeConsume;
    }

    public String getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(String noteInfo) {
        this.noteInfo = noteInfo;
    }
}
