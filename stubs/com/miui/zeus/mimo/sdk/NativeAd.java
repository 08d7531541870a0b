// Stand-in for the Mimo native SDK's native ad (the real SDK is not served by any registry): an
// empty or null ad id fails with code -100 "empty ad id", any other id loads a NativeAdData;
// registered views report taps as ad clicks. Answers are posted to the main looper.
package com.miui.zeus.mimo.sdk;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    private final List<View> registeredViews = new ArrayList<>();

    public void load(String adId, NativeAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adId == null || adId.isEmpty()) {
                listener.onAdLoadFailed(-100, "empty ad id");
            } else {
                listener.onAdLoadSuccess(new NativeAdData(adId));
            }
        });
    }

    public void registerAdView(View view, NativeAdInteractionListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        view.setOnClickListener(v -> handler.post(listener::onAdClick));
        registeredViews.add(view);
        handler.post(listener::onAdShow);
    }

    public void destroy() {
        for (View view : registeredViews) {
            view.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public interface NativeAdLoadListener {
        void onAdLoadSuccess(NativeAdData nativeAdData);

        void onAdLoadFailed(int code, String msg);
    }

    public interface NativeAdInteractionListener {
        void onAdClick();

        void onAdShow();
    }
}
