/*
 * Stand-in for the Unity Ads SDK (ad services are not rebuilt here). initialize keeps the listener
 * and the application context; no video is ever ready, so the app takes its no-ad paths, and a
 * show tells the listeners that nothing could be shown.
 */
package com.unity3d.ads;

import android.app.Activity;

import com.unity3d.services.core.properties.ClientProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final List<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        ClientProperties.setApplicationContext(activity.getApplicationContext());
        addListener(listener);
    }

    public static void addListener(IUnityAdsListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static boolean isReady(String placementId) {
        return false;
    }

    public static void show(Activity activity, String placementId) {
        for (IUnityAdsListener listener : listeners) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "No ad is ready for " + placementId);
        }
    }
}
