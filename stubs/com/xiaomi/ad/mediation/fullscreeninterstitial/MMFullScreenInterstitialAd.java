// Stand-in for the Xiaomi mediation SDK's loaded full-screen interstitial (the real SDK is not
// served by any registry): showAd opens a plain Dialog holding a clickable "Ad" text; closing it
// reports video complete, then closed. Answers are posted to the main looper.
package com.xiaomi.ad.mediation.fullscreeninterstitial;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class MMFullScreenInterstitialAd {
    private FullScreenInterstitialAdInteractionListener listener;
    private Dialog dialog;

    MMFullScreenInterstitialAd() {
    }

    public void showAd(Activity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        TextView content = new TextView(activity);
        content.setText("Ad");
        content.setOnClickListener(v -> handler.post(() -> listener.onAdClicked(this)));
        dialog = new Dialog(activity);
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> handler.post(() -> {
            listener.onAdVideoComplete(this);
            listener.onAdClosed(this);
        }));
        dialog.show();
        handler.post(() -> listener.onAdShown(this));
    }

    public void setInteractionListener(FullScreenInterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    public void onDestroy() {
        if (dialog != null && dialog.isShowing()) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
    }

    public interface FullScreenInterstitialAdInteractionListener {
        void onAdShown(MMFullScreenInterstitialAd ad);

        void onAdClicked(MMFullScreenInterstitialAd ad);

        void onAdVideoComplete(MMFullScreenInterstitialAd ad);

        void onAdClosed(MMFullScreenInterstitialAd ad);

        void onAdRenderFail(MMFullScreenInterstitialAd ad, int errCode, String errMsg);

        void onAdVideoSkipped(MMFullScreenInterstitialAd ad);
    }
}
