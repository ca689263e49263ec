/*
 * Completes a layer's exit after its animation. It sends the disappear event if a web view exists,
 * dismisses the layer, and only then clears the exiting flag.
 */
package com.telbero.android.lib.view.custom.layer;

class ExitCompleteRunnable implements Runnable
{
    final ExitAnimationListener listener;

    ExitCompleteRunnable(ExitAnimationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if(listener.layer.webView != null)
          listener.layer.webView.sendIntegerEvent("viewDidDisappear", new Integer[]{1});
        listener.layer.dismiss();
        listener.layer.exiting = false;
    }
}
