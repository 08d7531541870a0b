package com.valvivio.gsdk.backend.xiaomi;

import com.valvivio.gsdk.ad.SplashAd;

/**
 * Splash ad created by XiaomiBackend; it only carries the loc, ad id and platform.
 */
public class XiaomiSplashAd extends SplashAd {
}
