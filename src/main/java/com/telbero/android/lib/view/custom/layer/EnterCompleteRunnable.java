/*
 * Finishes the enter sequence once the content enter animation has ended: it tells the layer's web
 * view that the view appeared, then clears the layer's entering flag.
 */
package com.telbero.android.lib.view.custom.layer;

class EnterCompleteRunnable implements Runnable
{
    final EnterAnimationListener listener;

    EnterCompleteRunnable(EnterAnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.layer.webView.sendIntegerEvent("viewDidAppear", new Integer[]{1});
        listener.layer.entering = false;
    }
}
