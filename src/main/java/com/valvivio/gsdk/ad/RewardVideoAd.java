/*
 * Holds just the loc, ad id and platform, set through setters, and declares no listener, load or
 * show methods.
 */
package com.valvivio.gsdk.ad;

/**
 * Base for reward video ads. AdManager sets the platform after creation.
 */
public abstract class RewardVideoAd {
    protected String loc;
    protected String adId;
    protected String platform;

    public RewardVideoAd() { }

    public void setLoc(String loc) { this.loc = loc; }

    public void setAdId(String adId) { this.adId = adId; }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
