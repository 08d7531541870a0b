/*
 * Builds the Xiaomi ad objects for the SDK's ad layer: it reports which ad types this backend
 * supports and creates the matching ad object for each request. Every created ad gets the ad id
 * and location string it was asked for.
 */
package com.valvivio.gsdk.backend.xiaomi;

import com.valvivio.gsdk.ad.AdBackend;
import com.valvivio.gsdk.ad.AdType;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.ad.NativeAd;
import com.valvivio.gsdk.ad.RewardVideoAd;
import com.valvivio.gsdk.ad.SplashAd;

public class XiaomiBackend extends AdBackend {

    @Override
    public AdType[] getBackendAbility() {
        // Seven types, one for each create method below, so every advertised type has a factory
        // here.
        return new AdType[]{AdType.BANNER, AdType.FEED, AdType.FULLSCREEN_VIDEO, AdType.INTERACTION, AdType.REWARD_VIDEO, AdType.SPLASH, AdType.NATIVE};
    }

    @Override
    public void init(String appId, String appKey) {

    }

    @Override
    public RewardVideoAd createRewardVideoAd(String adId, String loc) {
        // Each call builds a new object and caches nothing, so two calls with the same adId give
        // two independent ads.
        XiaomiRewardVideoAd ad = new XiaomiRewardVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public FullScreenVideoAd createFullScreenVideoAd(String adId, String loc) {
        XiaomiFullscreenVideoAd ad = new XiaomiFullscreenVideoAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public BannerAd createBannerAd(String adId, String loc) {
        XiaomiBannerAd ad = new XiaomiBannerAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public FeedAd createFeedAd(String adId, String loc) {
        XiaomiFeedAd ad = new XiaomiFeedAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public NativeAd createNativeAd(String adId, String loc) {
        XiaomiNativeAd ad = new XiaomiNativeAd();
        ad.setAdId(adId);
        ad.setLoc(loc);
        return ad;
    }

    @Override
    public SplashAd createSplashAd(String adId, String loc) {
        XiaomiSplashAd ad = new XiaomiSplashAd();
        ad.setLoc(loc);
        ad.setAdId(adId);
        return ad;
    }

    @Override
    public InteractionAd createInteractionAd(String adId, String loc) {
        // Interaction requests are served by the interstitial class and returned as an
        // InteractionAd.
        XiaomiInterstitialAd ad = new XiaomiInterstitialAd();
        ad.setLoc(loc);
        ad.setAdId(adId);
        return ad;
    }
}
