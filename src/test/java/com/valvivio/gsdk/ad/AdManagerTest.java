/*
 * Drives the AdManager singleton end to end under Robolectric against a local GameBackendServer.
 * setUp initializes the SDK with the server's host, logs in, installs a placement config and
 * resets the singleton's shared state. Each test then creates ads by platform and loc and plays
 * their lifecycle by idling the main looper and tapping views or dialogs. It checks both the
 * listener events that a dynamic proxy records and the /ad/apply_result and /ad/finish reports the
 * server received. Reports travel asynchronously, so the helpers wait on a server-time round trip
 * or poll the server before reading them.
 */
package com.valvivio.gsdk.ad;

import static com.valvivio.gsdk.GameSupport.param;
import static com.valvivio.gsdk.GameSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bcxgame.lw.gsdk_admodule.R;
import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.GameSupport.Answer;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.backend.xiaomi.XiaomiBackend;
import com.valvivio.gsdk.backend.xiaomi.XiaomiBannerAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiFeedAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiFullscreenVideoAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiInterstitialAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiNativeAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiRewardVideoAd;
import com.valvivio.gsdk.backend.xiaomi.XiaomiSplashAd;

import gamebackend.GameBackendServer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Nested as ad type, then loc, then platform, then ad_id, with single-quoted strings that
     * org.json's JSONObject accepts. Each 'broken' loc has an empty ad_id, and the tests expect
     * its load to fail with error -100. 'no_id' has no ad_id key at all, and feed and interstitial
     * have no 'home' loc.
     */
    private static final String CONFIG = "{"
            + "'video': {'level_end': {'xiaomi_adnet': {'ad_id': 'v1'}}, 'broken': {'xiaomi_adnet': {'ad_id': ''}},"
            + "          'no_id': {'xiaomi_adnet': {}}},"
            + "'banner': {'home': {'xiaomi_adnet': {'ad_id': 'b1'}}, 'broken': {'xiaomi_adnet': {'ad_id': ''}}},"
            + "'feed': {'pause': {'xiaomi_adnet': {'ad_id': 'f1'}}, 'broken': {'xiaomi_adnet': {'ad_id': ''}}},"
            + "'interstitial': {'pause': {'xiaomi_adnet': {'ad_id': 'i1'}}, 'broken': {'xiaomi_adnet': {'ad_id': ''}}}}";

    /**
     * The same instance serves every test in the process, so anything it keeps between tests has
     * to be reset in setUp.
     */
    private final AdManager manager = AdManager.getInstance();
    /**
     * Every recorder made in a test writes to this one list, so events from two ads interleave in
     * the order their callbacks ran.
     */
    private final List<String> events = new ArrayList<>();
    private GameBackendServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new GameBackendServer("1.0");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LWSDK.setXiaomiAppID("2882303761");
        LWSDK.setXiaomiAppName("game");
        // server.start() answers the host that the SDK then sends its requests and reports to.
        LWSDK.init(param(server.start(), null, false), activity);
        LWSDK.login(new Answer());
        ClassifyConfManager.getInstance().setConfig(new JSONObject(CONFIG));
        // A new process: no error code reported yet and no container on an earlier activity.
        AdModule.getInstance().fullScreenAdErrorList.clear();
        // expressContainer is private, so it is cleared by reflection; getExpressContainer then
        // builds a new one under this activity's content view, as the last test checks.
        Field container = AdManager.class.getDeclaredField("expressContainer");
        container.setAccessible(true);
        container.set(manager, null);
        // Registers the ad backends; the first test finds the xiaomi_adnet one here.
        manager.init(new AdInitParam(), activity);
        // Login and init answer asynchronously; waiting here means each test starts with nothing
        // in flight and with no ad report on the server yet.
        sent();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A listener that records each event by name, with the code of an error.
     */
    private <T> T recorder(Class<T> type) {
        // Each listener call becomes one entry: the method name, plus the second argument when
        // there is more than one. For onError(ad, code, message) that argument is the code, giving
        // "onError -100"; the other callbacks the tests expect pass only the ad and record just
        // their name.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            events.add(method.getName() + (args.length > 1 ? " " + args[1] : ""));
            return null;
        }));
    }

    private static void idle() {
        // Runs every task posted to the main looper so far; the ad SDK classes post their load
        // results and clicks there, so nothing reaches a listener until this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until every request sent so far has been answered: BasicAPI sends them in order.
     */
    private void sent() throws Exception {
        Answer answer = new Answer();
        LWSDK.getServeTime(answer);
        answer.await();
    }

    private List<JSONObject> reports(String path) throws Exception {
        // sent() comes first so that every report queued before this call has reached the server
        // when it is read; a report sent after a delay can still be missing, which the
        // interstitial test relies on.
        sent();
        return server.received(path);
    }

    /**
     * Taps the shown full-screen ad, then closes it.
     */
    private static void clickAndCloseTheDialog() {
        // The first child of the dialog's content view is the ad view; clicking it and idling
        // delivers onAdClick before the dismiss, so the close that follows counts as a clicked
        // play.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        idle();
        // For full-screen ads the dismiss is what produces the complete and close callbacks, and
        // the idle after it delivers them.
        dialog.dismiss();
        idle();
    }

    /**
     * The result of each finish report, once the backend has received count of them.
     */
    private List<Integer> finishResults(int count) throws Exception {
        // Polling first covers reports sent after a delay, then reports() reads the whole list in
        // arrival order. The tests expect 1 for a play that was clicked, 0 for one closed or
        // hidden without a click, and 1000 for a failed load.
        waitFor(() -> server.received("/ad/finish").size() >= count);
        List<Integer> results = new ArrayList<>();
        for (JSONObject report : reports("/ad/finish")) {
            results.add(report.getInt("result"));
        }
        return results;
    }

    private ViewGroup slot() {
        // The express container holds one slot per shown ad; the slot's first child is the ad's
        // own view, and the slot itself sits at the y given to showAd.
        return (ViewGroup) manager.getExpressContainer().getChildAt(0);
    }

    @Test
    public void initRegistersTheXiaomiBackend() {
        assertTrue(Arrays.asList(AdManager.getSupportAdPlatforms()).contains("xiaomi_adnet"));
        assertTrue(manager.getAdBackend("xiaomi_adnet") instanceof XiaomiBackend);
        assertEquals(7, manager.getAdBackend("xiaomi_adnet").getBackendAbility().length);
    }

    @Test
    public void createBuildsEachAdFromItsLocsConfig() {
        // Reward video, native and splash ads are created although CONFIG has no entries for their
        // types, while feed and interstitial depend on their loc, as the next test shows.
        assertTrue(manager.createRewardVideoAd("xiaomi_adnet", "level_end") instanceof XiaomiRewardVideoAd);
        assertTrue(manager.createFullScreenVideoAd("xiaomi_adnet", "level_end") instanceof XiaomiFullscreenVideoAd);
        assertTrue(manager.createBannerAd("xiaomi_adnet", "home") instanceof XiaomiBannerAd);
        FeedAd feed = manager.createFeedAd("xiaomi_adnet", "pause");
        assertEquals("f1", feed.getAdId());
        assertEquals("pause", feed.getLoc());
        assertEquals("xiaomi_adnet", feed.getPlatform());
        assertTrue(manager.createNativeAd("xiaomi_adnet", "pause") instanceof XiaomiNativeAd);
        assertTrue(manager.createSplashAd("xiaomi_adnet", "pause") instanceof XiaomiSplashAd);
        assertTrue(manager.createInteractionAd("xiaomi_adnet", "pause") instanceof XiaomiInterstitialAd);
    }

    @Test
    public void createAnswersNullForAnUnknownPlatformAMissingLocOrNoAdId() {
        // top_on is not a registered platform, so both kinds answer null whatever the config
        // holds.
        assertNull(manager.createBannerAd("top_on", "home"));
        assertNull(manager.createSplashAd("top_on", "pause"));
        // CONFIG has no 'home' loc for feed or interstitial.
        assertNull(manager.createFeedAd("xiaomi_adnet", "home"));
        assertNull(manager.createInteractionAd("xiaomi_adnet", "home"));
        // The loc exists but has no ad_id key, which also answers null; an empty ad_id does not,
        // as the 'broken' tests show.
        assertNull(manager.createFullScreenVideoAd("xiaomi_adnet", "no_id"));
    }

    @Test
    public void bannerShowsAtItsPlaceAndReportsAClickedDismiss() throws Exception {
        BannerAd banner = manager.createBannerAd("xiaomi_adnet", "home");
        banner.setListener(recorder(IBannerAdListener.class));
        banner.loadAd(320, 50);
        idle();
        banner.showAd(10, 20);
        idle();
        // showAd(10, 20) places the slot at y 20.
        assertEquals(20f, slot().getY(), 0f);

        ViewGroup ad = (ViewGroup) slot().getChildAt(0);
        // The banner listener has no click event, so this tap shows only in the finish result of
        // 1; the ad view's second child is its close control.
        ad.performClick();
        ad.getChildAt(1).performClick();
        idle();

        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClose"), events);
        waitFor(() -> server.received("/ad/finish").size() == 1);
        // A successful load is reported with status 1 once the load answer arrives.
        assertEquals(1, server.received("/ad/apply_result").get(0).getInt("status"));
        assertEquals(1, server.received("/ad/finish").get(0).getInt("result"));
    }

    @Test
    public void bannerHideReportsAndReleaseRemovesIt() throws Exception {
        BannerAd hidden = manager.createBannerAd("xiaomi_adnet", "home");
        hidden.loadAd(320, 50);
        idle();
        hidden.showAd(0, 0);
        idle();
        // hideAd removes the view at once, without idling, and a hide with no click reports result
        // 0.
        hidden.hideAd();
        assertEquals(0, manager.getExpressContainer().getChildCount());
        waitFor(() -> server.received("/ad/finish").size() == 1);
        assertEquals(0, server.received("/ad/finish").get(0).getInt("result"));

        BannerAd released = manager.createBannerAd("xiaomi_adnet", "home");
        released.loadAd(320, 50);
        idle();
        // Releasing a loaded banner that was never shown also leaves the container empty.
        released.releaseAd();
        assertEquals(0, manager.getExpressContainer().getChildCount());
    }

    @Test
    public void aBannerErrorIsReportedAndALaterLoadReportsItsShow() throws Exception {
        BannerAd banner = manager.createBannerAd("xiaomi_adnet", "broken");
        banner.setListener(recorder(IBannerAdListener.class));
        banner.loadAd(320, 50);
        idle();
        assertEquals(List.of("onError -100"), events);
        // The failed load reaches the listener with its code and reaches the backend as result
        // 1000.
        assertEquals(List.of(1000), finishResults(1));

        // A new id lets the same object load again; its later hide adds a second report, with
        // result 0.
        banner.setAdId("b1");
        banner.loadAd(320, 50);
        idle();
        banner.showAd(0, 0);
        idle();
        banner.hideAd();
        assertEquals(List.of(1000, 0), finishResults(2));
    }

    @Test
    public void aClosedBannerIsReportedOnceAndShowsNothingUntilItLoadsAgain() throws Exception {
        BannerAd banner = manager.createBannerAd("xiaomi_adnet", "home");
        banner.loadAd(320, 50);
        idle();
        banner.showAd(0, 0);
        idle();
        ViewGroup ad = (ViewGroup) slot().getChildAt(0);
        ad.performClick();
        ad.getChildAt(1).performClick();
        idle();
        // After the close control has been used, this hide sends no second report, and showAd puts
        // nothing back until a new load.
        banner.hideAd();
        banner.showAd(0, 0);
        assertEquals(0, manager.getExpressContainer().getChildCount());

        banner.loadAd(320, 50);
        idle();
        banner.showAd(0, 0);
        idle();
        banner.hideAd();
        // There are two finish reports: 1 for the clicked close and 0 for the later hide. Each
        // successful load sent its own apply_result.
        assertEquals(List.of(1, 0), finishResults(2));
        assertEquals(2, server.received("/ad/apply_result").size());
    }

    @Test
    public void feedShowsTheFilledLayoutReportsItsHideAndKeepsItsSize() throws Exception {
        // Robolectric has no framework package, whose resources the stand-in's image URLs name.
        PackageInfo framework = new PackageInfo();
        framework.packageName = "android";
        shadowOf(activity.getPackageManager()).installPackage(framework);
        FeedAd feed = manager.createFeedAd("xiaomi_adnet", "pause");
        feed.setListener(recorder(IFeedAdListener.class));
        feed.init(0, true, false, false, true, 10);
        // loadAd records the requested size at once, before any answer from the SDK.
        feed.loadAd(320, 100);
        assertEquals(320f, feed.getWidth(), 0f);
        assertEquals(100f, feed.getHeight(), 0f);

        // The feed is shown straight after loadAd; the idle delivers the load and fills the
        // layout.
        feed.showAd(0, 0);
        idle();
        View view = slot().getChildAt(0);
        assertEquals("Description of ad f1", ((TextView) view.findViewById(R.id.desc)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.click_to_watch_ad).getVisibility());
        // The image and the close button appear only some time after the show, so both are polled
        // rather than checked after one idle.
        waitFor(() -> ((ImageView) view.findViewById(R.id.image)).getDrawable() != null);
        waitFor(() -> view.findViewById(R.id.right_close_button).getVisibility() == View.VISIBLE);

        view.findViewById(R.id.click_to_watch_ad).performClick();
        idle();
        // The close button removes the view at once; the tap before it makes the finish result 1.
        view.findViewById(R.id.right_close_button).performClick();
        assertEquals(0, manager.getExpressContainer().getChildCount());
        // Only the load and the click reach this listener; closing by the button adds no listener
        // event.
        assertEquals(List.of("onAdLoaded", "onAdClick"), events);
        waitFor(() -> server.received("/ad/finish").size() == 1);
        JSONObject finish = server.received("/ad/finish").get(0);
        assertEquals("xiaomi_adnet", finish.getString("platform"));
        assertEquals(1, finish.getInt("result"));
    }

    @Test
    public void feedAutoLoadErrorsAreReportedAndReleaseStopsClicks() throws Exception {
        FeedAd broken = manager.createFeedAd("xiaomi_adnet", "broken");
        broken.setListener(recorder(IFeedAdListener.class));
        // autoLoad loads without an explicit loadAd, and its failure is reported like any other.
        broken.autoLoad();
        idle();
        assertEquals(List.of("onError -100"), events);
        waitFor(() -> server.received("/ad/finish").size() == 1);
        assertEquals(1000, server.received("/ad/finish").get(0).getInt("result"));

        FeedAd feed = manager.createFeedAd("xiaomi_adnet", "pause");
        feed.setListener(recorder(IFeedAdListener.class));
        // showAd on a new feed with no earlier loadAd still loads and shows it.
        feed.showAd(0, 0);
        idle();
        // releaseAd leaves the view in its slot but unhooks it: the tap below adds no onAdClick,
        // so events still hold only the first feed's error.
        feed.releaseAd();
        slot().getChildAt(0).findViewById(R.id.click_to_watch_ad).performClick();
        idle();
        assertEquals(List.of("onError -100"), events);
    }

    @Test
    public void aFeedWithoutListenerSurvivesAnEarlyHideAndReportsEachShowOnceAfterAnError() throws Exception {
        FeedAd feed = manager.createFeedAd("xiaomi_adnet", "broken");
        // This feed never gets a listener, and the test passes only if each callback runs without
        // one.
        feed.showAd(0, 0);
        idle();
        // This hide comes after the failed load and sends no second report, so the error's 1000
        // stays the only report for this show.
        feed.hideAd();
        feed.setAdId("f1");
        // This show and hide both happen before the idle delivers the load, so the late answer
        // adds no view and no report.
        feed.showAd(0, 0);
        feed.hideAd();
        idle();
        assertEquals(0, manager.getExpressContainer().getChildCount());

        feed.showAd(0, 0);
        idle();
        slot().getChildAt(0).findViewById(R.id.click_to_watch_ad).performClick();
        idle();
        feed.hideAd();
        // A second hide in a row is ignored and reports nothing.
        feed.hideAd();
        feed.showAd(0, 0);
        idle();
        feed.hideAd();
        // One report per show: 1000 for the failed load, 1 for the clicked show and 0 for the last
        // one; the show hidden before its load answer added none.
        assertEquals(List.of(1000, 1, 0), finishResults(3));
    }

    @Test
    public void fullScreenVideoShowsClicksCompletesClosesAndReports() throws Exception {
        FullScreenVideoAd video = manager.createFullScreenVideoAd("xiaomi_adnet", "level_end");
        video.setListener(recorder(IFullScreenVideoAdListener.class));
        video.loadAd();
        idle();
        video.showAd();
        idle();
        clickAndCloseTheDialog();

        // onAdComplete arrives with the dismiss, between the click and onAdClose.
        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClick", "onAdComplete", "onAdClose"), events);
        JSONObject finish = reports("/ad/finish").get(0);
        // The finish report uses the config name 'video' as its ad type.
        assertEquals("video", finish.getString("ad_type"));
        assertEquals(1, finish.getInt("result"));
    }

    @Test
    public void releasingALoadedFullScreenVideoDestroysIt() {
        FullScreenVideoAd video = manager.createFullScreenVideoAd("xiaomi_adnet", "level_end");
        video.loadAd();
        idle();
        video.showAd();
        idle();
        // Releasing while the dialog is up dismisses it.
        video.releaseAd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFullScreenVideoReloadedAfterAnErrorReportsEachPlayAndIsGoneWhenReleased() throws Exception {
        FullScreenVideoAd video = manager.createFullScreenVideoAd("xiaomi_adnet", "broken");
        video.setListener(recorder(IFullScreenVideoAdListener.class));
        video.loadAd();
        idle();
        video.setAdId("v1");
        // Two loads before one idle produce a single onAdLoaded in the events checked below.
        video.loadAd();
        video.loadAd();
        idle();
        // Lets the load's apply_result report be answered before the show, which Example does so
        // that the finish report carries a server_eid.
        sent();
        video.showAd();
        idle();
        clickAndCloseTheDialog();
        video.loadAd();
        idle();
        sent();
        video.showAd();
        idle();
        // Dismissed without a click, so this second play reports 0.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        video.releaseAd();
        // Showing after the release gives the listener onError -2 and, as the three results below
        // show, no finish report.
        video.showAd();

        assertEquals(List.of("onError -100", "onAdLoaded", "onAdShow", "onAdClick", "onAdComplete", "onAdClose",
                "onAdLoaded", "onAdShow", "onAdComplete", "onAdClose", "onError -2"), events);
        assertEquals(List.of(1000, 1, 0), finishResults(3));
    }

    @Test
    public void fullScreenErrorsReachTheListenerEachTimeAndTheBackendOncePerCode() throws Exception {
        FullScreenVideoAd video = manager.createFullScreenVideoAd("xiaomi_adnet", "broken");
        video.setListener(recorder(IFullScreenVideoAdListener.class));
        video.loadAd();
        idle();
        InteractionAd interstitial = manager.createInteractionAd("xiaomi_adnet", "broken");
        interstitial.setListener(recorder(IInteractionAdListener.class));
        interstitial.loadAd(0, 0);
        idle();

        // Each failed load reaches its own listener, and both carry -100.
        assertEquals(List.of("onError -100", "onError -100"), events);
        // The two errors produce one apply_result and one finish between them, because
        // fullScreenAdErrorList, cleared in setUp, keeps the codes already reported for video and
        // interstitial ads alike.
        waitFor(() -> server.received("/ad/finish").size() == 1);
        assertEquals(1, reports("/ad/apply_result").size());
        assertEquals(1000, server.received("/ad/finish").get(0).getInt("result"));
    }

    @Test
    public void interstitialShowsClicksClosesAndReportsASecondLater() throws Exception {
        InteractionAd interstitial = manager.createInteractionAd("xiaomi_adnet", "pause");
        interstitial.setListener(recorder(IInteractionAdListener.class));
        interstitial.loadAd(0, 0);
        idle();
        interstitial.showAd();
        idle();
        clickAndCloseTheDialog();

        assertEquals(List.of("onAdLoaded", "onAdShow", "onAdClick", "onAdClose"), events);
        // reports() right after the close finds nothing, because the interstitial's finish is sent
        // only after a delay; the poll below then sees it.
        assertEquals(0, reports("/ad/finish").size());
        waitFor(() -> server.received("/ad/finish").size() == 1);
        assertEquals("interstitial", server.received("/ad/finish").get(0).getString("ad_type"));

        // The ad is shown again without a reload, and releaseAd then leaves no dialog showing.
        interstitial.showAd();
        idle();
        interstitial.releaseAd();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anInterstitialReloadedAfterAnErrorReportsEachPlayWithItsOwnClick() throws Exception {
        InteractionAd interstitial = manager.createInteractionAd("xiaomi_adnet", "broken");
        interstitial.loadAd(0, 0);
        idle();
        interstitial.setAdId("i1");
        interstitial.loadAd(0, 0);
        idle();
        sent();
        interstitial.showAd();
        idle();
        clickAndCloseTheDialog();
        // finishResults polls, so the delayed interstitial report is counted.
        assertEquals(List.of(1000, 1), finishResults(2));
        interstitial.loadAd(0, 0);
        idle();
        sent();
        interstitial.showAd();
        idle();
        // Closed without a click, so the second play reports 0; the first play's click does not
        // carry over.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(List.of(1000, 1, 0), finishResults(3));
    }

    @Test
    public void transformAdTypeMapsTheConfigNames() {
        assertEquals(AdType.BANNER, AdManager.transformAdType("banner"));
        assertEquals(AdType.FULLSCREEN_VIDEO, AdManager.transformAdType("video"));
        assertEquals(AdType.REWARD_VIDEO, AdManager.transformAdType("reward_video"));
        assertEquals(AdType.SPLASH, AdManager.transformAdType("splash"));
        assertEquals(AdType.FEED, AdManager.transformAdType("feed"));
        assertEquals(AdType.NATIVE, AdManager.transformAdType("native"));
        assertEquals(AdType.INTERACTION, AdManager.transformAdType("interstitial"));
        // Matching is exact and case-sensitive, so 'Banner' is unknown.
        assertEquals(AdType.UNKNOWN, AdManager.transformAdType("Banner"));
        // null answers UNKNOWN rather than throwing.
        assertEquals(AdType.UNKNOWN, AdManager.transformAdType(null));
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsAndTheExpressContainerIsMadeOnce() {
        // hdpi has a density of 1.5, so 3 dip is 4.5 px, which rounds to 5 where truncation would
        // give 4.
        assertEquals(5, manager.dip2px(3));
        FrameLayout container = manager.getExpressContainer();
        // A second call answers the same container, and that container hangs directly under the
        // activity's content view.
        assertSame(container, manager.getExpressContainer());
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
    }
}
