/*
 * Detaches the fragment's reused root layout from its previous parent; onCreateView() runs it
 * through runOnUiThread before returning that layout again.
 */
package com.telbero.android.lib.view;

import android.util.Log;
import android.view.ViewGroup;

class RemoveViewRunnable implements Runnable {

    final MarginAwareFragment fragment;

    RemoveViewRunnable(MarginAwareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // View may be already attached to another view on recreate..
        ViewGroup viewGroup = (ViewGroup) fragment.rootLayout.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(fragment.rootLayout);
        } else {
            // No parent means nothing to detach, so this is only logged.
            Log.i(fragment.logTag, "call onCreateView/viewGroupIsNull: " + fragment.toString());
        }
    }
}
