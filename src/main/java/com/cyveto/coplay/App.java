/*
 * On start it keeps itself in a static field for app-wide context access, then starts the two
 * statistics agents and registers push. getInstance returns null, and getContext throws, until
 * onCreate has run.
 */
package com.cyveto.coplay;

import android.app.Application;
import android.content.Context;

import com.cyveto.coplay.login.utils.LoginHelper;
import com.cyveto.coplay.push.PushManager;
import com.dorvilin.statistics.StatisticsAgent;
import com.lorririx.statistics.bf.BfCountAgent;

/**
 * 应用入口: 保存全局Context，启动统计与推送
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls, so code they reach can already use getInstance and
        // getContext.
        instance = this;
        StatisticsAgent.init(this);
        BfCountAgent.init("https://api.service.example/stat/v1/bfcount?", LoginHelper.getLoginValue("user_id"));
        BfCountAgent.active(this);
        PushManager.register(this, "release");
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
