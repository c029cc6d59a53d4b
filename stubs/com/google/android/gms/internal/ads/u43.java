/*
 * Stand-in for the AdMob SDK's internal ad error (ad services are not rebuilt here), made as
 * a_2.d() makes it; a() gives the a_2 back, cause included.
 */
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.a_2;

public final class u43 {

    private final int code;
    private final String message;
    private final String domain;
    private final u43 cause;
    private final Object extra;

    public u43(int code, String message, String domain, u43 cause, Object extra) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.extra = extra;
    }

    public a_2 a() {
        return new a_2(code, message, domain, cause == null ? null : cause.a());
    }
}
