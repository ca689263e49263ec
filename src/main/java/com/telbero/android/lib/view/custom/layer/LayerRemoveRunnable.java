/*
 * Removes the layer from its layer view's list, then removes that view from the container that
 * attach added it to.
 */
package com.telbero.android.lib.view.custom.layer;

class LayerRemoveRunnable implements Runnable {

	final AbstractLayer layer;
	
	LayerRemoveRunnable(final AbstractLayer layer){
		this.layer = layer;
	}
	
	public void run() {
		layer.layerView.removeLayer(layer);
		layer.container.removeView(layer.layerView);
	}
}
