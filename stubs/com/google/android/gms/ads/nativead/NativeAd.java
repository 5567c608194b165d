// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads, play-services-ads,
// not served here). Ads are a service that is not rebuilt: no native ad is ever loaded, so no
// instance of this class is ever made; it exists for the types that name it.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void destroy();
}
