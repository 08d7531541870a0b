/*
 * Lists the kinds a backend names in getBackendAbility, one for each ad base class.
 */
package com.valvivio.gsdk.ad;

/**
 * Ad kinds that a backend can serve; AdManager.transformAdType maps config strings to these.
 */
public enum AdType {
    UNKNOWN,
    BANNER,
    FULLSCREEN_VIDEO,
    REWARD_VIDEO,
    SPLASH,
    FEED,
    NATIVE,
    INTERACTION
}
