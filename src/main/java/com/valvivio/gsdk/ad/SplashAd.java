/*
 * Stores only the loc, ad id and platform, set by setters; it declares no listener and no load or
 * show methods.
 */
package com.valvivio.gsdk.ad;

/**
 * Base for splash ads. AdManager sets the platform after creation.
 */
public abstract class SplashAd {
    protected String loc;
    protected String adId;
    protected String platform;

    public SplashAd() { }

    public void setLoc(String loc) { this.loc = loc; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
