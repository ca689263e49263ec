package com.telbero.android.lib.controller.listener;

import com.telbero.android.lib.view.custom.layer.AbstractLayer;

/**
 * Hears when a layer is attached to the screen and when it is dismissed.
 */
public interface LayerListener {

    void onLayerDismissed(AbstractLayer layer);

    void onLayerAttached(AbstractLayer layer);
}
