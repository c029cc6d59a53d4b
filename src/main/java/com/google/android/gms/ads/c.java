package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

public abstract class c {
    /**
     * E and n default to no-ops. Subclasses must implement k, m, p and q.
     */
    public void E() {

    }

    public abstract void k();

    public abstract void m(@RecentlyNonNull l error);

    public void n() {
    }

    public abstract void p();

    public abstract void q();

}
