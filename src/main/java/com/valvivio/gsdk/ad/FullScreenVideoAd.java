/*
 * Keeps a full-screen video's listener, loc, ad id and platform, set through setters; subclasses
 * load, show and release it, with no size or position.
 */
package com.valvivio.gsdk.ad;

/**
 * Base for full-screen video ads. AdManager sets the platform after creation.
 */
public abstract class FullScreenVideoAd {
    /**
     * Null until setListener runs; adapters report load, show, click, completion, close and errors
     * through it.
     */
    protected IFullScreenVideoAdListener listener;

    protected String loc;
    protected String adId;
    protected String platform;

    public FullScreenVideoAd() { }

    public void setListener(IFullScreenVideoAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc) { this.loc = loc; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public abstract void loadAd();

    public abstract void showAd();

    public abstract void releaseAd();
}
