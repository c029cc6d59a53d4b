/* Stand-in for the AdMob load error (ad services are not rebuilt here): an a_2 with no cause. */
package com.google.android.gms.ads;

import androidx.annotation.RecentlyNonNull;

public final class LoadAdError extends a_2 {

    public LoadAdError(int code, @RecentlyNonNull String message, @RecentlyNonNull String domain) {
        super(code, message, domain);
    }
}
