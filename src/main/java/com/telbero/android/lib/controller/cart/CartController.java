package com.telbero.android.lib.controller.cart;

import com.telbero.android.lib.controller.logging.Logger;
import com.telbero.android.lib.controller.notification.MonitorListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the monitor listeners registered under a name.
 */
public class CartController {

    private String logTag = getClass().getSimpleName();

    /**
     * The same listener added twice under a name is kept twice.
     */
    private final Map<String, List<MonitorListener>> listeners = new HashMap<>();

    /**
     * Registers a listener under the name; a name may hold several listeners.
     */
    public synchronized void addListener(String name, MonitorListener listener) {
        // The lookup and the creation of the list both happen under the lock, so two first
        // registrations for a name share one list.
        List<MonitorListener> named = listeners.get(name);
        if (named == null) {
            named = new LinkedList<>();
            listeners.put(name, named);
        }
        named.add(listener);
        Logger.debug(logTag, "Listener registered for " + name);
    }
}
