/*
 * Each callback passes the BannerAd that fired it, so one listener can serve several banners.
 */
package com.valvivio.gsdk.ad;

/**
 * Events of a banner ad, called by its backend adapter.
 */
public interface IBannerAdListener {
    void onAdLoaded(BannerAd ad);

    void onError(BannerAd ad, int code, String message);

    void onAdShow(BannerAd ad);

    void onAdClose(BannerAd ad);
}
