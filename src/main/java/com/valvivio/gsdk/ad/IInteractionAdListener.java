/*
 * Callbacks cover load, error, show, click and close, and each passes the InteractionAd that
 * raised it.
 */
package com.valvivio.gsdk.ad;

/**
 * Events of an interaction ad, called by its backend adapter.
 */
public interface IInteractionAdListener {
    void onAdLoaded(InteractionAd ad);

    void onError(InteractionAd ad, int code, String message);

    void onAdShow(InteractionAd ad);

    void onAdClick(InteractionAd ad);

    void onAdClose(InteractionAd ad);
}
