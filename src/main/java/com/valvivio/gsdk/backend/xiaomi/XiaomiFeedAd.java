/*
 * Adapts the ad SDK's native (feed) ad to the FeedAd contract, drawing it into a container inside
 * the AdManager express container. loadAd fetches nothing: it only stores the size and reports
 * loaded at once. The real fetch happens in showAd, whose success callback fills the layout
 * through createTrueAdView and registers the clickable views. hideAd removes the container and
 * reports the show's result. showAd, the SDK callbacks and hideAd share the timing fields, the
 * click flag and server_eid, so each showAd should be followed by one hideAd before the next show.
 */
package com.valvivio.gsdk.backend.xiaomi;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bcxgame.lw.gsdk_admodule.R;
import com.bumptech.glide.Glide;
import com.miui.zeus.mimo.sdk.NativeAd;
import com.miui.zeus.mimo.sdk.NativeAdData;
import com.valvivio.gsdk.LWSDK;
import com.valvivio.gsdk.ad.AdManager;
import com.valvivio.gsdk.ad.FeedAd;
import com.valvivio.gsdk.api.APIResponse;
import com.valvivio.gsdk.api.BasicAPI;
import com.valvivio.gsdk.api.IAPICallListener;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one ad slot at a time, since the container, NativeAd and report fields all
 * belong to the current show.
 */
public class XiaomiFeedAd extends FeedAd {

    private NativeAd mNativeFeed = null;  // 信息流对象
    /**
     * Whole seconds since the epoch, set when the load succeeds; 0 means there is nothing for
     * hideAd to report.
     */
    private long mStartTime = 0;  // 开始加载的时间,用于广告结果
    private boolean mClick = false;    // 广告是否被点击过
    private boolean mError = false;     // 广告是否加载错误
    /**
     * Whole seconds, set at the start of showAd and sent with both the success and the failure
     * report.
     */
    private long applyTime = 0;  // 广告开始加载的时间*用于上传广告结果
    /**
     * Overwritten by each apply-result response and then passed to the finish report chained after
     * it.
     */
    private String server_eid = "";     // 广告事件ID*用于上传广告结果
    protected String imgUrl = "";
    /**
     * Only style 0 builds a view in createTrueAdView; any other value registers clicks on a view
     * that is never added to the screen.
     */
    private int viewStyle = 0;
    private boolean isClickJump = true;
    private boolean isCloseButtonInLeft = true;
    /**
     * Read when the close-button timer fires, not when the view is built, so a later init can
     * still change its effect on a shown ad.
     */
    boolean isCloseButtonClickToWatchAd = false;
    private boolean isShowWatchAdButton = true;
    /**
     * Milliseconds passed to Timer.schedule before the chosen close button becomes visible.
     */
    private int delay = 1000;
    protected String titleDes;
    protected String iconUrl;
    protected String description;

    /**
     * Created anew by each showAd and set to null by hideAd.
     */
    public FrameLayout splashContainer;


    /**
     * Values come from the most recent successful load; imgUrl is "" when that load had no images.
     */
    public String getImgUrl() {
        return imgUrl;
    }
    public String getTitleDes() {
        return titleDes;
    }
    public String getIconUrl() {
        return iconUrl;
    }

    //这个如果为false就为手动控制广告的生命周期
    private static boolean isAutoRun = true;

    /**
     * The flag is static, so it is shared by every instance: loadAd clears it and hideAd sets it
     * back.
     */
    public static void setIsAutoRun(boolean auto)
    {
        isAutoRun = auto;
    }

    public static boolean getIsAutoRun()
    {
        return isAutoRun;
    }

    /**
     * Only stores the display options; they are read when a loaded ad's view is built, so call
     * this before showAd.
     */
    @Override
    public void init(int viewStyle, boolean isClickJump, boolean isCloseButtonInLeft, boolean isCloseButtonClickToWatchAd, boolean isShowWatchAdButton, int delay) {

        this.viewStyle = viewStyle;
        this.isClickJump = isClickJump;
        this.isCloseButtonInLeft = isCloseButtonInLeft;
        this.isCloseButtonClickToWatchAd = isCloseButtonClickToWatchAd;
        this.isShowWatchAdButton =isShowWatchAdButton;
        this.delay = delay;
    }

