/*
 * Keeps a banner's listener, loc, ad id and platform, all set through setters after construction;
 * subclasses do the loading, showing, hiding and releasing.
 */
package com.valvivio.gsdk.ad;

/**
 * Base for banner ads. AdManager sets the platform after creation.
 */
public abstract class BannerAd {
    /**
     * Null until setListener runs; adapters report load, show, close and errors through it.
     */
    protected IBannerAdListener listener;

    protected String loc;
    protected String adId;
    protected String platform;

    public BannerAd() { }

    public void setListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public void setLoc(String loc) { this.loc = loc; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public abstract void loadAd(float width, float height);

    public abstract void showAd(float x, float y);

    public abstract void hideAd();

    public abstract void releaseAd();
}
