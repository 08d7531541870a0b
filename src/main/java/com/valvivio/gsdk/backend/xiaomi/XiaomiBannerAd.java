/*
 * Loads one banner through the Xiaomi mediation SDK into a FrameLayout that it adds to the shared
 * express container, moves that container when asked to show, and tears the ad down on hide,
 * release or the SDK's dismiss. Each outcome is reported to the backend as a pair of calls:
 * reportApplyResult first, then reportFinishAdVideo from its success callback, carrying the
 * server_eid that the first call returned. loadAd must run first. The load, show and close
 * callbacks share the fields below, chiefly mBannerAd, mError, mClick and the two timestamps.
 */
package com.valvivio.gsdk.backend.xiaomi;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.widget.FrameLayout;

import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.BannerAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiBannerAd extends BannerAd {


    /**
     * Recreated by every loadAd and added to the express container. hideAd, releaseAd and a
     * dismiss remove it and set it to null.
     */
    public FrameLayout splashContainer;

    /**
     * Set by loadAd and never cleared afterwards, so a null here in showAd or hideAd means loadAd
     * has never run.
     */
    private MMAdBanner mBanner = null;
    /**
     * First ad of the latest successful load. It is null before that and after a hide, release or
     * dismiss.
     */
    private MMBannerAd mBannerAd = null;
    /**
     * Epoch seconds of the latest onAdShow; the duration sent at close is measured from it.
     */
    private long mStartTime=0;
    boolean mClick=false;
    /**
     * Set by all three failure callbacks, each of which has already sent its own failure report
     * pair.
     */
    private boolean mError=false;
    private boolean mShowingBanner=false;
    /**
     * Starts an asynchronous load; the outcome arrives later in the listener passed to
     * mBanner.load.
     */
    @Override
    public void loadAd(float width, float height) {
        // Epoch seconds. Every apply report for this load uses it as the request time.
        applyTime = System.currentTimeMillis()/1000;
        // Reset so that a failure in an earlier load does not suppress the close reports for this
        // one.
        mError=false;
        mBanner = new MMAdBanner(AdManager.getInstance().getActivity(), this.adId);
        if (mBanner == null) {
            if (listener != null) {
                listener.onError(this, -2, "mBanner is null");
            } else {
                Log.e("LWSDK", "mBanner is null && listener is null");
            }
            return;
        }
        mBanner.onCreate();
        Activity activity = AdManager.getInstance().getActivity();
        splashContainer = new FrameLayout(activity.getApplicationContext());
        // In landscape the container gets both rounded sizes, so 320.4 x 50.6 becomes 320 x 51; in
        // portrait it spans the parent's width and only the height is used.
        if (AdManager.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            AdManager.getInstance().getExpressContainer().addView(splashContainer, new FrameLayout.LayoutParams( Math.round(width),Math.round(height)));
        }
        else{
            AdManager.getInstance().getExpressContainer().addView(splashContainer, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,  Math.round(height)));
        }
        // Image and view sizes are fixed here and do not follow the width and height passed to
        // loadAd.
        MMAdConfig config = new MMAdConfig();
        config.supportDeeplink = true;
        config.imageWidth = 640;
        config.imageHeight = 320;
        config.viewWidth=600;
        config.viewHeight=90;
        // The SDK is given the container that was just added, so the setX and setY calls in showAd
        // move the rendered banner.
        config.setBannerContainer(splashContainer);
        config.setBannerActivity(AdManager.getInstance().getActivity());

        mBanner.load(config, new MMAdBanner.BannerAdListener() {
            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                // A null or empty list counts as no fill and takes the same path as a load error,
                // using code -1.
                if (ads == null || ads.size() <= 0) {
                    Log.e("LWSDK", "Banner 加载失败: 无广告");
                    // Cleared by the next loadAd. Until then it suppresses the success reports from
                    // dismiss and hide.
                    mError=true;
                    if (listener != null) {
                        listener.onError(XiaomiBannerAd.this, -1, "无广告");
                    } else {
                        Log.e("LWSDK", "Banner listener为空");
                    }
                    // One object holds the error for both reports in the chain.
                    JSONObject param = new JSONObject();
                    try {
                        param.put("error_code", -1);
                        param.put("error_msg", "无广告");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Apply result 0 marks a failure. Only if that call succeeds does the finish
                    // report go out, with 1000 where the close path passes the click flag and both
                    // durations set to 0.
                    BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, applyTime, param, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse response) {
                            if (response.data != null) {
                                // If the response has no data, server_eid keeps its previous
                                // value; a data object without the key yields an empty string.
                                server_eid = response.data.optString("server_eid", "");
                            }
                            Log.i("LWSDK", "server_eid:" + server_eid);
                            BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, server_eid, param, new IAPICallListener() {
                                @Override
                                public void onSuccess(APIResponse response) {

                                }

                                @Override
                                public void onFail(int code, String message) {

                                }
                            });
                        }

                        @Override
                        public void onFail(int code, String message) {

                        }
                    });
                    return;
                }
                // Only the first ad is kept, and any others in the list are ignored.
                mBannerAd = ads.get(0);
                Log.i("LWSDK", "Banner 加载完成");
                if (listener != null) {
                    listener.onAdLoaded(XiaomiBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError error) {
                // Mirrors the no-fill branch, but passes on the SDK's own error code and message.
                Log.e("LWSDK", "Banner 加载失败, code:" + error.errorCode + " desc: " + error.errorMessage);
                mError=true;
                if (listener != null) {
                    listener.onError(XiaomiBannerAd.this, error.errorCode, error.errorMessage);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
                JSONObject param = new JSONObject();
                try {
                    param.put("error_code", error.errorCode);
                    param.put("error_msg", error.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, applyTime, param, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if (response.data != null) {
                            server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, server_eid, param, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {

                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
            }
        });
    }

    private long applyTime=0;
    String server_eid="";
    @Override
    public void showAd(float x, float y) {
        // This guard catches a showAd that comes before any loadAd.
        if (mBanner == null) {
            if (listener != null) {
                listener.onError(this, -2, "mBanner is null");
            } else {
                Log.e("LWSDK", "mBanner is null && listener is null");
            }
            return;
        }
        // The container moves before the loaded-ad check, so it is repositioned even when nothing
        // can be shown yet. hideAd, releaseAd and a dismiss clear it until the next loadAd.
        if (splashContainer != null) {
            splashContainer.setX(x);
            splashContainer.setY(y);
        }


        if (mBannerAd == null) {
            Log.e("LWSDK", "mBannerAd is null");
            return;
        }
        // The action listener is registered again on each call to show.
        mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                // Reset on every show, so the duration covers only the latest showing.
                mStartTime = System.currentTimeMillis()/1000;
                if (listener != null) {
                    listener.onAdShow(XiaomiBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }

            }

            @Override
            public void onAdClicked() {
                // The click is only recorded here. It is reported later as 1 or 0 in the finish
                // report, which clears it.
                mClick=true;
            }

            @Override
            public void onAdDismissed() {
                Log.i("LWSDK", "Banner 关闭, Loc: "+ loc);
                if (listener != null) {
                    listener.onAdClose(XiaomiBannerAd.this);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
                // Released here, so the game's usual hideAd after a close reports nothing more.
                releaseAd();
                // mError is checked only after releaseAd, so an ad that failed is still torn down,
                // but its success reports are skipped.
                if(mError){
                    return;
                }
                // Whole seconds, for example shown at 1000 and closed at 1030 gives 30. The same
                // value fills both duration arguments of the finish report.
                long durationSeconds = (System.currentTimeMillis()/1000 - mStartTime);
                int click = mClick?1:0;
                mClick=false;
                JSONObject param = new JSONObject();
                JSONObject expand = new JSONObject();
                // Apply result 1 marks a success and goes with an empty expand object; the finish
                // report then sends the click flag and the duration.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 1, applyTime, expand, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if (response.data != null) {
                            server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", click, durationSeconds, durationSeconds, server_eid, param, new IAPICallListener() {

                            @Override
                            public void onSuccess(APIResponse response) {
                                Log.i("LWSDK", "广告结果上报成功");
                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });

            }

            @Override
            public void onAdRenderFail(int code, String message) {
                Log.e("LWSDK", "Banner 渲染失败, code:" + code + " desc: " + message);
                // mBannerAd is not cleared here, so a later hideAd still removes the container and
                // destroys the ad, while mError keeps it from sending success reports.
                mError=true;
                if (listener != null) {
                    listener.onError(XiaomiBannerAd.this, code, message);
                } else {
                    Log.e("LWSDK", "Banner listener为空");
                }
                JSONObject param = new JSONObject();
                try {
                    param.put("error_code", code);
                    param.put("error_msg", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 0, applyTime, param, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if (response.data != null) {
                            server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        // Same failure pair as in the load callbacks, this time with the render
                        // error's code and message.
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", 1000, 0, 0, server_eid, param, new IAPICallListener() {

                            @Override
                            public void onSuccess(APIResponse response) {

                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });
            }
        });
    }




    @Override
    public void hideAd() {
        // The guard is the same as in showAd: it reports an error when loadAd has never run.
        if (mBanner == null) {
            if (listener != null) {
                listener.onError(this, -2, "mBanner is null");
            } else {
                Log.e("LWSDK", "mBanner is null && listener is null");
            }
            return;
        }
        // The view removal is posted to the UI thread, which Android requires for view changes, so
        // the teardown and the reports run after hideAd has returned.
        AdManager.getInstance().getActivity().runOnUiThread(()-> {
            // A second hide, or a hide before any ad has loaded, finds no ad and sends no reports,
            // so each loaded ad is reported at most once from here.
            if (mBannerAd != null) {
                if(splashContainer!=null){
                    AdManager.getInstance().getExpressContainer().removeView(splashContainer);
                    splashContainer=null;
                }
                mBannerAd.destroy();
                mBannerAd = null;
                if(mError){
                    return;
                }
                // The same duration, click and report sequence as the dismiss path, so a close and
                // a hide are reported in the same way.
                long durationSeconds = (System.currentTimeMillis()/1000 - mStartTime);
                int click = mClick?1:0;
                mClick=false;
                JSONObject param = new JSONObject();
                JSONObject expand = new JSONObject();
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "banner", 1, applyTime, expand, new IAPICallListener() {
                    @Override
                    public void onSuccess(APIResponse response) {
                        if (response.data != null) {
                            server_eid = response.data.optString("server_eid", "");
                        }
                        Log.i("LWSDK", "server_eid:" + server_eid);
                        BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "banner", click, durationSeconds, durationSeconds, server_eid, param, new IAPICallListener() {

                            @Override
                            public void onSuccess(APIResponse response) {
                                Log.i("LWSDK", "广告结果上报成功");
                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });

            }
        });

    }
    @Override
    public void releaseAd(){
        // Runs on the caller's thread, unlike hideAd, and sends no reports. mBanner is kept, so
        // showAd passes its guard but has nothing to show until the next loadAd.
        if (mBannerAd != null) {
            if(splashContainer!=null){
                AdManager.getInstance().getExpressContainer().removeView(splashContainer);
                splashContainer=null;
            }
            mBannerAd.destroy();
            mBannerAd = null;
        }

    }
}
