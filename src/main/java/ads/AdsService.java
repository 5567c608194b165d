/*
 * Holds one process-wide ads state: whether ads are on, whether they are personalised, and the
 * current native ad. getInstance creates the single instance lazily under the class lock. Every
 * alias delegates to those same fields, and destroy releases the ad and clears it, so each loaded
 * check then reports false.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * The app's single source of native ads. Ads are a service that is not rebuilt here: the ads SDK
 * stand-in never loads an ad, so no native ad is ever ready and the lists show no ad rows.
 * Callers use several spellings for the same members (get/getInstance, isEnabled/isAdsEnabled,
 * isNativeAdLoaded/isNativeAdReady/isLoaded); each one is here.
 */
public class AdsService {

    private static AdsService instance;

    private boolean enabled = true;
    private boolean personalized = false;
    private NativeAd nativeAd;

    private AdsService() {
    }

    /**
     * Synchronized so that two threads calling at once still get the same instance; the context is
     * not stored.
     */
    public static synchronized AdsService getInstance(Context context) {
        if (instance == null) {
            instance = new AdsService();
        }
        return instance;
    }

    public static AdsService get(Context context) {
        return getInstance(context);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAdsEnabled() {
        return isEnabled();
    }

    public boolean isNativeAdLoaded() {
        return nativeAd != null;
    }

    public boolean isNativeAdReady() {
        return isNativeAdLoaded();
    }

    public boolean isLoaded() {
        return isNativeAdLoaded();
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public void setPersonalized(boolean personalized) {
        this.personalized = personalized;
    }

    /** Drops the current ad and asks for a new one, which the ads stand-in never delivers. */
    public void reload() {
        destroy();
    }

    /**
     * Calling it again does nothing, because the ad is set to null after it is destroyed.
     */
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