    /**
     * 加载
     * @param width
     * @param height
     */
    @Override
    public void loadAd(float width, float height) {
        // No request is made here, so onAdLoaded only means the size was stored; the ad itself is
        // fetched in showAd.
        isAutoRun = false;
        this.width = width;
        this.height = height;
        // With no listener the load signal is only logged, and nothing else is retried.
        if (listener != null) {
            listener.onAdLoaded(XiaomiFeedAd.this);
        } else {
            Log.e("LWSDK", "listener 为空");
        }
    }

    /**
     * 展示，这里传入的是广告容器的屏幕坐标
     * @param x
     * @param y
     */
    @Override
    public void showAd(float x, float y) {

        // Both flags are reset so that hideAd reports this show only if its own load succeeds.
        applyTime = System.currentTimeMillis() / 1000;
        mError = false;
        mStartTime = 0;
        // 1、创建广告对象
        mNativeFeed = new NativeAd();

        if (mNativeFeed == null) {
            if (listener != null) {
                listener.onError(XiaomiFeedAd.this, -2, "mNativeFeed is null");
            } else {
                Log.e("LWSDK", "mNativeFeed is null && listener is null");
            }
            return ;
        }
        // 2、创建广告容器并添加到屏幕上
        Activity activity = AdManager.getInstance().getActivity();
        // The container fills the express container. It is then shifted so its top-left sits at
        // the given screen point.
        splashContainer = new FrameLayout(activity.getApplicationContext());
        // Each call adds a new container, and the field keeps only the newest one, so hideAd
        // removes only the latest show's container.
        AdManager.getInstance().getExpressContainer().addView(splashContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The position is applied to the container inside the express container; the ad view
        // itself is later placed at 0,0 inside it.
        splashContainer.setX(x);
        splashContainer.setY(y);

        // The load is asynchronous; the container is already on screen, but it stays empty until
        // onAdLoadSuccess builds the view.
        mNativeFeed.load(adId, new NativeAd.NativeAdLoadListener() {

            @Override
            public void onAdLoadSuccess(NativeAdData nativeAdData) {
                // A nonzero value is what lets hideAd send the success report.
                mStartTime = System.currentTimeMillis() / 1000;


                titleDes = nativeAdData.getTitle();
                description = nativeAdData.getDesc();
                iconUrl = nativeAdData.getIconUrl();
                // Only the first image is used. If the list is null or empty, imgUrl is empty,
                // which makes createTrueAdView fall back to the icon.
                if (nativeAdData.getImageList() != null && nativeAdData.getImageList().size() != 0) {
                    imgUrl = nativeAdData.getImageList().get(0);
                } else {
                    imgUrl = "";
                }
                // These views are looked up here only to register them for clicks;
                // createTrueAdView finds them again inside its UI work.
                View view = View.inflate(LWSDK.getGameActivity(), R.layout.activity_native_ad_first_style, null);
                ImageView imageV = view.findViewById(R.id.image);
                ImageView imageV_click_to_watch_ad = view.findViewById(R.id.click_to_watch_ad);
                ImageView imageV_left_close_button = view.findViewById(R.id.left_close_button);
                ImageView imageV_right_close_button = view.findViewById(R.id.right_close_button);
                if (view != null) {
                    // createTrueAdView posts its work through runOnUiThread, so the registrations
                    // below may run before the view is filled and added.
                    createTrueAdView(view, x, y);
                    // The whole inflated view is registered as clickable; every click handler in
                    // this method sets mClick, which hideAd turns into the reported click value.
                    mNativeFeed.registerAdView(view, new NativeAd.NativeAdInteractionListener() {  // 注册可点击的view

                        // 广告被点击
                        @Override
                        public void onAdClick() {
                            Log.i("LWSDK", "广告被点击");
                            if (listener != null) listener.onAdClick(XiaomiFeedAd.this);
                            mClick = true;
                        }

                        // 广告曝光
                        @Override
                        public void onAdShow() {

                        }
                    });

                    // The image is registered separately, with the same click handling as the
                    // whole view.
                    mNativeFeed.registerAdView(imageV, new NativeAd.NativeAdInteractionListener() {  // 注册可点击的view

                        // 广告被点击
                        @Override
                        public void onAdClick() {
                            Log.i("LWSDK", "广告被点击");
                            if (listener != null) listener.onAdClick(XiaomiFeedAd.this);
                            mClick = true;
                        }

                        // 广告曝光
                        @Override
                        public void onAdShow() {

                        }
                    });
                    // The watch-ad button is registered even when isShowWatchAdButton hides it.
                    mNativeFeed.registerAdView(imageV_click_to_watch_ad, new NativeAd.NativeAdInteractionListener() {  // 注册可点击的view

                        // 广告被点击
                        @Override
                        public void onAdClick() {
                            Log.i("LWSDK", "广告被点击");
                            if (listener != null) listener.onAdClick(XiaomiFeedAd.this);
                            mClick = true;
                        }

                        // 广告曝光
                        @Override
                        public void onAdShow() {

                        }
                    });

                    // A close button counts as an ad click only in this mode, and only the button
                    // on the chosen side is registered; otherwise createTrueAdView gives it a
                    // hideAd listener once the delay has passed.
                    if (isCloseButtonClickToWatchAd) {
                        if (isCloseButtonInLeft) {
                            mNativeFeed.registerAdView(imageV_left_close_button, new NativeAd.NativeAdInteractionListener() {  // 注册可点击的view

                                // 广告被点击
                                @Override
                                public void onAdClick() {
                                    Log.i("LWSDK", "广告被点击");
                                    if (listener != null) listener.onAdClick(XiaomiFeedAd.this);
                                    mClick = true;
                                }

                                // 广告曝光
                                @Override
                                public void onAdShow() {

                                }
                            });
                        }else {
                            mNativeFeed.registerAdView(imageV_right_close_button, new NativeAd.NativeAdInteractionListener() {  // 注册可点击的view

                                // 广告被点击
                                @Override
                                public void onAdClick() {
                                    Log.i("LWSDK", "广告被点击");
                                    if (listener != null) listener.onAdClick(XiaomiFeedAd.this);
                                    mClick = true;
                                }

                                // 广告曝光
                                @Override
                                public void onAdShow() {

                                }
                            });
                        }


                    }
                }
                else {
                    Log.e("LWSDK", "view 为空");
                }
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                // mError stays true until the next showAd, so hideAd skips the result report.
                mError = true;   // 不再上报数据
                if (listener != null) {
                    // The listener hears about the failure before the report is sent, and the
                    // report goes out whether or not a listener exists.
                    listener.onError(XiaomiFeedAd.this, code, msg);
                } else {
                    Log.e("LWSDK", "信息流listener为空");
                }
                // *** 上报广告加载结果 ***
                JSONObject ext = new JSONObject();
                // The JSON puts are caught locally, so a failed put only leaves ext incomplete and
                // the report is still sent.
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A result of 0 marks a failed apply; the chained finish report passes 1000, 0, 0
                // in the positions where hideAd passes the click flag and the two durations.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "feed",
                        0, applyTime, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                                // If the response has no data the previous server_eid is kept; if
                                // data has no key the value becomes "".
                                if (response.data != null) server_eid = response.data.optString("server_eid", "");
                                Log.i("LWSDK", "server_eid:" + server_eid);
                                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "feed",
                                        1000, 0, 0, server_eid, ext, new IAPICallListener() {
                                            @Override
                                            public void onSuccess(APIResponse response) {
                                            }
                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                            }
                            @Override
                            public void onFail(int code, String msg) { }
                        });
            }
        });
    }
    /*
     * ** 信息流广告不会自动消失、需要手动调用，点击后也不会消失
     * 隐藏
     * 其实隐藏本质就是移除这个view
     */
    @Override
    public void hideAd() {
        if (splashContainer != null) {
            // Removing the container also removes the ad view inside it, which is how the ad is
            // hidden.
            AdManager.getInstance().getExpressContainer().removeView(splashContainer);
        }

        if (!isAutoRun) {
            // Gives control of the ad lifecycle back to automatic mode, which loadAd turned off.
            isAutoRun = true;
        }
        splashContainer = null;

        // Reports only after a successful load, once per show. diffTime is whole seconds: loaded
        // at 1000 and hidden at 1030 gives 30. It is sent as both duration values, with 1 if any
        // registered view was clicked.
        if (!mError && mStartTime > 0) {    // 已经加载成功状态
            // *** 上报广告结果 ***
            long diffTime = (System.currentTimeMillis() / 1000) - mStartTime;    // 计算时长
            // The click flag is read and then cleared, so clicks from this show are not counted
            // for the next show.
            int click = mClick ? 1 : 0;
            mClick = false;
            // Clearing the start time means a second hideAd sends nothing. With diffTime 30 and
            // one click, the finish report carries 1, 30, 30.
            mStartTime = 0;
            // An empty ext marks the success path; the failure path fills it with error_code and
            // error_msg.
            JSONObject ext = new JSONObject();

            // A result of 1 marks a shown ad; click and diffTime were captured as locals, so the
            // callback still uses this show's values after the fields are reset.
            BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "feed",
                    1, applyTime, ext, new IAPICallListener() {
                        @Override
                        public void onSuccess(APIResponse response) {
                            // Same rule as the failure path: server_eid is unchanged if the
                            // response has no data.
                            if (response.data != null) server_eid = response.data.optString("server_eid", "");
                            Log.i("LWSDK", "server_eid:" + server_eid);
                            BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "feed",
                                    click, diffTime, diffTime, server_eid, ext, new IAPICallListener() {
                                        @Override
                                        public void onSuccess(APIResponse response) {
                                            Log.i("LWSDK", "广告结果上报成功");
                                        }
                                        @Override
                                        public void onFail(int code, String msg) {
                                        }
                                    });
                        }
                        @Override
                        public void onFail(int code, String msg) { }
                    });
        }

    }

    @Override
    public void releaseAd() {
        // Destroys only the NativeAd from the most recent showAd or autoLoad; the container and
        // fields are left untouched, and only hideAd removes the view.
        if (mNativeFeed != null) {
            mNativeFeed.destroy();
        }
    }

    @Override
    public void autoLoad() {

        // Replaces mNativeFeed, so an ad created by an earlier showAd is no longer referenced
        // here.
        mNativeFeed = new NativeAd();

        if (mNativeFeed == null) {
            if (listener != null) {
                listener.onError(XiaomiFeedAd.this, -2, "mNativeFeed is null");
            } else {
                Log.e("LWSDK", "mNativeFeed is null && listener is null");
            }
            return ;
        }
        // The success callback is empty, so a successful load here keeps no ad data and sends no
        // report; only failures are acted on.
        mNativeFeed.load(adId, new NativeAd.NativeAdLoadListener() {
            @Override
            public void onAdLoadSuccess(NativeAdData nativeAdData) {

            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                // Like the show path, this flag blocks the success report in hideAd until the next
                // showAd resets it.
                mError = true;   // 不再上报数据
                if (listener != null) {
                    listener.onError(XiaomiFeedAd.this, code, msg);
                } else {
                    Log.e("LWSDK", "TopOn信息流listener为空");
                }
                // *** 上报广告加载结果 ***
                JSONObject ext = new JSONObject();
                try {
                    ext.put("error_code", code);
                    ext.put("error_msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The report uses whatever applyTime the last showAd set, or 0 if showAd has never
                // run.
                BasicAPI.reportApplyResult(loc, "xiaomi_adnet", adId, "feed",
                        0, applyTime, ext, new IAPICallListener() {
                            @Override
                            public void onSuccess(APIResponse response) {
                                if (response.data != null) server_eid = response.data.optString("server_eid", "");
                                Log.i("LWSDK", "server_eid:" + server_eid);
                                BasicAPI.reportFinishAdVideo(loc, "xiaomi_adnet", adId, "feed",
                                        1000, 0, 0, server_eid, ext, new IAPICallListener() {
                                            @Override
                                            public void onSuccess(APIResponse response) {
                                            }
                                            @Override
                                            public void onFail(int code, String msg) {

                                            }
                                        });
                            }
                            @Override
                            public void onFail(int code, String msg) { }
                        });

            }
        });
    }

    /**
     * Fills and attaches the inflated layout for style 0, with every view change done through
     * runOnUiThread; other styles do nothing here.
     */
    public void createTrueAdView(View view, float x, float y) {

        //第一种样式
        if (viewStyle == 0) {
            // The show's own container: hideAd may clear the field before the posted work runs.
            FrameLayout container = splashContainer;

            // When the caller is already on the UI thread, runOnUiThread runs the action at once,
            // so the nested posts below then run inline and in order.
            LWSDK.getGameActivity().runOnUiThread(() -> {

                // The background layout is looked up here to be given an empty click listener
                // below.
                RelativeLayout topRelativeLayout = view.findViewById(R.id.native_ad_background);
                TextView textView = view.findViewById(R.id.desc);

                textView.setText(description);

                ImageView imageV = view.findViewById(R.id.image);
                ImageView imageV_click_to_watch_ad = view.findViewById(R.id.click_to_watch_ad);
                ImageView imageV_left_close_button = view.findViewById(R.id.left_close_button);
                ImageView imageV_right_close_button = view.findViewById(R.id.right_close_button);

                // The empty listener makes the background clickable, so taps on it are consumed
                // here instead of passing through to views beneath.
                topRelativeLayout.setOnClickListener(v -> {});
                LWSDK.getGameActivity().runOnUiThread(() -> {
                    // imgUrl is never null after a successful load, because the callback sets it
                    // to "" when the image list is empty; in that case the icon is loaded instead.
                    if (!imgUrl.isEmpty()) {
                        Glide.with(LWSDK.getGameActivity()).load(imgUrl).into(imageV);
                    }else {
                        Glide.with(LWSDK.getGameActivity()).load(iconUrl).into(imageV);
                    }

                });

                // A new Timer is created per call and cancelled by its task. The task runs on the
                // timer thread, so the visibility change is posted back to the UI thread.
                Timer timer = new Timer();
                // Only one close button is ever shown, chosen by isCloseButtonInLeft, and it stays
                // hidden for delay milliseconds, 1000 by default.
                if (isCloseButtonInLeft) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Cancelling inside the task stops this one-shot Timer's thread after
                            // its single run.
                            timer.cancel();
                            LWSDK.getGameActivity().runOnUiThread(() -> {
                                imageV_left_close_button.setVisibility(View.VISIBLE);
                                if (!isCloseButtonClickToWatchAd){
                                    // Without the watch-ad mode, a click on the close button calls
                                    // hideAd, which removes the container and sends the result
                                    // report.
                                    imageV_left_close_button.setOnClickListener(v -> {hideAd();});
                                }
                            });

                        }
                    }, delay);

                }else {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            LWSDK.getGameActivity().runOnUiThread(() -> {
                                imageV_right_close_button.setVisibility(View.VISIBLE);
                                if (!isCloseButtonClickToWatchAd) {
                                    // Mirrors the left-side branch: the button appears after the
                                    // delay and closes the ad unless clicking it counts as an ad
                                    // click.
                                    imageV_right_close_button.setOnClickListener(v -> {hideAd();});
                                }
                            });

                        }
                    }, this.delay);

                }

                // Only visibility changes here; the button stays registered as clickable either
                // way.
                if (isShowWatchAdButton) {
                    imageV_click_to_watch_ad.setVisibility(View.VISIBLE);
                }else {
                    imageV_click_to_watch_ad.setVisibility(View.GONE);
                }

                LWSDK.getGameActivity().runOnUiThread(() -> {

                    // The view sits at 0,0 inside the container, which already carries the x,y
                    // offset. Hidden before its load answered, the show has no container.
                    if (container != null) container.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    // The offset is reset to zero because the container already carries the x,y
                    // position given to showAd.
                    view.setX(0.0F);
                    view.setY(0.0F);
                });

            });

        }
    }

}
