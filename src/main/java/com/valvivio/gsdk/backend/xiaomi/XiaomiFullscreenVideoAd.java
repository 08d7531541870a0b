/*
 * Wraps the Xiaomi mediation full-screen interstitial as the SDK's full-screen video ad. It turns
 * the ad network's load and interaction callbacks into calls on the inherited listener and into
 * reports sent through BasicAPI. loadAd must come first: it builds a fresh loader, and its success
 * callback stores the ad that showAd needs, so calling showAd before a load completes only yields
 * error -2. The response to the apply-result report supplies server_eid, which each later finish
 * report for this object carries. mVideoError, mVideoClick and mVideoStartTime are shared between
 * the load and interaction callbacks, and they decide whether a close reports and what it sends.
 */
package com.valvivio.gsdk.backend.xiaomi;

import android.util.Log;

import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdModule;
import com.valvivio.gsdk.ad.FullScreenVideoAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiFullscreenVideoAd extends FullScreenVideoAd {

    /**
     * Loader rebuilt by each loadAd; showAd needs it non-null, and releaseAd destroys it and sets
     * it to null.
     */
    private MMAdFullScreenInterstitial mInterstitial = null;
    /**
     * Loaded ad handed over by the loader's success callback. It stays null until a load succeeds,
     * and only releaseAd clears it; loadAd does not.
     */
    private MMFullScreenInterstitialAd mInterstitialAd = null;

    /**
     * Epoch time in whole seconds at the latest onAdShown; onAdClosed subtracts it from the close
     * time to get the play time.
     */
    private long mVideoStartTime = 0;
    /**
     * Set on click and cleared when the next ad is shown.
     */
    private boolean mVideoClick = false;
    /**
     * Set by a load or render error and cleared by the next loadAd. Until then closes send no
     * finish report.
     */
    private boolean mVideoError = false;

    /**
     * Epoch time in whole seconds when loadAd started the request; both the success and the
     * failure apply reports send it.
     */
    private long applyTime = 0;
    /**
     * Event id taken from the apply-result response. A response without data leaves the earlier
     * value in place, and the finish reports read whatever value is here when they are sent.
     */
    private String server_eid = "";


    @Override
    public void loadAd() {

        // The previous loader gets the onDestroy that pairs its onCreate.
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
        }
        // Each load gets a new loader bound to the current activity and adId. Resetting applyTime
        // and mVideoError with it makes the reports and the close handling refer to this request.
        mInterstitial = new MMAdFullScreenInterstitial(AdManager.getInstance().getActivity(),  adId);
        applyTime = System.currentTimeMillis() / 1000;
        mVideoError = false;
        if (mInterstitial == null) {

            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }

            return;
        }

        // onCreate is called before load and is paired with the onDestroy called by the next
        // loadAd or by releaseAd.
        mInterstitial.onCreate();
        // Asks for a 1080 by 1920 portrait image in a 1920-high view, and names the activity that
        // will host the ad.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true; // 使用deeplink功能
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.setInsertActivity(AdManager.getInstance().getActivity());
        mInterstitial.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

                // Storing the ad here is what lets showAd pass its null check.
                mInterstitialAd = mmFullScreenInterstitialAd;
                //上报广告请求结果
                JSONObject extInfoJson = new JSONObject();
                // Reports a successful request with result 1 and keeps the returned server_eid for
                // the finish report on close. The listener is told below without waiting for this
                // report.
                BasicAPI.reportApplyResult(loc,"xiaomi_adnet",adId
                        ,"video",1,applyTime,extInfoJson,new IAPICallListener(){
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        if(apiResponse.data != null)
                        {
                            server_eid = apiResponse.data.optString("server_eid","");
                        }

                        Log.i("LWSDK","全屏广告server_eid:" + server_eid);
                    }

                    @Override
                    public void onFail(int code, String message) {

                    }
                });

                Log.i("LWSDK", "全屏视频加载完成");
                if (listener != null) {
                    listener.onAdLoaded(XiaomiFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                if (mmAdError.errorMessage != null) {
                    Log.e("LWSDK", "全屏视频加载失败, code:" + mmAdError.errorCode + "msg:" + mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "全屏视频加载失败, code:" + mmAdError.errorCode);
                }

                mVideoError = true;
                if (listener != null) {
                    listener.onError(XiaomiFullscreenVideoAd.this, mmAdError.errorCode, mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                // The shared AdModule map records error codes that have already been reported. If
                // this code is already marked true, the listener has still been told above, but no
                // reports are sent, so a repeated code adds nothing to the server side.
                if(AdModule.getInstance().fullScreenAdErrorList != null && AdModule.getInstance().fullScreenAdErrorList.get(mmAdError.errorCode) != null && AdModule.getInstance().fullScreenAdErrorList.get(mmAdError.errorCode))
                {
                    return;
                }

                // The code is marked before reporting, so the next load error with the same code
                // stops at the check above even if these reports fail.
                if(AdModule.getInstance().fullScreenAdErrorList != null) {
                    AdModule.getInstance().fullScreenAdErrorList.put(mmAdError.errorCode, true);
                }

                // error_code and error_msg go into the extra info of the apply report, which is
                // sent with result 0, and of the finish report sent from that report's success
                // callback.
                JSONObject extInfoJson = new JSONObject();
                try {
                    extInfoJson.put("error_code", mmAdError.errorCode);
                    extInfoJson.put("error_msg", mmAdError.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //上报广告请求结果
                BasicAPI.reportApplyResult(loc,"xiaomi_adnet",adId
                        ,"video",0,applyTime,extInfoJson,new IAPICallListener(){
                    @Override
                    public void onSuccess(APIResponse apiResponse) {
                        if(apiResponse.data != null)
                        {
                            server_eid = apiResponse.data.optString("server_eid","");
                        }

                        // The finish report is chained inside this callback so that it carries the
                        // server_eid just returned. If the apply report fails, no finish report is
                        // sent. The finish report puts 1000 in the slot a normal close fills with
                        // the click flag, and sends zero play times.
                        Log.i("LWSDK","server_eid:" + server_eid);

                        //视频播放加载失败上报广告播放
                        BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                                ,"video",1000,0.0f,0.0f,server_eid,extInfoJson,new IAPICallListener(){

                                    @Override
                                    public void onSuccess(APIResponse apiResponse) {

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
    public void showAd() {
        // Both the loader and a loaded ad must exist. Before any successful load, or after
        // releaseAd, the listener gets error -2 and nothing is shown.
        if (mInterstitial == null || mInterstitialAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        mInterstitialAd.showAd(AdManager.getInstance().getActivity());
        // The interaction callbacks attached here drive the listener events and the finish report
        // for this show.
        mInterstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {


            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "全屏视频展示, Loc: " + loc);
                // Starting the clock and clearing the click flag here makes each show measure and
                // report only its own play.
                mVideoStartTime = System.currentTimeMillis() / 1000;
                mVideoClick = false;

                if (listener != null) {
                    listener.onAdShow(XiaomiFullscreenVideoAd.this);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "全屏视频点击, Loc: " + loc);

                if(listener != null)
                {
                    listener.onAdClick(XiaomiFullscreenVideoAd.this);
                }
                else
                {
                    Log.e("LWSDK","全屏视频listener为空");
                }

                // Set after the listener call and read when the ad closes, which turns it into 1
                // or 0 in the finish report.
                mVideoClick = true;


            }

            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "全屏视频播放完成, Loc: " + loc);
                if(listener != null)
                {
                    listener.onAdComplete(XiaomiFullscreenVideoAd.this);
                }
                else
                {
                    Log.e("LWSDK","全屏视频listener为空");
                }
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "全屏视频关闭, Loc: " + loc);

                if(listener != null)
                {
                    listener.onAdClose(XiaomiFullscreenVideoAd.this);
                }
                else
                {
                    Log.e("LWSDK","全屏视频listener为空");
                }

                // Skipped after a load or render error, because those paths send their own finish
                // report with code 1000.
                if (!mVideoError) {
                    // Whole seconds from show to close. For example, shown at 500 and closed at
                    // 515 gives 15, which is sent as both play-time arguments.
                    long playTime = System.currentTimeMillis() / 1000 - mVideoStartTime; // 单位为秒
                    JSONObject extInfoJson = new JSONObject();
                    BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                            ,"video",mVideoClick?1:0,playTime,playTime,server_eid,extInfoJson,new IAPICallListener(){

                                @Override
                                public void onSuccess(APIResponse apiResponse) {
                                    Log.i("LWSDK","广告结果上报成功");
                                }

                                @Override
                                public void onFail(int code, String message) {

                                }
                            });
                }
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int errCode, String errMsg) {
                Log.e("LWSDK", "全屏视频播放失败, Loc: " + loc + " error: " + errMsg);
                // Setting the flag here stops the later onAdClosed from sending a second finish
                // report for the same ad.
                mVideoError = true;
                if (listener != null) {
                    listener.onError(XiaomiFullscreenVideoAd.this, errCode, errMsg);
                } else {
                    Log.e("LWSDK", "全屏视频listener为空");
                }

                JSONObject extInfoJson = new JSONObject();
                try {
                    extInfoJson.put("error_code", errCode);
                    extInfoJson.put("error_msg", errMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent at once with the server_eid left by the last successful apply report, error
                // details in the extra info, 1000 in the click slot and zero play times.
                BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                        ,"video",1000,0.0f,0.0f,server_eid,extInfoJson,new IAPICallListener(){

                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

            }
        });
    }

    @Override
    public void releaseAd() {
        // Only an ad that has finished loading can be released. Otherwise the listener gets error
        // -2, and the loader built by loadAd is not destroyed here.
        if (mInterstitialAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        // The ad is destroyed before its loader, and both fields are set to null, so showAd fails
        // its null check until a later load succeeds.
        mInterstitialAd.onDestroy();
        mInterstitial.onDestroy();
        mInterstitialAd = null;
        mInterstitial = null;
    }
}
