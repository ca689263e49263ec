package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.controller.listener.LayerListener;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;
import com.telbero.android.lib.view.custom.layer.AbstractLayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Class LayerManager<br />
 * <br />
 * This class manages the open layers.
 *
 */
public class LayerManager implements HtmlPatterns, LayerListener {


    // singleton
    private static LayerManager instance = null;

    // members
    private String tag = this.getClass().getSimpleName();

    /**
     * A list of {@link AbstractLayer}s.
     */
    private Queue<AbstractLayer> layerQueue = new LinkedList<AbstractLayer>();
    /**
     * Indicated whether a {@link AbstractLayer} is currently shown or not.
     */
    private boolean layerShowing = false;
    /**
     * A map of {@link SGWebView} by source
     */
    private HashMap<String, SGWebView> webViewsBySource;

    /**
     * Returns singleton instance of the {@link LayerManager}.
     *
     * @return the singleton instance
     */
    public static synchronized LayerManager getInstance() {
        if (LayerManager.instance == null) {
            LayerManager.instance = new LayerManager();
        }
        return LayerManager.instance;
    }

    /**
     * This methods caches a {@link SGWebView} by it's specified src.
     *
     * @param webView the view which needs to be cached
     * @param source  the source location of the view which needs to be cached
     */
    private void cacheWebView(SGWebView webView, String source) {

        // The first view cached for a source is kept. Later ones for the same source are ignored.
        if (!webViewsBySource.containsKey(source)) {
            webViewsBySource.put(source, webView);
        }
    }

    /**
     * Constructor.
     */
    private LayerManager() {

        webViewsBySource = new HashMap<String, SGWebView>();
    }

    /**
     * Checks if there are {@link AbstractLayer}s for display and sets the next one
     * to be shown.
     */
    private synchronized void showNextLayer() {

        AbstractLayer layer;

        // Only one queued layer is shown at a time. The head stays in the queue while showing, and
        // it is removed in onLayerDismissed.
        if ((layerQueue == null) || layerShowing) {
            Log.v(tag, "checkShowLayer => do nothing.");
        } else {
            if (!isQueueEmpty()) {

                // show next layer
                layer = this.layerQueue.peek();

                if (layer != null) {

                    Log.v(tag, "checkShowLayer => init layer: " + layer.toString());
                    this.layerShowing = true;
                    // show next layer
                    layer.attach();
                }

            }
        }

    }

    /**
     * Returns an existing or a new {@link SGWebView} for the given <code>String</code> content.
     * <br />
     *
     * @param source the content of the required {@link android.webkit.WebView}.
     * @return an existing or a new {@link android.webkit.WebView}
     */
    public SGWebView getWebViewBySource(String source) {

        SGWebView webView = null;

        if (source != null) {
            webView = webViewsBySource.get(source);
            if (webView == null) {
                Log.v(tag, "createNewSGWebView with src: " + source);
                // Created views are cached under their source, so the same source string reuses
                // one web view until clearWebViews runs.
                webView = WebViewRegistry.getInstance().createWebView("notification", null, source);
                cacheWebView(webView, source);
            }
            Log.v(tag, "getWebViewBySource with src: " + source);
        }

        return webView;
    }

    /**
     * Clear the cache of {@link SGWebView}s.
     */
    public void clearWebViews() {
        webViewsBySource.clear();
    }

    /**
     * Removes the dismissed layer and shows the next one, but only if the layer was queued.
     */
    @Override
    public synchronized void onLayerDismissed(AbstractLayer layer) {
        Log.v(tag, "onDismiss on SGLayer: " + layer.toString());

        if (layerQueue.remove(layer)) {
            this.layerShowing = false;
            // show next layer
            showNextLayer();
        }
    }

    @Override
    public synchronized void onLayerAttached(AbstractLayer layer) {
        // Marks a layer as showing, which blocks showNextLayer until onLayerDismissed releases it.
        this.layerShowing = true;
    }

    /**
     * This method adds a {@link AbstractLayer} to the layer queue if the given layer
     * defines to run in a strict queue so that only one layer can be presented at one time.
     * This method initializes and shows the layer immediately if the given layer does not use the layer queue.
     *
     * @param layer the layer which needs to added
     */
    public synchronized void enqueueLayer(AbstractLayer layer) {

        if (layer != null) {
            // set myself as layer listener
            layer.setListener(this);
            // Check if layer must be explicitly cancelable

            if (layer.isCancelable()) {

                Log.v(tag, "add layer to queue: " + layer.toString());

                layerQueue.add(layer);

                showNextLayer();

            } else {
                Log.v(tag, "init layer without queue: " + layer.toString());
                // initiate layer now
                layer.attach();
            }
        }

    }

    /**
     * Quick method call to check whether there is a layer in the queue that needs to be executed.
     *
     * @return true if the queue is empty
     */
    public synchronized boolean isQueueEmpty() {
        return (layerQueue.size() == 0);
    }

    /**
     * Refreshes the first entry in the list of layers to trigger the underlying layer to check whether it needs to be dismissed or not.
     */
    public synchronized void refreshFirstLayer() {
        if (!isQueueEmpty()) {

            AbstractLayer layer = this.layerQueue.peek();

            if (layer != null) {
                layer.provokeDismiss();
            }
        }
    }

}
