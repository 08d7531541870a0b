/*
 * Runs the SDK in the order a game would: init against the host of a local GameBackendServer,
 * login and a stage report, then an ad config and AdManager init. It then loads, shows and hides a
 * banner, and loads, shows and dismisses a full-screen video. Each backend call is awaited through
 * a shared answer counter before the next step, and the main looper is idled after each ad call so
 * its SDK callbacks run. It ends by printing the two /ad/finish reports, banner and video, with
 * their results and server_eid.
 */
package example;

import static com.valvivio.gsdk.GameSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.InitParam;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.ad.IBannerAdListener;
import com.valvivio.gsdk.ad.IFullScreenVideoAdListener;
import com.valvivio.gsdk.api.APIInfo;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.IAPICallListener;

import gamebackend.GameBackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * What a game does with the library, run under Robolectric against the backend stand-in: it
 * prints each answer. Not part of the test run: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * Counts answered backend calls. Each step waits for the count of calls made so far: 1 after
     * login, 2 after the stage report and 3 after getServeTime.
     */
    private int answers = 0;

    /**
     * Prints what a backend call answered.
     */
    private IAPICallListener print(String step) {
        // Both outcomes count, so a failing call is printed and the run goes on instead of
        // stalling at the next waitFor.
        return new IAPICallListener() {
            @Override
            public void onSuccess(APIResponse response) {
                System.out.println(step + ": " + response.msg + " " + response.data);
                answers++;
            }

            @Override
            public void onFail(int code, String message) {
                System.out.println(step + " failed: " + code + " " + message);
                answers++;
            }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameBackendServer backend = new GameBackendServer("1.0.0");

        LWSDK.setXiaomiAppID("2882303761");
        LWSDK.setXiaomiAppName("Example Game");
        InitParam params = new InitParam();
        params.chn = "example";
        // start() answers the host, so the SDK sends to this local server.
        params.host = backend.start();
        LWSDK.init(params, activity);

        LWSDK.login(print("login"));
        // The uid and token are printed only after the login has been answered.
        waitFor(() -> answers == 1);
        System.out.println("uid " + LWSDK.getUid() + ", token " + APIInfo.getToken());
        LWSDK.reportEnterStage(1, print("reportEnterStage"));
        waitFor(() -> answers == 2);

        // The config follows the same layout as the tests: ad type, loc, platform, then ad_id.
        ClassifyConfManager.getInstance().setConfig(new JSONObject("{"
                + "'banner': {'home': {'xiaomi_adnet': {'ad_id': 'banner-1'}}},"
                + "'video': {'level_end': {'xiaomi_adnet': {'ad_id': 'video-1'}}}}"));
        AdManager.getInstance().init(new AdInitParam(), activity);

        BannerAd banner = AdManager.getInstance().createBannerAd("xiaomi_adnet", "home");
        banner.setListener(new IBannerAdListener() {
            @Override public void onAdLoaded(BannerAd ad) { System.out.println("banner loaded"); }
            @Override public void onError(BannerAd ad, int code, String message) { System.out.println("banner error: " + code + " " + message); }
            @Override public void onAdShow(BannerAd ad) { System.out.println("banner shown"); }
            @Override public void onAdClose(BannerAd ad) { System.out.println("banner closed"); }
        });
        banner.loadAd(320, 50);
        // Load results arrive through the main looper, so it is idled before showing.
        idle();
        banner.showAd(0, 0);
        idle();
        // Hidden without a click, this gives the first finish report, with result 0.
        banner.hideAd();

        FullScreenVideoAd video = AdManager.getInstance().createFullScreenVideoAd("xiaomi_adnet", "level_end");
        video.setListener(new IFullScreenVideoAdListener() {
            @Override public void onAdLoaded(FullScreenVideoAd ad) { System.out.println("video loaded"); }
            @Override public void onError(FullScreenVideoAd ad, int code, String message) { System.out.println("video error: " + code + " " + message); }
            @Override public void onAdShow(FullScreenVideoAd ad) { System.out.println("video shown"); }
            @Override public void onAdClick(FullScreenVideoAd ad) { System.out.println("video clicked"); }
            @Override public void onAdComplete(FullScreenVideoAd ad) { System.out.println("video complete"); }
            @Override public void onAdClose(FullScreenVideoAd ad) { System.out.println("video closed"); }
        });
        video.loadAd();
        idle();
        // A game shows the video a while later; by then the load report has its server_eid.
        LWSDK.getServeTime(print("getServeTime"));
        waitFor(() -> answers == 3);
        video.showAd();
        idle();
        // Closed without a click, this gives the second finish report.
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // Two reports arrive: the banner's from hideAd and the video's from the dismiss. Polling
        // covers their asynchronous delivery.
        waitFor(() -> backend.received("/ad/finish").size() == 2);
        for (JSONObject report : backend.received("/ad/finish")) {
            System.out.println("backend got the " + report.getString("ad_type") + " finish report, result "
                    + report.getInt("result") + ", server_eid " + report.getString("server_eid"));
        }
        backend.stop();
    }
}
