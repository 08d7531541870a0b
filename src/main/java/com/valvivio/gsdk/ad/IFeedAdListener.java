/*
 * Each callback carries its FeedAd; errors add a code and a message.
 */
package com.valvivio.gsdk.ad;

/**
 * Events of a feed ad, called by its backend adapter.
 */
public interface IFeedAdListener {
    void onAdLoaded(FeedAd ad);

    void onError(FeedAd ad, int code, String message);

    void onAdClick(FeedAd ad);
}
