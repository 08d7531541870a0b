/*
 * Keeps one process-wide ad config and answers lookups by ad kind, loc and platform. setConfig
 * replaces the whole tree at once. Each public getter fixes the type key and hands off to
 * getConfig, which walks the three levels with optJSONObject, so a missing or non-object level
 * yields null instead of an exception.
 */
package com.valvivio.gsdk;

import org.json.JSONObject;

/**
 * Holds the ad config that the game hands in, shaped as type -> loc -> platform -> entry, where
 * the type is "video", "banner", "feed" or "interstitial" and each entry holds its "ad_id".
 */
public class ClassifyConfManager {
    private static final ClassifyConfManager ourInstance = new ClassifyConfManager();

    /**
     * Starts empty, so every lookup made before setConfig returns null.
     */
    private JSONObject config = new JSONObject();

    private ClassifyConfManager() {

    }

    public static ClassifyConfManager getInstance() {
        return ourInstance;
    }

    public void setConfig(JSONObject config) {
        // Stores the given object itself, not a copy, so later changes to it show up in lookups.
        this.config = config;
    }

    // Video ads, reward and full-screen alike.
    public JSONObject getADConfig(String loc, String platform) {
        return getConfig("video", loc, platform);
    }

    public JSONObject getBannerConfig(String loc, String platform) {
        return getConfig("banner", loc, platform);
    }

    public JSONObject getFeedConfig(String loc, String platform) {
        return getConfig("feed", loc, platform);
    }

    // Interstitial, native and splash ads.
    public JSONObject getInterstitialAdConfig(String loc, String platform) {
        return getConfig("interstitial", loc, platform);
    }

    /**
     * Null when the type, the loc or the platform has no entry.
     */
    private JSONObject getConfig(String type, String loc, String platform) {
        // Example: type banner, loc home, platform p reads config.banner.home.p; if banner.home
        // exists but has no p key, the result is null.
        JSONObject locs = config.optJSONObject(type);
        JSONObject platforms = locs == null ? null : locs.optJSONObject(loc);
        return platforms == null ? null : platforms.optJSONObject(platform);
    }
}
