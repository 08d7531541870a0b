// Stand-in for the Xiaomi mediation SDK's loaded banner (the real SDK is not served by any
// registry): show puts a plain "Ad" view with a "Close" control into the config's banner
// container. Answers are posted to the main looper.
package com.xiaomi.ad.mediation.bannermimo;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;

public class MMBannerAd {
    private final MMAdConfig config;
    private FrameLayout adView;

    MMBannerAd(MMAdConfig config) {
        this.config = config;
    }

    public void show(AdBannerActionListener listener) {
        ViewGroup container = config.getBannerContainer();
        Handler handler = new Handler(Looper.getMainLooper());

        adView = new FrameLayout(container.getContext());
        adView.setBackgroundColor(Color.rgb(255, 193, 7));
        TextView text = new TextView(container.getContext());
        text.setText("Ad");
        adView.addView(text, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView close = new TextView(container.getContext());
        close.setText("Close");
        adView.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        FrameLayout shown = adView;
        adView.setOnClickListener(v -> handler.post(listener::onAdClicked));
        close.setOnClickListener(v -> {
            container.removeView(shown);
            handler.post(listener::onAdDismissed);
        });
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        handler.post(listener::onAdShow);
    }

    public void destroy() {
        ViewGroup container = config.getBannerContainer();
        if (adView != null && container != null && adView.getParent() == container) {
            container.removeView(adView);
        }
    }

    public interface AdBannerActionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismissed();

        void onAdRenderFail(int code, String message);
    }
}
