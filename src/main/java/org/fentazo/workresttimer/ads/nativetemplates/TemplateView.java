package org.fentazo.workresttimer.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import app.theme.ItemStyle;

/**
 * The card that shows a native ad in a list, styled with an {@link ItemStyle}.
 */
public class TemplateView extends FrameLayout {

    private ItemStyle styles;
    private NativeAd nativeAd;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(ItemStyle styles) {
        this.styles = styles;
        if (styles.getBackground() != null) {
            setBackground(styles.getBackground());
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
