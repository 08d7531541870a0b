// Stand-in for the Mimo native SDK's ad content (the real SDK is not served by any registry):
// title and description made from the ad id; icon and image point at framework drawables so they
// open without a network.
package com.miui.zeus.mimo.sdk;

import java.util.Collections;
import java.util.List;

public class NativeAdData {
    private final String adId;

    NativeAdData(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return "Ad " + adId;
    }

    public String getDesc() {
        return "Description of ad " + adId;
    }

    public String getIconUrl() {
        return "android.resource://android/" + android.R.drawable.sym_def_app_icon;
    }

    public List<String> getImageList() {
        return Collections.singletonList("android.resource://android/" + android.R.drawable.ic_menu_gallery);
    }
}
