package com.valvivio.gsdk.backend.xiaomi;

import com.valvivio.gsdk.ad.NativeAd;

/**
 * Native ad created by XiaomiBackend; it only carries the loc, ad id and platform.
 */
public class XiaomiNativeAd extends NativeAd {
}
