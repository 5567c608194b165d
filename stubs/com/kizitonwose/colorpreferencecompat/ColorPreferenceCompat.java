// Stand-in for com.kizitonwose.colorpreferencecompat.ColorPreferenceCompat (kizitonwose's
// colorpreference "support" library, not served by Maven Central): a preference that offers the
// colours of its app:colorChoices array in a dialog and stores the picked colour (an int) after
// the change listener accepts it.
package com.kizitonwose.colorpreferencecompat;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import java.util.Locale;

public class ColorPreferenceCompat extends Preference {

    private int[] colorChoices = new int[0];

    public ColorPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("colorChoices".equals(attrs.getAttributeName(i))) {
                colorChoices = context.getResources().getIntArray(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    /** Stores the colour when the change listener accepts it. */
    public void setValue(int color) {
        if (callChangeListener(color)) {
            persistInt(color);
            notifyChanged();
        }
    }

    @Override
    protected void onClick() {
        CharSequence[] items = new CharSequence[colorChoices.length];
        for (int i = 0; i < colorChoices.length; i++) {
            // Each choice shows as hex text without alpha, so 0xFFFF0000 reads "#FF0000"; the real
            // dialog shows colour swatches.
            items[i] = String.format(Locale.ROOT, "#%06X", colorChoices[i] & 0xFFFFFF);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setItems(items, (dialog, which) -> setValue(colorChoices[which]))
                .show();
    }
}
