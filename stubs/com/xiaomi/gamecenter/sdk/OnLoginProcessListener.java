// Stand-in for the Xiaomi game-center SDK (a sign-in service that can't be had here).
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/** Told the outcome of MiCommplatform.miLogin: code 0 with an account, otherwise null. */
public interface OnLoginProcessListener {
    void finishLoginProcess(int code, MiAccountInfo account);
}
