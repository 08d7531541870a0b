/*
 * Abstract base for feed ads that holds the placement, ad ID, platform and listener. Subclasses
 * supply the init, load, show, auto-load, hide and release steps.
 */
package com.valvivio.gsdk.ad;

public abstract class FeedAd {
    protected IFeedAdListener listener;

    protected String loc;
    protected String adId;

    /**
     * This class has no setters for width and height. Subclasses must assign them, and until they
     * do, the getters return 0.
     */
    protected float width;
    protected float height;
    protected String platform;

    public FeedAd() { }

    public void setListener(IFeedAdListener listener) {
        this.listener = listener;
    }

    public String getLoc() {
        return this.loc;
    }

    public void setLoc(String loc) { this.loc = loc; }

    public String getAdId() {
        return this.adId;
    }

    public void setAdId(String adId) { this.adId = adId; }

    public float getWidth() { return  this.width; }
    public float getHeight() { return  this.height; }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public abstract void init(int viewStyle, boolean isClickJump, boolean isCloseButtonInLeft,
                     boolean isCloseButtonClickToWatchAd, boolean isShowWatchAdButton, int delay);

    public abstract void loadAd(float width, float height);

    public abstract void showAd(float x, float y);

    public abstract void autoLoad();

    public abstract void hideAd();

    public abstract void releaseAd();
}
