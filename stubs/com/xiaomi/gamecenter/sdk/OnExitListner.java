// Stand-in for the Xiaomi game-center SDK (a sign-in service that can't be had here).
package com.xiaomi.gamecenter.sdk;

/** Told the choice made in the MiCommplatform.miAppExit dialog. The name's spelling is the caller's. */
public interface OnExitListner {
    void onExit(int code);
}
