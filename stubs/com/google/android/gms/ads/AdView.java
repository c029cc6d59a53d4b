/*
 * Stand-in for the AdMob banner view (ad services are not rebuilt here). No ad can be had, so each
 * load ends in onAdFailedToLoad, posted to the main thread so that a listener set right after
 * loadAd gets it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_NO_FILL,
                        "No ad can be had here.", "com.google.android.gms.ads"));
            }
        });
    }
}
