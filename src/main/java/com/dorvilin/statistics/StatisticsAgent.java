/*
 * Static facade over the Umeng MobclickAgent: init stores the context and turns off
 * activity-duration tracking, event methods forward labels after a null-context check and log
 * them, and onPause/onResume forward lifecycle calls.
 */
package com.dorvilin.statistics;

import android.content.Context;
import android.os.Build;

import com.dorvilin.statistics.log.StatLog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public final class StatisticsAgent
{
  private static Context appContext;
  private static String channel = "";
  private static String iconStyle = "icon";
  private static String reportType = "normal";
  private static String userId = "";
  
  // Only logs a notice on devices whose CPU ABI is known and not ARM
  public static void checkArchitecture()
  {
    new HashMap<>();
    // For example "x86" logs the warning, while "armeabi-v7a" and "arm64-v8a" both contain "arm"
    // and stay silent.
    if ((Build.CPU_ABI != null) && (!Build.CPU_ABI.contains("arm"))) {
      StatLog.warn("ExampleStatistics", "非arm架构不报DT");
    }
  }
  
  public static void init(Context context)
  {
    appContext = context;
    MobclickAgent.openActivityDurationTrack(false);
  }
  
  public static void onEvent(Context context, String label)
  {
    // A null context is only logged as a warning; the event is dropped and no exception is thrown.
    if (context == null) {
      StatLog.warn("ExampleStatistics", "context = null");
    } else {
      MobclickAgent.onEvent(context, label);
      StatLog.debug("umengEvent", "onUmengEvent ,label=" + label);
    }
  }
  
  public static void onEventWithParam(Context context, String label, String param)
  {
    if (context == null) {
      StatLog.warn("ExampleStatistics", "context = null");
    } else {
      MobclickAgent.onEvent(context, label, param);
      StatLog.debug("umengEvent", "onUmengEvent ,label=" + label + ",para=" + param);
    }
  }
  
  public static void onPause(Context context)
  {
    // No null check here, unlike the event methods; the context goes straight to MobclickAgent.
    MobclickAgent.onPause(context);
  }
  
  public static void onResume(Context context)
  {
    MobclickAgent.onResume(context);
  }
}
