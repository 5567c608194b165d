// Stand-in for com.google.android.gms.ads.initialization.OnInitializationCompleteListener (see
// MobileAds).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
