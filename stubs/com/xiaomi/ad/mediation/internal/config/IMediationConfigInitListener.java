// Stand-in for the Xiaomi mediation SDK's init callback (the real SDK is not served by any
// registry).
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int errCode);
}
