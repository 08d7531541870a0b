// Stand-in for the Xiaomi mediation SDK's ad request settings (the real SDK is not served by any
// registry): public size and deeplink fields, plus the container and activities it is given.
package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.view.ViewGroup;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageWidth;
    public int imageHeight;
    public int viewWidth;
    public int viewHeight;

    private ViewGroup bannerContainer;
    private Activity bannerActivity;
    private Activity insertActivity;

    public void setBannerContainer(ViewGroup container) {
        this.bannerContainer = container;
    }

    public ViewGroup getBannerContainer() {
        return bannerContainer;
    }

    public void setBannerActivity(Activity activity) {
        this.bannerActivity = activity;
    }

    public void setInsertActivity(Activity activity) {
        this.insertActivity = activity;
    }
}
