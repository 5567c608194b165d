/*
 * Category-list row of view type 1, holding a loaded NativeAd.
 */
package ui.category.model

import com.google.android.gms.ads.nativead.NativeAd

class AdItem(val nativeAd: NativeAd) : ListItem(1)
