/* Stand-in for the AdMob initialization status (ad services are not rebuilt here). */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
