// Stand-in for the Xiaomi game-center SDK (a sign-in service that can't be had here).
package com.xiaomi.gamecenter.sdk.entry;

/** The account a successful MiCommplatform.miLogin answers with. */
public class MiAccountInfo {
    private final String uid;
    private final String sessionId;

    public MiAccountInfo(String uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public String getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
