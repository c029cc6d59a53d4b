/* Stand-in for the Unity Ads banner error (ad services are not rebuilt here). */
package com.unity3d.services.banners;

public final class BannerErrorInfo {

    public final String errorMessage;

    public BannerErrorInfo(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
