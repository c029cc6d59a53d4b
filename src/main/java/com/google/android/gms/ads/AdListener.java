package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

public abstract class AdListener {
    /**
     * E and n default to no-ops. Subclasses must implement k, onAdFailedToLoad, p and q.
     */
    public void E() {

    }

    public abstract void k();

    public abstract void onAdFailedToLoad(@RecentlyNonNull LoadAdError error);

    public void n() {
    }

    public abstract void p();

    public abstract void q();

}
