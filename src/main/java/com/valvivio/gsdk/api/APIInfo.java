/*
 * Holds SDK-wide connection settings and login credentials in static fields shared across the
 * process. init copies the host, channel and debug settings from InitParam and restores session
 * and token from the private "LWSDK" preferences file. The setters change only memory, and
 * saveLoginSession writes both values back to that same file.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.SharedPreferences;

import com.valvivio.gsdk.InitParam;

public class APIInfo {
    private static boolean debug = false;
    private static String chn = "";
    private static String host;
    private static String debugHost;
    private static String resourceHost;
    private static String session;
    private static String token;

    /**
     * Must run before the getters are used; until then the host fields are null. A session or
     * token never saved reads back as an empty string.
     */
    public static void init(InitParam params, Activity activity) {
        chn = params.chn;
        debug = params.debug;
        host = params.host;
        debugHost = params.debugHost;
        resourceHost = params.resourceHost;

        SharedPreferences preferences = activity.getSharedPreferences("LWSDK", Activity.MODE_PRIVATE);
        session = preferences.getString("session", "");
        token = preferences.getString("token", "");
    }

    /**
     * Persists whatever the setters last stored. apply() queues the write without waiting for it
     * to finish.
     */
    public static void saveLoginSession(Activity activity) {
        SharedPreferences 					shared 				= activity.getSharedPreferences("LWSDK", Activity.MODE_PRIVATE);
        SharedPreferences.Editor			editor 				= shared.edit();
        editor.putString("session", session);
        editor.putString("token", token);
        editor.apply();
    }

    public static String getChn() {
        return chn;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static String getHost() {
        return host;
    }

    public static String getDebugHost() {
        return debugHost;
    }

    public static String getResourceHost() {
        return resourceHost;
    }

    public static String getSession() {
        return session;
    }

    /**
     * Not persisted until saveLoginSession is called.
     */
    public static void setSession(String session) {
        APIInfo.session = session;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        APIInfo.token = token;
    }
}
