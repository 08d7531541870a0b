/*
 * Every callback names the FullScreenVideoAd that raised it; onError also carries a numeric code
 * and a message.
 */
package com.valvivio.gsdk.ad;

/**
 * Events of a full-screen video ad, called by its backend adapter.
 */
public interface IFullScreenVideoAdListener {
    void onAdLoaded(FullScreenVideoAd ad);

    void onError(FullScreenVideoAd ad, int code, String message);

    void onAdShow(FullScreenVideoAd ad);

    void onAdClick(FullScreenVideoAd ad);

    void onAdComplete(FullScreenVideoAd ad);

    void onAdClose(FullScreenVideoAd ad);
}
