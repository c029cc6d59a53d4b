/*
 * Stand-in for the AdMob SDK's internal response of one ad adapter (ad services are not rebuilt
 * here), with the fields that com.google.android.gms.ads.i reads: the adapter's name (b), its
 * latency in milliseconds (c_3), its credentials (e) and its error, if any (d).
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class k53 {

    public final String b;
    public final long c_3;
    public final Map<String, Object> e;
    public final u43 d;

    public k53(String adapter, long latencyMillis, Map<String, Object> credentials, u43 error) {
        this.b = adapter;
        this.c_3 = latencyMillis;
        this.e = credentials;
        this.d = error;
    }
}
