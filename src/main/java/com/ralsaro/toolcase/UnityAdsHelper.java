/*
 * Shows the Unity Ads "video" placement and hands its finish state to a callback. showAd stores
 * the callback before showing the ad, and onUnityAdsFinish calls it later. The other listener
 * events only log or show toasts, and toasts appear only when debugMode is true. A single field
 * holds the callback, so a newer showAd replaces it, and it is not cleared after it runs.
 */
package com.ralsaro.toolcase;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.core.properties.ClientProperties;

public class UnityAdsHelper implements IUnityAdsListener {

    public static boolean debugMode = false;
    private AdCallback pendingCallback;

    public interface AdCallback {
        void onFinished(UnityAds.FinishState state);
    }

    private Activity activity;

    public UnityAdsHelper(Activity parent) {
        activity = parent;
    }

    private void showDebugToast(String testType, String text) {
        if (debugMode) {
            // The toast uses the application context from ClientProperties rather than the stored
            // activity.
            Toast.makeText(ClientProperties.getApplicationContext(), testType + ": " + text, Toast.LENGTH_SHORT).show();
        }
    }

    public void showAd(AdCallback callback) {
        pendingCallback = callback;
        UnityAds.show(activity, "video");
    }

    @Override
    public void onUnityAdsReady(String zoneId) {
        // "MainBanner" produces one toast, from the call after the switch; any other zone produces
        // two.
        switch (zoneId) {
            case "MainBanner": {

                break;
            }
            default: {
                showDebugToast("onUnityAdsReady", zoneId);
            }

        }
        showDebugToast("onUnityAdsReady", zoneId);
    }

    @Override
    public void onUnityAdsStart(String zoneId) {

    }

    @Override
    public void onUnityAdsFinish(String zoneId, UnityAds.FinishState result) {
        if (pendingCallback != null) {
            try {
                // Exceptions thrown by the callback are swallowed.
                pendingCallback.onFinished(result);
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
        Log.d("Unity", "onUnityAdsError");
        showDebugToast("onUnityAdsError", message);
    }
}
