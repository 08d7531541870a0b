/*
 * Sets the contract every ad platform adapter follows. An adapter reports which AdTypes it serves,
 * is initialised with its app id and key, and builds one ad object per kind, each starting from
 * the ad id and loc.
 */
package com.valvivio.gsdk.ad;

/**
 * One ad platform registered with AdManager under its platform name. The create methods build an
 * ad for an ad id and loc; AdManager sets its platform afterwards.
 */
public abstract class AdBackend {
    /**
     * The kinds listed here tell which of the create methods below this backend serves.
     */
    public abstract AdType[] getBackendAbility();

    public abstract void init(String appId, String appKey);

    public abstract RewardVideoAd createRewardVideoAd(String adId, String loc);

    public abstract FullScreenVideoAd createFullScreenVideoAd(String adId, String loc);

    public abstract BannerAd createBannerAd(String adId, String loc);

    public abstract FeedAd createFeedAd(String adId, String loc);

    public abstract NativeAd createNativeAd(String adId, String loc);

    public abstract SplashAd createSplashAd(String adId, String loc);

    public abstract InteractionAd createInteractionAd(String adId, String loc);
}
