/*
 * Reads its settings from LWSDK at call time, so the app id and channel must be set before init
 * runs.
 */
package com.valvivio.gsdk;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

/**
 * Starts Umeng analytics with LWSDK's Umeng app id and channel.
 */
public class UmengManager {
    public static void init(Context context) {
        String appID = LWSDK.getUmengAppID();
        // Skipped while no app id is set, as AdManager does for Xiaomi.
        if (appID.isEmpty()) {
            Log.i("LWSDK", "友盟AppID为空，不初始化友盟");
            return;
        }

        // The given context and the LWSDK channel go straight into the analytics config, together
        // with the app id checked above.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, appID, LWSDK.getUmengChannel()));
        Log.i("LWSDK", "友盟初始化成功");
    }
}
