/*
 * Builds and sends every backend request through one private post method. The public calls only
 * describe their own keys through a Body lambda. post adds the shared fields (channel, SDK
 * version, device facts, token, session), picks the host, sends the JSON from a single worker
 * thread and turns the answer into an APIResponse for the listener. DeviceInfo and APIInfo must be
 * set up first, because post reads them when the request is sent.
 */
package com.valvivio.gsdk.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.valvivio.gsdk.DeviceInfo;
import com.valvivio.gsdk.LWSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls of the game backend. Each posts a JSON body to APIInfo's host (its debugHost in debug
 * mode) plus a path of its own, and answers {code, msg, data} on a worker thread: code 0 reaches
 * onSuccess, another code onFail with the server's code and message, a failed request -1 and an
 * unreadable answer -2.
 */
public class BasicAPI {
    // One worker sends every request in order, off the calling thread.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Fills a request body; JSONObject.put declares JSONException.
     */
    private interface Body {
        /**
         * Adds the call's own keys to the same object that post has already filled with the common
         * fields; a JSONException thrown here becomes code -2.
         */
        void fill(JSONObject body) throws JSONException;
    }

    /**
     * Keeps the answered token and session in APIInfo and the uid in LWSDK.
     */
    public static void login(final IAPICallListener listener) {
        // The body adds nothing, so the server sees only the common fields, including any token
        // and session kept from earlier.
        post("/user/login", body -> { }, new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                // Assumes the answer carries a data object; optString gives an empty string for
                // each key it lacks.
                APIInfo.setToken(response.data.optString("token"));
                APIInfo.setSession(response.data.optString("session"));
                // The session, token and uid are stored before the caller hears of success, so
                // requests queued after this one on the same worker already send them.
                LWSDK.setUid(response.data.optString("uid"));
                Log.i("LWSDK", "登录成功, uid: " + LWSDK.getUid());
                listener.onSuccess(response);
            }

            @Override
            public void onFail(int code, String message) {
                // On failure the token, session and uid are left as they were.
                listener.onFail(code, message);
            }
        });
    }

    /**
     * The archive goes as a nested JSON object, not as a string, with duration and the save flag
     * alongside it.
     */
    public static void updateArchiveInfo(JSONObject params, int duration, boolean saveImmediately, IAPICallListener listener) {
        post("/user/archive", body -> {
            body.put("archive", params);
            body.put("duration", duration);
            body.put("save_immediately", saveImmediately);
        }, listener);
    }

    /**
     * All events go in one request, typed STAT.
     */
    public static void reportEvent(StatEventParam[] params, IAPICallListener listener) {
        reportEvent(params, "STAT", listener);
    }

    /**
     * A single event is wrapped in a one-element array and sent the same way.
     */
    public static void reportEvent(StatEventParam param, IAPICallListener listener) {
        reportEvent(new StatEventParam[]{param}, "STAT", listener);
    }

    /**
     * type names the kind of report, such as "ACTIVE_TIME" for the lifecycle reports.
     */
    public static void reportEvent(StatEventParam param, String type, IAPICallListener listener) {
        reportEvent(new StatEventParam[]{param}, type, listener);
    }

    /**
     * Every overload ends here, and one request carries all the given events under their shared
     * type. Example: params shop and buy with type STAT give events
     * [{action:shop,...},{action:buy,...}].
     */
    private static void reportEvent(StatEventParam[] params, String type, IAPICallListener listener) {
        post("/stat/event", body -> {
            JSONArray events = new JSONArray();
            for (StatEventParam param : params) {
                JSONObject event = new JSONObject();
                event.put("action", param.action);
                // Fields go as they stand: a timestamp never assigned is sent as 0, and a null ext
                // leaves the ext key out.
                event.put("timestamp", param.timestamp);
                event.put("ext", param.ext);
                events.put(event);
            }
            body.put("type", type);
            body.put("events", events);
        }, listener);
    }

    /**
     * Sent as action user_guide with ext {guide_id: id}.
     */
    public static void reportUserGuide(int id, IAPICallListener listener) {
        reportEvent(statEvent("user_guide", "guide_id", id), listener);
    }

    /**
     * Uses the same guide_id key as reportUserGuide, so both guide events name the guide the same
     * way.
     */
    public static void reportSkipGuide(int id, IAPICallListener listener) {
        reportEvent(statEvent("skip_guide", "guide_id", id), listener);
    }

    /**
     * The stage_id key is shared with reportEndStage, so both stage events name the stage the same
     * way.
     */
    public static void reportEnterStage(int id, IAPICallListener listener) {
        reportEvent(statEvent("enter_stage", "stage_id", id), listener);
    }

    /**
     * Builds on statEvent and adds four fields to the same ext; for example (3, 1, 900, 60, 2)
     * sends ext {stage_id:3, type:1, score:900, use_time:60, die_times:2}.
     */
    public static void reportEndStage(int id, int type, int score, int useTime, int dieTimes, IAPICallListener listener) {
        StatEventParam param = statEvent("end_stage", "stage_id", id);
        try {
            param.ext.put("type", type);
            param.ext.put("score", score);
            param.ext.put("use_time", useTime);
            param.ext.put("die_times", dieTimes);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        reportEvent(param, listener);
    }

    /**
     * A stat event of now whose ext holds the id under idKey.
     */
    private static StatEventParam statEvent(String action, String idKey, int id) {
        StatEventParam param = new StatEventParam();
        param.action = action;
        // Whole seconds since the epoch, with the remainder dropped; for example 12,345 ms gives
        // 12.
        param.timestamp = System.currentTimeMillis() / 1000L;
        param.ext = new JSONObject();
        try {
            param.ext.put(idKey, id);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return param;
    }

    // The app version goes with every request.
    public static void checkAndroidUpdate(IAPICallListener listener) {
        post("/app/check_update", body -> { }, listener);
    }

    public static void verifyApkSign(IAPICallListener listener) {
        // getApkSign runs inside the worker task when the body is filled, not at the moment
        // verifyApkSign is called.
        post("/app/verify_sign", body -> body.put("sign", getApkSign()), listener);
    }

    /**
     * MD5 of the app's first signing certificate in hex, or "" when it can't be read.
     */
    private static String getApkSign() {
        try {
            // Needs LWSDK's game activity. Any failure, including a null activity or an empty
            // signatures array, lands in the catch and yields an empty sign.
            Activity activity = LWSDK.getGameActivity();
            Signature[] signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            StringBuilder sign = new StringBuilder();
            // Only the first certificate counts. Each of the 16 digest bytes becomes two lowercase
            // hex digits, for example byte 0x0A gives 0a, so the result is 32 characters long.
            for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (Exception ex) {
            Log.e("LWSDK", "读取签名失败: " + ex);
            return "";
        }
    }

    public static void getClientIp(IAPICallListener listener) {
        post("/client/ip", body -> { }, listener);
    }

    public static void getClientIPAndRegion(IAPICallListener listener) {
        post("/client/ip_region", body -> { }, listener);
    }

    public static void getServeTime(IAPICallListener listener) {
        post("/server/time", body -> { }, listener);
    }

    /**
     * The key names the counter: getDailyCount reads it and incrDailyCount raises it.
     */
    public static void getDailyCount(String key, IAPICallListener listener) {
        post("/daily/get", body -> body.put("key", key), listener);
    }

    public static void incrDailyCount(String key, IAPICallListener listener) {
        post("/daily/incr", body -> body.put("key", key), listener);
    }

    /**
     * Reports whether an ad request succeeded (status 1) or failed (0); data answers its
     * server_eid, which the finish report then names.
     */
    public static void reportApplyResult(String loc, String platform, String adId, String adType, int status,
                                         long applyTime, JSONObject ext, IAPICallListener listener) {
        post("/ad/apply_result", body -> {
            // putAd writes the fields that both ad reports share, so the two bodies stay aligned.
            putAd(body, loc, platform, adId, adType, ext);
            body.put("status", status);
            body.put("apply_time", applyTime);
        }, listener);
    }

    /**
     * result is 1 when the ad was clicked, 0 when not and 1000 for a failed ad; the durations are
     * in seconds.
     */
    public static void reportFinishAdVideo(String loc, String platform, String adId, String adType, int result,
                                           float duration, float playDuration, String serverEid, JSONObject ext,
                                           IAPICallListener listener) {
        post("/ad/finish", body -> {
            putAd(body, loc, platform, adId, adType, ext);
            body.put("result", result);
            // The float durations go as JSON numbers; for example 15.5f is sent as 15.5.
            body.put("duration", duration);
            body.put("play_duration", playDuration);
            body.put("server_eid", serverEid);
        }, listener);
    }

    /**
     * Passes JSONException on to the Body that calls it, and post turns that into code -2.
     */
    private static void putAd(JSONObject body, String loc, String platform, String adId, String adType,
                              JSONObject ext) throws JSONException {
        body.put("loc", loc);
        body.put("platform", platform);
        body.put("ad_id", adId);
        body.put("ad_type", adType);
        body.put("ext", ext);
    }

    /**
     * Carries every request: the common fields, then the body of the call.
     */
    private static void post(String path, Body body, IAPICallListener listener) {
        // Everything below, filling the body included, runs on the single worker, so requests are
        // sent and answered in the order they were made.
        executor.execute(() -> {
            APIResponse response;
            try {
                JSONObject json = new JSONObject();
                // The common fields go in first and body.fill runs after them, so a call that puts
                // the same key overrides the common value.
                json.put("chn", APIInfo.getChn());
                json.put("sdk_version", LWSDK.getVersion());
                json.put("device_id", DeviceInfo.getDeviceId());
                json.put("package", DeviceInfo.getPackageName());
                json.put("app_version", DeviceInfo.getAppVersion());
                // The token and session are read when the task runs, not when post was called.
                json.put("token", APIInfo.getToken());
                json.put("session", APIInfo.getSession());
                body.fill(json);

                // Example: with debug on and debugHost D, path /server/time is posted to D +
                // "/server/time". A null host becomes the text "null", and the resulting bad URL
                // fails as code -1, since MalformedURLException is an IOException.
                String host = APIInfo.isDebug() ? APIInfo.getDebugHost() : APIInfo.getHost();
                HttpURLConnection connection = (HttpURLConnection) new URL(host + path).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connecting and reading each give up after 10,000 ms, and a timeout counts as
                // code -1.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // try-with-resources closes the stream, so the whole body has been written before
                // the answer is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(json.toString().getBytes(StandardCharsets.UTF_8));
                }
                String answer;
                // getInputStream throws for an error status of 400 or above, so such a reply
                // becomes -1 and its body is never read.
                try (InputStream in = connection.getInputStream()) {
                    answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                JSONObject result = new JSONObject(answer);
                // code is required: a missing or non-numeric code makes getInt throw, which gives
                // -2. msg falls back to an empty string and data to null.
                response = new APIResponse(result.getInt("code"), result.optString("msg"), result.optJSONObject("data"));
            } catch (IOException ex) {
                // The exception text is put into the message, which onFail then passes on.
                response = new APIResponse(-1, "请求失败: " + ex, null);
            } catch (JSONException ex) {
                response = new APIResponse(-2, "返回解析失败: " + ex, null);
            }

            // Every non-zero code is logged, whether it came from the server or from one of the
            // catches.
            if (response.code != 0) {
                Log.e("LWSDK", path + " 失败, code: " + response.code + " msg: " + response.msg);
            }
            // A null listener still sends the request; only the answer is dropped.
            if (listener == null) {
                Log.e("LWSDK", path + " listener为空");
            } else if (response.code == 0) {
                // Listeners run on the worker thread, not on the main thread, so UI work inside
                // them has to be posted to the main looper.
                listener.onSuccess(response);
            } else {
                listener.onFail(response.code, response.msg);
            }
        });
    }
}
