package com.valvivio.gsdk.ad;

/**
 * Base for native ads. AdManager sets the platform after creation.
 */
public abstract class NativeAd {
    protected String loc;
    protected String adId;
    protected String platform;

    public NativeAd() { }

    public String getLoc() {
        return this.loc;
    }

    public void setLoc(String loc) { this.loc = loc; }

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) { this.adId = adId; }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
