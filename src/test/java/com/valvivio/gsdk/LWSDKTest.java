/*
 * Runs LWSDK's public calls against a local GameBackendServer under Robolectric and checks both
 * what reaches the backend and what comes back. setUp starts a fresh server built with version
 * 1.2.0, which the update test matches, builds an Activity and inits LWSDK against it with debug
 * off. Each test therefore gets a new server but shares the SDK's static state. Answers arrive on
 * the SDK's worker thread, so tests block through Answer.await or waitFor instead of reading
 * results right after a call.
 */
package com.valvivio.gsdk;

import static com.valvivio.gsdk.GameSupport.param;
import static com.valvivio.gsdk.GameSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.Process;

import com.valvivio.gsdk.GameSupport.Answer;
import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.StatEventParam;

import gamebackend.GameBackendServer;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class LWSDKTest {
    private GameBackendServer server;
    private String host;
    private Activity activity;

    @Before
    public void setUp() {
        server = new GameBackendServer("1.2.0");
        host = server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null debugHost causes no trouble here, because debug is false and post only reads
        // debugHost in debug mode.
        LWSDK.init(param(host, null, false), activity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in, fails the test unless the code is 0, and returns the uid that login stored in
     * LWSDK.
     */
    private String login() throws Exception {
        Answer answer = new Answer();
        LWSDK.login(answer);
        assertEquals(0, answer.await().code);
        return LWSDK.getUid();
    }

    /**
     * Flattens the server's recorded events for uid into type:action strings such as STAT:shop, in
     * the server's order.
     */
    private List<String> actions(String uid) {
        List<String> actions = new ArrayList<>();
        for (JSONObject event : server.events(uid)) {
            actions.add(event.optString("type") + ":" + event.optString("action"));
        }
        return actions;
    }

    @Test
    public void settingsKeepWhatTheGameAndInitGave() {
        // The setters run first, so the first asserts show that the getters keep exactly what was
        // set; the rest check the values init took from the InitParam and the Activity.
        LWSDK.setUmengChannel("xiaomi");
        LWSDK.setXiaomiAppID("2882303761");
        LWSDK.setXiaomiAdDebug(true);
        LWSDK.setAuditStatus(false);

        assertEquals("4.0.25", LWSDK.getVersion());
        assertEquals("xiaomi", LWSDK.getUmengChannel());
        assertEquals("2882303761", LWSDK.getXiaomiAppID());
        assertTrue(LWSDK.getXiaomiAdDebug());
        assertFalse(LWSDK.isAuditStatus());
        assertEquals("test", LWSDK.getChn());
        assertFalse(LWSDK.isDebug());
        assertEquals(host, LWSDK.getHost());
        assertEquals(host + "/res", LWSDK.getResourceHost());
        assertEquals(activity, LWSDK.getGameActivity());
    }

    @Test
    public void initRestoresTheSavedLoginAndReadsTheDevice() {
        // Plants a saved login in the LWSDK prefs before init, so init can be seen restoring it.
        activity.getSharedPreferences("LWSDK", Activity.MODE_PRIVATE).edit()
                .putString("session", "s1").putString("token", "t1").commit();
        // Set back to empty at the end, so later tests see no Umeng id.
        LWSDK.setUmengAppID("umeng-key");

        LWSDK.init(param(host, null, false), activity);

        assertEquals("s1", APIInfo.getSession());
        assertEquals("t1", APIInfo.getToken());
        // The package name comes from DeviceInfo.init, which shows that init read the device.
        assertEquals(activity.getPackageName(), DeviceInfo.getPackageName());
        LWSDK.setUmengAppID("");
    }

    @Test
    public void loginIsKeptByOnPauseAndFindsTheSameAccountAfterANewInit() throws Exception {
        String uid = login();
        String token = APIInfo.getToken();
        assertFalse(token.isEmpty());
        // onPause has to keep the token, so that a new init with another Activity restores it;
        // logging in again then gives the same uid but a fresh token.
        LWSDK.onPause();

        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        LWSDK.init(param(host, null, false), next);
        assertEquals(token, APIInfo.getToken());
        assertEquals(uid, login());
        assertNotEquals(token, APIInfo.getToken());
    }

    @Test
    public void archiveIsSavedForTheAccount() throws Exception {
        String uid = login();
        // JSONObject.put returns the object itself, so the archive is built in one expression.
        JSONObject archive = new JSONObject().put("level", 7);

        LWSDK.updateArchiveInfo(archive, 120, true, new Answer());
        // Waits with waitFor instead of an Answer, because the archive the server stored is what
        // gets checked.
        waitFor(() -> server.archive(uid) != null);

        assertEquals(7, server.archive(uid).optInt("level"));
        // received keeps each request body by path, and get(0) is the first archive call.
        JSONObject body = server.received("/user/archive").get(0);
        assertEquals(120, body.optInt("duration"));
        assertTrue(body.optBoolean("save_immediately"));
    }

    @Test
    public void statisticsReportsReachTheBackend() throws Exception {
        String uid = login();
        StatEventParam one = new StatEventParam();
        one.action = "shop";
        one.ext = new JSONObject();
        StatEventParam two = new StatEventParam();
        // two sets only its action, so it goes with timestamp 0 and no ext key.
        two.action = "buy";

        LWSDK.reportEvent(one, new Answer());
        LWSDK.reportEvent(new StatEventParam[]{one, two}, new Answer());
        LWSDK.reportUserGuide(1, new Answer());
        LWSDK.reportSkipGuide(2, new Answer());
        LWSDK.reportEnterStage(3, new Answer());
        // Only the last call is awaited: the single worker answers in order, so by the time it
        // answers the five earlier requests have finished.
        Answer last = new Answer();
        LWSDK.reportEndStage(3, 1, 900, 60, 2, last);
        assertEquals(0, last.await().code);

        // The array call yields two events, so six requests record seven events, all typed STAT.
        assertEquals(List.of("STAT:shop", "STAT:shop", "STAT:buy", "STAT:user_guide", "STAT:skip_guide",
                "STAT:enter_stage", "STAT:end_stage"), actions(uid));
        // Index 6 is end_stage, the seventh event.
        JSONObject end = server.events(uid).get(6).getJSONObject("ext");
        assertEquals(3, end.getInt("stage_id"));
        assertEquals(900, end.getInt("score"));
        assertEquals(2, end.getInt("die_times"));
    }

    @Test
    public void onStopReportsOnlyWithATokenWhileOnDestroyAlwaysReports() throws Exception {
        // Before login there is no token: onStop sends nothing and onDestroy still sends one exit
        // event, which gives exactly one /stat/event body.
        LWSDK.onStop();
        LWSDK.onDestroy();
        waitFor(() -> server.received("/stat/event").size() == 1);
        assertEquals("exit", server.received("/stat/event").get(0).getJSONArray("events")
                .getJSONObject(0).getString("action"));

        String uid = login();
        LWSDK.onStop();
        LWSDK.onDestroy();
        // After login both lifecycle events are recorded for the uid as ACTIVE_TIME, enter_bg
        // first and then exit.
        waitFor(() -> server.events(uid).size() == 2);
        assertEquals(List.of("ACTIVE_TIME:enter_bg", "ACTIVE_TIME:exit"), actions(uid));
    }

    @Test
    public void checkAndroidUpdateComparesTheAppVersion() throws Exception {
        // The shadow package info is edited and init then reads it again, because DeviceInfo
        // caches the version only at init.
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        info.versionName = "1.2.0";
        LWSDK.init(param(host, null, false), activity);

        Answer answer = new Answer();
        LWSDK.checkAndroidUpdate(answer);
        assertTrue(answer.await().response.data.getBoolean("is_latest"));
    }

    @Test
    public void verifyApkSignSendsTheSigningCertificate() throws Exception {
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // A fixed signature is installed and its MD5 computed the same way getApkSign computes it,
        // then registered with the server so that it answers valid.
        info.signatures = new Signature[]{new Signature("308201a2")};
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(info.signatures[0].toByteArray())) {
            md5.append(String.format("%02x", b));
        }
        server.registerSign(activity.getPackageName(), md5.toString());

        Answer answer = new Answer();
        LWSDK.verifyApkSign(answer);
        assertTrue(answer.await().response.data.getBoolean("valid"));
    }

    @Test
    public void clientAddressRegionAndServerTime() throws Exception {
        Answer ip = new Answer();
        Answer region = new Answer();
        Answer time = new Answer();
        LWSDK.getClientIp(ip);
        LWSDK.getClientIPAndRegion(region);
        LWSDK.getServeTime(time);

        // Local requests come from loopback, so the server sees 127.0.0.1.
        assertEquals("127.0.0.1", ip.await().response.data.getString("ip"));
        assertEquals("loopback", region.await().response.data.getString("region"));
        // Server time is in seconds, and a value within five of the local clock passes.
        assertTrue(Math.abs(time.await().response.data.getLong("time") - System.currentTimeMillis() / 1000) < 5);
    }

    @Test
    public void dailyCountsAreKeptPerKey() throws Exception {
        // Logged in first, because the server refuses daily calls whose token it does not accept,
        // as aRefusedCallReachesOnFailWithTheServersCode shows.
        login();
        LWSDK.incrDailyCount("video", new Answer());
        LWSDK.incrDailyCount("video", new Answer());
        LWSDK.incrDailyCount("share", new Answer());
        Answer video = new Answer();
        Answer share = new Answer();
        LWSDK.getDailyCount("video", video);
        LWSDK.getDailyCount("share", share);

        // Two increments of video and one of share show that each key is counted separately.
        assertEquals(2, video.await().response.data.getInt("count"));
        assertEquals(1, share.await().response.data.getInt("count"));
    }

    @Test
    public void aRefusedCallReachesOnFailWithTheServersCode() throws Exception {
        Answer answer = new Answer();
        LWSDK.getDailyCount("video", answer);
        // The server's own code and msg reach onFail unchanged.
        assertEquals(401, answer.await().code);
        assertEquals("invalid token", answer.message);
    }

    @Test
    public void theDebugFlagSwitchesToTheDebugHost() throws Exception {
        GameBackendServer debugServer = new GameBackendServer("1.2.0");
        // Runs init again with debug on and a second server as debugHost, so only that server
        // should see the call.
        LWSDK.init(param(host, debugServer.start(), true), activity);
        try {
            Answer answer = new Answer();
            LWSDK.getServeTime(answer);
            assertEquals(0, answer.await().code);
            assertEquals(1, debugServer.received("/server/time").size());
            assertEquals(0, server.received("/server/time").size());
        } finally {
            // Stopped in finally, so a failed assert does not leave the second server running.
            debugServer.stop();
        }
    }

    @Test
    public void xiaomiLoginAnswersOneBeforeTheUserAgreedAndZeroAfter() throws Exception {
        LWSDK.requestPermission(activity);
        // Exactly one permission is requested.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        Answer before = new Answer();
        LWSDK.onXiaomiLogin(before);
        // Before onUserAgreed the login answers code 1 through onFail; after it, code 0 comes
        // through onSuccess.
        assertEquals(1, before.await().code);

        LWSDK.onUserAgreed(activity);
        Answer after = new Answer();
        LWSDK.onXiaomiLogin(after);
        assertEquals(0, after.await().code);
    }

    @Test
    public void onlyTheExitButtonEndsTheProcess() {
        // The negative button is pressed first and the process must survive; only the positive
        // button kills it.
        LWSDK.onXiaomiExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the work the click posted before the kill check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        LWSDK.onXiaomiExit();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
