/* Stand-in for the AdMob load error (ad services are not rebuilt here): an AdError with no cause. */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        super(code, message, domain);
    }
}
