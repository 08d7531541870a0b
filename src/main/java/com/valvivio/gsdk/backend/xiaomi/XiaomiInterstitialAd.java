/*
 * Wraps the Xiaomi mediation full-screen interstitial as the SDK's interaction ad. It forwards the
 * ad network's load and interaction callbacks to the inherited listener and sends reports through
 * BasicAPI under the "interstitial" type. loadAd builds a fresh loader and requests an ad, whose
 * success callback stores the object that showAd needs. showAd then attaches callbacks that track
 * show time, clicks and errors in fields shared with the load path. On a normal close the finish
 * report is scheduled on a Timer one second later rather than sent at once, and video completion
 * and skip events are ignored.
 */
package com.valvivio.gsdk.backend.xiaomi;

import android.util.Log;

import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.AdModule;
import com.valvivio.gsdk.ad.InteractionAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiInterstitialAd extends InteractionAd{

    /**
     * Loader rebuilt by each loadAd; showAd needs it non-null, and releaseAd destroys it and sets
     * it to null.
     */
    private MMAdFullScreenInterstitial mInterstitial = null;
    /**
     * Loaded ad set only by the loader's success callback and cleared only by releaseAd. While it
     * is null, showAd and releaseAd report error -2.
     */
    private MMFullScreenInterstitialAd mInterstitialAd = null;

    /**
     * Epoch time in whole seconds at the latest onAdShown, used to work out the play time when the
     * ad closes.
     */
    private long mVideoStartTime = 0;
    /**
     * Set on click and cleared when the next ad is shown.
     */
    private boolean mVideoClick = false;
    /**
     * Set by a load or render error and cleared by the next loadAd. Until then closes schedule no
     * finish report.
     */
    private boolean mVideoError = false;
    /**
     * Epoch time in whole seconds when loadAd started, sent with the apply report whether the load
     * succeeds or fails.
     */
    private long applyTime = 0;
    /**
     * Event id from the apply-result response. The delayed finish report reads this field when its
     * timer task runs, not when the ad closes.
     */
    private String server_eid = "";

    @Override
    public void loadAd(float width, float height) {

        // The previous loader gets the onDestroy that pairs its onCreate.
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
        }
        // A new loader for every request. applyTime and mVideoError are reset alongside it so that
        // later reports and close handling belong to this load.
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

        // onCreate comes before load and is balanced by onDestroy on the next loadAd or in
        // releaseAd.
        mInterstitial.onCreate();
        // Requests a 1080 by 1920 portrait creative in a 1920-high view and sets the activity that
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
                // Keeping the delivered ad here is the only thing that makes showAd and releaseAd
                // proceed past their null checks.
                mInterstitialAd = mmFullScreenInterstitialAd;

                //上报广告请求结果
                JSONObject extInfoJson = new JSONObject();

                // Result 1 marks a successful request. The returned server_eid is saved for the
                // finish report, and the listener is told below without waiting for this report.
                BasicAPI.reportApplyResult(loc,"xiaomi_adnet",adId
                        ,"interstitial",1,applyTime,extInfoJson,new IAPICallListener(){
                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                                if(apiResponse.data != null)
                                {
                                    server_eid = apiResponse.data.optString("server_eid","");
                                }

                                Log.i("LWSDK","插屏广告server_eid:" + server_eid);
                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });

                Log.i("LWSDK", "插屏广告加载完成");
                if (listener != null) {
                    listener.onAdLoaded(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError mmAdError) {
                if (mmAdError.errorMessage != null) {
                    Log.e("LWSDK", "插屏广告加载失败, code:" + mmAdError.errorCode + "msg:" + mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "插屏广告加载失败, code:" + mmAdError.errorCode);
                }

                // Marks the request as failed, so a close before the next loadAd schedules no
                // finish report.
                mVideoError = true;
                if (listener != null) {
                    listener.onError(XiaomiInterstitialAd.this, mmAdError.errorCode, mmAdError.errorMessage);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }

                // When the shared AdModule map already holds true for this error code, the
                // callback stops after notifying the listener and sends neither report. Each code
                // is therefore reported once while its entry stays true.
                if(AdModule.getInstance().fullScreenAdErrorList != null && AdModule.getInstance().fullScreenAdErrorList.get(mmAdError.errorCode) != null && AdModule.getInstance().fullScreenAdErrorList.get(mmAdError.errorCode))
                {
                    return;
                }

                // The code is recorded before sending, so a repeat of it is suppressed even if the
                // reports below fail.
                if(AdModule.getInstance().fullScreenAdErrorList != null) {
                    AdModule.getInstance().fullScreenAdErrorList.put(mmAdError.errorCode, true);
                }

                // The error code and message travel in the extra info of the failure apply report,
                // which is sent with result 0, and of the finish report chained to it.
                JSONObject extInfoJson = new JSONObject();
                try {
                    extInfoJson.put("error_code", mmAdError.errorCode);
                    extInfoJson.put("error_msg", mmAdError.errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //上报广告请求结果
                BasicAPI.reportApplyResult(loc,"xiaomi_adnet",adId
                        ,"interstitial",0,applyTime,extInfoJson,new IAPICallListener(){
                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                                if(apiResponse.data != null)
                                {
                                    server_eid = apiResponse.data.optString("server_eid","");
                                }

                                // The finish report is sent only from this success callback, so it
                                // uses the server_eid this response just set. It puts 1000 in the
                                // click slot and sends zero play times, and it is not sent if the
                                // apply report fails.
                                Log.i("LWSDK","server_eid:" + server_eid);

                                //视频播放加载失败上报广告播放
                                BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                                        ,"interstitial",1000,0.0f,0.0f,server_eid,extInfoJson,new IAPICallListener(){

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
        // Needs both a loader and a loaded ad; otherwise the listener gets error -2 and nothing is
        // shown.
        if (mInterstitial == null || mInterstitialAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        // The ad is shown and then given the interaction callbacks below, which drive the listener
        // events and the finish report.
        mInterstitialAd.showAd(AdManager.getInstance().getActivity());
        mInterstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {


            @Override
            public void onAdShown(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "插屏广告展示, Loc: " + loc);
                // Resetting the start time and click flag on each show keeps a later play's report
                // from inheriting an earlier one's values.
                mVideoStartTime = System.currentTimeMillis() / 1000;
                mVideoClick = false;

                if (listener != null) {
                    listener.onAdShow(XiaomiInterstitialAd.this);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }
            }

            @Override
            public void onAdClicked(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "插屏广告点击, Loc: " + loc);

                if(listener != null)
                {
                    listener.onAdClick(XiaomiInterstitialAd.this);
                }
                else
                {
                    Log.e("LWSDK","插屏广告listener为空");
                }

                // Set after notifying the listener; the delayed close report reads it, so it
                // becomes 1 or 0 there.
                mVideoClick = true;
            }

            @Override
            public void onAdClosed(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {
                Log.i("LWSDK", "插屏广告关闭, Loc: " + loc);

                if(listener != null)
                {
                    listener.onAdClose(XiaomiInterstitialAd.this);
                }
                else
                {
                    Log.e("LWSDK","插屏广告listener为空");
                }

                // A load or render error suppresses this report, because those paths already send
                // a finish report with code 1000.
                if (!mVideoError) {
                    // Shown at 100 s and closed at 130 s gives a play time of 30.
                    long playTime = System.currentTimeMillis() / 1000 - mVideoStartTime; // 单位为秒
                    // Report the result one second after closing
                    Timer timer = new Timer();
                    // playTime is fixed at close and captured by the task, while server_eid, like
                    // mVideoClick, is read from its field when the task runs. Each close creates
                    // its own Timer.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's own thread one second after close, and
                            // cancels it. mVideoClick is read here, so a click landing within that
                            // second still counts.
                            timer.cancel();
                            JSONObject extInfoJson = new JSONObject();
                            Log.i("LWSDK","mVideoClick:" + mVideoClick);

                            // A normal close puts the click flag, 1 or 0, in the slot that the
                            // failure reports fill with 1000, and sends playTime as both play-time
                            // arguments.
                            BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                                    ,"interstitial",mVideoClick?1:0,playTime,playTime,server_eid,extInfoJson,new IAPICallListener(){

                                        @Override
                                        public void onSuccess(APIResponse apiResponse) {
                                            Log.i("LWSDK","广告结果上报成功");
                                        }

                                        @Override
                                        public void onFail(int code, String message) {

                                        }
                                    });
                        }
                    },1000);
                }
            }

            @Override
            public void onAdRenderFail(MMFullScreenInterstitialAd mmFullScreenInterstitialAd, int errCode, String errMsg) {
                Log.e("LWSDK", "插屏广告播放失败, Loc: " + loc + " error: " + errMsg);
                // Setting mVideoError keeps the close that may follow from scheduling a second
                // finish report for this ad.
                mVideoError = true;
                if (listener != null) {
                    listener.onError(XiaomiInterstitialAd.this, errCode, errMsg);
                } else {
                    Log.e("LWSDK", "插屏广告listener为空");
                }

                JSONObject extInfoJson = new JSONObject();
                try {
                    extInfoJson.put("error_code", errCode);
                    extInfoJson.put("error_msg", errMsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sent immediately, with the error details in the extra info and the server_eid
                // left by the last successful apply report.
                BasicAPI.reportFinishAdVideo(loc,"xiaomi_adnet",adId
                        ,"interstitial",1000,0.0f,0.0f,server_eid,extInfoJson,new IAPICallListener(){

                            @Override
                            public void onSuccess(APIResponse apiResponse) {
                            }

                            @Override
                            public void onFail(int code, String message) {

                            }
                        });
            }

            // Completion is not forwarded, so this class never calls onAdComplete on its listener.
            @Override
            public void onAdVideoComplete(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

            }

            @Override
            public void onAdVideoSkipped(MMFullScreenInterstitialAd mmFullScreenInterstitialAd) {

            }
        });
    }

    @Override
    public void releaseAd() {
        // Releasing needs a loaded ad. Without one the listener gets error -2, and the loader
        // created by loadAd is left alive.
        if (mInterstitialAd == null) {
            if (listener != null) {
                listener.onError(this, -2, "mInterstitial is null");
            } else {
                Log.e("LWSDK", "mInterstitial is null && listener is null");
            }
            return;
        }

        // The ad is destroyed before its loader, and both fields are set to null, so showAd and
        // releaseAd report -2 until another load succeeds.
        mInterstitialAd.onDestroy();
        mInterstitial.onDestroy();
        mInterstitialAd = null;
        mInterstitial = null;
    }
}
