package listitem;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A list row showing a native ad.
 */
public class AdItem implements ListItem {

    private final NativeAd nativeAd;

    public AdItem(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public int getViewType() {
        return TYPE_AD;
    }
}
