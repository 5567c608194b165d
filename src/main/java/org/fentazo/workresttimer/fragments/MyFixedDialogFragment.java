/*
 * DialogFragment whose show catches an IllegalStateException from the fragment manager and logs
 * it. When that happens the dialog is simply not shown, and the exception does not reach the
 * caller.
 */
package org.fentazo.workresttimer.fragments;

import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class MyFixedDialogFragment extends DialogFragment {

    /** Shows the dialog, logging an IllegalStateException instead of throwing it. */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e("DialogFragment", "IllegalStateException bug", e);
        }
    }
}
