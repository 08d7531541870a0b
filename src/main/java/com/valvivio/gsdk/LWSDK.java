/*
 * Static facade that a game calls for its backend services. init stores the activity and
 * initializes APIInfo, DeviceInfo and UmengManager; after that, login, archive, stats, counters
 * and update checks are forwarded unchanged to BasicAPI. It also wraps MiCommplatform login, exit
 * and permission calls, and the login and exit calls only run once init has stored an activity.
 * Lifecycle hooks tie in here: onPause saves the login session, and onStop and onDestroy send an
 * ACTIVE_TIME event whose enter and leave timestamps run from class load to the call.
 * Configuration values sit in static fields that the game sets before use.
 */
package com.valvivio.gsdk;

import android.app.Activity;
import android.util.Log;

import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.valvivio.gsdk.api.StatEventParam;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class LWSDK {
    private static Activity gameActivity;
    private static String version = "4.0.25";
    /**
     * Seconds since the epoch, taken once when the class is loaded, not when init runs. onStop and
     * onDestroy send it as enter_ts, so a class loaded at 1000 and stopped at 1600 reports
     * enter_ts 1000 and leave_ts 1600. Nothing in this class assigns it again, so a resume does
     * not reset it.
     */
    private static long sdkInitTime = System.currentTimeMillis() / 1000L;
    private static String umengAppID = "";
    private static String umengChannel = "home";
    private static String uid = "";

    // 小米SDK
    private static String xiaomiAppID = "";
    private static String xiaomiAppKey = "";
    /**
     * AdManager.init reads this together with the app ID and skips ad SDK setup while either is
     * still empty, so both setters must run before that call.
     */
    private static String xiaomiAppName = "";
    /**
     * AdManager.init passes this as both the debug and the staging flag of the ad SDK config.
     */
    private static boolean xiaomiAdDebug = false;

    // 我们默认是审核状态
    private static boolean auditStatus = true;

    public  static String  getUid() { return uid; }

    public static void setUid(String _uid) { uid = _uid; }

    public static String getUmengAppID() { return umengAppID; }

    public static void setUmengAppID(String _appID) { umengAppID = _appID; }

    public static String getUmengChannel() { return umengChannel; }

    public static void setUmengChannel(String _channel) { umengChannel = _channel; }

    public static String getVersion() {
        return version;
    }

    public static String getChn() {
        return APIInfo.getChn();
    }

    public static boolean isDebug() {
        return APIInfo.isDebug();
    }

    public static String getHost() {
        return APIInfo.getHost();
    }

    public static String getDebugHost() {
        return APIInfo.getDebugHost();
    }

    public static String getResourceHost() { return APIInfo.getResourceHost(); }

    public static Activity getGameActivity() {
        return gameActivity;
    }

    public static String getXiaomiAppID() {
        return xiaomiAppID;
    }

    public static void setXiaomiAppID(String xiaomiAppID) {
        LWSDK.xiaomiAppID = xiaomiAppID;
    }

    public static String getXiaomiAppKey() {
        return xiaomiAppKey;
    }

    public static void setXiaomiAppKey(String xiaomiAppKey) {
        LWSDK.xiaomiAppKey = xiaomiAppKey;
    }

    public static String getXiaomiAppName() {
        return xiaomiAppName;
    }

    public static void setXiaomiAppName(String xiaomiAppName) {
        LWSDK.xiaomiAppName = xiaomiAppName;
    }

    public static boolean getXiaomiAdDebug() {
        return xiaomiAdDebug;
    }

    public static void setXiaomiAdDebug(boolean xiaomiAdDebug) {
        LWSDK.xiaomiAdDebug = xiaomiAdDebug;
    }

    public static boolean isAuditStatus() {
        return auditStatus;
    }

    public static void setAuditStatus(boolean auditStatus) {
        LWSDK.auditStatus = auditStatus;
    }

    /**
     * Unlike onUserAgreed, this passes the activity to MiCommplatform without a null check.
     */
    public static void requestPermission(Activity activity) {
        MiCommplatform.getInstance().requestPermission(activity);
    }

    public static void onUserAgreed(Activity activity) {
        if (activity != null) {
            MiCommplatform.getInstance().onUserAgreed(activity);
        }
    }

    /**
     * Does nothing before init has stored an activity, and in that case the listener is never
     * called. Both outcomes arrive through listener.onSuccess: code 1 with "error" when the login
     * process returns a non-zero code, and code 0 with "success" otherwise. Callers must check the
     * response code rather than wait for onFail.
     */
    public static void onXiaomiLogin(final IAPICallListener listener) {
        if (getGameActivity() != null) {
            MiCommplatform.getInstance().miLogin(getGameActivity(), new OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                    if (code != 0) {
                        // 登录失败
                        APIResponse response = new APIResponse(1,
                                "error", null);
                        listener.onSuccess(response);
                    } else { // 登录成功
                        // This local uid shadows the static field, so the account uid is only
                        // logged and getUid keeps its old value. Neither the uid nor the session
                        // ID is placed in the response.
                        String uid = miAccountInfo.getUid();
                        String sessionId = miAccountInfo.getSessionId();

                        Log.i("LWSDK", "xiaomi uid:" +  uid);
                        Log.i("LWSDK", "xiaomi session:" + sessionId);

                        APIResponse response = new APIResponse(0,
                                "success", null);
                        listener.onSuccess(response);
                    }
                }
            });
        }
    }

    /**
     * Shows the exit flow only when an activity is stored. For code 10001 the process is killed at
     * once; any other code returns and the game keeps running.
     */
    public static void onXiaomiExit() {
        if (getGameActivity() != null) {
            MiCommplatform.getInstance().miAppExit(getGameActivity(), new OnExitListner() {
                @Override
                public void onExit(int code) {
                    if(code == 10001){
                        // 点击退出按钮，进行游戏退出操作
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            });
        }
    }


    /**
     * Order matters: gameActivity must be assigned before UmengManager.init, which gets its
     * context from gameActivity. A null activity cannot get past that line without a
     * NullPointerException.
     */
    public static void init(InitParam params, Activity activity) {
        APIInfo.init(params, activity);
        LWSDK.gameActivity = activity;
        DeviceInfo.init(activity);

        UmengManager.init(LWSDK.gameActivity.getApplicationContext());
    }

    /**
     * This method and the ones down to verifyApkSign hand their arguments straight to BasicAPI,
     * and results come back only through the listener.
     */
    public static void login(IAPICallListener listener) {
        BasicAPI.login(listener);
    }

    public static void updateArchiveInfo(JSONObject params, int duration, boolean saveImmediately, IAPICallListener listener) {
        BasicAPI.updateArchiveInfo(params, duration, saveImmediately, listener);
    }

    public static void reportEvent(StatEventParam[] params, IAPICallListener listener) {
        BasicAPI.reportEvent(params, listener);
    }

    public static void reportEvent(StatEventParam param, IAPICallListener listener) {
        BasicAPI.reportEvent(param, listener);
    }

    public static void reportUserGuide(int id, IAPICallListener listener) {
        BasicAPI.reportUserGuide(id, listener);
    }

    public static void reportSkipGuide(int id, IAPICallListener listener) {
        BasicAPI.reportSkipGuide(id, listener);
    }

    // 进入某一关
    public static void reportEnterStage(int id, IAPICallListener listener) {
        BasicAPI.reportEnterStage(id, listener);
    }

    public static void reportEndStage(int id, int type, int score, int useTime, int dieTimes, IAPICallListener listener) {
        BasicAPI.reportEndStage(id, type, score, useTime, dieTimes, listener);
    }

    public static void checkAndroidUpdate(IAPICallListener listener) {
        BasicAPI.checkAndroidUpdate(listener);
    }

    public static void verifyApkSign(IAPICallListener listener) {
        BasicAPI.verifyApkSign(listener);
    }


    /**
     * Saves the session with the stored activity, which is still null if this runs before init.
     */
    public static void onPause() {
        APIInfo.saveLoginSession(LWSDK.gameActivity);
    }

    /**
     * Does nothing, and it does not reset sdkInitTime, so time spent in the background still
     * counts toward the next report.
     */
    public static void onResume() {}

    /**
     * Only logs and returns when APIInfo's token is null or empty. Otherwise it sends an enter_bg
     * event whose ext holds enter_ts (class load time) and leave_ts (now), both in seconds.
     */
    public static void onStop() {
        String token = APIInfo.getToken();
        if (token == null || token.isEmpty()) {
            Log.e("LWSDK", "token 为空，不进行上报");
            return;
        }

        final StatEventParam param = new StatEventParam();
        param.action = "enter_bg";
        param.timestamp = System.currentTimeMillis() / 1000L;
        param.ext = new JSONObject();
        try {
            param.ext.put("enter_ts", sdkInitTime);
            param.ext.put("leave_ts", param.timestamp);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // Uses the reportEvent overload that takes the extra "ACTIVE_TIME" string. Success is
        // ignored and failure is only logged, so a failed report is not retried.
        BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int errCode, String errInfo) {
                Log.e("LWSDK", param.action + " report err: " + errInfo);
            }
        });
    }

    /**
     * Builds the same report as onStop, with action exit, but skips the token check and sends it
     * even when no token is set.
     */
    public static void onDestroy() {
        StatEventParam param = new StatEventParam();
        param.action = "exit";
        param.timestamp = System.currentTimeMillis() / 1000L;
        param.ext = new JSONObject();
        try {
            param.ext.put("enter_ts", sdkInitTime);
            param.ext.put("leave_ts", param.timestamp);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        BasicAPI.reportEvent(param, "ACTIVE_TIME", new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {

            }

            @Override
            public void onFail(int errCode, String errInfo) {
                Log.e("LWSDK", param.action + " report err: " + errInfo);
            }
        });
    }

    /**
     * The remaining methods also forward straight to BasicAPI.
     */
    public static void getClientIp(IAPICallListener listener) {
        BasicAPI.getClientIp(listener);
    }

    public static void getClientIPAndRegion(IAPICallListener listener) {
        BasicAPI.getClientIPAndRegion(listener);
    }

    public static void getServeTime(IAPICallListener listener) {
        BasicAPI.getServeTime(listener);
    }

    public static void getDailyCount(String key, IAPICallListener listener) {
        BasicAPI.getDailyCount(key, listener);
    }

    public static void incrDailyCount(String key, IAPICallListener listener) {
        BasicAPI.incrDailyCount(key, listener);
    }
}
