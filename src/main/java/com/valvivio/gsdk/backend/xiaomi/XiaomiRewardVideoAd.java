package com.valvivio.gsdk.backend.xiaomi;

import com.valvivio.gsdk.ad.RewardVideoAd;

/**
 * RewardVideo ad created by XiaomiBackend; it only carries the loc, ad id and platform.
 */
public class XiaomiRewardVideoAd extends RewardVideoAd {
}
