/*
 * Keeps an interaction ad's listener, loc, ad id and platform, set through setters; subclasses
 * load it at a given size, then show and release it.
 */
package com.valvivio.gsdk.ad;

/**
 * Base for interaction (interstitial) ads. AdManager sets the platform after creation.
 */
public abstract class InteractionAd {
    /**
     * Null until setListener runs; events reach IInteractionAdListener through it.
     */
    protected IInteractionAdListener listener;

    protected String loc;
    protected String adId;
    protected String platform;

    public InteractionAd() { }

    public void setListener(IInteractionAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc) { this.loc = loc; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Loading takes a width and a height, while showAd takes no position at all.
     */
    public abstract void loadAd(float width, float height);

    public abstract void showAd();

    public abstract void releaseAd();
}
