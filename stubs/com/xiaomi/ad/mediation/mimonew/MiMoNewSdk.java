// Stand-in for the Xiaomi mediation SDK's entry point (the real SDK is not served by any
// registry): init succeeds for a non-empty app id and app name, otherwise fails with code -101.
// The answer is posted to the main looper.
package com.xiaomi.ad.mediation.mimonew;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;

public class MiMoNewSdk {
    public static void init(Context context, String appId, String appName, MIMOAdSdkConfig config,
                            IMediationConfigInitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty() || appName == null || appName.isEmpty()) {
                listener.onFailed(-101);
            } else {
                listener.onSuccess();
            }
        });
    }
}
