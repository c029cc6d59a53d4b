/*
 * Stand-in for the AdMob SDK's internal ad error (ad services are not rebuilt here), made as
 * AdError.toInternalError() makes it; toAdError() gives the AdError back, cause included.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.AdError;

public final class InternalAdError {

    private final int code;
    private final String message;
    private final String domain;
    private final InternalAdError cause;
    private final Object extra;

    public InternalAdError(int code, String message, String domain, InternalAdError cause, Object extra) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.extra = extra;
    }

    public AdError toAdError() {
        return new AdError(code, message, domain, cause == null ? null : cause.toAdError());
    }
}
