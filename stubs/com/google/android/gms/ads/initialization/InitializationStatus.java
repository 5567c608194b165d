// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (see MobileAds):
// no adapter reports a status.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
