/*
 * Stand-in for the AdMob SDK's internal response of one ad adapter (ad services are not rebuilt
 * here), with the fields that com.google.android.gms.ads.AdapterResponseInfo reads: the adapter's
 * name, its latency in milliseconds, its credentials and its error, if any.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class InternalAdapterResponse {

    public final String adapterClassName;
    public final long latencyMillis;
    public final Map<String, Object> credentials;
    public final InternalAdError adError;

    public InternalAdapterResponse(String adapter, long latencyMillis, Map<String, Object> credentials, InternalAdError error) {
        this.adapterClassName = adapter;
        this.latencyMillis = latencyMillis;
        this.credentials = credentials;
        this.adError = error;
    }
}
