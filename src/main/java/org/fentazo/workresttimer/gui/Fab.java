/*
 * Floating action button whose show and hide set the visibility directly instead of using the base
 * class behaviour. show goes through makeVisible.
 */
package org.fentazo.workresttimer.gui;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class Fab extends FloatingActionButton {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void makeVisible(final float fromX, final float fromY){
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        // INVISIBLE keeps the button's layout space, unlike GONE.
        this.setVisibility(INVISIBLE);
    }

    @Override
    public void show() {
        makeVisible(0,0);
    }
}
