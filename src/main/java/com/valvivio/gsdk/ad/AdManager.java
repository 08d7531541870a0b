/*
 * Central registry for ad backends. init stores the activity and debug flag, starts MiMoNewSdk
 * when LWSDK holds both an app ID and an app name, and registers a XiaomiBackend under
 * "xiaomi_adnet". Each create method then looks up the backend for a platform name, reads the
 * "ad_id" for a placement from ClassifyConfManager, has the backend build the ad and tags it with
 * the platform. Every failure, whether an unknown platform, a missing config or an exception,
 * comes back as null. The express container and dip2px both need init to have run first, because
 * they use the stored activity.
 */
package com.valvivio.gsdk.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valvivio.gsdk.AdInitParam;
import com.valvivio.gsdk.ClassifyConfManager;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.backend.xiaomi.XiaomiBackend;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AdManager {
    public final static String version = "4.0.1";

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final AdManager ourInstance = new AdManager();

    private boolean adDebug;

    private Activity activity;
    private FrameLayout expressContainer = null;

    /**
     * This list is static, while backendHashMap belongs to the instance. Each addAdBackend call
     * appends here, so registering a platform twice (for example by calling init twice) lists
     * "xiaomi_adnet" twice, although the map keeps only one backend.
     */
    private static ArrayList<String> supportAdPlatforms = new ArrayList<String>();

    private HashMap<String, AdBackend> backendHashMap = new HashMap<String, AdBackend>();

    private AdManager() {

    }

    public static AdManager getInstance() {
        return ourInstance;
    }

    public boolean getAdDebug() {
        return adDebug;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Builds a new array on each call, so callers cannot change the list through it. Duplicates
     * from repeated registration stay in the result.
     */
    public static String[] getSupportAdPlatforms() {
        return supportAdPlatforms.toArray(new String[0]);
    }

    /**
     * Matches config type strings case-sensitively. "video" maps to FULLSCREEN_VIDEO and
     * "interstitial" to INTERACTION, while null or any other string, such as "Banner", gives
     * UNKNOWN.
     */
    public static AdType transformAdType(String adType) {
        AdType t;
        if (adType == null)
            return AdType.UNKNOWN;

        t = AdType.UNKNOWN;
        if (adType.equals("banner")) {
            t = AdType.BANNER;
        } else if (adType.equals("video")) {
            t = AdType.FULLSCREEN_VIDEO;
        } else if (adType.equals("reward_video")) {
            t = AdType.REWARD_VIDEO;
        } else if (adType.equals("splash")) {
            t = AdType.SPLASH;
        } else if (adType.equals("feed")) {
            t = AdType.FEED;
        } else if (adType.equals("native")) {
            t = AdType.NATIVE;
        } else if (adType.equals("interstitial")) {
            t = AdType.INTERACTION;
        }

        return t;
    }

    /**
     * One debug flag switches both debug and staging mode. The init result is only logged: callers
     * are not told if it failed, and nothing waits for it to finish.
     */
    public void xiaomiAdInit(Context context, String appID, String appName, boolean debug) {
        MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                .setDebug(debug)
                .setStaging(debug)
                .build();

        MiMoNewSdk.init(context, appID, appName, config, new IMediationConfigInitListener() {
            @Override
            public void onSuccess() {
                Log.i("LWSDK", "xiaomi广告初始化成功");
            }

            @Override
            public void onFailed(int errCode) {
                Log.i("LWSDK", "初始化xiaomi失败");
            }
        });
    }

    /**
     * Must run before the create methods, since no backend is registered until then.
     * getExpressContainer and dip2px also rely on the activity stored here.
     */
    public void init(AdInitParam params, Activity activity) {
        adDebug = params.debug;
        this.activity = activity;

        String xiaomiAppID = LWSDK.getXiaomiAppID();
        String xiaomiAppName = LWSDK.getXiaomiAppName();
        boolean xiaomiDebug = LWSDK.getXiaomiAdDebug();

        // The LWSDK setters must run first. Both values default to empty strings, and a null set
        // through them would make isEmpty throw here.
        if (!xiaomiAppID.isEmpty() && !xiaomiAppName.isEmpty()) {
            xiaomiAdInit(activity.getApplicationContext(), xiaomiAppID, xiaomiAppName, xiaomiDebug);
        }

        // The backend is registered even when the ad SDK setup above was skipped, and it is
        // initialized with two empty strings.
        XiaomiBackend xiaomiBackend = new XiaomiBackend();
        xiaomiBackend.init("", "");
        addAdBackend("xiaomi_adnet", xiaomiBackend);

        Log.i("LWSDK", "AdModule 初始化成功, 版本: " + AdManager.version);
    }

    /**
     * A second call with the same platform replaces the backend in the map but adds another entry
     * to the list.
     */
    public void addAdBackend(String platform, AdBackend backend) {
        backendHashMap.put(platform, backend);
        supportAdPlatforms.add(platform);
    }

    public AdBackend getAdBackend(String platform) {
        return backendHashMap.get(platform);
    }

    /**
     * Returns null in four cases: the platform has no backend, the placement has no config, the
     * config lacks ad_id (getString throws JSONException), or the backend returns null
     * (setPlatform then throws). Exceptions are caught and printed rather than passed on.
     */
    public RewardVideoAd createRewardVideoAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getADConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    RewardVideoAd ad = backend.createRewardVideoAd(adID, loc);
                    ad.setPlatform(platform);
                    return ad;
                } else {
                    Log.e("LWSDK", "激励视频配置不存在: " + loc);
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "激励视频平台支持不存在: " + platform);
        }

        return null;
    }

    /**
     * Follows the same flow and null cases as createRewardVideoAd, and also reads the placement
     * from getADConfig.
     */
    public FullScreenVideoAd createFullScreenVideoAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);

        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getADConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    FullScreenVideoAd ad = backend.createFullScreenVideoAd(adID, loc);
                    ad.setPlatform(platform);
                    return ad;
                } else {
                    Log.e("LWSDK", "全屏视频配置不存在: " + loc);
                    return null;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "全屏视频平台支持不存在: " + platform);
        }

        return null;
    }

    /**
     * Created on the first call and added over the whole content view, MATCH_PARENT in both
     * directions; later calls reuse the same view. Needs init first, because it reads the stored
     * activity.
     */
    public FrameLayout getExpressContainer() {
        if (this.expressContainer == null) {
            this.expressContainer = new FrameLayout(activity.getApplicationContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            this.activity.addContentView(this.expressContainer, layoutParams);
        }

        return this.expressContainer;
    }

    /**
     * Reads the placement from getBannerConfig instead of getADConfig; otherwise the null cases
     * match createRewardVideoAd.
     */
    public BannerAd createBannerAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getBannerConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    BannerAd ad = backend.createBannerAd(adID, loc);
                    ad.setPlatform(platform);

                    return ad;
                } else {
                    Log.e("LWSDK", "Banner Loc配置不存在: " + loc);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "Banner平台支持不存在: " + platform);
        }

        return null;
    }

    /**
     * Uses getFeedConfig. A missing config is logged and then falls through to the null at the
     * end.
     */
    public FeedAd createFeedAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getFeedConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    FeedAd ad = backend.createFeedAd(adID, loc);
                    ad.setPlatform(platform);

                    return ad;
                } else {
                    Log.e("LWSDK", "信息流Loc配置不存在: " + loc);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "信息流平台支持不存在: " + platform);
        }

        return null;
    }

    /**
     * Native ads read their ad_id through getInterstitialAdConfig, the same lookup used for splash
     * and interaction ads.
     */
    public NativeAd createNativeAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    NativeAd ad = backend.createNativeAd(adID, loc);
                    ad.setPlatform(platform);

                    return ad;
                } else {
                    Log.e("LWSDK", "原生Loc配置不存在: " + loc);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Log.e("LWSDK", "原生平台支持不存在: " + platform);
        }

        return null;
    }

    /**
     * Unlike the methods above, this returns null without logging anything when the backend or the
     * config is missing.
     */
    public SplashAd createSplashAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    SplashAd ad = backend.createSplashAd(adID, loc);
                    ad.setPlatform(platform);

                    return ad;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Has the same silent null cases as createSplashAd, with the config taken from
     * getInterstitialAdConfig.
     */
    public InteractionAd createInteractionAd(String platform, String loc) {
        AdBackend backend = backendHashMap.get(platform);
        if (backend != null) {
            try {
                JSONObject config = ClassifyConfManager.getInstance().getInterstitialAdConfig(loc, platform);
                if (config != null) {
                    String adID = config.getString("ad_id");
                    InteractionAd ad = backend.createInteractionAd(adID, loc);
                    ad.setPlatform(platform);

                    return ad;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    // Util
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 50 dp at
        // density 2.75 gives 137.5 + 0.5 = 138 px. Needs init to have stored an activity.
        final float scale = activity.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
