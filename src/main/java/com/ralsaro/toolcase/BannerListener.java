/*
 * Receives Unity Ads banner events and forwards only load failures to an optional callback.
 * Loaded, click and left-application events do nothing.
 */
package com.ralsaro.toolcase;

import android.app.Activity;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;

public class BannerListener implements BannerView.IListener {

    public interface BannerCallback {
        void onFailed();
    }

    private Activity activity;
    private BannerCallback callback;

    public BannerListener(Activity parent, BannerCallback c) {
        activity = parent;
        callback = c;
    }

    @Override
    public void onBannerLoaded(BannerView bannerAdView) {
    }

    @Override
    public void onBannerClick(BannerView bannerAdView) {

    }
    @Override
    public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {

        // With no callback, failures are dropped silently.
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public void onBannerLeftApplication(BannerView bannerAdView) {

    }
}
