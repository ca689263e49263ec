package com.telbero.android.lib.controller;

import android.util.Log;

import com.telbero.android.lib.model.Route;
import com.telbero.android.lib.ui.HtmlPatterns;
import com.telbero.android.lib.view.custom.SGWebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Maps each Route to the web views bound to it. A view appears at most once per route list.
 */
public class WebViewEventRegistry implements HtmlPatterns {


    private String tag;
    private HashMap<Route, LinkedList<SGWebView>> eventMap;

    public WebViewEventRegistry() {

        tag = this.getClass().getSimpleName();
        eventMap = new HashMap<Route, LinkedList<SGWebView>>();
    }

    /**
     * Returns the list of all webviews currently bound to the given route
     *
     * @param route the route to search for
     * @return the list of SGWebViews for the given route, or null
     */
    private LinkedList<SGWebView> getViewsForEvent(Route route) {
        return eventMap.get(route);
    }

    /**
     * <p>Dispatch an event to all SGWebViews with a binding for the given Route.</p>
     * <p>This uses {@link com.telbero.android.lib.view.custom.SGWebView#dispatchEvent(com.telbero.android.lib.model.Route)}</p>
     *
     * @param route the event Route
     */
    public void dispatchEvent(Route route) {

        if (route != null) {

            // Null when no view was ever registered for this route.
            LinkedList<SGWebView> targetWebViews = getViewsForEvent(route);

            if (targetWebViews != null) {
                for (SGWebView view : targetWebViews) {
                    view.dispatchEvent(route);
                }
            }
        }

    }

    /**
     * <p>
     * Public method to remove a {@link SGWebView} from events.
     * </p>
     *
     * @param sgWebView the SGWebView to unregister
     */
    public void unregisterWebView(SGWebView sgWebView) {

        if (sgWebView != null) {

            Log.v(tag, "call unregisterSGWebViewForEvents for SGWebView with id: " + sgWebView.getUniqueId());

            // Emptied lists stay in the map, so a route with no views left dispatches to nothing.
            Iterator<Route> iter = eventMap.keySet().iterator();

            while (iter.hasNext()) {
                Route r = iter.next();
                LinkedList<SGWebView> l = eventMap.get(r);

                if (l != null) {
                    if (l.remove(sgWebView)) {
                        Log.v(tag, "removed SGWebView with id '" + sgWebView.getUniqueId() + "' from list: " + r.getEventName());
                    } else {
                        Log.d(tag, "removed SGWebView with id '" + sgWebView.getUniqueId() + "' from list not success: " + r.getEventName());
                    }
                } else {
                    Log.d(tag, "removed SGWebView from list not success: " + r);
                }
            }

        }

    }


    /**
     * Register an SGView to the given event single list of events.
     *
     * @param sgWebView the view that will listen to the given events
     * @param list      the list of {@link Route} that the
     *                  view will be bound to
     */
    public void registerWebView(SGWebView sgWebView, LinkedList<Route> list) {
        // Duplicate routes in the list are harmless because the contains check skips views that
        // are already registered.
        LinkedList<SGWebView> webViewList;

        if (sgWebView != null) {

            if (list != null && list.size() > 0) {

                for (Route route : list) {

                    if (!eventMap.containsKey(route)) {
                        webViewList = new LinkedList<SGWebView>();
                        eventMap.put(route, webViewList);
                    } else {
                        webViewList = eventMap.get(route);
                    }

                    if (webViewList != null && !webViewList.contains(sgWebView)) {
                        Log.v(tag, "register SGWebView with id " + sgWebView.getUniqueId() + " with event: " + route.getEventName());
                        webViewList.add(sgWebView);
                    }

                }
            } else {

                Log.e(tag, "SGregisterEvents size of list is '0', or list is null.");
            }
        } else {

            Log.e(tag, "SGregisterEvents has no SGWebView given.");
        }

    }
}
