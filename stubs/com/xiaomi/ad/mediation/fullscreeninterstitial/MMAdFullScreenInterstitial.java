// Stand-in for the Xiaomi mediation SDK's full-screen interstitial loader (the real SDK is not
// served by any registry): an empty or null ad id fails with code -100 "empty ad id", any other id
// loads one MMFullScreenInterstitialAd. Answers are posted to the main looper; after onDestroy a
// pending load answers nothing.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

public class MMAdFullScreenInterstitial {
    private final String adId;
    private boolean destroyed;

    public MMAdFullScreenInterstitial(Context context, String adId) {
        this.adId = adId;
    }

    public void onCreate() {
    }

    public void onDestroy() {
        destroyed = true;
    }

    public void load(MMAdConfig config, FullScreenInterstitialAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            if (adId == null || adId.isEmpty()) {
                listener.onFullScreenInterstitialAdLoadError(new MMAdError(-100, "empty ad id"));
            } else {
                listener.onFullScreenInterstitialAdLoaded(new MMFullScreenInterstitialAd());
            }
        });
    }

    public interface FullScreenInterstitialAdListener {
        void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd ad);

        void onFullScreenInterstitialAdLoadError(MMAdError error);
    }
}
