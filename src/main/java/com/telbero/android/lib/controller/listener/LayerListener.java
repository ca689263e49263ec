package com.telbero.android.lib.controller.listener;

import com.telbero.android.lib.view.custom.layer.AbstractLayer;

/**
 * Receives layers being added or removed.
 */
public interface LayerListener {

    void addLayer(AbstractLayer layer);

    void removeLayer(AbstractLayer layer);
}
