package com.cyveto.coplay;

import android.app.Application;
import android.content.Context;

import com.dorvilin.statistics.StatisticsAgent;

/**
 * 应用入口: 保存全局Context并启动统计
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StatisticsAgent.init(this);
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
